// Stand-in for Maps' SupportMapFragment (play-services-maps, not served by any registry): a fragment
// with an empty view and one in-memory GoogleMap; getMapAsync hands that map to the callback from the
// main looper, as the real one calls back later rather than at once.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs whether or not the fragment has a view; Maps calls back only once its map
                // is ready.
                callback.onMapReady(map);
            }
        });
    }
}
