/*
 * Runs the payment and favourite actions of the merchant profile screen. It fetches the merchant,
 * its vouchers and a branch payment request through the app's Volley request queue, starts loaders
 * for cards and promo credits, and reports results to the detail view. The merchant parsed in
 * loadMerchant is shared state: branch selection, stash toggling, promo filtering and the bill
 * hand-off all read it. Screens launched for a result (login, phone verification, wait bill)
 * return through onActivityResult, which re-enters the matching step; for example, a successful
 * stash login calls addStash again. A successful payment is saved in PaymentBillStore before the
 * wait-bill screen opens, and resumeWaitBill can reopen that screen later from the saved bill.
 */
package au.com.selrenor.android.merchant.detail.payment

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import au.com.selrenor.android.App
import au.com.selrenor.android.R
import au.com.selrenor.android.StartLoginActivity
import au.com.selrenor.android.VerifyPhoneActivity
import au.com.selrenor.android.WaitBillActivity
import au.com.selrenor.android.api.CouponUrls
import au.com.selrenor.android.api.MerchantUrls
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.data.PaymentBillStore
import au.com.selrenor.android.home.MerchantListLoader
import au.com.selrenor.android.home.PromoCreditLoader
import au.com.selrenor.android.model.MerchantBranch
import au.com.selrenor.android.model.PaymentCard
import au.com.selrenor.android.model.PromoCredits
import au.com.selrenor.android.model.Voucher
import au.com.selrenor.android.merchant.detail.MerchantProfileActivity
import au.com.selrenor.android.merchant.detail.model.Merchant
import au.com.selrenor.android.merchant.detail.model.MerchantSearchState
import au.com.selrenor.android.dialog.TwoChoiceDialog
import au.com.selrenor.android.util.ErrorLogger
import au.com.selrenor.android.util.NetworkUtils
import au.com.selrenor.android.util.NotificationUtils
import au.com.selrenor.android.util.ServiceScheduler
import au.com.selrenor.android.net.request.ApiErrorListener
import au.com.selrenor.android.net.request.JsonArrayRequest
import au.com.selrenor.android.net.request.JsonObjectRequest
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles loading, stash and payment logic for the merchant profile screen
 * and notifies the view via MerchantDetailView.
 */
