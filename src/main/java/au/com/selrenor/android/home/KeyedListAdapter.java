/*
 * A ListView adapter that holds list entries from ListBaseAdapter plus a map of detail objects
 * keyed by branchId. It reports rows only once both are set.
 */
package au.com.selrenor.android.home;

import android.content.Context;
import android.util.LongSparseArray;

import au.com.selrenor.android.model.BranchItem;

import java.util.ArrayList;

public abstract class KeyedListAdapter<T, E extends BranchItem> extends ListBaseAdapter<T> {

	protected final Context context;
	protected LongSparseArray<E> itemsById;
	private final Object itemsByIdLock = new Object();

	KeyedListAdapter(Context context) {
		this.context = context;
	}

	public void clearItemsById() {
		synchronized (itemsByIdLock) {
			if (itemsById != null) {
				itemsById.clear();
			}
			itemsById = null;
		}

		notifyDataSetChanged();
	}

	int getBaseCount() {
		return super.getCount();
	}

	public void setItemsById(ArrayList<E> data) {

		if (data == null) {
			return;
		}

		synchronized (itemsByIdLock) {
			if (itemsById == null) {
				itemsById = new LongSparseArray<>();
			}
			else {
				itemsById.clear();
			}

			// A duplicate branchId keeps the last object given.
			for (E obj : data) {
				itemsById.put(obj.branchId, obj);
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, with 2 view types and 10 entries the count is 11; if the map is unset or
		// there are no entries, the count is 0.
		return itemsById != null && getBaseCount() != 0 ? getViewTypeCount() - 1 + getBaseCount() : 0;
	}
}
