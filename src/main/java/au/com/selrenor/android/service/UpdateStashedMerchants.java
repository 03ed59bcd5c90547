package au.com.selrenor.android.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import au.com.selrenor.android.data.StashManager;

/**
 * Refresh the users stashed merchant list
 */
public class UpdateStashedMerchants extends JobIntentService {

    public UpdateStashedMerchants() {
        // nothing to do
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Takes nothing from the intent; every run refreshes the whole stash.
        StashManager.getInstance().refresh();
    }
}
