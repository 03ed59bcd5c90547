/*
 * Builds form parameters for adding or updating a payment method and passes them, with a target
 * URL, to AddMethodView.postPaymentMethod rather than sending anything itself. It also parses a
 * Google Pay result and passes the extracted token id to the same view.
 */
package au.com.selrenor.android.payment.placeholder

import android.content.Intent
import au.com.selrenor.android.api.PaymentUrls
import au.com.selrenor.android.util.ErrorLogger
import com.google.android.gms.wallet.PaymentData
import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONObject

class PaymentSubmitter(private val addMethodView: AddMethodView) {

    fun addPaymentMethod(
        fingerprint: String?, bin: String?,
        token: String?, isScanned: Boolean, paymentMethod: String, alipayUserId: String?
    ) {
        val params = HashMap<String, String>()
        // Null arguments are left out of the map, not sent as empty values.
        bin?.let { params["bin"] = it }
        token?.let { params["token"] = it }
        fingerprint?.let { params["fingerprint"] = it }
        alipayUserId?.let { params["alipayUserId"] = it }
        params["isScanned"] = if (isScanned) "1" else "0"
        params["paymentMethod"] = paymentMethod

        // The URL is derived from fingerprint, which may be null here.
        val url = PaymentUrls.cardUrl(fingerprint)
        addMethodView.postPaymentMethod(url, params)
    }

    fun updatePaymentMethod(paymentMethod: String?, bin: String?, id: String?) {
        val params = HashMap<String, String>()
        bin?.let { params["bin"] = it }
        paymentMethod?.let { params["paymentMethod"] = it }
        id?.let { params["id"] = it }
        // Updates always report the method as not scanned.
        params["isScanned"] = "0"

        addMethodView.postPaymentMethod("https://api.example/v3/payment/method", params)
    }

    // Pulls the gateway token id out of the Google Pay result and hands it to the view.
    fun handleGooglePayResult(intent: Intent?) {
        // A null intent or missing payment data returns without calling the view.
        val intent = intent ?: return
        val paymentData: PaymentData = PaymentData.getFromIntent(intent) ?: return
        try {
            val fullData = JSONObject(paymentData.toJson())
            val token = fullData
                    .getJSONObject("paymentMethodData")
                    .getJSONObject("tokenizationData")
                    .getString("token")
            // The token is a JSON string that is Java-unescaped before being parsed for its "id"
            // field.
            val id = JSONObject(StringEscapeUtils.unescapeJava(token)).getString("id")
            addMethodView.onGooglePayToken(id)
        }catch (e: Exception){
            // Any failure, such as a missing key or bad JSON, is logged, and onGooglePayToken is
            // not called.
            ErrorLogger.logException(e)
        }
    }
}
