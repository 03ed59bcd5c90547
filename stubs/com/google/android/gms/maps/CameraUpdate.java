// Stand-in for Maps' CameraUpdate (play-services-maps, not served by any registry): a camera move
// that the in-memory GoogleMap takes and does not use.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
