/*
 * Receives the adapter's row taps: selection changes, and add-row taps with the mode.
 */
package au.com.selrenor.android.payment.placeholder

import au.com.selrenor.android.wallet.payment.PaymentMethod

interface PaymentMethodListener {
    fun onPaymentMethodSelected(paymentMethod: PaymentMethod, selected: Boolean)

    fun onAddClicked(mode: Int)
}
