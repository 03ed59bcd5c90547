/*
 * Wraps one Feature in a public field that can be reassigned.
 */
package au.com.selrenor.android.net.model;

import au.com.selrenor.android.model.Feature;

public class PlaceHolder {
    public Feature feature;

    public PlaceHolder(Feature feature) {
        this.feature = feature;
    }
}
