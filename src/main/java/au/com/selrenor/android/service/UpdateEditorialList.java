package au.com.selrenor.android.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.home.EditorialListCache;

/**
 * Refresh the latest Editorial Lists
 */
public class UpdateEditorialList extends JobIntentService {

    public UpdateEditorialList() {
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // Uses the zone selected when the job runs, not when it was enqueued.
        EditorialListCache.refreshZone(AppSettings.getInstance().getZoneSelected());
    }
}
