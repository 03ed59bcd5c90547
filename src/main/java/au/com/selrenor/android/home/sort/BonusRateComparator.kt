/*
 * Orders price options by bonus percentage, highest first, and breaks ties by the higher price
 * first.
 */
package au.com.selrenor.android.home.sort

import au.com.selrenor.android.model.PriceOption
import java.util.Comparator

class BonusRateComparator : Comparator<PriceOption> {
    override fun compare(o1: PriceOption, o2: PriceOption): Int {
        // Example: a bonus of 10 on a price of 50 (20%) sorts before a bonus of 15 on a price of
        // 100 (15%), because 20 - 15 is above zero.
        val comparedBonusPercent = o1.getBonusPercent().minus(o2.getBonusPercent())
        val comparedBonusPrice = o1.price.minus(o2.price)
        return when {
            comparedBonusPercent > 0 -> -1
            comparedBonusPercent < 0 -> 1
            comparedBonusPrice > 0 -> -1
            comparedBonusPrice < 0 -> 1
            else -> 0
        }
    }

}
