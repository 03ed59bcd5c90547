/*
 * Builds the home screen as a vertical list of titled sections, one per tile title, and fills the
 * merchant, cuisine, collection and content-card rows as bus events and superclass callbacks
 * deliver data. setupTiles creates two parallel lists, tileTitles and sections, whose indexes
 * match the adapter positions. Every update finds its row with indexOfTitle and writes into that
 * Section before notifying or diff-binding the adapter. The fragment also tracks the user's
 * location for the distance rows and shows or hides the offline views. It does this through a
 * connectivity receiver that is registered in bindViews and unregistered in onDestroyView.
 */
package au.com.selrenor.android.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.selrenor.android.App;
import au.com.selrenor.android.BrazeWebActivity;
import au.com.selrenor.android.CuisineListActivity;
import au.com.selrenor.android.MerchantListActivity;
import au.com.selrenor.android.MerchantListAllActivity;
import au.com.selrenor.android.MerchantListFeaturedActivity;
import au.com.selrenor.android.R;
import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.home.HomeAdapter;
import au.com.selrenor.android.diff.ItemDiffCallback;
import au.com.selrenor.android.model.CardItem;
import au.com.selrenor.android.model.Cuisine;
import au.com.selrenor.android.model.EditorialList;
import au.com.selrenor.android.model.Section;
import au.com.selrenor.android.home.sort.DistanceComparator;
import au.com.selrenor.android.home.sort.MerchantDateComparator;
import au.com.selrenor.android.home.sort.ScoreComparator;
import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.profile.FeedbackActivity;
import au.com.selrenor.android.ppi.suggest.SuggestRestaurantActivity;
import au.com.selrenor.android.util.AnalyticsEvents;
import au.com.selrenor.android.util.MainThreadBus;
import au.com.selrenor.android.util.ContentCardUtils;
import au.com.selrenor.android.util.FeedType;
import au.com.selrenor.android.util.KeyboardUtils;
import au.com.selrenor.android.util.NetworkUtils;
import au.com.selrenor.android.net.model.DealsHolder;
import au.com.selrenor.android.net.model.FlagHolder;
import au.com.selrenor.android.net.model.LocationHolder;
import au.com.selrenor.android.net.model.MerchantsHolder;
import au.com.selrenor.android.net.model.ProductsHolder;
import au.com.selrenor.android.promo2.HomeBannerConfig;
import au.com.selrenor.android.promo2.ReferralBannerConfig;

