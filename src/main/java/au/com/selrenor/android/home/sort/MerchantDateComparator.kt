package au.com.selrenor.android.home.sort

import au.com.selrenor.android.merchant.detail.model.Merchant
import java.util.Comparator

/**
 * Newest joinDate sorts first. When b has no joinDate the pair compares as equal.
 */
class MerchantDateComparator : Comparator<Merchant> {
    override fun compare(a: Merchant, b: Merchant): Int {
        return b.joinDate?.compareTo(a.joinDate) ?: 0
    }

}
