// Stand-in for Maps' Marker (play-services-maps, not served by any registry): a marker on the
// in-memory GoogleMap, holding the options it was added with.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    /**
     * Maps' Marker has no such getter.
     */
    public MarkerOptions getOptions() {
        return options;
    }
}
