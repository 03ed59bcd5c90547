/*
 * A merchant list fragment that sorts by distance from one location captured when its view is
 * created. The same captured location builds the comparator and is passed to loadMerchants once
 * the activity exists, so both use the same point. It reports manual loading and location as
 * required, and it forwards zone events to setZone.
 */
package au.com.selrenor.android.media;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import au.com.selrenor.android.App;
import au.com.selrenor.android.home.sort.DistanceComparator;
import au.com.selrenor.android.net.model.DurationHolder;

import com.squareup.otto.Subscribe;

public class DistanceListFragment extends AbstractMerchantListFragment {

    private DistanceComparator distanceComparator;
    private Location lastLocation;

    /**
     * Runs after onCreateView, so lastLocation is already set when it reaches loadMerchants.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadMerchants(lastLocation);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before the superclass view is created, so the comparator and the later loadMerchants
        // call share this single snapshot, which may be null.
        lastLocation = App.getInstance().getLastLocation();
        distanceComparator = new DistanceComparator(lastLocation);
        return super.onCreateView(inflater, container, savedInstanceState);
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
    protected boolean isManualLoad() {
        return true;
    }

    @Override
    protected void applySorting() {
        adapter.sortItems(distanceComparator);
    }
}
