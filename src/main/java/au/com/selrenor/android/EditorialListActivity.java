/*
 * The editorial id and optional title come from the intent, and the loader fetches the editorial
 * for that id. The load result and matching bus refreshes both go through showEditorial, which
 * fills the adapter and sets the title only when the intent had none. The adapter receives the
 * card image height, the last known location (updated from location posts) and a callback that
 * toggles a merchant's stash and redraws that one row.
 */
package au.com.selrenor.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import au.com.selrenor.android.config.AppThresholds;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.home.EditorialListLoader;
import au.com.selrenor.android.home.EditorialMerchantAdapter;
import au.com.selrenor.android.home.ItemSelectListener;
import au.com.selrenor.android.media.AbstractMerchantListFragment;
import au.com.selrenor.android.model.Feature;
import au.com.selrenor.android.net.model.LocationHolder;
import au.com.selrenor.android.net.model.PlaceHolder;
import au.com.selrenor.android.util.ScreenUtils;

import com.squareup.otto.Subscribe;

/**
 * One editorial collection: a header with its text, then its merchants as cards. Extras: "id"
 * (long, the editorial), "title" (String, optional; the editorial's own title is shown when it is
 * missing) and "source" (String, where the collection was opened from).
 * The editorial comes from EditorialListLoader and is replaced when the repository posts a
 * refreshed copy of the same editorial on the bus.
 */
public class EditorialListActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Feature> {

    private static final int LOADER_EDITORIAL = 1;

    /**
     * 0 when the extra is missing; it is passed to the loader and compared against refreshed
     * editorials.
     */
    private long editorialId;
    private ListView listView;
    private EditorialMerchantAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_editorial_list;
    }

    @Override
    protected int getScreenNameRes() {
        return R.string.screen_editorial_list;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        editorialId = getIntent().getLongExtra("id", 0);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            // Setting the intent title now shows it before the editorial loads; showEditorial then
            // leaves it in place.
            setTitle(title);
        }

        listView = findViewById(R.id.editorial_list);
        adapter = new EditorialMerchantAdapter(this);
        // The adapter hands this value to MerchantCardBinder as the card image height (px).
        adapter.setImageHeight(ScreenUtils.getScaledWidth(0, AppThresholds.INSTANCE.getLowRatio()));
        // Starts from the last known location; onChangeLocation replaces it when a new location is
        // posted.
        adapter.setLocation(App.getInstance().getLastLocation());
        adapter.setCallbacks(new ItemSelectListener() {
            @Override
            public void onItemSelected(int position, long merchantId) {
                // position is unused; the merchant id alone identifies the row to toggle and
                // redraw.
                toggleStash(merchantId);
            }
        });
        listView.setAdapter(adapter);

        showLoading();
        // initLoader reuses a loader that survived a configuration change, so rotating delivers
        // the cached editorial rather than loading again.
        LoaderManager.getInstance(this).initLoader(LOADER_EDITORIAL, null, this);
    }

    /**
     * Same checks as the home cards: the network first, then guest status. Only then is the stash
     * toggled and the merchant's row redrawn.
     */
    private void toggleStash(long merchantId) {
        if (AbstractMerchantListFragment.canChangeStash(this)) {
            AccountManager.getInstance().toggleMerchantStash(merchantId);
            // The list view is passed so the adapter can find and redraw just this merchant's row.
            adapter.refreshItem(listView, merchantId);
        }
    }

    @NonNull
    @Override
    public Loader<Feature> onCreateLoader(int id, @Nullable Bundle args) {
        return new EditorialListLoader(this, editorialId);
    }

    /**
     * A null editorial (unknown id, or nothing cached and the fetch failed) leaves the list empty.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Feature> loader, Feature editorial) {
        // The loading view is hidden whether or not an editorial came back.
        hideLoading();
        if (editorial != null) {
            showEditorial(editorial);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Feature> loader) {
        // The adapter drops the editorial when the loader's data goes away.
        adapter.clearEditorial();
    }

    /**
     * Only a refresh of the editorial on screen replaces it.
     */
    @Subscribe
    public void onEditorialUpdated(PlaceHolder holder) {
        if (holder.feature != null && holder.feature.id == editorialId) {
            showEditorial(holder.feature);
        }
    }

    @Subscribe
    public void onChangeLocation(LocationHolder holder) {
        // Only the adapter's location changes here; the editorial itself is kept.
        adapter.setLocation(holder.location);
    }

    private void showEditorial(Feature editorial) {
        adapter.setEditorial(editorial);
        // The intent title, when present, always wins over the editorial's own title, even on
        // refresh.
        if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            setTitle(editorial.title);
        }
    }
}
