package au.com.selrenor.android.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import au.com.selrenor.android.data.CreditCardManager;

/**
 * Refreshes the saved credit card list through CreditCardManager when the job runs on the
 * service's background thread.
 */
public class UpdateCardList extends JobIntentService {

    public UpdateCardList() {
        // nothing to do
    }

    @Override
    protected void onHandleWork(Intent intent) {
        CreditCardManager.getInstance().refresh();
    }
}
