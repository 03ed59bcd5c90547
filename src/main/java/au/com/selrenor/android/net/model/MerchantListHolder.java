/*
 * Holds a list of Venue values under the name zones. The final field fixes only the reference, so
 * the list's contents can still change.
 */
package au.com.selrenor.android.net.model;

import au.com.selrenor.android.model.Venue;

import java.util.ArrayList;

public class MerchantListHolder {
    public final ArrayList<Venue> zones;

    public MerchantListHolder(ArrayList<Venue> zones) {
        this.zones = zones;
    }
}
