package au.com.selrenor.android.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import au.com.selrenor.android.home.EditorialListRepository;

/**
 * Refresh the latest Editorial List detail information
 */
public class UpdateEditorialListDetail extends JobIntentService {

    public UpdateEditorialListDetail() {
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // The key is the lowercase id, and a missing extra yields 0, which is passed on unchecked.
        long id = intent.getLongExtra("id", 0);

        EditorialListRepository.refreshEditorialList(id);
    }
}
