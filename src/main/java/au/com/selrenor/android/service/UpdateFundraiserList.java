package au.com.selrenor.android.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import au.com.selrenor.android.home.FundraiserCache;

/**
 * Refresh list of fundraisers
 */
public class UpdateFundraiserList extends JobIntentService {

    public UpdateFundraiserList() {
        // nothing to do
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Takes nothing from the intent; every run refreshes the whole fundraiser list.
        FundraiserCache.getInstance().refresh();
    }
}
