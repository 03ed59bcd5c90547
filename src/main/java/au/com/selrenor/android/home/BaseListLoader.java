/*
 * Loads a list on a background thread through the subclass's fetchItems and keeps a copy of it. A
 * restarted loader delivers that copy at once, and reloads only after a content change or when it
 * holds nothing.
 */
package au.com.selrenor.android.home;

import android.content.Context;

import java.util.ArrayList;

abstract class BaseListLoader<T> extends androidx.loader.content.AsyncTaskLoader<ArrayList<T>> {

	private ArrayList<T> result = null;

	BaseListLoader(Context context) {
		super(context);
	}

	protected abstract ArrayList<T> fetchItems();

	@Override
	public ArrayList<T> loadInBackground() {
		ArrayList<T> list = fetchItems();
		// A null fetch leaves the previous result in place and returns it again.
		if (list != null)
			result = new ArrayList<>(list);
		return result;
	}

	@Override
	protected void onReset() {
		super.onReset();

		onStopLoading();

		if (result != null) {
			result = null;
		}
	}

	@Override
	protected void onStartLoading() {
		if (result != null) {
			deliverResult(result);
		}

		if (takeContentChanged() || result == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
}
