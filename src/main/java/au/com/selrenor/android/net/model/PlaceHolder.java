package au.com.selrenor.android.net.model;

import au.com.selrenor.android.model.Feature;

public class PlaceHolder {
    public Feature place;

    /**
     * Stores the reference as given, null included.
     */
    public PlaceHolder(Feature place) {
        this.place = place;
    }
}
