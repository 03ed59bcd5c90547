/*
 * Posts an LVN send with caller-supplied params and passes the outcome to a SendLvnView and a
 * SendLVNActivity. A response updates available credit and raises refresh flags on WalletState,
 * LVNDetailActivity and WalletBalanceStore so other screens reload and animate the balance, then
 * either shows a pending message or opens the success screen. A null response becomes an error
 * message with code 10005. The activity can be cleared by detach(), so steps that need it are
 * skipped afterwards.
 */
package au.com.selrenor.android.wallet.payment

import android.content.Intent

import au.com.selrenor.android.App
import au.com.selrenor.android.R
import au.com.selrenor.android.SuccessfullyActivity
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.model.WalletBalanceStore
import au.com.selrenor.android.media.LoadingDialogFragment
import au.com.selrenor.android.net.request.ApiErrorListener
import au.com.selrenor.android.net.request.JsonObjectRequest
import au.com.selrenor.android.wallet.WalletState
import au.com.selrenor.android.wallet.lvn.LVNDetailActivity
import au.com.selrenor.android.wallet.lvn.SendLVNActivity

import com.android.volley.Request
import com.android.volley.VolleyError

class SendLvnPresenter(private val view: SendLvnView, private var activity: SendLVNActivity?) {

    fun sendLvn(params: Map<String, String>) {
        view.onStarted()

        val request = JsonObjectRequest(
            Request.Method.POST, "https://api.example/v3/payment/lvn/send", params, { response ->
                view.onFinished()

                response?.apply {
                    val accountManager = AccountManager.getInstance()
                    // A missing availableCredit field is read as 0.0 and still passed to
                    // refreshAvailableCredit.
                    accountManager.refreshAvailableCredit(response.optDouble("availableCredit", 0.0))

                    // These flags are set before the pending check, so other screens refresh for
                    // both pending and completed sends.
                    WalletState.refreshWallet = true
                    LVNDetailActivity.refreshBalanceOnResume = true
                    WalletBalanceStore.getInstance().setShouldAnimateBalance(true)

                    // A missing pending field counts as completed and leads to the success screen.
                    val pending = response.optBoolean("pending", false)
                    if (pending) {
                        // Set before the message so the activity knows to close once the message's
                        // result comes back.
                        activity?.finishAfterResult = true
                        view.showMessage(R.string.send_lvn_result_pending, true)
                    } else {
                        openSuccessScreen()
                    }
                } ?: run {
                    val message = activity?.getString(
                            R.string.error_network_error_code,
                            10005
                        ) ?: "10005"
                    view.onError(message)
                }
            }, object : ApiErrorListener(activity) {
                // Only clears the progress state and returns false, leaving the error unconsumed
                // here.
                override fun isLocallyHandled(error: VolleyError): Boolean {
                    view.onFinished()
                    return false
                }
            }
        )
        request.setSendCookies(true)
        request.setSendDeviceHeaders(true)
        request.setShouldCache(false)
        request.priority = Request.Priority.IMMEDIATE

        App.getInstance().requestQueue.add(request)
    }

    /**
     * Returns without doing anything when the activity is gone; otherwise starts the success
     * screen for a result, using a fixed request code if sendRequestCode gives none.
     */
    private fun openSuccessScreen() {
        // Success: Redirect to success page...
        val successIntent = Intent(activity ?: return, SuccessfullyActivity::class.java).apply {
            // The success screen is told which fragment to show by its class name.
            putExtra("fragmentName", LoadingDialogFragment::class.java.name)
        }
        activity?.apply {
            startActivityForResult(successIntent, activity?.sendRequestCode ?: 21666)
        }
    }

    fun detach() {
        this.activity = null
    }
}
