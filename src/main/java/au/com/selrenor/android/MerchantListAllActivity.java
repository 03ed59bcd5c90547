/*
 * Shows a merchant list whose fragment is picked from the "category_name" extra, with a toolbar
 * search box for free-text search. setupActionBar settles categoryName and the title, then
 * showMerchantListFragment matches that label against home-screen strings to pick a fragment and
 * place it. Text typed in the search view is posted as TokenHolder events on MainThreadBus. This
 * activity keeps the latest token for the suggest-restaurant screen and forwards location and
 * distance events to whichever fragment is shown. On the plain search screen the search view opens
 * expanded and takes any pending deep-link search key.
 */
package au.com.selrenor.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import au.com.selrenor.android.data.DeepLinkStore;
import au.com.selrenor.android.media.AbstractMerchantListFragment;
import au.com.selrenor.android.media.CuisineMerchantListFragment;
import au.com.selrenor.android.media.DistanceListFragment;
import au.com.selrenor.android.media.NearbyMerchantListFragment;
import au.com.selrenor.android.media.NewestListFragment;
import au.com.selrenor.android.media.TrendingListFragment;
import au.com.selrenor.android.media.ZoneFragment;
import au.com.selrenor.android.ppi.suggest.SuggestRestaurantActivity;
import au.com.selrenor.android.util.AnalyticsTracker;
import au.com.selrenor.android.util.MainThreadBus;
import au.com.selrenor.android.net.model.DistanceHolder;
import au.com.selrenor.android.net.model.LocationHolder;
import au.com.selrenor.android.net.model.TokenHolder;

import com.squareup.otto.Subscribe;

public class MerchantListAllActivity extends BaseActivity {

    /**
     * categoryName is the label that picks the fragment and the menu behaviour; searchKeyword is
     * the latest trimmed query received from the bus.
     */
    private String categoryName, searchKeyword;
    /**
     * Action of the latest key event seen by onKeyDown. It starts at -1, which matches no KeyEvent
     * action, so before any key press the collapse listener treats a collapse as not key-driven.
     */
    private int lastKeyAction = -1;

    /**
     * The fragment placed in onCreate; null before that, so the bus handlers check it.
     */
    private AbstractMerchantListFragment merchantListFragment;

    private SearchView searchView;

    @Override
    protected int getScreenNameRes() {
        return R.string.screen_merchant_list_all;
    }

    private void setupActionBar() {
        categoryName = getIntent().getStringExtra("category_name");
        if (getSupportActionBar() != null) {
            androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            // An empty label becomes the search string, so showMerchantListFragment takes its last
            // branch and onCreateOptionsMenu opens the search view expanded.
            if (TextUtils.isEmpty(categoryName)) {
                categoryName = getString(R.string.search);
            }
            supportActionBar.setTitle(categoryName);
            // A cuisine extra only replaces the title; categoryName keeps the category label, so
            // the cuisine branch is still chosen.
            if (!(TextUtils.isEmpty(getIntent().getStringExtra("cuisine")))) {
                supportActionBar.setTitle(getIntent().getStringExtra("cuisine"));
            }
        }
    }

    private void restoreSearchKeyword() {
        // Passing true submits the query, which runs onQueryTextSubmit and posts it as a submitted
        // token.
        String searchKey = DeepLinkStore.Companion.getInstance().consumeSearchKey();
        if (!TextUtils.isEmpty(searchKey) && searchView != null)
            searchView.setQuery(searchKey, true);
    }

