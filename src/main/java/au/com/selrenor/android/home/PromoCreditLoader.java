/*
 * Loads promotional credits in the background, allowing a network fetch, and keeps every delivered
 * result so that a restart redelivers it at once.
 */
package au.com.selrenor.android.home;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import au.com.selrenor.android.model.PromoCredits;

public class PromoCreditLoader extends AsyncTaskLoader<PromoCredits> {
    private PromoCredits cached;

    public PromoCreditLoader(Context context) {
        super(context);
    }

    @Override
    public PromoCredits loadInBackground() {
        return PromoCreditRepository.getInstance().getCredits(false);
    }

    @Override
    public void deliverResult(PromoCredits data) {
        // Null results are stored too, which makes the next start reload.
        cached = data;
        super.deliverResult(data);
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
        super.onStartLoading();

        if (cached != null) {
            deliverResult(cached);
        }

        // A reload also runs when content changed, after the held result has already been
        // delivered.
        if (takeContentChanged() || cached == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
