/*
 * Reuses the merchant list layout for editorial lists. onCreateView shows the loading message over
 * an empty EditorialListAdapter, and onActivityCreated starts one loader for the zone selected at
 * that moment. showCollections fills the adapter and either hides the message or explains why
 * there is nothing to show.
 */
package au.com.selrenor.android.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import au.com.selrenor.android.R;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.home.EditorialItemsLoader;
import au.com.selrenor.android.home.EditorialListAdapter;
import au.com.selrenor.android.model.EditorialList;
import au.com.selrenor.android.util.NetworkUtils;

import java.util.ArrayList;

/**
 * The featured collections of the selected zone (MerchantListFeaturedActivity, opened from the
 * home "Collections" tile): each editorial list as a banner row that opens EditorialListActivity.
 */
public class FeaturedMerchantFragment extends Fragment {

    /**
     * initLoader reuses an existing loader with this id, so it delivers the earlier result instead
     * of starting a second fetch.
     */
    private static final int LOADER_EDITORIALS = 0;

    private EditorialListAdapter adapter;
    private TextView messageView;

    private final LoaderManager.LoaderCallbacks<ArrayList<EditorialList>> editorialCallbacks =
            new LoaderManager.LoaderCallbacks<ArrayList<EditorialList>>() {
                @NonNull
                @Override
                public Loader<ArrayList<EditorialList>> onCreateLoader(int id, @Nullable Bundle args) {
                    // The zone is read when the loader is created, and args are ignored.
                    return new EditorialItemsLoader(requireContext(),
                            AppSettings.getInstance().getZoneSelected());
                }

                @Override
                public void onLoadFinished(@NonNull Loader<ArrayList<EditorialList>> loader,
                        ArrayList<EditorialList> editorialLists) {
                    showCollections(editorialLists);
                }

                @Override
                public void onLoaderReset(@NonNull Loader<ArrayList<EditorialList>> loader) {
                }
            };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_merchant_list, container, false);
        messageView = (TextView) root.findViewById(R.id.merchant_list_message);
        adapter = new EditorialListAdapter(requireContext());
        ((ListView) root.findViewById(R.id.merchant_list_view)).setAdapter(adapter);
        messageView.setText(R.string.merchant_list_loading);
        messageView.setVisibility(View.VISIBLE);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager.getInstance(this).initLoader(LOADER_EDITORIALS, null, editorialCallbacks);
    }

    private void showCollections(@Nullable ArrayList<EditorialList> editorialLists) {
        // Null only before onCreateView.
        if (adapter == null) {
            return;
        }
        // A null result becomes an empty list, so the adapter is never handed null.
        adapter.setItems(editorialLists == null ? new ArrayList<EditorialList>() : editorialLists);
        if (adapter.getCount() > 0) {
            messageView.setVisibility(View.GONE);
        } else {
            // Example: a null result while offline shows the connection message. An empty list,
            // even offline, shows featured_none.
            messageView.setText(editorialLists == null && !NetworkUtils.isNetworkConnected()
                    ? R.string.error_require_internet_connection
                    : R.string.featured_none);
            messageView.setVisibility(View.VISIBLE);
        }
    }
}
