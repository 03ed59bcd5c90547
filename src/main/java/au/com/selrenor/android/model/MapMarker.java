package au.com.selrenor.android.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A container that implements the ClusterItem interface for use with map clustering.
 */
public class MapMarker implements ClusterItem {
    /**
     * Wraps a list item so the map clustering library can place it. position is fixed at
     * construction.
     */
    public final MerchantListItem item;

    public final LatLng position;

    public MapMarker(LatLng position, MerchantListItem item) {
        this.position = position;
        this.item = item;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    // The marker's info-window text: the merchant's display name over the branch address.
    @Override
    public String getTitle() {
        return item.getDisplayName();
    }

    @Override
    public String getSnippet() {
        return item.address;
    }
}
