/*
 * Adds a TourFragment to the container on first creation only and otherwise does nothing itself.
 */
package au.com.selrenor.android;

import android.os.Bundle;

import androidx.annotation.Nullable;

import au.com.selrenor.android.media.TourFragment;

/**
 * Hosts the first-run tour (SplashActivity opens it once). The tour's done button
 * (media/TourButtonClickListener) opens the sign-in choice or the main screen and finishes this
 * screen.
 */
public class TourActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tour;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the tour fragment, so adding another
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tour_container, new TourFragment())
                    .commit();
        }
    }
}
