/*
 * Describes one way to pay: an int type, an optional voucher, card and promo credit, and mutable
 * selected and available flags that callers change in place.
 */
package au.com.selrenor.android.wallet.payment

import au.com.selrenor.android.model.PaymentCard
import au.com.selrenor.android.model.PromoCredit
import au.com.selrenor.android.model.Voucher

/**
 * isSelected is a constructor property, so it counts in equals and hashCode; the same payment data
 * selected and unselected are not equal.
 */
data class PaymentMethod(
        val type: Int,
        val lcp: Voucher? = null,
        val card: PaymentCard? = null,
        val promo: PromoCredit? = null,
        var isSelected: Boolean = false,
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it, and a copy starts
     * as true.
     */
    var isAvailable: Boolean = true

    // The selection state is left out of the string form
    override fun toString(): String {
        return "PaymentMethod(type=$type, lcp=$lcp, card=$card, promo=$promo)"
    }
}
