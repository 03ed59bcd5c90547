/*
 * Builds a three-column grid, shows the loading view and starts the cuisine loader. The first load
 * result hides the loading view and fills the adapter. Later lists posted on the bus go through
 * the same showCuisines path, so whichever arrives last is what the grid shows. The adapter
 * handles tile clicks, so this class only feeds it lists.
 */
package au.com.selrenor.android;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.home.CuisineAdapter;
import au.com.selrenor.android.home.CuisineLoader;
import au.com.selrenor.android.model.Cuisine;
import au.com.selrenor.android.net.model.DealsHolder;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Every cuisine of the selected zone as a three-column grid of compact CuisineAdapter tiles. A
 * tile opens MerchantListAllActivity for its cuisine (the adapter starts it). The list comes from
 * CuisineLoader and is replaced when the cuisine cache posts a refreshed list on the bus.
 */
public class CuisineListActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<ArrayList<Cuisine>> {

    /**
     * Loader id, unique only within this activity's LoaderManager.
     */
    private static final int LOADER_CUISINES = 1;

    private CuisineAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cuisine_list;
    }

    @Override
    protected int getTitleResId() {
        return R.string.home_cuisine_2;
    }

    @Override
    protected int getScreenNameRes() {
        return R.string.screen_cuisine_list;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView listView = findViewById(R.id.cuisine_list);
        listView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new CuisineAdapter(this, true);
        listView.setAdapter(adapter);

        showLoading();
        // initLoader reuses a loader that survived a configuration change, so rotating the screen
        // delivers the cached result instead of loading again.
        LoaderManager.getInstance(this).initLoader(LOADER_CUISINES, null, this);
    }

    /**
     * The zone is read when the loader is created, so the list is the one of the zone selected
     * when the screen opened.
     */
    @NonNull
    @Override
    public Loader<ArrayList<Cuisine>> onCreateLoader(int id, @Nullable Bundle args) {
        return new CuisineLoader(this, AppSettings.getInstance().getZoneSelected());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ArrayList<Cuisine>> loader, ArrayList<Cuisine> cuisines) {
        hideLoading();
        showCuisines(cuisines);
    }

    /**
     * The adapter keeps its last list when the loader is reset.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<ArrayList<Cuisine>> loader) {
    }

    /**
     * A refreshed cuisine list from the cache replaces the shown one.
     */
    @Subscribe
    public void onCuisineListUpdated(DealsHolder holder) {
        // holder.cuisines may be null; showCuisines accepts that.
        showCuisines(holder.cuisines);
    }

    /**
     * A null list (nothing cached and the fetch failed) leaves the grid empty.
     */
    private void showCuisines(@Nullable ArrayList<Cuisine> cuisines) {
        // notifyDataSetChanged redraws every tile because the whole list is swapped, not single
        // items.
        adapter.replaceItems(cuisines);
        adapter.notifyDataSetChanged();
    }
}
