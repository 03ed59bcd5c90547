/*
 * Describes one bill payment row: icons, method name and text, and amount.
 */
package au.com.selrenor.android.payment.placeholder

import au.com.selrenor.android.App
import au.com.selrenor.android.R

data class BillMethods(
    val iconRes: Int,
    val iconBgRes: Int,
    val methodName: String?,
    val methodContent: String?,
    val amount: Double,
) {
    /**
     * Computed once when the object is built; the match is case-sensitive, and a null methodName
     * gives false.
     */
    val isGooglePay: Boolean = methodName.equals(App.getInstance().getString(R.string.google_pay_selrenor), false)
}
