// Stand-in for Maps' BitmapDescriptor (play-services-maps, not served by any registry): a marker
// icon; nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
