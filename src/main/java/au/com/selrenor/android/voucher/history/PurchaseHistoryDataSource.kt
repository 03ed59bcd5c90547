/*
 * Pages the user's purchase history from a single network request. loadInitial checks connectivity
 * first, then reports progress through the inherited networkState, refreshState and emptyState.
 * loadAfter posts progress to networkState only. Each failure stores a retry action that re-runs
 * the same load with the same params and callback, and a success clears it. fetchHistory performs
 * the fetch at IMMEDIATE priority and parses the response into vouchers. Exceptions from the fetch
 * are caught by both loads and passed to postError.
 */
package au.com.selrenor.android.voucher.history

import androidx.paging.PageKeyedDataSource
import au.com.selrenor.android.R
import au.com.selrenor.android.App
import au.com.selrenor.android.model.Voucher
import au.com.selrenor.android.paging.NetworkPageDataSource
import au.com.selrenor.android.paging.NetworkState
import au.com.selrenor.android.util.NetworkUtils
import com.android.volley.Request
import java.util.concurrent.ExecutionException

class PurchaseHistoryDataSource : NetworkPageDataSource<Voucher>() {

    override fun loadBefore(params: PageKeyedDataSource.LoadParams<Int>, callback: PageKeyedDataSource.LoadCallback<Int, Voucher>) {
        // No-op
    }

    /**
     * On success, the next key is params.key + 1, so key 1 yields 2.
     */
    override fun loadAfter(params: PageKeyedDataSource.LoadParams<Int>, callback: PageKeyedDataSource.LoadCallback<Int, Voucher>) {
        networkState.postValue(NetworkState.running())

        try {
            val data = fetchHistory(mapOf())
            setRetryAction(null)
            callback.onResult(data, params.key + 1)
            networkState.postValue(NetworkState.success())

        } catch (exception: Exception) {
            setRetryAction { loadAfter(params, callback) }
            postError(exception)
        }
    }

    override fun loadInitial(params: PageKeyedDataSource.LoadInitialParams<Int>, callback: PageKeyedDataSource.LoadInitialCallback<Int, Voucher>) {
        // When offline, the callback is never called, so the initial load stays pending until the
        // stored retry runs it again.
        if (!NetworkUtils.isNetworkConnected()) {
            networkState.postValue(NetworkState.failed(
                    App.getInstance().getString(R.string.error_cache_expired)
            ))
            setRetryAction { loadInitial(params, callback) }
            return
        }

        networkState.postValue(NetworkState.running())

        try {
            val data = fetchHistory(mapOf())

            // Passing null for both keys tells the paging library there are no pages before or
            // after, so this first result is the whole list.
            callback.onResult(data, null, null)
            setRetryAction(null)
            networkState.postValue(NetworkState.success())
            refreshState.postValue(NetworkState.success())
            // True when the first load returns no vouchers.
            emptyState.postValue(data.isEmpty())

        } catch (exception: Exception) {
            setRetryAction { loadInitial(params, callback) }
            // The refresh is marked failed with an empty message, while postError reports the
            // actual exception.
            refreshState.postValue(NetworkState.failed(""))
            postError(exception)
        }
    }

    /**
     * Declares the checked exceptions from the request; both callers catch any Exception.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun fetchHistory(requestParams: Map<String, String>): List<Voucher> {
        setPriority(Request.Priority.IMMEDIATE)

        val response = requestArrayData(requestParams = requestParams, url = "https://api.app-backend.example/v3/voucher/purchase/history/")

        // parseList gives an empty list for a null response, so loads never return null.
        return Voucher.parseList(response)
    }
}
