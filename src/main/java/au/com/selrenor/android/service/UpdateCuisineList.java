package au.com.selrenor.android.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import au.com.selrenor.android.home.CuisineCache;

/**
 * Refreshes the cuisine cache for the id given in the ID extra.
 */
public class UpdateCuisineList extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {

        long cuisineId = intent.getLongExtra("ID", 0);

        // A missing extra yields 0, so only positive ids trigger a refresh.
        if (cuisineId > 0)
            CuisineCache.getInstance().refresh(cuisineId);
    }
}
