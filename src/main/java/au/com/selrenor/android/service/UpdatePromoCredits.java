package au.com.selrenor.android.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import au.com.selrenor.android.home.PromoCreditRepository;

/**
 * Refresh list of Promo Credits
 */
public class UpdatePromoCredits extends JobIntentService {

    public UpdatePromoCredits() {
        // nothing to do
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Takes nothing from the intent; every run refreshes all promo credits.
        PromoCreditRepository.getInstance().refreshCredits();
    }
}
