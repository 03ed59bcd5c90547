/*
 * Shows the zone's merchant list sorted by distance from the last known location, with the zone
 * and the location fed in through bus events. onActivityCreated asks for the permission only when
 * the host is a BaseActivity that lacks it. After the permission is granted, this fragment reloads
 * only through refreshPayView. The zone comes from DurationHolder events and the location from
 * LocationHolder events, and both are handed to the base list.
 */
package au.com.selrenor.android.payment.ui;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import au.com.selrenor.android.App;
import au.com.selrenor.android.BaseActivity;
import au.com.selrenor.android.home.sort.DistanceComparator;
import au.com.selrenor.android.media.AbstractMerchantListFragment;
import au.com.selrenor.android.net.model.DurationHolder;
import au.com.selrenor.android.net.model.LocationHolder;

import com.squareup.otto.Subscribe;

/**
 * The pay panel laid over the main tabs: the current zone's merchants, nearest first, so the user
 * picks the place to pay at; a tap opens the merchant, where the bill is paid. It needs the device
 * location: without the permission it asks for it under 21673, and MerchantListActivity calls
 * refreshPayView once it is granted.
 */
public class PayFragment extends AbstractMerchantListFragment {

    private static final int REQUEST_LOCATION = 21673;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // A host that is not a BaseActivity gets no permission request at all.
        if (activity instanceof BaseActivity && !((BaseActivity) activity).hasLocationPermission()) {
            ((BaseActivity) activity).requestLocationPermission(REQUEST_LOCATION);
        }
    }

    @Override
    protected boolean isLocationRequired() {
        return true;
    }

    @Override
    protected void applySorting() {
        // Sorts by the App's last location at the moment of sorting, which can differ from the
        // location last passed to setLocation.
        adapter.sortItems(new DistanceComparator(App.getInstance().getLastLocation()));
    }

    /**
     * Reloads the list from the device's location, e.g. once the location permission is granted.
     */
    public void refreshPayView() {
        FragmentActivity activity = getActivity();
        // Prefers the host's own last location and falls back to the App's. The same value is both
        // stored with setLocation and used for the load, so the two cannot disagree.
        Location location = activity instanceof BaseActivity
                ? ((BaseActivity) activity).getLastLocation()
                : App.getInstance().getLastLocation();
        setLocation(location);
        loadMerchants(location);
    }

    @Subscribe
    public void onCurrentZone(DurationHolder durationHolder) {
        setZone(durationHolder.zoneId);
    }

    @Subscribe
    public void onLocationChanged(LocationHolder holder) {
        setLocation(holder.location);
    }
}
