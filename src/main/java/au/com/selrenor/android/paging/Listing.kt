package au.com.selrenor.android.paging

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

/**
 *
 * Paging listing that holds the livedata objects
 * ready for displaying and checking its values.
 *
 */
data class Listing<T>(
    // the LiveData of paged lists for the UI to observe
    val pagedList: LiveData<PagedList<T>>,
    // represents the network request status to show to the user
    val networkState: LiveData<NetworkState>,
    // represents the refresh status to show to the user
    val refreshState: LiveData<NetworkState>,
    val emptyState: LiveData<Boolean>,
    // refreshes the whole data and fetches it from scratch.
    val refresh: () -> Unit,
    // retries any failed requests.
    val retry: () -> Unit
)
