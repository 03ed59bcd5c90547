/*
 * Sign-up step that offers Alipay as a payment method or lets the user skip. The add action
 * switches the URI scheme to the sign-up callback and then starts Alipay source creation. The
 * result comes back either as a new intent whose data starts with that scheme or as a successful
 * rescan result, and both go to the Alipay callback handler. Back and skip both open a
 * confirmation dialog. The screen is left only when that dialog calls its listener, which runs the
 * base onBackPressed.
 */
package au.com.selrenor.android.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import au.com.selrenor.android.R
import au.com.selrenor.android.payment.PaymentActivity

class Add3rdPartyPaymentActivity : PaymentActivity() {

    override fun getLayoutResId(): Int = R.layout.sign_up_add_3rd_party_payment
    override fun getTitleResId(): Int = R.string.title_activity_payment_alipay

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so it is in effect when the window is set up.
        setTheme(R.style.WhiteWindowSign)
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleDeepLink(intent)
    }
    
    private fun handleDeepLink(intent: Intent?) {
        intent?.let {
            it.data?.let { _ ->
                if (it.dataString?.startsWith(uriScheme) == true) {
                    handleAlipayCallback(it)
                }
            }
        }
    }

    fun onAddAlipay(view: View) {
        uriScheme = "exampleapp://alipay_signup"
        createAlipaySource()
    }

    fun onSkipAddCard(view: View) {
        onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_RESCAN && resultCode == Activity.RESULT_OK) {
            handleAlipayCallback(data)
        }
    }

    companion object {
        const val REQUEST_RESCAN = 31516
    }

    override fun onBackPressed() {
        showConfirmDialog(true, R.string.payment_card_add_skip_title, R.string.payment_card_add_skip_positive, null,
                R.string.payment_card_add_skip_negative,
                DialogInterface.OnClickListener { dialog, which -> super@Add3rdPartyPaymentActivity.onBackPressed() },
                R.string.payment_card_add_skip_message)
    }
}
