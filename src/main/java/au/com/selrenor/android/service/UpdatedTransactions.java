package au.com.selrenor.android.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import au.com.selrenor.android.home.TransactionCache;

/**
 * Refresh user's transactions
 */
public class UpdatedTransactions extends JobIntentService {

    public UpdatedTransactions() {
        // nothing to do
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Takes nothing from the intent; every run refreshes the user's transactions.
        TransactionCache.getInstance().refresh();
    }
}
