/*
 * Holds the shared list screen for merchant subclasses. onCreateView builds a ListView over
 * MerchantListAdapter and starts in the loading state. loadMerchants restarts a single loader with
 * the zone in a Bundle, and results flow through showMerchants, which marks the list loaded, fills
 * the adapter, calls applySorting and then updateMessage. zoneId stays -1 until the first load or
 * a setZone call, and that sign decides whether setZone reloads at once. The stored location lets
 * a location that arrives after the load re-sort the list. Stash toggles pass canChangeStash
 * before AccountManager changes anything.
 */
package au.com.selrenor.android.media;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import au.com.selrenor.android.App;
import au.com.selrenor.android.R;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.home.ItemSelectListener;
import au.com.selrenor.android.home.MerchantListAdapter;
import au.com.selrenor.android.home.MerchantLoader;
import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.util.MainThreadBus;
import au.com.selrenor.android.util.NetworkUtils;

import java.util.ArrayList;

/**
 * A full list of one zone's merchants (MerchantCache through MerchantLoader), ordered by the
 * subclass in applySorting. The zone starts as the selected one and follows setZone (the zone
 * id of DurationHolder, which subclasses subscribe to: the fragment is on the bus while started).
 * Loads when the activity is created, unless isManualLoad(), in which case the subclass calls
 * loadMerchants itself.
 */
public abstract class AbstractMerchantListFragment extends Fragment {

    /**
     * A single loader id, so each restartLoader replaces the previous zone's load instead of
     * running beside it.
     */
    private static final int LOADER_MERCHANTS = 0;
    private static final String ARG_ZONE = "zone";

    protected MerchantListAdapter adapter;

    private TextView messageView;
    private View emptyView;
    private ListView listView;
    /**
     * -1 means no zone yet. loadMerchants then takes the selected zone, and setZone reads the sign
     * to tell whether a load has started.
     */
    private long zoneId = -1;
    /**
     * The last non-null location handed in. setLocation treats a null here as the first arrival.
     */
    private Location location;
    /**
     * Set by the first delivered result. setLocation re-sorts only once this is true.
     */
    private boolean loaded = false;

    private final LoaderManager.LoaderCallbacks<ArrayList<Merchant>> merchantCallbacks =
            new LoaderManager.LoaderCallbacks<ArrayList<Merchant>>() {
                @NonNull
                @Override
                public Loader<ArrayList<Merchant>> onCreateLoader(int id, @Nullable Bundle args) {
                    // Missing args would give zone 0, but loadMerchants always supplies ARG_ZONE.
                    long zone = args == null ? 0 : args.getLong(ARG_ZONE);
                    return new MerchantLoader(requireContext(), zone);
                }

                @Override
                public void onLoadFinished(@NonNull Loader<ArrayList<Merchant>> loader,
                        ArrayList<Merchant> merchants) {
                    // Subclasses may override showMerchants to filter the list before it reaches
                    // the adapter.
                    showMerchants(merchants);
                }

                @Override
                public void onLoaderReset(@NonNull Loader<ArrayList<Merchant>> loader) {
                }
            };

    /**
     * Whether rows need a device location (the adapter shows none until it has one).
     */
    protected boolean isLocationRequired() {
        return false;
    }

    /**
     * Whether the subclass starts the load itself with loadMerchants.
     */
    protected boolean isManualLoad() {
        return false;
    }

    /**
     * Whether the list is filtered by a search: an empty result then shows the empty view
     * (R.id.merchant_list_empty) instead of a message.
     */
    protected boolean isSearchEnabled() {
        return false;
    }

    /**
     * The message of a list with no merchants (not shown for a search list).
     */
    protected int getNoneMessage() {
        return R.string.merchant_list_none;
    }

