/*
 * Logs payment analytics events through FirebaseEvents and reads its state from the AppSettings
 * singleton. logPayment is the call for a payment: it runs the fourth-payment check, then the bill
 * event, then the first-payment check, in that order. logFirstMerchantVisit is called on its own.
 * Each milestone event goes through checkAndMarkSeen with its own key and is logged only when that
 * call returns false.
 */
package au.com.selrenor.android.payment.g

import android.os.Bundle
import au.com.selrenor.android.R
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.util.FirebaseEvents

object PaymentEvents {

    private fun logNewMerchantPayment(bill: Double) {
        with(Bundle()) {
            putDouble("bill", bill)
            FirebaseEvents.logEvent(R.string.fb_event_new_merchant_ex_payment, this)
        }
    }

    private fun logFourthPayment() {
        val settings = AppSettings.getInstance()
        // Needs experimentPaymentTimes of at least 4: a value of 4 or 7 qualifies, 3 does not.
        if (settings.experimentPaymentTimes >= 4) {
            if (!settings.checkAndMarkSeen("Payment4Times")) {
                FirebaseEvents.logEvent(R.string.fb_event_fourth_payment)
            }
        }
    }

    fun logFirstPayment() {
        val settings = AppSettings.getInstance()
        if (settings.isGooglePayValid) {
            if (!settings.checkAndMarkSeen("GooglePayEpFirstPayment")) {
                FirebaseEvents.logEvent(R.string.fb_event_first_payment_1)
            }
        }
    }

    fun logPayment(bill: Double) {
        logFourthPayment()
        logNewMerchantPayment(bill)
        logFirstPayment()
    }

    fun logFirstMerchantVisit() {
        val settings = AppSettings.getInstance()
        if (settings.isGooglePayValid) {
            if (!settings.checkAndMarkSeen("GooglePayEpFirstMerchantVisit")) {
                FirebaseEvents.logEvent(R.string.fb_event_first_visit_merchant)
            }
        }
    }
}
