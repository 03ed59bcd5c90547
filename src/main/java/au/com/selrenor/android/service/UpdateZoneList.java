package au.com.selrenor.android.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import au.com.selrenor.android.home.ZoneListLoader;

/**
 * Refreshes the zone list through ZoneListLoader on the service's background thread and ignores
 * the intent.
 */
public class UpdateZoneList extends JobIntentService {

    public UpdateZoneList() {
    }

    @Override
    protected void onHandleWork(Intent intent) {
        ZoneListLoader.getInstance().refresh();
    }
}
