/*
 * Loads one editorial's details in the background and keeps the last non-null result, redelivering
 * it when loading restarts and reloading when content changed or nothing is held.
 */
package au.com.selrenor.android.home;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import au.com.selrenor.android.model.Feature;

public class EditorialListLoader extends AsyncTaskLoader<Feature> {
    private long editorialId;
    private Feature cached;

    public EditorialListLoader(Context context, long editorialId) {
        super(context);
        this.editorialId = editorialId;
    }

    @Override
    public Feature loadInBackground() {
        Feature list = EditorialListRepository.getEditorialList(editorialId);
        // A null fetch keeps the earlier result, so a failed reload still returns the last good
        // list; null comes back only when nothing has loaded yet.
        if (list != null) {
            cached = list;
        }
        return cached;
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        if (cached != null) {
            cached = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (cached != null) {
            deliverResult(cached);
        }

        if (takeContentChanged() || cached == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
