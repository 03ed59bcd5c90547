/*
 * Loads JSON arrays for page-keyed paging sources through the app's shared Volley request queue
 * and blocks the caller until a response or error arrives. Subclasses fetch pages with
 * requestArrayData, pass failures to postError, which posts a failed state and logs, and may store
 * an action that retry later runs on a shared pool. PagedListingProvider exposes the three
 * LiveData fields to the UI.
 */
package au.com.selrenor.android.paging

import androidx.lifecycle.MutableLiveData
import au.com.selrenor.android.App
import au.com.selrenor.android.util.ErrorLogger
import au.com.selrenor.android.util.NetworkUtils
import au.com.selrenor.android.net.request.ApiRequest
import au.com.selrenor.android.net.request.JsonArrayRequest
import androidx.paging.PageKeyedDataSource
import com.android.volley.Request
import com.android.volley.toolbox.RequestFuture
import org.json.JSONArray
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Executors

abstract class NetworkPageDataSource<T> : PageKeyedDataSource<Int, T>() {

    val networkState = MutableLiveData<NetworkState>()
    val refreshState = MutableLiveData<NetworkState>()
    val emptyState = MutableLiveData<Boolean>()

    private var sendDeviceHeaders = true
    private var sendCookies = true

    /**
     * Applied to each request as it is built, so setPriority affects only requests made after it.
     */
    private var priority: Request.Priority = Request.Priority.HIGH

    private var retryAction: (() -> Any)? = null

    @Throws(InterruptedException::class, ExecutionException::class)
    fun requestArrayData(method: Int = Request.Method.GET, requestParams: Map<String, String>, url: String): JSONArray {

        // locks on a new object on every call, so calls are not serialized
        return synchronized(Any()) {
            val future = RequestFuture.newFuture<JSONArray>()
            // the future receives both the response and the error
            val request: ApiRequest<JSONArray> = JsonArrayRequest(method, url, requestParams, future, future)

            request.setSendDeviceHeaders(sendDeviceHeaders)
            request.setSendCookies(sendCookies)
            request.setPriority(priority)

            val application = App.getInstance()
            application.requestQueue.add(request)

            // Blocks until the future completes, and a failed request surfaces as
            // ExecutionException instead of a result.
            future.get()
        }
    }

    fun setRetryAction(action: (() -> Any)?) {
        this.retryAction = action
    }

    fun postError(e: Exception) {

        // The message depends on connectivity at the time of the call, not on the kind of
        // exception.
        if (!NetworkUtils.isNetworkConnected()) {
            networkState.postValue(NetworkState.failed("Internet connection is required."))
        } else {
            networkState.postValue(NetworkState.failed("A server error has occurred. Please try again later"))
        }

        // Errors whose cause has exactly this message are still posted but are not logged.
        if ("java.io.EOFException" != e.cause?.message) {
            ErrorLogger.logException(e)
        }
    }

    fun retry() {
        val action = retryAction
        // Clearing the action before running it means repeated retry calls run it at most once
        // until setRetryAction is called again.
        retryAction = null
        action?.let { retryExecutor().execute { it.invoke() } }
    }

    fun setPriority(priority: Request.Priority) {
        this.priority = priority
    }

    // One pool for every retry of every source, so retries add no threads beyond its five.
    private fun retryExecutor(): Executor {
        return RETRY_EXECUTOR
    }

    companion object {
        private val RETRY_EXECUTOR: Executor = Executors.newFixedThreadPool(5)
    }
}
