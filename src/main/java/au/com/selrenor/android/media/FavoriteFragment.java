/*
 * Narrows the shared merchant list. setZone pins the zone to ALL_ZONES before the base class's
 * first load. showMerchants keeps only the merchants whose branchId AccountManager reports as
 * stashed, and applySorting orders them by distance from App's last location. A static flag lets
 * another screen ask for a reload on the next onResume.
 */
package au.com.selrenor.android.media;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Nullable;

import au.com.selrenor.android.App;
import au.com.selrenor.android.R;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.home.sort.DistanceComparator;
import au.com.selrenor.android.merchant.detail.model.Merchant;

import java.util.ArrayList;

/**
 * The saved ("liked") merchants of profile/FavoriteActivity: every merchant (MerchantLoader with
 * zone 0, all zones) that AccountManager has stashed, nearest first when the location is known.
 * Unliking a row removes it at once; refreshRequested (set when another screen changed the stash)
 * reloads the list on the next resume.
 */
public class FavoriteFragment extends AbstractMerchantListFragment {

    /**
     * Passed to MerchantLoader as zone 0. On a fresh fragment, setZone(0) only stores it because
     * no load has started.
     */
    private static final long ALL_ZONES = 0;

    /**
     * Set by ProfileActivity when the stash may have changed elsewhere; consumed by onResume.
     */
    public static boolean refreshRequested = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Cleared before the first load, which already reflects the current stash.
        refreshRequested = false;
        // Has to come before super.onActivityCreated, whose automatic load would otherwise take
        // the selected zone while zoneId is still -1.
        setZone(ALL_ZONES);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshRequested) {
            refreshRequested = false;
            // null keeps the stored location.
            loadMerchants(null);
        }
    }

    /**
     * The search radius from DistanceHolder, passed on to the adapter.
     */
    public void updateDistance(double distance) {
        setDistance(distance);
    }

    @Override
    protected void showMerchants(@Nullable ArrayList<Merchant> merchants) {
        ArrayList<Merchant> saved = new ArrayList<Merchant>();
        if (merchants != null) {
            AccountManager account = AccountManager.getInstance();
            for (Merchant merchant : merchants) {
                // The stash is checked by branchId. A null merchant list gives an empty saved
                // list, so the saved-none message shows.
                if (account.isMerchantStashed(merchant.branchId)) {
                    saved.add(merchant);
                }
            }
        }
        super.showMerchants(saved);
    }

    @Override
    protected void applySorting() {
        // Reads App's last location rather than the one stored by the base class. With none, the
        // loader's order stays.
        Location location = App.getInstance().getLastLocation();
        if (location != null) {
            adapter.sortItems(new DistanceComparator(location));
        }
    }

    @Override
    protected int getNoneMessage() {
        return R.string.merchant_list_saved_none;
    }

    /**
     * The like button on a row: the list then drops merchants no longer saved.
     */
    @Override
    protected void toggleStash(long merchantId) {
        super.toggleStash(merchantId);
        // Reloads after every toggle. If canChangeStash refused, the reload shows the same list.
        loadMerchants(null);
    }
}
