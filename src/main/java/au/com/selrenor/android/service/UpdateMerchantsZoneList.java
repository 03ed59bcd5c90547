package au.com.selrenor.android.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.home.MerchantCache;

/**
 * Refresh the merchants of the selected zone
 */
public class UpdateMerchantsZoneList extends JobIntentService {

    public UpdateMerchantsZoneList() {
        // nothing to do
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // Reads the selected zone when the job runs, so a zone change after enqueueing is picked
        // up.
        MerchantCache.refresh(AppSettings.getInstance().getZoneSelected());
    }
}
