// Stand-in for Places' entry point (places SDK, not served by any registry): createClient hands out
// the stand-in PlacesClient, which answers from a small list of places it holds.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private Places() {
    }

    public static PlacesClient createClient(Context context) {
        // Needs no Places.initialize here, unlike the SDK.
        return new PlacesClient();
    }
}