class MerchantPaymentPresenter(
    private val detailView: MerchantDetailView,
    mActivity: MerchantProfileActivity
) {
    /**
     * Nullable so onDestroy can drop the screen. Callbacks reach it through ?., so a response that
     * arrives after onDestroy skips the activity calls, though detailView calls still run.
     */
    private var activity: MerchantProfileActivity? = mActivity
    /**
     * Each request is kept so onDestroy can cancel it. Only the latest request of each kind is
     * held, and a second call replaces the reference.
     */
    private var merchantRequest: JsonObjectRequest? = null
    private var voucherRequest: JsonArrayRequest? = null
    private var billRequest: JsonArrayRequest? = null
    private var paymentRequest: JsonObjectRequest? = null

    /**
     * Set only when loadMerchant gets a non-null body. Until then selectBranch returns at once,
     * addStash toggles branch 0, and promo filtering uses 0 for both branch and zone.
     */
    private var merchant: Merchant? = null

    /**
     * Volley does not deliver a response to the listener of a cancelled request, so in-flight
     * merchant, voucher and payment calls stop reaching the view.
     */
    fun onDestroy() {
        activity = null
        merchantRequest?.cancel()
        voucherRequest?.cancel()
        billRequest?.cancel()
        paymentRequest?.cancel()
    }

    // Request codes: 20200 stash login, 20201 coupon login, 20202 wait bill screen, 20207 use coupon,
    // 20902 phone verification
    fun onActivityResult(resultCode: Int, requestCode: Int, data: Intent?) {
        // This check sits outside the result-code test, so returning from the wait-bill screen
        // reloads the merchant whatever result it set.
        if (requestCode == 20202) {
            detailView.reloadMerchant()
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 20200) {
                addStash()
            } else if (requestCode == 31512) {
                // The safe-cast type gives null when data or the extra is missing. An extra of any
                // other type would throw ClassCastException.
                detailView.showPaymentSelection(data?.getSerializableExtra("selectedPaymentMethod") as MerchantSearchState?)
            } else if (requestCode == 20902 || requestCode == 20207) {
                detailView.setPaymentPending(true)
            } else if (requestCode == 31514 || requestCode == 20202) {
                loadPromoCredits()
            }
        } else if (resultCode == 8) {
            // The custom result code 8 is handled only when the result is not RESULT_OK. The raw
            // intent, possibly null, is passed on unchanged.
            detailView.prepareSupportSheet(data)
        }

        // This runs for any result code, so the payment sheet reopens even when the user backs out
        // of login.
        if (requestCode == 20200 || requestCode == 31514 || requestCode == 20201) {
            detailView.showPaymentSheet()
        }

        if (requestCode == 31517) {
            loadCards()
        }

        // A result code of 1 equals Activity.RESULT_FIRST_USER, the first custom result value.
        if (requestCode == 20202 && resultCode == 1) {
            ServiceScheduler.scheduleCardListUpdate(false)
        }
    }

    fun loadCards() {
        val account = AccountManager.getInstance()
        // Guests have no stored cards, so the view is only refreshed. For signed-in users,
        // restartLoader discards any earlier loader with ID 11 so a fresh load runs. The ID must
        // match destroyLoader(11) in CardsLoaderCallbacks.
        if (account.isGuest) {
            detailView.refresh()
        } else {
            activity?.let {
                LoaderManager.getInstance(it).restartLoader(11, null, CardsLoaderCallbacks(it, this))
            }
        }
    }

    fun loadMerchant(id: Long) {
        detailView.showProgress()
        merchantRequest = JsonObjectRequest(Request.Method.GET, MerchantUrls.merchantUrl(id), null,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject?) {
                    // Both the success path and the error path call showMerchantInfo, ending the
                    // progress state from showProgress. A null body is treated as a failure: the
                    // screen shows error code 10005 and closes.
                    detailView.showMerchantInfo()
                    if (response != null) {
                        merchant = Merchant(response)
                        detailView.showData(response)
                    } else {
                        activity?.showErrorMessage(activity?.getString(R.string.error_network_error_code, 10005) ?: "")
                        activity?.finish()
                    }
                }
            },
            object : ApiErrorListener(activity) {
                override fun isLocallyHandled(error: VolleyError): Boolean {
                    detailView.showMerchantInfo()
                    // Any request error closes the profile screen before returning false.
                    activity?.finish()
                    return false
                }
            })

        merchantRequest?.setSendDeviceHeaders(true)
        merchantRequest?.setSendCookies(true)
        // Caching is off so each open of the profile fetches current data. IMMEDIATE priority lets
        // this request go ahead of lower-priority requests in the Volley queue.
        merchantRequest?.setShouldCache(false)
        merchantRequest?.setPriority(Request.Priority.IMMEDIATE)
        App.getInstance().requestQueue.add(merchantRequest)
    }

    fun loadPromoCredits() {
        val account = AccountManager.getInstance()
        if (account.isGuest) {
            detailView.refresh()
        } else {
            activity?.let {
                LoaderManager.getInstance(it).restartLoader(12, null, PromoCreditLoaderCallbacks(it, this))
            }
        }
    }

    fun loadVouchers(url: String) {
        voucherRequest = JsonArrayRequest(Request.Method.GET, url, null,
            object : Response.Listener<JSONArray> {
                override fun onResponse(array: JSONArray?) {
                    val vouchers = Voucher.parseList(array)
                    // Only the first parsed voucher is shown. A null array, a null parse result or
                    // an empty list all lead to showVoucher(null).
                    detailView.showVoucher(if (vouchers?.isNotEmpty() == true) vouchers[0] else null)
                }
            },
            object : ApiErrorListener(activity) {
                override fun isLocallyHandled(error: VolleyError): Boolean {
                    // On error the view falls back to showPaymentSelection with no argument.
                    detailView.showPaymentSelection()
                    return false
                }
            })

        // Unlike the merchant and payment requests, this one leaves Volley caching at its default.
        voucherRequest?.setSendCookies(true)
        voucherRequest?.setSendDeviceHeaders(true)
        voucherRequest?.setPriority(Request.Priority.IMMEDIATE)
        App.getInstance().requestQueue.add(voucherRequest)
    }

    fun submitBill(requestCode: Int, branch: MerchantBranch?, card: PaymentCard?) {
        // Only 20207 is handled; other codes do nothing.
        when (requestCode) {
            // The checks run in order, and the first match wins. A guest is sent to login with
            // 20201, which reopens the payment sheet on return. A merchant with hasTag88 and an
            // unverified phone goes to VerifyPhoneActivity, whose OK result (20902) marks payment
            // pending. With no card, the method picker opens. Otherwise a branch is required.
            20207 -> {
                val account = AccountManager.getInstance()
                if (account.isGuest) {
                    activity?.showMessage(R.string.use_coupon_require_login)
                    activity?.startActivityForResult(Intent(activity, StartLoginActivity::class.java), 20201)
                } else if (merchant?.hasTag88() == true && !AccountManager.getInstance().isPhoneVerified) {
                    activity?.startActivityForResult(Intent(activity, VerifyPhoneActivity::class.java), 20902)
                } else if (card == null) {
                    detailView.openPaymentMethods(null)
                } else if (branch != null) {
                    selectBranch(branch)
                } else {
                    activity?.showMessage(R.string.error_payment_no_branch)
                }
            }
        }
    }

    private fun selectBranch(branch: MerchantBranch) {
        // Without a loaded merchant, nothing happens and no message is shown.
        val merchant = merchant ?: return
        // A hasTag95 merchant, or a staff account, pays at the given branch directly, with no
        // location or range check.
        if (merchant.hasTag95() || AccountManager.getInstance().isSelrenorStaff) {
            detailView.payAtBranch(branch.id, branch.displayName)
            return
        }

        val bestLocation = activity?.getCurrentLocation()
        if (bestLocation == null) {
            activity?.showMessage(R.string.error_payment_unknown_device_location)
            return
        }

        // Pick the branch closest to the device when the merchant has several
        var nearestBranch = branch
        // Starts above any expected distance so the first branch checked replaces the caller's
        // branch. The search runs only when there are two or more branches; otherwise the caller's
        // branch is kept. With strict "<", the earlier branch wins a tie. A branch without
        // coordinates has no distance (-1) and is never the nearest.
        var nearestDistance = 99999.0f
        val branches = merchant.branches
        if (branches != null && branches.size > 1) {
            for (b in branches) {
                // Example: the caller passes A, with A at 120 m and B at 40 m. Then 99999 drops to
                // 120 (nearest A), and then to 40 (nearest B).
                if (b.hasValidCoordinates() && b.distanceTo(bestLocation) < nearestDistance) {
                    nearestDistance = b.distanceTo(bestLocation)
                    nearestBranch = b
                }
            }
        }

        // The range test applies to the chosen nearest branch, not to the caller's. If that
        // nearest branch differs from the caller's, the user is asked to choose. Otherwise payment
        // goes ahead at the caller's branch.
        if (nearestBranch.isWithinRange(bestLocation)) {
            if (nearestBranch.id != branch.id) {
                detailView.offerBranchChoice(branch, nearestBranch, bestLocation)
            } else {
                detailView.payAtBranch(branch.id, branch.displayName)
            }
        } else {
            activity?.showMessage(R.string.error_payment_out_of_area)
        }
    }

    fun requestPaymentMethod() {
        // Checks run in order: network, guest, then notifications.
        if (!NetworkUtils.isNetworkConnected()) {
            activity?.showMessage(R.string.error_require_internet_connection)
            return
        }

        val account = AccountManager.getInstance()
        if (account.isGuest) {
            detailView.showError(20207)
            return
        }

        val appSettings = AppSettings.getInstance()
        // Trace with notifications off: the first call sets the skip flag and opens the permission
        // prompt. The next call passes because of the skip flag, clears it, and goes on. So the
        // prompt appears at most once before the flow continues.
        if (NotificationUtils.areNotificationsEnabled(activity) || appSettings.isSkipNotificationCheck) {
            activity?.setRequestBillPending(false)
            appSettings.isSkipNotificationCheck = false
            detailView.showError(20207)
        } else {
            // The pending flag is true only while the notification prompt is shown. It is reset to
            // false when the flow passes this check.
            activity?.setRequestBillPending(true)
            appSettings.isNotificationsEnabled = true
            appSettings.isSkipNotificationCheck = true
            requestNotificationPermission()
        }
    }

    private fun requestNotificationPermission() {
        val appSettings = AppSettings.getInstance()
        // The caller sets isNotificationsEnabled to true just before this call. It is cleared to
        // false at once, so the dialog appears once per requestPaymentMethod attempt. A later
        // direct call shows nothing until the flag is set again.
        if (appSettings.isNotificationsEnabled && !NotificationUtils.areNotificationsEnabled(activity)) {
            appSettings.isNotificationsEnabled = false
            val dialog = TwoChoiceDialog.newInstance(
                activity?.getString(R.string.notification_permission_title),
                activity?.getString(R.string.notification_permission_message),
                R.string.notification_permission_settings, R.string.notification_permission_no
            )
            dialog.setListener(object : TwoChoiceDialog.Listener {
                override fun onPositive() {
                    NotificationUtils.openNotificationSettings(activity)
                }

                // Declining does nothing. The skip flag already set by requestPaymentMethod lets
                // the next attempt continue.
                override fun onNegative() {}
            })
            val mgr = activity?.supportFragmentManager
            // With no activity, the dialog is built but never shown.
            if (mgr != null) {
                dialog.show(mgr, "EnableNotificationsSetting")
            }
        }
    }

    fun resumeWaitBill(intent: Intent) {
        // The caller's intent is reused, with its target class switched to WaitBillActivity, so
        // its existing extras travel along. The screen starts only when a bill is waiting and the
        // stored merchant string is non-empty. Malformed JSON is logged, and nothing starts.
        val activity = activity ?: return
        if (PaymentBillStore.getInstance().isWaitingBill) {
            intent.setClass(activity.baseContext, WaitBillActivity::class.java)
            try {
                if (!TextUtils.isEmpty(PaymentBillStore.getInstance().merchantString)) {
                    val json = JSONObject(PaymentBillStore.getInstance().merchantString)
                    intent.putExtra("merchant", Merchant(json))
                    // The 20202 request code sends the wait-bill result back to onActivityResult,
                    // which reloads the merchant.
                    activity.startActivityForResult(intent, 20202)
                }
            } catch (e: JSONException) {
                ErrorLogger.logException(e)
            }
        }
    }

    fun submitPayment(branchId: Long, branchName: String?, card: PaymentCard?, merchantJson: String?, paymentToken: String? = null) {
        activity?.showLoading()

        val paramsMap = HashMap<String, String>()
        // A missing card or token is sent as an empty string rather than left out. useCredit is
        // "1" or "0", based on the pay-with-credit setting.
        paramsMap["fingerprint"] = card?.fingerprint ?: ""
        paramsMap["useCredit"] = if (AppSettings.getInstance().checkPayWithLvn()) "1" else "0"
        paramsMap["paymentMethod"] = card?.paymentMethod ?: ""
        paramsMap["token"] = paymentToken ?: ""

        paymentRequest = JsonObjectRequest(Request.Method.POST, CouponUrls.branchRequestUrl(branchId), paramsMap,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject?) {
                    // Loading is hidden on both the success and error paths. A null body shows
                    // error code 10005. A body missing nonce, tab or qrcode makes getString throw
                    // JSONException, which shows code 10015.
                    activity?.hideLoading()
                    if (response != null) {
                        try {
                            startWaitBillActivity(branchId, branchName, response, card, merchantJson)
                        } catch (e: JSONException) {
                            activity?.showErrorMessage(activity?.getString(R.string.error_network_error_code, 10015) ?: "")
                            ErrorLogger.logException(e)
                        }
                    } else {
                        activity?.showErrorMessage(activity?.getString(R.string.error_network_error_code, 10005) ?: "")
                    }
                }
            },
            object : ApiErrorListener(activity) {
                override fun isLocallyHandled(error: VolleyError): Boolean {
                    activity?.hideLoading()
                    return false
                }
            })

        paymentRequest?.setSendCookies(true)
        paymentRequest?.setSendDeviceHeaders(true)
        paymentRequest?.setShouldCache(false)
        paymentRequest?.setPriority(Request.Priority.IMMEDIATE)
        App.getInstance().requestQueue.add(paymentRequest)
    }

    fun addStash() {
        if (!NetworkUtils.isNetworkConnected()) {
            activity?.showMessage(R.string.error_require_internet_connection)
            return
        }

        val account = AccountManager.getInstance()
        if (account.isGuest) {
            activity?.showMessage(R.string.merchant_add_stash_require_login)
            // The 20200 result comes back to onActivityResult. On RESULT_OK, addStash runs again,
            // now as a signed-in user.
            activity?.startActivityForResult(Intent(activity, StartLoginActivity::class.java), 20200)
        } else {
            // Without a loaded merchant, branch 0 is toggled. The favourite icon is redrawn after
            // the toggle so it reflects the new stash state.
            val branchId = merchant?.branchId ?: 0L
            AccountManager.getInstance().toggleMerchantStash(branchId)
            detailView.updateFavouriteIcon()
        }
    }

    /**
     * The first two fields come from the loaded merchant (its branchId, or 0 and an empty name if
     * none). The next two come from the branch chosen for payment. Card fields become empty
     * strings when there is no card. The merchant JSON string is kept so resumeWaitBill can
     * rebuild a Merchant from the store.
     */
    private fun saveBillDetails(branchId: Long, branchName: String?, json: JSONObject, card: PaymentCard?, merchantJson: String?) {
        PaymentBillStore.getInstance().saveBill(
            merchant?.branchId ?: 0L, merchant?.name ?: "", branchId, branchName,
            json.getString("nonce"), json.getString("tab"), json.getString("qrcode"),
            if (card == null) "" else card.displayBrand, if (card == null) "" else card.last4Digits,
            if (card == null) "" else card.brandName,
            merchantJson, if (card == null) "" else card.paymentMethod
        )
    }

    private fun startWaitBillActivity(branchId: Long, branchName: String?, json: JSONObject, card: PaymentCard?, merchantJson: String?) {
        // The intent reads nonce, tab and qrcode before saveBillDetails runs. If a key is missing,
        // the throw happens before anything is stored and before any screen opens. cardBrandId is
        // passed only in the intent; it is not part of the saved bill.
        val intent = Intent(activity, WaitBillActivity::class.java)
        intent.putExtra("merchant", merchant)
        intent.putExtra("ID", merchant?.branchId)
        intent.putExtra("merchantName", merchant?.name)
        intent.putExtra("branch_ID", branchId)
        intent.putExtra("branchName", branchName)
        intent.putExtra("nonce", json.getString("nonce"))
        intent.putExtra("tab", json.getString("tab"))
        intent.putExtra("qrcode", json.getString("qrcode"))
        intent.putExtra("cardBrand", card?.displayBrand ?: "")
        intent.putExtra("cardBrandId", card?.brand ?: 0)
        intent.putExtra("cardEnding", card?.last4Digits ?: "")
        intent.putExtra("cardLabel", card?.brandName ?: "")
        intent.putExtra("paymentMethod", card?.paymentMethod ?: "")

        saveBillDetails(branchId, branchName, json, card, merchantJson)
        activity?.startActivityForResult(intent, 20202)
    }

    /**
     * Loader callbacks for card list.
     */
    private class CardsLoaderCallbacks(private val activity: MerchantProfileActivity, private val presenter: MerchantPaymentPresenter) :
        LoaderManager.LoaderCallbacks<ArrayList<PaymentCard>?> {

        /**
         * The loader is built from the activity captured at construction. Later steps go through
         * presenter.activity instead, which is null after onDestroy.
         */
        override fun onCreateLoader(id: Int, args: android.os.Bundle?): Loader<ArrayList<PaymentCard>?> {
            return MerchantListLoader(activity)
        }

        /**
         * The card list is not read here. The view refreshes itself through postRefresh(1), and
         * loader 11 is destroyed so it does not linger after delivering.
         */
        override fun onLoadFinished(loader: Loader<ArrayList<PaymentCard>?>, data: ArrayList<PaymentCard>?) {
            presenter.activity?.hideLoading()
            presenter.detailView.postRefresh(1)
            presenter.activity?.let {
                LoaderManager.getInstance(it).destroyLoader(11)
            }
        }

        override fun onLoaderReset(loader: Loader<ArrayList<PaymentCard>?>) {}
    }

    /**
     * Loader callbacks for promo credits.
     */
    private class PromoCreditLoaderCallbacks(private val activity: MerchantProfileActivity, private val presenter: MerchantPaymentPresenter) :
        LoaderManager.LoaderCallbacks<PromoCredits?> {

        override fun onCreateLoader(id: Int, args: android.os.Bundle?): Loader<PromoCredits?> {
            return PromoCreditLoader(activity)
        }

        /**
         * Null credits leave the promo display untouched. Otherwise pickApplicable gets the
         * merchant's branch and zone, with 0 for each when no merchant is loaded. Loader 12 is
         * destroyed in either case.
         */
        override fun onLoadFinished(loader: Loader<PromoCredits?>, credits: PromoCredits?) {
            if (credits != null) {
                presenter.detailView.showPromo(credits.pickApplicable(presenter.merchant?.branchId ?: 0L, presenter.merchant?.zoneId ?: 0L))
            }
            presenter.activity?.let {
                LoaderManager.getInstance(it).destroyLoader(12)
            }
        }

        override fun onLoaderReset(loader: Loader<PromoCredits?>) {}
    }
}
