/*
 * Holds the details shown for one merchant branch pin. The constructor copies merchant-level
 * fields from a Merchant, and copyFrom then sets the branch id, name, rating and coordinates from
 * a MerchantBranch. formatDistance measures from the stored coordinates to a device Location.
 * openMerchantProfile starts MerchantProfileActivity with the pin's ids, name and logo.
 */
package au.com.selrenor.android.model;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import au.com.selrenor.android.merchant.detail.MerchantProfileActivity;
import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.util.TextHelper;

import java.io.Serializable;

/**
 * Merchant pin POJO. Holds the details shown when a pin is selected.
 */
public class MerchantPin extends BranchItem implements Serializable {

    public long merchantId;
    public String cuisines;
    /**
     * Latitude and longitude start at -999 and keep that value until copyFrom sets real
     * coordinates.
     */
    public double latitude = -999;
    public double longitude = -999;
    public double rating;
    public float distance;
    public String displayName;
    public String branchName;
    public String merchantLogo;
    public String pricing;
    public String suburb;
    private boolean staffOnly;

    public MerchantPin(Merchant merchant) {
        // merchantId is taken from the Merchant's branchId field.
        merchantId = merchant.branchId;
        displayName =merchant.getName();
        cuisines = merchant.getCuisines();
        pricing = merchant.getPricing();
        merchantLogo = merchant.getLogo();
        suburb = merchant.getSuburb();
        staffOnly = merchant.getSelrenorStaffOnly();
    }

    private float distanceTo(Location location) {
        // A distance of 1e9 metres is returned when the branch id is negative or there is no
        // location, so such pins format as a very large distance.
        float distance = 1e9f;
        if (branchId >= 0 && location !=null){
            float[] result = new float[2];
            // distanceBetween writes the distance in metres into result[0].
            Location.distanceBetween(latitude, longitude, location.getLatitude(),
                    location.getLongitude(), result);
            distance = result[0];
        }
        return distance;
    }

    public String formatDistance(Location location) {
        // Rounds metres to a whole number, for example 1234.6 becomes 1235. With a null location,
        // the accuracy passed on is -1.
        int distance = Math.round(distanceTo(location));
        return TextHelper.formatDistance(distance, (null == location)? -1 : location.getAccuracy());
    }

    public String getDisplayName(){
        // Pins of staff-only merchants get a "^" suffix.
        return (staffOnly? displayName+ "^" : displayName);
    }

    /**
     * The branch id sent is whatever copyFrom last set, which is 0 if copyFrom was never called.
     */
    public void openMerchantProfile(Context activity, String paymentMethod){
        Intent intent = new Intent(activity, MerchantProfileActivity.class);
        intent.putExtra("ID", merchantId);
        intent.putExtra("branch_ID", branchId);
        intent.putExtra("merchantName", displayName);
        intent.putExtra("merchantLogo", merchantLogo);
        activity.startActivity(intent);
    }

    /**
     * Overwrites only the branch-level fields; the merchant-level fields from the constructor are
     * left unchanged.
     */
    public void copyFrom(MerchantBranch item){
        branchId = item.id;
        branchName = item.name;
        rating = item.rating;
        latitude = item.latitude;
        longitude = item.longitude;
    }
}
