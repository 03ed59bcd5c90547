/*
 * Fills the cashback dialog from its arguments. The earned amount is always shown. A donation line
 * appears only for a positive donated amount, worded with or without the fundraiser's name.
 * Amounts get the currency sign from KeyboardUtils and are formatted by NumberFormatter. Missing
 * arguments fall back to 0.0 and "", so the dialog still shows an amount and hides the donation
 * line.
 */
package au.com.selrenor.android.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import au.com.selrenor.android.R
import au.com.selrenor.android.dialog.BaseDialogFragment
import au.com.selrenor.android.util.KeyboardUtils
import au.com.selrenor.android.util.NumberFormatter

/**
 * Tells the user how much cashback the bill earned. Arguments: "savedAmount" (the cashback) and
 * "donatedAmount" (double), and "fundraiserName". A donation line shows only when some of the
 * cashback was donated. Tapping anywhere closes it; PayBillSuccessActivity also closes it after a
 * few seconds (DismissCashbackTask).
 */
class EarnCashbackDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_earn_cashback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        val savedAmount = args?.getDouble("savedAmount", 0.0) ?: 0.0
        val donatedAmount = args?.getDouble("donatedAmount", 0.0) ?: 0.0
        val fundraiserName = args?.getString("fundraiserName") ?: ""
        val currency = KeyboardUtils.getDollarSign()

        view.findViewById<TextView>(R.id.cashback_amount).text =
                getString(R.string.earn_cashback_amount, currency + NumberFormatter.formatTwoDecimals(savedAmount))
        view.findViewById<TextView>(R.id.cashback_donated).apply {
            if (donatedAmount > 0) {
                // Example: donatedAmount 1.5 with a blank name uses earn_cashback_donated. With a
                // name, earn_cashback_donated_to takes the name as its second argument.
                text = if (fundraiserName.isBlank())
                    getString(R.string.earn_cashback_donated, currency + NumberFormatter.formatTwoDecimals(donatedAmount))
                else
                    getString(R.string.earn_cashback_donated_to, currency + NumberFormatter.formatTwoDecimals(donatedAmount), fundraiserName)
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
        // dismissAllowingStateLoss does not throw when the host's state has already been saved.
        view.setOnClickListener { dismissAllowingStateLoss() }
    }
}
