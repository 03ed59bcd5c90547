package au.com.selrenor.android.cache

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.paging.PagedList
import au.com.selrenor.android.paging.Listing
import au.com.selrenor.android.paging.NetworkState
import au.com.selrenor.android.paging.PagedListingProvider
import org.json.JSONObject

/**
 * A container that provides a [LiveData] for data holding.
 *
 * To allow configuration changes, any request parameters passed to [repository]
 * need to be cached and restored. [SavedStateHandle] is used to cache them,
 * as long as they can be restored by [JSONObject].
 *
 * @param T The type of [items]
 * @param cacheKey The key under which the request parameters are cached
 * @param repository A [PagedListingProvider] implementation to perform initial/loading/finished/empty data fetching
 * @param savedStateHandle The handle that caches the request parameters
 */
open class CachedRepositoryViewModel<T>(
    private val cacheKey: String,
    val repository: PagedListingProvider<T>,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {

    init {
        if (!savedStateHandle.contains(cacheKey)) {
            // Seeds an empty JSON object so the cached string always parses, and a listing with no
            // request parameters can be built before any are set.
            savedStateHandle.set(cacheKey, JSONObject().toString())
        }
    }

    private val result: LiveData<Listing<T>> =
        savedStateHandle.getLiveData<String>(cacheKey)
            .map {
                // Each new string stored under cacheKey builds a new listing, and the switchMap
                // fields below move to that listing's streams. The string must be valid JSON
                // object text, or JSONObject throws here.
                repository.createListing(JSONObject(it))
            }

    /**
     * A list of remote data fetched in the backend with pagination,
     * whose status are synchronized by [refreshState], [networkState], and [isEmpty].
     *
     *
     * MUST unregister the observer to avoid memory leak when it's out of scope.
     */
    val items: LiveData<PagedList<T>> = result.switchMap { it.pagedList }

    /**
     * Network state of the current listing.
     */
    val networkState: LiveData<NetworkState> = result.switchMap { it.networkState }

    /**
     * Refresh state of the current listing.
     */
    val refreshState: LiveData<NetworkState> = result.switchMap { it.refreshState }

    /**
     * A flag that tells whether views should switch to the empty state.
     */
    val isEmpty: LiveData<Boolean> = result.switchMap { it.emptyState }

    /**
     * Invokes the retry action of the current listing, if any.
     */
    fun retry() {
        // When no listing has been produced yet, result has no value and nothing is invoked.
        result.value?.retry?.invoke()
    }

    /**
     * Invokes the refresh action of the current listing, if any.
     */
    fun refresh() {
        result.value?.refresh?.invoke()
    }
}
