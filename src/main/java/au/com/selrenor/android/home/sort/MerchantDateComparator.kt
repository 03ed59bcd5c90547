package au.com.selrenor.android.home.sort

import au.com.selrenor.android.merchant.detail.model.Merchant
import java.util.Comparator

/**
 * Newest joinDate sorts first. A merchant with no joinDate sorts after every dated one.
 */
class MerchantDateComparator : Comparator<Merchant> {
    override fun compare(a: Merchant, b: Merchant): Int {
        return compareValues(b.joinDate, a.joinDate)
    }

}
