/*
 * Hosts a FavoriteFragment in the activity_favorite container, with the navigation drawer enabled.
 * An Otto subscriber passes distance updates from DistanceHolder events to that fragment.
 */
package au.com.selrenor.android.profile;

import android.os.Bundle;

import au.com.selrenor.android.BaseActivity;
import au.com.selrenor.android.R;
import au.com.selrenor.android.media.FavoriteFragment;
import au.com.selrenor.android.util.AnalyticsTracker;
import au.com.selrenor.android.net.model.DistanceHolder;

import com.squareup.otto.Subscribe;

public class FavoriteActivity extends BaseActivity {

    private FavoriteFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorite);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        fragment = new FavoriteFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.favorite_fragment, fragment).commit();
    }

    @Override
    protected int getTitleResId() {
        // Logs the screen view each time the base class asks for the title, not only once.
        AnalyticsTracker.getInstance().logScreen(
                getString(R.string.screen_merchant_list_liked), null);
        return R.string.screen_merchant_list_liked;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Subscribe
    public void onOrientationChanged(DistanceHolder holder) {
        // Guards against an event arriving before onCreate has created the fragment.
        if (fragment != null) {
            fragment.updateDistance(holder.distance);
        }
    }
}
