/*
 * Drives the promo code screen. loadPromoCodes runs a loader whose callbacks hand saved credits to
 * the view, and applyPromoCode posts a code to the voucher endpoint, saves the returned credits
 * and reports the outcome to the view and to analytics. The activity reference is nullable so
 * detach can drop it. Later callbacks still reach the view, but activity-based strings fall back
 * to bare numbers and analytics keys become null.
 */
package au.com.selrenor.android.promo.presenter

import android.os.Bundle
import android.text.TextUtils
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import au.com.selrenor.android.App
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.data.DeepLinkStore
import au.com.selrenor.android.home.PromoCreditLoader
import au.com.selrenor.android.home.PromoCreditRepository
import au.com.selrenor.android.model.PromoCredits
import au.com.selrenor.android.promo.PromoCodeActivity
import au.com.selrenor.android.util.AnalyticsTracker
import au.com.selrenor.android.util.ErrorLogger
import au.com.selrenor.android.net.request.ApiErrorListener
import au.com.selrenor.android.net.request.JsonObjectRequest
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.segment.analytics.Properties
import org.json.JSONException
import org.json.JSONObject

class PromoCodePresenter(private val view: PromoCodeView, private var activity: PromoCodeActivity?) {
    fun detach() {
        activity = null
    }

    fun loadPromoCodes() {
        if (activity != null) {
            // Loader id 0 must match the destroyLoader call in onLoadFinished.
            LoaderManager.getInstance(activity!!).initLoader(0, null, PromoLoaderCallbacks(activity!!, this))
        }
    }

    fun applyPromoCode(code: String) {
        val params: MutableMap<String, String> = HashMap()
        params["code"] = code

        val request = JsonObjectRequest(
            Request.Method.POST,
            "https://api.rewards-app.example/v3/membership/voucher/",
            params,
            Response.Listener<JSONObject?> { response ->
                view.onFinished()

                if (response != null) {
                    try {
                        val promoFoodollars = response.getJSONObject("credits")
                        // onCreditApplied fires only when the repository reports the save
                        // succeeded, and the newbie flag and success event follow regardless of
                        // that result.
                        if (PromoCreditRepository.getInstance().saveCredits(promoFoodollars)) {
                            view.onCreditApplied()
                        }

                        AccountManager.getInstance().setShowNewbieOffer(response.getBoolean("showNewbieOffer"))

                        sendPromoEvent(true, code, promoFoodollars)
                    } catch (e: JSONException) {
                        ErrorLogger.logException(e)
                        // A parse failure reports 10902 and a null body reports 10901, and without
                        // an activity the bare number is the message.
                        view.onError(activity?.getString(R.string.error_network_error_code, 10902) ?: "10902")
                    }
                } else {
                    view.onError(activity?.getString(R.string.error_network_error_code, 10901) ?: "10901")
                }
            },
            object : ApiErrorListener(activity) {
                override fun isHandledCode(errorCode: Int): Boolean {
                    return when (errorCode) {
                        // Only these three codes are routed to onErrorCode, which forwards each to
                        // its matching BaseActivity handler.
                        1221, 1810, 1811 -> true
                        else -> false
                    }
                }

                override fun isLocallyHandled(volleyError: VolleyError): Boolean {
                    // Ends the progress state begun by onStarted and logs a failure event, then
                    // returns false.
                    view.onFinished()
                    sendPromoEvent(false, code)

                    return false
                }

                override fun onErrorCode(errorCode: Int) {
                    val base = activity as BaseActivity?
                    when (errorCode) {
                        1221 -> base?.onApiError1221()
                        1810 -> base?.onApiError1810()
                        1811 -> base?.onApiError1811()
                    }
                }
            })

        // Cookies and device headers go with the request, and Volley is told not to cache it.
        request.setSendCookies(true)
        request.setSendDeviceHeaders(true)
        request.setShouldCache(false)

        // onStarted runs just before queuing, and it pairs with onFinished in the success listener
        // and in isLocallyHandled.
        view.onStarted()
        App.getInstance().requestQueue.add(request)
    }

    /**
     * Builds one analytics event from the code and its success or failure status. When parsed
     * credits are passed in, it adds the credit value and whether the type is 9, and when the
     * activity's isCodeEmpty is true it adds any stored deep link parameters. Parse failures are
     * swallowed so the event is still logged.
     */
    private fun sendPromoEvent(success: Boolean, promoCode: String?, promoFoodollars: JSONObject? = null) {
        val params = Properties()
        params[activity?.getString(R.string.seg_pro_promo_code)] = promoCode

        val status = activity?.getString(if (success) R.string.seg_value_success else R.string.seg_value_failure)
        params[activity?.getString(R.string.seg_pro_promo_code_status)] = status

        if (promoFoodollars != null) {
            try {
                val credit = PromoCredits.fromJson(promoFoodollars).promoCredit
                if (credit != null) {
                    params[activity?.getString(R.string.seg_pro_promo_value)] = credit.credit
                    params[activity?.getString(R.string.seg_pro_is_lcp)] =
                        (credit.type == 9).toString()
                }
            } catch (e: Exception) {
            }
        }

        try {
            if (activity?.isCodeEmpty == true) {
                // Each deep link JSON key becomes a string property, so {"campaign":"spring"} adds
                // campaign=spring and can overwrite a same-named key set above.
                val deepLinkParams = DeepLinkStore.instance.consumeDeepLinkParams()
                if (!TextUtils.isEmpty(deepLinkParams)) {
                    val deepLinkJson = JSONObject(deepLinkParams)
                    val paramKeys = deepLinkJson.keys()
                    while (paramKeys.hasNext()) {
                        val paramKey = paramKeys.next()
                        params[paramKey] = deepLinkJson.getString(paramKey)
                    }
                }
            }
        } catch (e: Exception) {
        }

        AnalyticsTracker.getInstance(activity).logResourceEvent(R.string.seg_event_branch_applied_promo_code, params)
    }

    class PromoLoaderCallbacks(private val activity: PromoCodeActivity, private val presenter: PromoCodePresenter) :
        LoaderManager.LoaderCallbacks<PromoCredits> {

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<PromoCredits> {
            return PromoCreditLoader(activity)
        }

        override fun onLoadFinished(loader: Loader<PromoCredits>, data: PromoCredits?) {
            presenter.view.showPromoCodes(data)

            // Destroying the loader after delivery makes the next loadPromoCodes call start a
            // fresh load instead of reusing this result.
            LoaderManager.getInstance(activity).destroyLoader(0)
        }

        override fun onLoaderReset(loader: Loader<PromoCredits>) {
            presenter.view.clearPromoCodes()
        }
    }
}
