/*
 * A base ListView adapter that keeps its own list, copies incoming data into it under a lock, and
 * notifies observers after each change.
 */
package au.com.selrenor.android.home;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ListBaseAdapter<T> extends BaseAdapter {

	private final Object lock = new Object();

	protected ArrayList<T> items;

	public void clear() {
		synchronized (lock) {
			if (items != null) {
				items.clear();
			}
			items = null;
		}

		notifyDataSetChanged();
	}

	public void setItems(ArrayList<T> data) {
		synchronized (lock) {
			if (items == null) {
				items = new ArrayList<>();
			}
			else {
				items.clear();
			}

			// Null or empty data leaves an empty but non-null list, whereas clear sets the list to
			// null.
			if (data != null && data.size() > 0) {

				items.addAll(data);
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
