/*
 * A merchant list fragment that orders items with a ScoreComparator. Once the activity exists, it
 * passes the app's last known location to the adapter. It forwards zone events from the bus to
 * setZone and reports that it needs a location.
 */
package au.com.selrenor.android.media;

import android.os.Bundle;

import androidx.annotation.Nullable;

import au.com.selrenor.android.App;
import au.com.selrenor.android.home.sort.ScoreComparator;
import au.com.selrenor.android.net.model.DurationHolder;

import com.squareup.otto.Subscribe;

public class TrendingListFragment extends AbstractMerchantListFragment {

    private ScoreComparator trendingComparator = new ScoreComparator();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter.updateLocation(App.getInstance().getLastLocation());
    }

    @Subscribe
    public void onCurrentZone(DurationHolder durationHolder) {
        setZone(durationHolder.zoneId);
    }

    @Override
    protected boolean isLocationRequired() {
        return true;
    }

    @Override
    protected void applySorting() {
        adapter.sortItems(trendingComparator);
    }

}
