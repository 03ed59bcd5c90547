/*
 * A merchant list fragment that orders items with a ScoreComparator and narrows them by a cuisine
 * id read from its arguments. Once the activity exists it hands the adapter the app's last known
 * location, and it forwards each zone event from the bus to setZone.
 */
package au.com.selrenor.android.media;

import android.os.Bundle;

import androidx.annotation.Nullable;

import au.com.selrenor.android.App;
import au.com.selrenor.android.home.sort.ScoreComparator;
import au.com.selrenor.android.net.model.DurationHolder;

import com.squareup.otto.Subscribe;

public class CuisineMerchantListFragment extends AbstractMerchantListFragment {
    private ScoreComparator cuisineComparator = new ScoreComparator();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter.updateLocation(App.getInstance().getLastLocation());
    }

    @Override
    protected boolean isLocationRequired() {
        return true;
    }

    @Subscribe
    public void onCurrentZone(DurationHolder durationHolder) {
        setZone(durationHolder.zoneId);
    }

    /**
     * Reads "cuisine_id" on each sort. With no arguments the id stays 0, and 0 is passed to
     * filterAndSort together with the comparator.
     */
    @Override
    protected void applySorting() {
        int id = 0;
        if (getArguments() != null) {
            id = getArguments().getInt("cuisine_id");
        }
        adapter.filterAndSort(cuisineComparator, id);
    }
}