import com.appboy.models.cards.Card;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseHomeFragment implements HomeAdapter.HomeActionListener {

    /**
     * Shows sections by position, so its item positions must stay aligned with tileTitles and
     * sections.
     */
    private HomeAdapter homeAdapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView tileRecyclerView;
    private ShimmerFrameLayout loadingShimmer;
    private TextView noInternetText;
    private TextView noConnectionText;
    private View collapsingToolbarView;

    /**
     * Read in onCreateView before setupTiles, because the distance comparators capture it there.
     * It is replaced later by zone events and by location changes beyond the distance threshold.
     */
    private Location userLocation;
    /**
     * Kept parallel to sections: the title at index i belongs to the section at index i and to
     * adapter position i.
     */
    private ArrayList<String> tileTitles;
    private ArrayList<Section> sections;
    /**
     * Overwritten in bindViews with App.getOrientation(). updateLatitude compares against it but
     * never changes it.
     */
    private double lastLatitude = -360;
    private ConnectivityReceiver connectivityReceiver;
    private ArrayList<CardItem> brazeFeed1Items;
    private ArrayList<CardItem> brazeFeed3Items;
    private ArrayList<CardItem> brazeFeed12Items;

    /**
     * Wires views, the adapter and the listeners. The receiver registered here must be matched by
     * the unregister call in onDestroyView.
     */
    private void bindViews(View root) {
        lastLatitude = App.getInstance().getOrientation();
        loadingShimmer = (ShimmerFrameLayout) root.findViewById(R.id.home_loading);
        noConnectionText = (TextView) root.findViewById(R.id.home_no_connection);
        noInternetText = (TextView) root.findViewById(R.id.home_no_internet);

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_home);
        refreshLayout.setColorSchemeResources(R.color.brand_pink, R.color.brand_blue, R.color.brand_premium, R.color.brand_green);
        collapsingToolbarView = root.findViewById(R.id.collapsing_toolbar_layout);

        tileRecyclerView = (RecyclerView) root.findViewById(R.id.home_merchant_collection_list);
        tileRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        homeAdapter = new HomeAdapter(getContext());
        homeAdapter.setListener(this);

        // The switch button asks the host activity to leave the home view through
        // showMapOrHome(false). This assumes the host is a MerchantListActivity.
        root.findViewById(R.id.merchant_list_home_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ((MerchantListActivity) getActivity()).showMapOrHome(false);
                }
            }
        });

        // Skipped when the fragment is detached. onDestroyView applies the same check before it
        // unregisters.
        connectivityReceiver = new ConnectivityReceiver();
        if (getActivity() != null)
            getActivity().registerReceiver(connectivityReceiver,
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        // A pull to refresh starts a reload. A fallback then stops the spinner after 5000 ms in
        // case no merchant result arrives, since showMerchants is what normally stops it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();

                // The no-argument Handler binds to the calling thread's looper, which is the UI
                // thread in this listener, so the delayed runnable can touch the view.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                }, 5000);
            }
        });
    }

    /**
     * Shows the spinner and reloads. This does nothing when detached, because loadMerchants and
     * the spinner need a live activity.
     */
    public void refresh() {
        if (getActivity() != null) {
            refreshLayout.setRefreshing(true);

            loadMerchants();
        }
    }


    /**
     * Ignores moves smaller than 9 from the value captured in bindViews. With lastLatitude 20, an
     * input of 25 gives a difference of 5 and returns early. An input of 30 gives 10 and sets the
     * search radius to 30.
     */
    public void updateLatitude(double latitudeMapFlatten) {
        double minLatitude = 9;
        if ((Math.abs(latitudeMapFlatten - lastLatitude) < minLatitude)) {
            return;
        }

        if (homeAdapter != null) {
            homeAdapter.setSearchRadius(latitudeMapFlatten);
        }
    }

    @Override
    public void onLocationSettingsClick(boolean on) {
        ((MerchantListActivity) getActivity()).changeLocationSetting(null);
    }

    /**
     * Chooses the section's element type by comparing the title with localized strings. Titles
     * that match none of these get an untyped Section.
     */
    private Section createSection(String title) {
        Section section;
        if (title.equals(getString(R.string.home_pledge_partners_10))) {
            section =  new Section<Merchant>();
        } else if (title.equals(getString(R.string.home_nearby_4))) {
            section =  new Section<Merchant>();
        } else if (title.equals(getString(R.string.home_new_7))) {
            section =  new Section<Merchant>();
        } else if (title.equals(getString(R.string.home_trending_11))) {
            section =  new Section<Merchant>();
        } else if (title.equals(getString(R.string.home_cuisine_2))) {
            section =  new Section<Cuisine>();
        } else if (title.equals(getString(R.string.home_collection))) {
            section =  new Section<EditorialList>();
        } else {
            section =  new Section<>();
        }
        return section;
    }

    /**
     * Returns null for titles with no ordering, such as cuisine or collection. The distance
     * comparators capture userLocation as it is at setup time.
     */
    private Comparator<Merchant> comparatorFor(String title) {
        Comparator<Merchant> comparator = null;
        if (title.equals(getString(R.string.home_new_7))) {
            comparator = new MerchantDateComparator();
        } else if (title.equals(getString(R.string.home_trending_11))) {
            comparator = new ScoreComparator();
        } else if (title.equals(getString(R.string.home_nearby_4))) {
            comparator = new DistanceComparator(userLocation);
        } else if (title.equals(getString(R.string.home_pledge_partners_10))) {
            comparator = new DistanceComparator(userLocation);
        }
        return comparator;
    }

    /**
     * A null input gives an empty list, not null. Only merchants whose hasTag13() is true are
     * kept.
     */
    private ArrayList<Merchant> filterOpenMerchants(ArrayList<Merchant> merchants) {
        ArrayList<Merchant> openMerchants = new ArrayList<Merchant>();
        if (merchants != null) {
            for (Merchant merchant : merchants) {
                if (merchant.hasTag13()) {
                    openMerchants.add(merchant);
                }
            }
        }
        return openMerchants;
    }

    /**
     * Removes the entry from both parallel lists at the same index, so later positions stay
     * aligned, and then tells the adapter. A title not on screen is ignored.
     */
    private void removeTile(int titleResId) {
        int index = indexOfTitle(titleResId);
        if (index > -1) {
            tileTitles.remove(index);
            sections.remove(index);

            homeAdapter.notifyItemChanged(index);
            homeAdapter.notifyItemRemoved(index);
        }
    }

    /**
     * Titles come from the home_tiles array resource. The feedback tile is put first when
     * AppSettings asks for feedback, which shifts every other index by one. Each title gets a
     * Section with its title key and comparator.
     */
    private void setupTiles() {
        sections = new ArrayList<Section>();

        tileTitles = new ArrayList<String>();
        String[] realTileTitles = getResources().getStringArray(R.array.home_tiles);
        tileTitles.addAll(Arrays.asList(realTileTitles));

        if (AppSettings.getInstance().needFeedback()) {
            tileTitles.add(0, getString(R.string.home_feedback));
        }

        for (int i=0; i<tileTitles.size(); i++) {
            String title = tileTitles.get(i);
            Section section = createSection(title);
            section.setTitleKey(title);

            section.comparator = comparatorFor(title);

            sections.add(section);
        }

        homeAdapter.setItems(sections);

        // Sized to the tile count so every row view can stay cached instead of being rebound on
        // scroll.
        tileRecyclerView.setItemViewCacheSize(tileTitles.size());
        tileRecyclerView.setAdapter(homeAdapter);
    }

    /**
     * Replaces one merchant row's items. A null list means "reuse what is cached", so a reload
     * without data re-binds the existing items. A non-null list is copied into a new list, so
     * later changes to the caller's list do not alter the section.
     */
    private void updateSection(ArrayList<Merchant> merchants, int titleResId) {
        int index = indexOfTitle(titleResId);
        if (index < 0) return;
        if (merchants == null) { // load from cached
            merchants = sections.get(index).items;
        } else {
            merchants = new ArrayList<Merchant>(merchants); // clone
        }
        if (merchants != null) {
            ArrayList<Merchant> oldMerchants = sections.get(index).items;
            // The first fill of the nearby row, or any fill while the adapter has no location,
            // skips diffing and redraws the whole row.
            if (titleResId == R.string.home_nearby_4) {
                if (oldMerchants == null || oldMerchants.size() == 0 || homeAdapter.location == null) {
                    sections.get(index).items = merchants;
                    homeAdapter.notifyItemChanged(index);
                    return;
                }
            }
            // The diff must be computed before the items are replaced, because it compares the old
            // list with the new one.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ItemDiffCallback<Merchant>(oldMerchants, merchants));
            sections.get(index).items = merchants;
            // Picks the adapter bind method by title. Any title not listed, such as home_new_7,
            // falls through to bindNewMerchants.
            if (titleResId == R.string.home_nearby_4) {
                homeAdapter.bindNearbyMerchants(diffResult, merchants);
            } else if (titleResId == R.string.home_trending_11) {
                homeAdapter.bindDefaultMerchants(diffResult, merchants);
            } else if (titleResId == R.string.home_pledge_partners_10) {
                homeAdapter.bindPledgeMerchants(diffResult, merchants);
            } else {
                homeAdapter.bindNewMerchants(diffResult, merchants);
            }
        }
    }

    /**
     * Linear search by localized title, so it costs one getString per row checked. Any exception
     * gives -1, for example when tileTitles is still null before setupTiles or when getString
     * fails because the fragment is detached.
     */
    private int indexOfTitle(int titleResId) {
        try {
            for (int i=0; i<tileTitles.size(); i++) {
                if (getString(titleResId).equals(tileTitles.get(i))) {
                    return i;
                }
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }

    private void updateNearby(ArrayList<Merchant> merchants) {
        updateSection(merchants, R.string.home_nearby_4);
    }

    private void updateNew(ArrayList<Merchant> merchants) {
        updateSection(merchants, R.string.home_new_7);
    }

    /**
     * Pledge partners get only merchants with hasTag13(). A null list becomes an empty one, so
     * this row gets an empty list where the other rows reuse their cache.
     */
    private void updatePledgePartners(ArrayList<Merchant> merchants) {
        updateSection(filterOpenMerchants(merchants), R.string.home_pledge_partners_10);
    }

    private void updateTrending(ArrayList<Merchant> merchants) {
        updateSection(merchants, R.string.home_trending_11);
    }

    /**
     * Maps a feed_type value to the list being built in showFeeds. Unknown types give null, and
     * showFeeds skips those cards.
     */
    private ArrayList<CardItem> feedForType(String type) {
        if (FeedType.Feed1.getKey().equals(type)) {
            return brazeFeed1Items;
        } else if (FeedType.Feed3.getKey().equals(type)) {
            return brazeFeed3Items;
        } else if (FeedType.Feed12.getKey().equals(type)) {
            return brazeFeed12Items;
        }
        return null;
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(getContext(), BrazeWebActivity.class);
        intent.putExtra("PageURL", url);
        startActivity(intent);
    }

    /**
     * Inflates the layout and reads the location before setupTiles, so the distance comparators
     * get a location that may be non-null.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.merchant_list_home, container, false);
        userLocation = App.getInstance().getLastLocation();

        bindViews(root);
        setupTiles();

        return root;
    }

    @Subscribe
    public void onCuisineListUpdated(final DealsHolder container) {
        if (getActivity() != null) {
            showCuisines(container.cuisines);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(connectivityReceiver);
        }
    }

    @Subscribe
    public void onEditorialListUpdated(final ProductsHolder container) {
        if (getActivity() != null) {
            showCollection(container.editorialLists);
        }
    }

    /**
     * Takes the host activity's location only when it has one, so a null location from the
     * activity does not clear an earlier one.
     */
    @Subscribe
    public void onMerchantsZoneListUpdated(final MerchantsHolder container) {
        if (getActivity() != null) {
            if (((MerchantListActivity) getActivity()).getUserLocation() != null) {
                userLocation = ((MerchantListActivity) getActivity()).getUserLocation();
            }
            showMerchants(container.merchants);
        }
    }

    /**
     * When a credit refresh is pending, redraws the refer tile and clears the flag. If the tile is
     * absent, the flag stays set for a later resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppSettings.getInstance().isRefreshingCredit()) {
            if (indexOfTitle(R.string.home_refer_5) > -1) {
                homeAdapter.notifyItemChanged(indexOfTitle(R.string.home_refer_5));
                AppSettings.getInstance().setRefreshingCredit(false);
            }
        }
    }

    /**
     * The shimmer runs until showMerchants stops it on the first merchant result.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingShimmer.setVisibility(View.VISIBLE);
        loadingShimmer.startShimmer();
    }

    @Override
    public void onItemClick(View view) {
        // Each clickable tile view carries its title's string resource id as its tag. An id of 0
        // reaches the final branch with an empty category name.
        int stringId = (Integer) view.getTag();
        if (stringId == R.string.home_foodollars) {
            String action = HomeBannerConfig.Companion.getRedirectLink();
            if (KeyboardUtils.Companion.isUrl(action)) {
                openWebPage(action);
            } else {
                if (getActivity() != null) {
                    ((MerchantListActivity)getActivity()).selectFoodollarTab();
                }
            }
        } else if (stringId == R.string.home_feedback) {
            // Marks feedback as given and reads the rating stored under the keyed tag. If the read
            // fails, the rating stays 0. The tile is removed after the feedback screen starts, so
            // it does not return in this view.
            AppSettings.getInstance().setHasFeedback(true);
            Intent intent = new Intent(getContext(), FeedbackActivity.class);
            int rating = 0;
            try {
                rating = (int) view.getTag(stringId);
            } catch (Exception e) {
            }
            intent.putExtra("homeRating", rating);
            startActivity(intent);
            removeTile(stringId);
        } else if (stringId == R.string.home_cuisine_2) {
            startActivity(new Intent(getContext(), CuisineListActivity.class));
        } else if (stringId == R.string.home_collection) {
            startActivity(new Intent(getContext(), MerchantListFeaturedActivity.class));
        } else if (stringId == R.string.home_refer_5) {
            String action = ReferralBannerConfig.Companion.getRedirectLink();
            if (KeyboardUtils.Companion.isUrl(action)) {
                openWebPage(action);
            } else {
                if (getActivity() != null) {
                    ((MerchantListActivity) getActivity()).openReferFriend(null);
                    AnalyticsEvents.Companion.trackExploreOpened();
                }
            }
        } else if (stringId == R.string.home_suggest_merchant_9) {
            startActivity(new Intent(getContext(), SuggestRestaurantActivity.class));
            AnalyticsEvents.Companion.trackSuggestRestaurant();
        } else {
            Intent intent = new Intent(getContext(), MerchantListAllActivity.class);
            intent.putExtra("category_name", stringId == 0 ? "" : getString(stringId));
            startActivity(intent);
        }
    }

    /**
     * The first non-empty load redraws the whole row. Later loads diff the old and new lists and
     * bind through the adapter. A null list or a missing tile changes nothing.
     */
    @Override
    protected void showCollection(ArrayList<EditorialList> editorialLists) {
        int index = indexOfTitle(R.string.home_collection);
        if (editorialLists != null && index > -1) {
            if (sections.get(index).items == null || sections.get(index).items.size() == 0) {
                sections.get(index).items = editorialLists;
                homeAdapter.notifyItemChanged(index);
                return;
            }
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ItemDiffCallback<EditorialList>(sections.get(index).items, editorialLists));
            sections.get(index).items = editorialLists;
            homeAdapter.bindCollections(diffResult, editorialLists);
        }
    }

    /**
     * Stores the feed even when it is empty. The label and sortWeight change only when there is at
     * least one item: the label comes from the first card and the weight from the largest aspect
     * ratio. The notify is posted to the RecyclerView so it runs outside any layout pass in
     * progress.
     */
    private void setSectionItems(ArrayList<CardItem> items, int key) {
        final int index = indexOfTitle(key);
        if (index < 0) return;

        sections.get(index).items = items;

        if (items != null && items.size() > 0) {
            sections.get(index).label = items.get(0).getDescription();
            sections.get(index).sortWeight = ContentCardUtils.Companion.getMaxAspectRatio(items);
        }
        tileRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                homeAdapter.notifyItemChanged(index);
            }
        });
    }

    /**
     * Rebuilds all three feed lists from scratch on each call, so cards from earlier calls are
     * dropped. Each card goes to the list for its feed_type, after which all three rows are bound,
     * including empty ones.
     */
    @Override
    protected void showFeeds(List<Card> contentCards, ArrayList<Merchant> loadedMerchants) {
        brazeFeed1Items = new ArrayList<CardItem>();
        brazeFeed3Items = new ArrayList<CardItem>();
        brazeFeed12Items = new ArrayList<CardItem>();

        if (contentCards != null && !contentCards.isEmpty()) {
            // newest cards first
            Collections.sort(contentCards, new Comparator<Card>() {
                @Override
                public int compare(Card card1, Card card2) {
                    long time1 = card1.getCreated();
                    long time2 = card2.getCreated();
                    long diff = time2 - time1;
                    if (diff > 0) {
                        return 1;
                    }
                    else if (diff < 0) {
                        return -1;
                    }
                    return 0;
                }
            });

            for (Card card : contentCards) {
                Map<String, String> meta = card.getExtras();

                String cardId = meta.get("card_id");
                String feedType = meta.get("feed_type");
                ContentCardUtils.Companion checker = ContentCardUtils.Companion;
                
                // Skips cards whose card_id and feed_type pair is not recognised, before any list
                // lookup.
                if (!checker.isKnownType(cardId, feedType)) {
                    continue;
                }
                ArrayList<CardItem> rawFeedItems = feedForType(feedType);

                if (rawFeedItems == null) {
                    continue;
                }
                String cardTypeInput = meta.get("card_type");
                CardItem item = new CardItem(card, cardId, meta.get("section_title"), cardTypeInput);
                // A merchant card is kept only when findMatchingMerchant resolves its "merchant"
                // extra among the loaded merchants. Otherwise it is dropped.
                if ("merchant".equalsIgnoreCase(cardTypeInput)) {
                    String merchantBranchId = meta.get("merchant");
                    Merchant merchant = checker.findMatchingMerchant(rawFeedItems, merchantBranchId, loadedMerchants);
                    if (merchant == null) continue;
                    item.setMerchant(merchant);
                }
                // The mismatch check runs after the merchant lookup and is the last filter before
                // the card is added.
                if (checker.hasMismatchedCard(rawFeedItems, cardId)) continue;
                rawFeedItems.add(item);
            }
        }
        setSectionItems(brazeFeed1Items, R.string.home_braze_1);
        setSectionItems(brazeFeed3Items, R.string.home_braze_3);
        setSectionItems(brazeFeed12Items, R.string.home_braze_12);
    }

    @Override
    protected void showCuisines(ArrayList<Cuisine> cuisines) {
        final int index = indexOfTitle(R.string.home_cuisine_2);
        if (cuisines != null && index > -1) {
            if (sections.get(index).items == null || sections.get(index).items.size() == 0) {
                sections.get(index).items = cuisines;
                homeAdapter.notifyItemChanged(index);
                return;
            }
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ItemDiffCallback<Cuisine>(sections.get(index).items, cuisines));
            sections.get(index).items = cuisines;
            homeAdapter.bindCuisines(diffResult, cuisines);
        }
    }

    /**
     * Ends the loading state: stops the shimmer, posts FlagHolder(false) and stops the refresh
     * spinner. Then it either shows the offline message or updates the four merchant rows.
     */
    @Override
    protected void showMerchants(ArrayList<Merchant> merchants) {
        loadingShimmer.stopShimmer();
        loadingShimmer.setVisibility(View.GONE);

        MainThreadBus.INSTANCE.post(new FlagHolder(false));

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setVisibility(View.VISIBLE);
        }

        // The offline view appears only when there is no data and no network. With no data but a
        // working network, each row re-binds its cached items through updateSection.
        if (merchants == null && !NetworkUtils.isNetworkConnected()) {
            noInternetText.setText(Html.fromHtml(getResources().getString(R.string.home_no_internet)));
            noInternetText.setVisibility(View.VISIBLE);
            collapsingToolbarView.setVisibility(View.GONE);
        } else {
            updatePledgePartners(merchants);
            updateNearby(merchants);
            updateNew(merchants);
            updateTrending(merchants);

            collapsingToolbarView.setVisibility(View.VISIBLE);
            noInternetText.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only while the home tab is selected and the new location is non-null. It updates
     * userLocation only when the new fix is farther from the old one than a threshold scaled by
     * the fix's accuracy.
     */
    @Subscribe
    public void onChangeLocation(LocationHolder container) {
        if (getActivity() != null && ((MerchantListActivity) getActivity()).isHomeTabSelected()) {
            if (container.location == null) return;

            // reduce the trigger rate
            int MAX_DISTANCE_FOR_UPDATE_TOLERANT = getResources().getInteger(R.integer.max_update_distance_tolerant);
            int ACCURACY_TO_DISTANCE_RATIO = getResources().getInteger(R.integer.accuracy_distance_ratio);
            // Float division, since getAccuracy returns a float. With a resource maximum of 30 and
            // a ratio of 2, an accuracy of 100 m gives min(30, 50) = 30 m, so moves of up to 30 m
            // are ignored.
            float distance = Math.min(MAX_DISTANCE_FOR_UPDATE_TOLERANT, container.location.getAccuracy() / ACCURACY_TO_DISTANCE_RATIO);
            if (userLocation == null || userLocation.distanceTo(container.location) > distance) {
                userLocation = container.location;

                // Gives the adapter the new location together with the nearby row's index, which
                // is -1 if that tile is absent.
                homeAdapter.setLocation(userLocation, indexOfTitle(R.string.home_nearby_4));

                MainThreadBus.INSTANCE.post(new FlagHolder(false));
            }
        }
    }

    /**
     * Reacts to connectivity broadcasts. The collapsing toolbar is hidden only by the offline
     * branch of showMerchants, so a GONE toolbar plus a working network means recovery: it shows
     * the toolbar again and asks the App to refresh user data.
     */
    class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null) {
                if (collapsingToolbarView.getVisibility() == View.GONE && NetworkUtils.isNetworkConnected()) {
                    collapsingToolbarView.setVisibility(View.VISIBLE);
                    App.getInstance().refreshUserData();
                }
                // Updated on every broadcast, independently of the recovery step above.
                noConnectionText.setVisibility(NetworkUtils.isNetworkConnected() ? View.GONE : View.VISIBLE);
            }
        }
    }
}
