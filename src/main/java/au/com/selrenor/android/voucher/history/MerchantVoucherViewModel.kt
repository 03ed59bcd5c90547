/*
 * Fetches the branches linked to one voucher and exposes them as LiveData. loadBranches builds a
 * GET request for this voucherId and adds it to the app-wide request queue. When the request
 * succeeds, the listener parses the JSON array into Branch objects and publishes them through
 * branches. The error listener argument is null.
 */
package au.com.selrenor.android.voucher.history

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import au.com.selrenor.android.App
import au.com.selrenor.android.api.VoucherUrls.BranchListUrls
import au.com.selrenor.android.model.Branch
import au.com.selrenor.android.net.request.JsonArrayRequest
import com.android.volley.Request
import com.android.volley.Response

class MerchantVoucherViewModel(private var voucherId: Long) : ViewModel() {

    val branches = MutableLiveData<List<Branch>>()

    /**
     * Each call queues a new request. If several run, the last response to arrive sets the
     * branches.
     */
    fun loadBranches() {

        val request = JsonArrayRequest(
                Request.Method.GET,
                BranchListUrls.branchListByVoucherUrl(voucherId),
                null,
                Response.Listener { response ->
                    val result = Branch.parseList(response)
                    // setValue has to run on the main thread, so this listener must be delivered
                    // there by the request queue.
                    branches.value = result
                },
                null)

        // IMMEDIATE priority puts this request ahead of lower-priority requests waiting in the
        // Volley queue.
        request.apply {
            setSendCookies(true)
            setSendDeviceHeaders(true)
            priority = Request.Priority.IMMEDIATE
        }

        App.getInstance().requestQueue.add(request)
    }

}
