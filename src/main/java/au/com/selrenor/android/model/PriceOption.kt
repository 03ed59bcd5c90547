/*
 * Models a priced option read from JSON. It gives dollar-formatted texts and a bonus percentage,
 * which is used for ranking and for the minimum bonus check. parseList keeps only entries that
 * parse. parseOne reads each field with a default, and bonus can be set only inside this class.
 */
package au.com.selrenor.android.model

import au.com.selrenor.android.util.ErrorLogger
import au.com.selrenor.android.util.KeyboardUtils
import au.com.selrenor.android.util.NumberFormatter
import au.com.selrenor.android.util.TextHelper
import au.com.selrenor.android.promo2.VoucherConfig
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PriceOption : BranchItem() {
    var price: Double = 0.toDouble()
    var credit: Double = 0.toDouble()
    var bonus: Double = 0.toDouble()
        private set
    var promoApplicable: Boolean = false
    var soldOut: Boolean = false
    var remainingIndicator: String = ""

    fun getCreditText(): String {
        return KeyboardUtils.getDollarSign() + NumberFormatter.formatNumericString(credit.toString())
    }

    /**
     * Gives the bonus as a percentage of price; for example, a bonus of 15 on a price of 60 gives
     * 25.0. With Double division, a price of 0 gives Infinity or NaN instead of throwing.
     */
    fun getBonusPercent(): Double {
        return bonus.times(100).div(price)
    }

    fun hasBonusAboveMinimum(): Boolean {
        // The minimum rate is scaled by 100 to match the percentage, so a rate of 0.1 needs at
        // least 10 percent.
        return getBonusPercent() >= VoucherConfig.minimumBonusRate() * 100
    }

    fun getBonusText(): String = KeyboardUtils.getDollarSign() + NumberFormatter.formatNumericString(bonus.toString())

    fun getPriceText(): String = KeyboardUtils.getDollarSign() + NumberFormatter.formatNumericString(price.toString())

    companion object {
        fun parseList(array: JSONArray?) = ArrayList<PriceOption>().apply {
            if (array != null) {
                for (i in 0 until array.length()) {
                    val giftOption = parseOne(array.optJSONObject(i))
                    if (giftOption != null) {
                        add(giftOption)
                    }
                }
            }
        }

        private fun parseOne(json: JSONObject?): PriceOption? {
            json ?: return null
            return try {
                val priceOption = PriceOption()
                priceOption.branchId = json.optLong("id", 0)
                priceOption.price = json.optDouble("price", 0.toDouble())
                priceOption.credit = json.optDouble("credit", 0.toDouble())
                priceOption.bonus = json.optDouble("bonus", 0.0)
                priceOption.promoApplicable = json.optBoolean("promoApplicable", false)
                priceOption.remainingIndicator = TextHelper.getJsonString(json, "remainingIndicator")
                // The JSON key is read as "soldout", all in lower case.
                priceOption.soldOut = json.optBoolean("soldout", false)
                priceOption
            } catch (e: JSONException) {
                ErrorLogger.logException(e)
                null
            }
        }
    }
}
