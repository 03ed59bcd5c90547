/*
 * Adds Alipay as a payment method: on the first resume it starts Alipay source creation, and when
 * the activity is resumed with an intent whose data begins with the Alipay URI scheme it passes
 * that intent to the callback handler. Results from other activities also go to the callback
 * handler, except a cancelled rescan, which closes the screen, as does dismissing a confirm
 * dialog.
 */
package au.com.selrenor.android

import android.content.Intent
import android.os.Bundle
import au.com.selrenor.android.dialog.ConfirmDialog
import au.com.selrenor.android.payment.PaymentActivity

class AddAlipayActivity : PaymentActivity(),
        ConfirmDialog.DismissCallback {

    companion object {
        private const val REQUEST_RESCAN = 31516
    }

    /**
     * Stops a second Alipay request from starting when the activity resumes again without callback
     * data.
     */
    private var alipayRequested = false

    override fun getTitleResId(): Int = R.string.screen_add_alipay

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_alipay_loading)
        uriScheme = "exampleapp://alipay"
    }

    override fun onResume() {
        super.onResume()
        val data = intent.data
        // Returning from the Alipay redirect; otherwise start the flow once
        if (data != null && data.toString().startsWith(uriScheme)) {
            handleAlipayCallback(intent)
        } else if (!alipayRequested) {
            alipayRequested = true
            createAlipaySource()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_RESCAN && resultCode == RESULT_CANCELED) {
            finish()
        } else {
            handleAlipayCallback(data)
        }
    }

    override fun onDismissed() {
        finish()
    }
}
