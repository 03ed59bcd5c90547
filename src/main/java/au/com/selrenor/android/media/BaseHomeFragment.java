/*
 * Drives three loaders with fixed ids, all restarted together from loadMerchants with one zone
 * Bundle, and routes each result to its abstract show method. Each onLoadFinished drops its result
 * once the fragment has no activity. The merchant result also triggers the content cards: the
 * cached cards are read from Appboy right after showMerchants and passed on as a new list. Loading
 * starts in onActivityCreated, and bus registration follows onStart and onStop.
 */
package au.com.selrenor.android.media;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import au.com.selrenor.android.data.AppSettings;
import au.com.selrenor.android.home.CuisineLoader;
import au.com.selrenor.android.home.EditorialItemsLoader;
import au.com.selrenor.android.home.MerchantLoader;
import au.com.selrenor.android.merchant.detail.model.Merchant;
import au.com.selrenor.android.model.Cuisine;
import au.com.selrenor.android.model.EditorialList;
import au.com.selrenor.android.util.MainThreadBus;

import com.appboy.Appboy;
import com.appboy.models.cards.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the home tab's data for the selected zone through the home caches (merchants, cuisines,
 * editorial collections) and hands each list to a show* hook; the Braze content cards go to
 * showFeeds with the merchants, which merchant cards are matched against. The fragment is on the
 * bus while started, so the subclass's @Subscribe methods receive the caches' later refreshes
 * (Otto only finds methods declared on the concrete class).
 */
public abstract class BaseHomeFragment extends Fragment {

    /**
     * Distinct ids let the three loaders live in one LoaderManager. Restarting one id replaces
     * only that load.
     */
    private static final int LOADER_MERCHANTS = 1;
    private static final int LOADER_CUISINES = 2;
    private static final int LOADER_EDITORIALS = 3;
    private static final String ARG_ZONE = "zone";

    private final LoaderManager.LoaderCallbacks<ArrayList<Merchant>> merchantCallbacks =
            new LoaderManager.LoaderCallbacks<ArrayList<Merchant>>() {
                @NonNull
                @Override
                public Loader<ArrayList<Merchant>> onCreateLoader(int id, @Nullable Bundle args) {
                    return new MerchantLoader(requireContext(), zoneOf(args));
                }

                @Override
                public void onLoadFinished(@NonNull Loader<ArrayList<Merchant>> loader,
                        ArrayList<Merchant> merchants) {
                    // Without an activity the result is dropped and no hook runs.
                    if (getActivity() == null) return;
                    showMerchants(merchants);
                    // The cards are read at each merchant load, so they follow whatever Appboy has
                    // cached at that moment. A null cache becomes an empty list.
                    List<Card> cards = Appboy.getInstance(requireContext()).getCachedContentCards();
                    showFeeds(cards == null ? new ArrayList<Card>() : new ArrayList<Card>(cards),
                            merchants);
                }

                @Override
                public void onLoaderReset(@NonNull Loader<ArrayList<Merchant>> loader) {
                }
            };

    private final LoaderManager.LoaderCallbacks<ArrayList<Cuisine>> cuisineCallbacks =
            new LoaderManager.LoaderCallbacks<ArrayList<Cuisine>>() {
                @NonNull
                @Override
                public Loader<ArrayList<Cuisine>> onCreateLoader(int id, @Nullable Bundle args) {
                    return new CuisineLoader(requireContext(), zoneOf(args));
                }

                @Override
                public void onLoadFinished(@NonNull Loader<ArrayList<Cuisine>> loader,
                        ArrayList<Cuisine> cuisines) {
                    if (getActivity() == null) return;
                    showCuisines(cuisines);
                }

                @Override
                public void onLoaderReset(@NonNull Loader<ArrayList<Cuisine>> loader) {
                }
            };

    private final LoaderManager.LoaderCallbacks<ArrayList<EditorialList>> editorialCallbacks =
            new LoaderManager.LoaderCallbacks<ArrayList<EditorialList>>() {
                @NonNull
                @Override
                public Loader<ArrayList<EditorialList>> onCreateLoader(int id, @Nullable Bundle args) {
                    return new EditorialItemsLoader(requireContext(), zoneOf(args));
                }

                @Override
                public void onLoadFinished(@NonNull Loader<ArrayList<EditorialList>> loader,
                        ArrayList<EditorialList> editorialLists) {
                    if (getActivity() == null) return;
                    showCollection(editorialLists);
                }

                @Override
                public void onLoaderReset(@NonNull Loader<ArrayList<EditorialList>> loader) {
                }
            };

    private static long zoneOf(@Nullable Bundle args) {
        // Missing args give 0, but loadMerchants always supplies the zone.
        return args == null ? 0 : args.getLong(ARG_ZONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs once the activity exists. Subclasses call loadMerchants again to
        // reload.
        loadMerchants();
    }

    @Override
    public void onStart() {
        super.onStart();
        MainThreadBus.INSTANCE.register(this);
    }

    @Override
    public void onStop() {
        MainThreadBus.INSTANCE.unregister(this);
        super.onStop();
    }

    /**
     * (Re)loads merchants, cuisines and collections for the zone selected now. A null list
     * (nothing cached and the fetch failed) is still handed to its hook.
     */
    protected void loadMerchants() {
        Bundle args = new Bundle();
        // The zone is read at call time, so a reload after the selected zone changes fetches the
        // new one. Example: with selected zone 4, all three loaders receive 4 through the same
        // Bundle.
        args.putLong(ARG_ZONE, AppSettings.getInstance().getZoneSelected());
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // The three loads finish independently, so the show hooks may run in any order.
        loaderManager.restartLoader(LOADER_MERCHANTS, args, merchantCallbacks);
        loaderManager.restartLoader(LOADER_CUISINES, args, cuisineCallbacks);
        loaderManager.restartLoader(LOADER_EDITORIALS, args, editorialCallbacks);
    }

    protected abstract void showCollection(@Nullable ArrayList<EditorialList> editorialLists);

    /**
     * Called after each merchant load; contentCards is a copy the subclass may reorder.
     */
    protected abstract void showFeeds(@NonNull List<Card> contentCards,
            @Nullable ArrayList<Merchant> loadedMerchants);

    protected abstract void showCuisines(@Nullable ArrayList<Cuisine> cuisines);

    protected abstract void showMerchants(@Nullable ArrayList<Merchant> merchants);
}
