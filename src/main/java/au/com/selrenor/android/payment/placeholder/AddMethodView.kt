/*
 * Receives add/update payment-method requests and Google Pay token ids from PaymentSubmitter.
 */
package au.com.selrenor.android.payment.placeholder

interface AddMethodView {
    fun postPaymentMethod(url: String, params: HashMap<String, String>)

    fun onGooglePayToken(id: String)
}
