/*
 * Presenter callbacks: loader results arrive through showPromoCodes and clearPromoCodes, and a
 * saved credit arrives through onCreditApplied.
 */
package au.com.selrenor.android.promo.presenter

import au.com.selrenor.android.home.ResultCallback
import au.com.selrenor.android.model.PromoCredits

interface PromoCodeView : ResultCallback {
    fun clearPromoCodes()

    fun showPromoCodes(data: PromoCredits?)

    fun onCreditApplied()
}
