// Stand-in for Maps' OnMapReadyCallback (play-services-maps, not served by any registry).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
