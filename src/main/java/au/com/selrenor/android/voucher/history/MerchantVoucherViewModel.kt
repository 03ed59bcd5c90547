package au.com.selrenor.android.voucher.history

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import au.com.selrenor.android.App
import au.com.selrenor.android.api.BranchListUrls
import au.com.selrenor.android.model.Branch
import au.com.selrenor.android.net.request.JsonArrayRequest
import com.android.volley.Request
import com.android.volley.Response

class MerchantVoucherViewModel(private var merchantId: Long) : ViewModel() {

    val options = MutableLiveData<List<Branch>>()

    /**
     * Each call queues a new request. If several run, the last response to arrive sets the
     * options.
     */
    fun loadOptions() {

        val request = JsonArrayRequest(
                Request.Method.GET,
                BranchListUrls.branchListByVoucherUrl(merchantId),
                null,
                Response.Listener { response ->
                    val result = Branch.parse(response)
                    // Volley delivers responses on the main thread, so setting value directly is
                    // allowed here.
                    options.value = result
                },
                null)

        request.apply {
            sendCookies = true
            sendDeviceHeaders = true
            priority = Request.Priority.IMMEDIATE
        }

        App.getInstance().requestQueue.add(request)
    }

}
