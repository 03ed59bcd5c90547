/*
 * Logs the first-visit payment event only when AppSettings.checkAndMarkSeen returns false for one
 * fixed flag name.
 */
package au.com.selrenor.android.promo2

import au.com.selrenor.android.R
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.util.FirebaseEvents

class PaymentVisitTracker {

    internal companion object {
        fun trackFirstVisit() {
            val flag = "PaymentScreenFirstVisit"

            // The flag string is the only key, so renaming it affects which stored result is
            // checked.
            if (!AppSettings.getInstance()
                    .checkAndMarkSeen(flag)
            ) {
                FirebaseEvents.logEvent(R.string.fb_event_first_visit_payment)
            }
        }
    }
}
