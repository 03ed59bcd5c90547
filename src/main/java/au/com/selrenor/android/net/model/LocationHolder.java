/*
 * Final class holding one Location in a final field that is fixed at construction.
 */
package au.com.selrenor.android.net.model;

import android.location.Location;

public final class LocationHolder {
    public final Location location;

    public LocationHolder(Location location) {
        this.location = location;
    }
}
