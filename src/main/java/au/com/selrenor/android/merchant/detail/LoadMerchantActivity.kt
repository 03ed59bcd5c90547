/*
 * Routes a stored deep link. When a positive merchant id is stored, it fetches that merchant over
 * Volley, starts the voucher list or branch confirmation screen with the merchant's name, branch
 * and zone, and then finishes itself. Otherwise it starts the merchant list. The activity shows no
 * content of its own, so every path ends in finish(), including a failed request.
 */
package au.com.selrenor.android.merchant.detail

import android.content.Intent
import android.os.Bundle
import au.com.selrenor.android.App
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.MerchantListActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.api.MerchantUrls
import au.com.selrenor.android.data.DeepLinkStore
import au.com.selrenor.android.merchant.detail.model.Merchant
import au.com.selrenor.android.net.request.ApiErrorListener
import au.com.selrenor.android.net.request.JsonObjectRequest
import au.com.selrenor.android.voucher.ConfirmBranchActivity
import au.com.selrenor.android.voucher.VoucherListActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Loads the merchant kept in [DeepLinkStore] and opens [VoucherListActivity] or [ConfirmBranchActivity].
 * Without a stored merchant it opens [MerchantListActivity].
 */
class LoadMerchantActivity : BaseActivity() {

    override fun getTitleResId() = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadMerchant()
    }

    private fun loadMerchant() {
        // An id of zero or below means no merchant, so the activity falls back to the merchant
        // list in the else branch.
        val merchantID = DeepLinkStore.instance.consumeMerchantId()
        if (merchantID > 0) {
            val branchID = DeepLinkStore.instance.consumeBranchId()
            // The request goes on the app-wide queue, and the activity stays open until the
            // response or error listener runs.
            val request = JsonObjectRequest(Request.Method.GET, MerchantUrls.merchantUrl(merchantID),
                    null, Response.Listener { response ->
                val merchant = Merchant(response)
                val intent = Intent()
                when {
                    // A positive branch id goes to the voucher list with that id, as does a
                    // merchant whose vouchers are merchant-level (no branch to confirm).
                    merchant.isMerchantLevelVoucher || branchID > 0L -> {
                        intent.putExtra("branchID", branchID)
                        intent.setClass(this, VoucherListActivity::class.java)
                    }

                    else -> {
                        intent.setClass(this, ConfirmBranchActivity::class.java)
                        intent.putExtra("ifFromPush", true)
                        intent.putExtra("branchID", DeepLinkStore.instance.consumeBranchId())
                    }
                }
                intent.putExtra("merchantName", merchant.name)
                // The extra named restaurantID carries the merchant's branchId.
                intent.putExtra("restaurantID", merchant.branchId)
                intent.putExtra("merchantZone", merchant.zoneId)
                startActivity(intent)
                finish()
            }, object : ApiErrorListener(this) {
                // Any request error closes the activity and returns false, so the error is not
                // treated as handled here.
                override fun isLocallyHandled(error: VolleyError): Boolean {
                    finish()
                    return false
                }
            })
            // Device headers and cookies are sent with the request. Caching is off, so each deep
            // link gets a fresh merchant, and IMMEDIATE priority puts it ahead of lower-priority
            // queued requests.
            request.setSendDeviceHeaders(true)
            request.setSendCookies(true)
            request.setShouldCache(false)
            request.setPriority(Request.Priority.IMMEDIATE)
            App.getInstance().requestQueue.add(request)
        } else {
            val intent = Intent(this, MerchantListActivity::class.java)
            // Opens the list with the foodollars tab selected.
            intent.putExtra("selectedTab", R.id.home_foodollar)
            startActivity(intent)
            finish()
        }
    }
}