    private void showMerchantListFragment() {
        Bundle args = new Bundle();
        // Labels are compared with localized home-screen strings, and any label that matches none
        // lands in the search branch. Example: the nearby label gives a DistanceListFragment with
        // loadSource set to the nearby source; the newest and pledge-partner fragments get an
        // empty bundle.
        if (categoryName.equals(getString(R.string.home_nearby_4))) {
            merchantListFragment = new DistanceListFragment();
            args.putString("loadSource", getString(R.string.merchant_source_nearby));
        } else if (categoryName.equals(getString(R.string.home_trending_11))) {
            merchantListFragment = new TrendingListFragment();
            args.putString("loadSource", getString(R.string.merchant_source_trending));
        } else if (categoryName.equals(getString(R.string.home_new_7))) {
            merchantListFragment = new NewestListFragment();
        } else if (categoryName.equals(getString(R.string.home_pledge_partners_10))) {
            merchantListFragment = new ZoneFragment();
        } else if (categoryName.equals(getString(R.string.home_cuisine_2))) {
            //included cuisine id
            args.putInt("cuisine_id", getIntent().getIntExtra("cuisine_id", 0));
            args.putString("loadSource", getString(R.string.merchant_source_cuisine));
            merchantListFragment = new CuisineMerchantListFragment();
            AnalyticsTracker.getInstance(this).logScreen(getString(R.string.seg_screen_cuisine),
                    new com.segment.analytics.Properties().putValue(getString(R.string.attr_cuisine_name), getIntent().getStringExtra("cuisine")));
        } else {
            args.putString("loadSource", getString(R.string.merchant_source_search));
            merchantListFragment = new NearbyMerchantListFragment();
        }
        // replace swaps out whatever fragment the container already holds, so only one list is
        // shown.
        merchantListFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.merchant_list_all_fragment, merchantListFragment)
                .commit();
    }

    public void openSuggestRestaurant(View btn) {
        Intent intent = new Intent(this, SuggestRestaurantActivity.class);
        // searchKeyword must be read before the query is cleared: clearing fires onQueryTextChange
        // with an empty string, which posts an empty token and overwrites searchKeyword.
        intent.putExtra("searchKeyword", searchKeyword);
        startActivity(intent);
        searchView.setQuery("", true);
        com.segment.analytics.Properties properties = new com.segment.analytics.Properties();
        properties.put(getString(R.string.screen_in_app), getString(R.string.value_search_screen));
        AnalyticsTracker.getInstance(this).logResourceEvent(R.string.seg_event_suggest_restaurant, properties);
    }

    @Subscribe
    public void onChangeLocation(LocationHolder holder) {
        // A location that arrives before any fragment exists is dropped.
        if (merchantListFragment != null)
            merchantListFragment.setLocation(holder.location);
    }

    @Subscribe
    public void onChangeSearchKeyword(TokenHolder holder) {
        // Both typing and submitting post a TokenHolder, so this holds the last trimmed text
        // either way.
        searchKeyword = holder.token;
    }


    @Subscribe
    public void onOrientationChanged(DistanceHolder holder) {
        if (merchantListFragment != null)
            merchantListFragment.setDistance((holder.distance));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_merchant_list_all);
        setupActionBar();
        showMerchantListFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_merchant_list, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // Collapsing the search view closes the whole screen unless the latest key event was a
        // key-down. Returning true from both callbacks lets the view expand and collapse.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (lastKeyAction != KeyEvent.ACTION_DOWN) {
                    finish();
                }
                return true; // Return true to collapse action view
            }
        });

        // searchView is set here, before restoreSearchKeyword runs below, so the deep-link key has
        // a view to land in.
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false from both callbacks keeps the SearchView's default handling; the
                // submit token carries a true flag that sets it apart from live typing.
                MainThreadBus.INSTANCE.post(new TokenHolder(s.trim()));
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                MainThreadBus.INSTANCE.post(new TokenHolder(s.trim(), true));
                return false;
            }
        });
        // the plain search screen opens with the search view expanded
        if (categoryName.equals(getString(R.string.search))) {
            menu.findItem(R.id.action_search).expandActionView();
            restoreSearchKeyword();
            return true;
        }
        // Returning false on a category list means the menu, and with it the search box, is not
        // shown there.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the action before the default key handling runs.
        lastKeyAction = event.getAction();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }
}
