/*
 * Serializable holder that pairs a fixed payWithLvn flag with a voucher, a card and a promo
 * credit, which can be changed and default to null.
 */
package au.com.selrenor.android.merchant.detail.model

import au.com.selrenor.android.model.PaymentCard
import au.com.selrenor.android.model.PromoCredit
import au.com.selrenor.android.model.Voucher
import java.io.Serializable

class MerchantSearchState(
        val payWithLvn: Boolean = false,
        var voucher: Voucher? = null,
        var card: PaymentCard? = null,
        var promo: PromoCredit?=null)
    : Serializable
