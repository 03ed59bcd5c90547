/*
 * Shows merchant branches as map markers and keeps them in step with the selected zone. Two
 * asynchronous sources feed drawMarkers. getMapAsync delivers the GoogleMap to onMapReady, and a
 * restartable loader delivers the merchant list to onLoadFinished. Each stores its result in a
 * field and calls drawMarkers, which does nothing until both are present. updateMarkers restarts
 * the loader with the current zone id, first from onActivityCreated and later whenever the host
 * calls it.
 */
package au.com.selrenor.android.media;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import au.com.selrenor.android.App;
import au.com.selrenor.android.MerchantListActivity;
import au.com.selrenor.android.R;
import au.com.selrenor.android.api.ZoneManager;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.home.MerchantLoader;
import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.model.MerchantBranch;
import au.com.selrenor.android.model.Venue;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * The map tab of MerchantListActivity: one marker per branch (with valid coordinates) of the
 * selected zone's merchants, the camera on the device location or else the zone's centre.
 * updateMarkers reloads them (the activity calls it when the zone changes); the list button goes
 * back to the home tiles.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * The single loader id; restartLoader under the same id replaces the previous loader, so only
     * the latest zone request feeds the map.
     */
    private static final int LOADER_MERCHANTS = 0;
    private static final String ARG_ZONE = "zone";

    private GoogleMap map;
    /**
     * Null until the first load finishes; each load replaces the whole list rather than merging
     * into it.
     */
    private ArrayList<Merchant> merchants;

    private final LoaderManager.LoaderCallbacks<ArrayList<Merchant>> merchantCallbacks =
            new LoaderManager.LoaderCallbacks<ArrayList<Merchant>>() {
                @NonNull
                @Override
                public Loader<ArrayList<Merchant>> onCreateLoader(int id, @Nullable Bundle args) {
                    // The zone id comes only from the bundle built in updateMarkers; without
                    // arguments it falls back to 0.
                    return new MerchantLoader(requireContext(), args == null ? 0 : args.getLong(ARG_ZONE));
                }

                @Override
                public void onLoadFinished(@NonNull Loader<ArrayList<Merchant>> loader,
                        ArrayList<Merchant> loaded) {
                    merchants = loaded;
                    drawMarkers();
                }

                @Override
                public void onLoaderReset(@NonNull Loader<ArrayList<Merchant>> loader) {
                }
            };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_map, container, false);
        root.findViewById(R.id.map_list_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click can arrive after the fragment is detached, when getActivity returns
                // null; the cast expects MerchantListActivity as the host.
                if (getActivity() != null) {
                    ((MerchantListActivity) getActivity()).showMapOrHome(true);
                }
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SupportMapFragment mapFragment =
                (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container);
        // After recreation the child manager restores the SupportMapFragment, so a new one is made
        // only when none is found. commitNow attaches it at once, so getMapAsync below runs on an
        // added fragment.
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.map_container, mapFragment)
                    .commitNow();
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateMarkers();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        drawMarkers();
    }

    /**
     * Reloads the merchants of the zone selected now; the markers are redrawn when they arrive.
     */
    public void updateMarkers() {
        // Skipped while detached, because requireContext in onCreateLoader would throw without a
        // context.
        if (getActivity() == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong(ARG_ZONE, AppSettings.getInstance().getZoneSelected());
        LoaderManager.getInstance(this).restartLoader(LOADER_MERCHANTS, args, merchantCallbacks);
    }

    /**
     * Needs both the map and a loaded list; whichever arrives second draws.
     */
    private void drawMarkers() {
        // Whichever of onMapReady and onLoadFinished arrives first returns here. The context is
        // checked because getResources below needs an attached fragment.
        if (map == null || merchants == null || getContext() == null) {
            return;
        }
        // Clearing first makes a redraw for a new zone replace the old markers instead of adding
        // to them.
        map.clear();
        for (Merchant merchant : merchants) {
            ArrayList<MerchantBranch> branches = merchant.getBranches();
            // A merchant without a branch list adds no markers. Branches failing
            // hasValidCoordinates are skipped as well, so one merchant can give zero, one or
            // several markers.
            if (branches == null) {
                continue;
            }
            for (MerchantBranch branch : branches) {
                if (branch.hasValidCoordinates()) {
                    map.addMarker(new MarkerOptions()
                            .position(new LatLng(branch.latitude, branch.longitude))
                            .title(merchant.getName())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_merchant_map_marker)));
                }
            }
        }
        // The camera moves on every redraw, so reloading a zone resets any pan or zoom the user
        // made.
        LatLng centre = cameraCentre();
        if (centre != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(centre,
                    getResources().getInteger(R.integer.map_default_zoom)));
        }
    }

    @Nullable
    private LatLng cameraCentre() {
        // The device's last location takes priority over the zone centre. With neither, for
        // example when ZoneManager finds no zone for the selected id, the camera stays where it
        // is.
        Location location = App.getInstance().getLastLocation();
        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }
        Venue zone = ZoneManager.getInstance().findZone(AppSettings.getInstance().getZoneSelected());
        return zone == null ? null : new LatLng(zone.latitude, zone.longitude);
    }
}
