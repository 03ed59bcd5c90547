/*
 * Orders merchants nearest first by distance from an origin copied at construction; an origin of
 * exactly 0,0 is treated as none and leaves the field null.
 */
package au.com.selrenor.android.home.sort;

import android.location.Location;

import au.com.selrenor.android.merchant.detail.model.Merchant;

import java.util.Comparator;

public class DistanceComparator implements Comparator<Merchant> {

    private Location origin;

    public DistanceComparator(Location origin) {
        if (origin != null && (origin.getLatitude() != 0 || origin.getLongitude() != 0)) {
            this.origin = new Location(origin);
        }
    }

    @Override
    public int compare(Merchant lhs, Merchant rhs) {
        // Using the sign of the float difference means a 0.4 metre gap still returns 1 instead of
        // truncating to 0.
        float disDiff = lhs.distanceToNearestBranch(origin) - rhs.distanceToNearestBranch(origin);
        if (disDiff > 0) {
            return 1;
        } else if (disDiff < 0) {
            return -1;
        } else {
            return 0;
        }
    }
}
