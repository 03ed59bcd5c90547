/*
 * Backs a ListView of merchants with two lists: items, which the adapter shows, and sourceItems, a
 * snapshot of the full set that tag filters and text search start from. setItems replaces both
 * lists. filterAndSort and sortOpenOnly refill items from a fresh snapshot and sort it. The Filter
 * from getFilter matches text against the snapshot on a worker thread, then swaps the results into
 * items on the UI thread. Changes to both lists are made under lock. When requiresLocation is set,
 * the count stays zero until a location arrives, and updateLocation redraws only for moves past a
 * threshold.
 */
package au.com.selrenor.android.home;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;

import au.com.selrenor.android.R;
import au.com.selrenor.android.model.SearchTerm;
import au.com.selrenor.android.home.sort.DistanceComparator;
import au.com.selrenor.android.home.sort.ScoreComparator;
import au.com.selrenor.android.listing.adapter.ItemListAdapter;
import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.util.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MerchantListAdapter extends ItemListAdapter implements Filterable {

    /**
     * Guards changes to items and sourceItems, and the location-based sort inside the filter.
     */
    private final Object lock = new Object();
    /**
     * The list bound to the rows; getCount caps how much of it is shown.
     */
    private final List<Merchant> items;
    /**
     * The full set captured before tag filtering or searching; empty until one of those runs, and
     * again after clearItems.
     */
    private final List<Merchant> sourceItems;
    /**
     * Negative means no cap; with 5 and 12 items, 5 rows are shown.
     */
    private final int maxItems;
    private final LayoutInflater inflater;
    private final boolean requiresLocation;
    /**
     * Set once items are appended or search results published; isReady needs it before a location
     * change redraws.
     */
    private boolean loaded = false;
    private Filter searchFilter;
    private boolean searchLogging;

    public MerchantListAdapter(Context context, int maxItems, boolean requiresLocation, boolean trackItemPosition) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<>();
        sourceItems = new ArrayList<>();
        this.maxItems = maxItems;
        this.requiresLocation = requiresLocation;
        // These resources are used as the distance cap (distanceTolerance) and the accuracy divisor
        // (accuracyRatio) in updateLocation.
        distanceTolerance = context.getResources().getInteger(R.integer.max_update_distance_tolerant);
        accuracyRatio = context.getResources().getInteger(R.integer.accuracy_distance_ratio);
    }

    /**
     * Adds to items only and leaves sourceItems empty after setItems, so the next filter or search
     * snapshots the new list.
     */
    private void appendItems(Collection<Merchant> items) {
        synchronized (lock) {
            this.items.addAll(items);
        }
        loaded = true;
        notifyDataSetChanged();
    }

    public void setThreshold(double threshold) {
    }

    private boolean isReady() {
        return loaded && getCount() > 0;
    }

    /**
     * Fills only when empty, so once a search has taken the full list, later searches reuse it
     * even though items then hold search results.
     */
    private void snapshotSource() {
        if (sourceItems.size() == 0) {
            sourceItems.addAll(items);
        }
    }

    /**
     * A tag of 0 or less skips filtering and only sorts the current items. A positive tag first
     * copies the current items into sourceItems and then keeps only merchants with that tag. Since
     * the copy is of what is shown, a second tag filter works on the result of the first.
     */
    public void filterAndSort(Comparator<Merchant> comparator, int tag) {
        if (tag > 0) {
            synchronized (lock) {
                sourceItems.clear();
                sourceItems.addAll(items);

                items.clear();
                for (Merchant merchant : sourceItems) {
                    if (merchant.hasTag(tag)) {
                        items.add(merchant);
                    }
                }
            }
        }

        synchronized (lock) {
            Collections.sort(items, comparator);
        }
        notifyDataSetChanged();
    }

    /**
     * Works like filterAndSort, but the test is always Merchant.hasTag13.
     */
    public void sortOpenOnly(Comparator<Merchant> comparator) {
        synchronized (lock) {
            sourceItems.clear();
            sourceItems.addAll(items);

            items.clear();
            for (Merchant merchant : sourceItems) {
                if (merchant.hasTag13()) {
                    items.add(merchant);
                }
            }
        }

        synchronized (lock) {
            Collections.sort(items, comparator);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebinds only the first visible row whose merchant's branchId equals itemId, reusing that
     * row's view; rows off screen are bound later through getView.
     */
    public void refreshItem(ListView listView, long itemId) {
        // Refresh item views that are visible
        if (listView != null) {
            int firstVisible = listView.getFirstVisiblePosition();
            int lastVisible = listView.getLastVisiblePosition();
            for (int ii = firstVisible; ii <= lastVisible; ii++) {
                if (itemId == ((Merchant) listView.getItemAtPosition(ii)).branchId) {
                    // Child indexes count from the first visible row, so position ii is child ii -
                    // firstVisible.
                    View view = listView.getChildAt(ii - firstVisible);
                    getView(ii, view, listView);
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        // With requiresLocation set and no location yet, the list shows empty even when items are
        // loaded.
        if ((requiresLocation && location == null) || items == null) {
            return 0;
        }
        int realSize = items.size();
        if (maxItems >= 0) {
            return Math.min(realSize, maxItems);
        } else {
            return realSize;
        }
    }

    @Override
    public Filter getFilter() {
        if (searchFilter != null) {
            return searchFilter;
        } else {
            // Built once and reused for every search.
            searchFilter = new Filter() {
                private ArrayList<SearchTerm> parseQuery(String query) {
                    // Runs of spaces collapse before splitting, so "thai  food" gives the terms
                    // "thai" and "food".
                    String[] keywords = query.replaceAll(" +", " ").trim().split(" ");
                    ArrayList<SearchTerm> searchTerms = new ArrayList<>();
                    for (String keyword : keywords) {
                        searchTerms.add(new SearchTerm(keyword));
                    }
                    // With searchLogging on, each non-empty query is sent as a custom analytics
                    // event along with the search screen name.
                    if (searchLogging) {
                        com.segment.analytics.Properties customAttributes = new com.segment.analytics.Properties();
                        customAttributes.put(context.getString(R.string.attr_search_query), query);
                        customAttributes.put(context.getString(R.string.screen_in_app), context.getString(R.string.value_search_screen));
                        AnalyticsTracker.getInstance(context).logCustomEvent(context.getString(R.string.event_explore_search), customAttributes);
                    }
                    return searchTerms;
                }

                @Override
                protected FilterResults performFiltering(CharSequence searchText) {
                    // Runs on the Filter's worker thread. The snapshot comes first so each search
                    // starts from the full list, not the previous search's results; it is copied
                    // under the lock, as the UI thread changes both lists meanwhile.
                    ArrayList<Merchant> source;
                    synchronized (lock) {
                        snapshotSource();
                        source = new ArrayList<>(sourceItems);
                    }

                    ArrayList<Merchant> results = new ArrayList<>();
                    // An empty query returns the whole snapshot, skipping both the term matching
                    // and the distance or score sort.
                    String query = searchText.toString().trim().toLowerCase();
                    if (TextUtils.isEmpty(query)) {
                        results.addAll(source);

                    } else {
                        // A merchant must match every term: with "thai food", one that matches
                        // only "thai" is dropped.
                        ArrayList<SearchTerm> searchTerms = parseQuery(query);
                        for (Merchant merchant : source) {
                            boolean showItem = true;
                            for (SearchTerm searchTerm : searchTerms) {
                                if (!merchant.matchesSearch(searchTerm)) {
                                    showItem = false;
                                    break;
                                }
                            }
                            if (showItem) {
                                results.add(merchant);
                            }
                        }
                        // Sort by distance when a location is known, else by score
                        synchronized (lock) {
                            if (location != null) {
                                Collections.sort(results, new DistanceComparator(location));
                            } else {
                                Collections.sort(results, new ScoreComparator());
                            }
                        }
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.count = results.size();
                    filterResults.values = results;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                    synchronized (lock) {
                        loaded = false;
                        items.clear();
                        items.addAll((Collection<? extends Merchant>) filterResults.values);
                        synchronized (lock) {
                            // This runs after the distance or score sort, and Collections.sort is
                            // stable, so merchants with equal match scores keep that earlier
                            // order.
                            Collections.sort(items, new Comparator<Merchant>() {
                                @Override
                                public int compare(Merchant merchant1, Merchant merchant2) {
                                    // The sign of merchant2 minus merchant1 gives descending match
                                    // score: scores 10 and 0 put 10 first.
                                    return Double.compare(merchant2.getMatchScoreValue() - merchant1.getMatchScoreValue(),0.0);
                                }
                            });
                        }
                        loaded = true;
                        notifyDataSetChanged();
                    }
                }
            };
        }
        return searchFilter;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).branchId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.merchant_list_item, parent, false);
        }
        bindView(position, view);
        return view;
    }

    public void clearItems() {
        loaded = false;
        synchronized (lock) {
            sourceItems.clear();
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public Merchant getItem(int position) {
        // Gives null only when items is empty; otherwise position must lie within items.
        return items.isEmpty() ? null : items.get(position);
    }

    /**
     * Clearing first drops any snapshot left by an earlier search or tag filter; null leaves the
     * adapter empty with loaded false.
     */
    public void setItems(List<Merchant> items) {
        clearItems();
        if (items != null) {
            appendItems(items);
        }
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * Call this whenever location updates, so that the view can reflect change of distance
     */
    public void updateLocation(Location location) {
        // A null location is ignored; the first non-null one is always taken.
        if (location != null) {
            if (this.location != null) {
                float distanceUpdate = this.location.distanceTo(location);
                // Moves shorter than the lesser of distanceTolerance metres and accuracy over accuracyRatio
                // are ignored. With 50 and 2, a 40 m fix gives a 20 m threshold, while a 200 m fix
                // is capped at 50.
                float accuracyThreshold = Math.min(distanceTolerance, location.getAccuracy() / accuracyRatio);
                if (distanceUpdate < accuracyThreshold) {
                    return;
                }
            }
            this.location = location;
            // Redraws only when items have loaded and at least one row is shown; otherwise the new
            // location is kept without a redraw.
            if (isReady()) {
                notifyDataSetChanged();
            }
        }
    }

    public void setSearchLogging(boolean logSearch) {
        this.searchLogging = logSearch;
    }

    /**
     * Sorts the shown items in place; sourceItems is left as it was.
     */
    public void sortItems(Comparator<Merchant> comparator) {
        synchronized (lock) {
            Collections.sort(items, comparator);
        }
        notifyDataSetChanged();
    }
}
