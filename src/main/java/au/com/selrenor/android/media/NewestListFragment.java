/*
 * A merchant list fragment that orders items with a MerchantDateComparator. Once the activity
 * exists, it gives the adapter the app's last known location. It forwards each zone event from the
 * bus to setZone and reports that it needs a location.
 */
package au.com.selrenor.android.media;

import android.os.Bundle;

import androidx.annotation.Nullable;

import au.com.selrenor.android.App;
import au.com.selrenor.android.home.sort.MerchantDateComparator;
import au.com.selrenor.android.net.model.DurationHolder;

import com.squareup.otto.Subscribe;

public class NewestListFragment extends AbstractMerchantListFragment {

    private MerchantDateComparator newestComparator = new MerchantDateComparator();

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
    protected void applySorting() {
        adapter.sortItems(newestComparator);
    }

    @Override
    protected boolean isLocationRequired() {
        return true;
    }


}
