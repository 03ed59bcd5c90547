package au.com.selrenor.android.media;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import au.com.selrenor.android.App;
import au.com.selrenor.android.R;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.home.ItemSelectListener;
import au.com.selrenor.android.home.MerchantListAdapter;
import au.com.selrenor.android.home.MerchantLoader;
import au.com.selrenor.android.home.sort.DistanceComparator;
import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.util.NetworkUtils;

import java.util.ArrayList;

/**
 * The saved ("liked") merchants of profile/FavoriteActivity: every merchant (MerchantLoader with
 * zone 0, all zones) that AccountManager has stashed, nearest first when the location is known.
 * Unliking a row removes it at once; refreshRequested (set when another screen changed the stash)
 * reloads the list on the next resume.
 */
public class FavoriteFragment extends Fragment {

    private static final int LOADER_MERCHANTS = 0;
    private static final long ALL_ZONES = 0;

    /**
     * Set by ProfileActivity when the stash may have changed elsewhere; consumed by onResume.
     */
    public static boolean refreshRequested = false;

    private MerchantListAdapter adapter;
    private TextView messageView;

    private final LoaderManager.LoaderCallbacks<ArrayList<Merchant>> merchantCallbacks =
            new LoaderManager.LoaderCallbacks<ArrayList<Merchant>>() {
                @NonNull
                @Override
                public Loader<ArrayList<Merchant>> onCreateLoader(int id, @Nullable Bundle args) {
                    return new MerchantLoader(requireContext(), ALL_ZONES);
                }

                @Override
                public void onLoadFinished(@NonNull Loader<ArrayList<Merchant>> loader,
                        ArrayList<Merchant> merchants) {
                    showMerchants(merchants);
                }

                @Override
                public void onLoaderReset(@NonNull Loader<ArrayList<Merchant>> loader) {
                }
            };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_merchant_list, container, false);
        messageView = (TextView) root.findViewById(R.id.merchant_list_message);
        ListView listView = (ListView) root.findViewById(R.id.merchant_list_view);

        adapter = new MerchantListAdapter(requireContext(), -1, false, false);
        adapter.setCallbacks(new ItemSelectListener() {
            @Override
            public void onItemSelected(int position, long id) {
                toggleStash(id);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Merchant merchant = adapter.getItem(position);
                if (merchant != null) {
                    merchant.startProfileActivity(requireContext());
                }
            }
        });

        messageView.setText(R.string.merchant_list_loading);
        messageView.setVisibility(View.VISIBLE);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshRequested = false;
        loadMerchants();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshRequested) {
            refreshRequested = false;
            loadMerchants();
        }
    }

    /**
     * The search radius from DistanceHolder, passed on to the adapter.
     */
    public void updateDistance(double distance) {
        if (adapter != null) {
            adapter.setThreshold(distance);
        }
    }

    private void loadMerchants() {
        LoaderManager.getInstance(this).restartLoader(LOADER_MERCHANTS, null, merchantCallbacks);
    }

    private void showMerchants(@Nullable ArrayList<Merchant> merchants) {
        if (adapter == null) {
            return;
        }
        ArrayList<Merchant> saved = new ArrayList<Merchant>();
        if (merchants != null) {
            AccountManager account = AccountManager.getInstance();
            for (Merchant merchant : merchants) {
                if (account.isMerchantStashed(merchant.branchId)) {
                    saved.add(merchant);
                }
            }
        }
        adapter.setItems(saved);
        Location location = App.getInstance().getLastLocation();
        if (location != null) {
            adapter.updateLocation(location);
            adapter.sortItems(new DistanceComparator(location));
        }
        updateMessage(merchants == null);
    }

    private void updateMessage(boolean failed) {
        if (adapter.getCount() > 0) {
            messageView.setVisibility(View.GONE);
            return;
        }
        if (failed && !NetworkUtils.isNetworkConnected()) {
            messageView.setText(R.string.error_require_internet_connection);
        } else {
            messageView.setText(R.string.merchant_list_saved_none);
        }
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * The like button on a row: unliking (or liking again) needs the network and a signed-in
     * user; the list then drops merchants no longer saved.
     */
    private void toggleStash(long merchantId) {
        if (AbstractMerchantListFragment.canChangeStash(requireContext())) {
            AccountManager.getInstance().toggleMerchantStash(merchantId);
            loadMerchants();
        }
    }
}
