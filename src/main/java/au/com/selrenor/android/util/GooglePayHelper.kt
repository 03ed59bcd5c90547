/*
 * Builds Google Pay API 2.0 request JSON for card payments in Australian dollars and creates
 * payment clients for the configured wallet environment. createPaymentDataRequest copies the
 * shared base request and adds a Stripe-tokenized card method, transaction info and merchant info,
 * then parses the result into a PaymentDataRequest. getBaseRequest instead writes an untokenized
 * card method into the shared base request and returns that same object. tokenParameters supplies
 * fingerprint and payment method strings from resources.
 */
package au.com.selrenor.android.util

import android.app.Activity
import au.com.selrenor.android.App
import au.com.selrenor.android.R
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.stripe.android.GooglePayConfig
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object GooglePayHelper {

    /**
     * getPaymentsClient reads this on every call when building wallet options.
     */
    private var environment: Int = WalletConstants.ENVIRONMENT_PRODUCTION

    private val allowedAuthMethods: List<String> = listOf("PAN_ONLY", "CRYPTOGRAM_3DS")

    private val allowedCardNetworks: List<String> = listOf("AMEX", "MASTERCARD", "VISA")

    /**
     * These JSON arrays are built once and shared by every card method object built below.
     */
    private val allowedAuthMethodsJson: JSONArray = JSONArray(allowedAuthMethods)

    private val allowedCardNetworksJson: JSONArray = JSONArray(allowedCardNetworks)

    private val baseRequest = JSONObject().apply {
        put("apiVersion", 2)
        put("apiVersionMinor", 0)
    }

    /**
     * A new object is built on each access, so callers can add keys such as
     * tokenizationSpecification without touching other requests.
     */
    private val cardPaymentMethod: JSONObject
        get() {
            val cardPaymentMethod = JSONObject()
            val parameters = JSONObject()
            parameters.put("allowedAuthMethods", allowedAuthMethodsJson)
            parameters.put("allowedCardNetworks", allowedCardNetworksJson)

            cardPaymentMethod.put("type", "CARD")
            cardPaymentMethod.put("parameters", parameters)

            return cardPaymentMethod
        }

    /**
     * Takes a fresh card method and adds the tokenization specification produced by Stripe's
     * GooglePayConfig for the given publishable key.
     */
    private val tokenizedCardPaymentMethod: JSONObject
        @Throws(JSONException::class)
        get() {
            val cardPaymentMethod = this.cardPaymentMethod
            val tokenizationSpecification = GooglePayConfig(
                "pk_live_YOUR_PUBLISHABLE_KEY").tokenizationSpecification
            cardPaymentMethod.put("tokenizationSpecification", tokenizationSpecification)

            return cardPaymentMethod
        }

    private fun getMerchantInfo(name: String): JSONObject = JSONObject().put("merchantName", name)

    /**
     * A price that fails to parse, or parses to zero or less, gets totalPriceStatus
     * NOT_CURRENTLY_KNOWN and no totalPrice. Otherwise the original string is sent with status
     * FINAL. Example: "12.50" gives FINAL with totalPrice "12.50"; "abc" or "0" give
     * NOT_CURRENTLY_KNOWN.
     */
    private fun getTransactionInfo(price: String): JSONObject {
        var validPrice = 0.0
        try {
            validPrice = price.toDouble()
        } catch (nfe: Exception) {
            // an unparsable price stays 0.0
        }

        return JSONObject().apply {
            if (validPrice > 0) {
                put("totalPrice", price)
            }
            put("totalPriceStatus", if (validPrice > 0) "FINAL" else "NOT_CURRENTLY_KNOWN")
            put("countryCode", "AU")
            put("currencyCode", "AUD")
        }
    }

    fun getPaymentsClient(activity: Activity): PaymentsClient {
        val walletOptions = Wallet.WalletOptions.Builder().setEnvironment(environment).build()
        return Wallet.getPaymentsClient(activity, walletOptions)
    }

    fun createPaymentDataRequest(
        merchantName: String, price: String): PaymentDataRequest? {
        try {
            // The shared baseRequest is copied by serialising and reparsing it, so the keys added
            // below never reach the shared object.
            val paymentDataRequestJson = JSONObject(baseRequest.toString())
            val array = JSONArray()
            paymentDataRequestJson.put("allowedPaymentMethods",
                array.put(tokenizedCardPaymentMethod))
            paymentDataRequestJson.put("transactionInfo", getTransactionInfo(price))
            paymentDataRequestJson.put("merchantInfo", getMerchantInfo(merchantName))
            // Any JSONException while building the request gives null instead of a request.
            return PaymentDataRequest.fromJson(paymentDataRequestJson.toString())
        } catch (e: JSONException) {
            return null
        }
    }

    /**
     * Returns the shared baseRequest itself, and each call replaces its allowedPaymentMethods.
     * Anything added to it here or by the caller carries into later createPaymentDataRequest
     * copies, though there allowedPaymentMethods is replaced again.
     */
    fun getBaseRequest(): JSONObject? {
        try {
            baseRequest.put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod))
            if (arrayOf("docker", "pro").contains("prod")) {
                baseRequest.put("existingPaymentMethodRequired", true)
            }
            return baseRequest
        } catch (e: JSONException) {
            return null
        }
    }

    /**
     * The getter can throw JSONException on any access, and it reads both strings from resources
     * at that moment.
     */
    @get:Throws(JSONException::class)
    val tokenParameters: JSONObject
        get() {
            val app = App.getInstance().appContext
            val tokenParameters = JSONObject()
            tokenParameters.put("fingerprint", app.getString(R.string.google_pay_fingerprint))
            tokenParameters.put("paymentMethod", app.getString(R.string.google_payment_method))
            return tokenParameters
        }
}
