/*
 * Validates a card form and saves the card through a two-step exchange with PaymentSubmitter.
 * onSave takes a View, the signature android:onClick needs. It checks the number, expiry and CVC
 * in that order and stops at the first failure with that field's own message. Only then does it
 * keep the last four digits and call addPaymentMethod. PaymentSubmitter calls back into
 * postPaymentMethod with the URL and form, where last4 is added and the POST is queued.
 */
package au.com.selrenor.android.payment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import au.com.selrenor.android.App
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.data.CreditCardManager
import au.com.selrenor.android.net.request.ApiErrorListener
import au.com.selrenor.android.net.request.JsonObjectRequest
import au.com.selrenor.android.payment.placeholder.AddMethodView
import au.com.selrenor.android.payment.placeholder.PaymentSubmitter
import au.com.selrenor.android.util.CardValidator
import au.com.selrenor.android.util.ServiceScheduler
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import org.json.JSONObject
import java.util.Calendar

/**
 * Adds a payment card. The number, expiry (MM/YY) and CVC are checked with CardValidator; the
 * card then goes to the backend through PaymentSubmitter (its first six digits as the bin). The
 * saved card becomes the default card in CreditCardManager, the card list is refreshed, and the
 * screen closes with RESULT_OK.
 */
class AddCardActivity : BaseActivity(), AddMethodView {

    /**
     * Built with this activity as its AddMethodView, which is how postPaymentMethod gets called.
     */
    private val paymentSubmitter = PaymentSubmitter(this)

    /** The last four digits of the card being saved, sent with it so the card list can show them. */
    private var last4 = ""

    override fun getLayoutResId(): Int = R.layout.activity_add_card

    override fun getTitleResId(): Int = R.string.title_activity_add_card

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun onSave(view: View) {
        // Spaces and hyphens are removed, so "4242 4242-4242 4242" becomes 16 digits before
        // validation.
        val number = findViewById<EditText>(R.id.add_card_number).text.toString().replace("\\s|-".toRegex(), "")
        val expiry = findViewById<EditText>(R.id.add_card_expiry).text.toString().trim()
        val cvc = findViewById<EditText>(R.id.add_card_cvc).text.toString().trim()

        if (!CardValidator.isValidCardNumber(number)) {
            showError(R.string.add_card_invalid_number)
            return
        }
        // MM/YY; the year may also be written in full.
        val parts = expiry.split("/")
        // Example: " 07 / 2027" splits into " 07 " and " 2027 ", which trim to 7 and 2027; "0727"
        // gives one part and fails.
        val month = parts.getOrNull(0)?.trim()?.toIntOrNull()
        val year = parts.getOrNull(1)?.trim()?.toIntOrNull()
        // More than one slash, or a non-number on either side, fails before isValidExpiry sees the
        // date.
        if (parts.size != 2 || month == null || year == null ||
                !CardValidator.isValidExpiry(Calendar.getInstance(), year, month)) {
            showError(R.string.add_card_invalid_expiry)
            return
        }
        if (!CardValidator.isValidCvc(cvc, number)) {
            showError(R.string.add_card_invalid_cvc)
            return
        }

        // Kept in a field because only the first six digits go to addPaymentMethod;
        // postPaymentMethod adds these four later.
        last4 = number.takeLast(4)
        showLoading()
        paymentSubmitter.addPaymentMethod(null, number.substring(0, 6), null, false,
                getString(R.string.card_payment_method), null)
    }

    override fun postPaymentMethod(url: String, params: HashMap<String, String>) {
        params["last4"] = last4
        val request = JsonObjectRequest(Request.Method.POST, url, params,
                Response.Listener<JSONObject> { response ->
                    hideLoading()
                    if (response != null) {
                        // A null response skips saving, but the list is still refreshed and the
                        // screen still finishes with RESULT_OK.
                        CreditCardManager.getInstance().saveCard(response, false, true)
                    }
                    ServiceScheduler.scheduleCardListUpdate(false)
                    setResult(RESULT_OK)
                    finish()
                },
                object : ApiErrorListener(this) {
                    override fun isLocallyHandled(error: VolleyError): Boolean {
                        hideLoading()
                        // Returning false leaves the error to ApiErrorListener's own handling; the
                        // screen stays open for another try.
                        return false
                    }
                })
        request.setSendCookies(true)
        request.setSendDeviceHeaders(true)
        request.setShouldCache(false)
        // IMMEDIATE puts the request ahead of normal-priority requests in Volley's queue.
        request.priority = Request.Priority.IMMEDIATE
        App.getInstance().requestQueue.add(request)
    }

    /**
     * This screen adds cards only and never starts Google Pay, so no token arrives here.
     */
    override fun onGooglePayToken(id: String) {
    }
}
