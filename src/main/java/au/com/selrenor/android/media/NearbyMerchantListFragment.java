/*
 * A merchant list fragment that sorts by distance and supports keyword search. When it has
 * arguments, it builds its distance comparator and sets the adapter's location from the app's last
 * known location once the activity exists. Search tokens from the bus set the adapter's search
 * logging and run its filter. Zone events go to setZone. Each sort hides the message view and
 * shows the empty view before sorting.
 */
package au.com.selrenor.android.media;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import au.com.selrenor.android.App;
import au.com.selrenor.android.R;
import au.com.selrenor.android.home.sort.DistanceComparator;
import au.com.selrenor.android.net.model.DurationHolder;
import au.com.selrenor.android.net.model.TokenHolder;

import com.squareup.otto.Subscribe;

public class NearbyMerchantListFragment extends AbstractMerchantListFragment {

    private TextView messageView;
    private View emptyView;
    private DistanceComparator distanceComparator;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, no comparator is built and the adapter gets no location, so sorting
        // then receives a null comparator.
        if (getArguments() != null) {
            Location location = App.getInstance().getLastLocation();
            distanceComparator = new DistanceComparator(location);
            adapter.updateLocation(location);
        }
    }

    /**
     * The persistent flag is set before filtering, so the filter run triggered here sees the
     * current logging setting.
     */
    @Subscribe
    public void onChangeSearchKeyword(final TokenHolder holder) {
        adapter.setSearchLogging(holder.persistent);
        adapter.getFilter().filter(holder.token);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass inflates the root first; the message and empty views are looked up inside
        // it.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        messageView = (TextView) root.findViewById(R.id.merchant_list_message);
        emptyView = root.findViewById(R.id.merchant_list_empty);
        return root;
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
    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    protected void applySorting() {
        messageView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        adapter.sortItems(distanceComparator);
    }
}