    /**
     * Orders the adapter's items; runs after every load, and again when the location arrives.
     */
    protected abstract void applySorting();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_merchant_list, container, false);
        messageView = (TextView) root.findViewById(R.id.merchant_list_message);
        emptyView = root.findViewById(R.id.merchant_list_empty);
        listView = (ListView) root.findViewById(R.id.merchant_list_view);

        adapter = new MerchantListAdapter(requireContext(), -1, isLocationRequired(), false);
        adapter.setCallbacks(new ItemSelectListener() {
            @Override
            public void onItemSelected(int position, long id) {
                // The row's like button sends the merchant id here. FavoriteFragment overrides
                // toggleStash to reload afterwards.
                toggleStash(id);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item opens nothing.
                Merchant merchant = adapter.getItem(position);
                if (merchant != null) {
                    merchant.startProfileActivity(requireContext());
                }
            }
        });

        // Initial state: the empty view is hidden and the loading message shows until
        // updateMessage decides otherwise.
        emptyView.setVisibility(View.GONE);
        messageView.setText(R.string.merchant_list_loading);
        messageView.setVisibility(View.VISIBLE);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isManualLoad()) {
            // The last known location may be null, in which case any stored location is kept.
            loadMerchants(App.getInstance().getLastLocation());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subclass subscriber methods receive bus events only between onStart and onStop.
        MainThreadBus.INSTANCE.register(this);
    }

    @Override
    public void onStop() {
        MainThreadBus.INSTANCE.unregister(this);
        super.onStop();
    }

    /**
     * Loads the current zone's merchants (the selected zone until setZone changes it); the
     * location, when known, is given to the adapter for distances.
     */
    protected void loadMerchants(@Nullable Location location) {
        // Example: a fresh fragment with selected zone 7 loads zone 7 and keeps 7, so a later
        // setZone(7) returns without reloading.
        if (zoneId < 0) {
            zoneId = AppSettings.getInstance().getZoneSelected();
        }
        // A null location leaves both the stored location and the adapter's untouched, so a reload
        // with null keeps the current distances.
        if (location != null) {
            this.location = location;
            if (adapter != null) {
                adapter.updateLocation(location);
            }
        }
        Bundle args = new Bundle();
        args.putLong(ARG_ZONE, zoneId);
        LoaderManager.getInstance(this).restartLoader(LOADER_MERCHANTS, args, merchantCallbacks);
    }

    /**
     * The zone to list (DurationHolder.zoneId). A different zone is loaded
     * at once if a load has started, otherwise by the first load.
     */
    protected void setZone(long zoneId) {
        // Example: with zoneId -1, setZone(3) only stores 3 and the first load uses it. With
        // zoneId 3, setZone(5) reloads straight away with the last known location.
        if (zoneId == this.zoneId) {
            return;
        }
        boolean started = this.zoneId >= 0;
        this.zoneId = zoneId;
        if (started) {
            loadMerchants(App.getInstance().getLastLocation());
        }
    }

    /**
     * A new device location: distances follow it, and the first one, once merchants are loaded,
     * shows and sorts a location-bound list.
     */
    public void setLocation(@Nullable Location location) {
        // Ignored before onCreateView and for null, so a location given before the view exists is
        // not stored.
        if (adapter == null || location == null) {
            return;
        }
        boolean first = this.location == null;
        this.location = location;
        adapter.updateLocation(location);
        // Later locations only update distances. The first one after a load re-sorts the list and
        // can clear the location-required message.
        if (first && loaded) {
            applySorting();
            updateMessage();
        }
    }

    /**
     * The search radius from DistanceHolder, passed on to the adapter.
     */
    public void setDistance(double distance) {
        if (adapter != null) {
            adapter.setThreshold(distance);
        }
    }

    protected void showMerchants(@Nullable ArrayList<Merchant> merchants) {
        if (adapter == null) {
            return;
        }
        // A null list still counts as loaded and goes to the adapter as it is.
        loaded = true;
        adapter.setItems(merchants);
        if (isSearchEnabled()) {
            // Only search lists attach the empty view. Others rely on the message alone when there
            // are no rows.
            listView.setEmptyView(emptyView);
        }
        applySorting();
        updateMessage();
    }

    /**
     * The message replaces the rows while there are none to show: no network, no location for a
     * location-bound list, or no merchants (for a search list, the empty view says so instead).
     */
    private void updateMessage() {
        // Null only before onCreateView.
        if (messageView == null) {
            return;
        }
        int messageRes = 0;
        // The checks run in order: offline beats a missing location, which beats the none message.
        // A search list that is online and has a location gets no message here, which leaves the
        // empty view.
        if (adapter.getCount() == 0) {
            if (!NetworkUtils.isNetworkConnected()) {
                messageRes = R.string.error_require_internet_connection;
            } else if (isLocationRequired() && location == null) {
                messageRes = R.string.merchant_list_location_required;
            } else if (!isSearchEnabled()) {
                messageRes = getNoneMessage();
            }
        }
        if (messageRes == 0) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(messageRes);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The checks before a saved merchant changes, in order (network, then guest), as on the home
     * cards; false once the user has been told why not.
     */
    public static boolean canChangeStash(Context context) {
        // Stops at the first failed check, so an offline guest sees only the connection toast.
        if (!NetworkUtils.isNetworkConnected()) {
            Toast.makeText(context, R.string.error_require_internet_connection, Toast.LENGTH_LONG).show();
            return false;
        }
        if (AccountManager.getInstance().isGuest()) {
            Toast.makeText(context, R.string.merchant_add_stash_require_login, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * The like button on a row: the stash changes and the rows are redrawn.
     */
    protected void toggleStash(long merchantId) {
        if (canChangeStash(requireContext())) {
            // Redraws every row so each like state follows AccountManager. The merchants
            // themselves are not reloaded here.
            AccountManager.getInstance().toggleMerchantStash(merchantId);
            adapter.notifyDataSetChanged();
        }
    }
}
