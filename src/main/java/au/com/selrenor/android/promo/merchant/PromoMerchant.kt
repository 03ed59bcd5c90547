/*
 * Pairs a merchant id with the name shown in its list row.
 */
package au.com.selrenor.android.promo.merchant

data class PromoMerchant(val merchantID: Long, val name: String)
