/*
 * Sends a chosen handle name as a POST through the app's shared Volley request queue and reports
 * progress to a CreateHandleView. A non-null response stores the handle in AccountManager, enables
 * notifications in AppSettings and finishes the activity with RESULT_OK; a null response becomes
 * an error message carrying code 30001. The activity is held in a nullable var so detach() can
 * drop it, and every use of it is null-safe, so a late response still updates the view and stores
 * but skips the activity steps.
 */
package au.com.selrenor.android.wallet.payment

import android.app.Activity

import au.com.selrenor.android.App
import au.com.selrenor.android.R
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.net.request.ApiErrorListener
import au.com.selrenor.android.net.request.JsonObjectRequest
import au.com.selrenor.android.wallet.CreateHandleActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError

import org.json.JSONObject

class CreateHandlePresenter(private val view: CreateHandleView, private var activity: CreateHandleActivity?) {
    fun submitHandle(handleName: String) {
        // onStarted is called before sending, and onFinished on every response or error path.
        view.onStarted()

        val params = HashMap<String, String>()
        params["handle"] = handleName

        val request = JsonObjectRequest(Request.Method.POST, "https://api.example/v3/account/local/handle", params,
                Response.Listener<JSONObject> { response ->
                    view.onFinished()

                    // A null body counts as failure even though the request succeeded at the
                    // transport level.
                    if (response != null) {
                        activity?.showInfoMessage(R.string.profile_handle_create_success)
                        val accountManager = AccountManager.getInstance()
                        accountManager.handle = handleName
                        val appSettings = AppSettings.getInstance()
                        appSettings.setNotificationsEnabled(true)

                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()
                    } else {
                        // If the activity has been detached there is no Context for the formatted
                        // message, so the bare code string is sent instead.
                        val message = activity?.getString(R.string.error_network_error_code,
                                30001)
                                ?: "30001"
                        view.onError(message)
                    }
                }, object : ApiErrorListener(activity) {
            // Error code 1810 is passed on to the activity
            override fun isHandledCode(code: Int): Boolean = code == 1810

            // Only 1810 is acted on here; other codes fall through without action.
            override fun onErrorCode(code: Int) {
                when (code) {
                    1810 -> activity?.handleErrorCode()
                }
            }


            // Only clears the progress state; returning false reports that the error was not
            // consumed here.
            override fun isLocallyHandled(error: VolleyError): Boolean {
                view.onFinished()
                return false
            }
        })
        request.setSendCookies(true)
        request.setSendDeviceHeaders(true)
        // Caching is off so every submit reaches the server.
        request.setShouldCache(false)
        request.priority = Request.Priority.HIGH

        App.getInstance().requestQueue.add(request)
    }

    /**
     * Drops the activity reference; callbacks already queued still run but skip activity calls.
     */
    fun detach() {
        this.activity = null
    }
}
