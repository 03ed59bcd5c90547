/*
 * Models an offer read from JSON, with zone names looked up through ZoneManager. parseList keeps
 * only entries that parse. parseOne needs an "id", and every other field falls back to a default.
 */
package au.com.selrenor.android.model

import au.com.selrenor.android.api.ZoneManager
import au.com.selrenor.android.util.ErrorLogger
import au.com.selrenor.android.util.TextHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Offer : BranchItem() {
    var name: String? = null
    var banner: String? = null
    var slogan: String? = null
    var zone: Long = 0
    var zones: ArrayList<Int>? = null
    var promoApplicable: Boolean = false
    var merchantLevelVoucher: Boolean = false

    fun getZonesText(): String {
        val builder = StringBuffer()
        ZoneManager.getInstance().filterZones(zones).forEach { zone -> builder.append(zone.name).append(" • ") }
        // Drops the trailing separator, so "A • B • " gives "A • B".
        return if (builder.toString().isBlank()) "" else builder.toString().removeSuffix(" • ")
    }

    /**
     * Gives empty text when findZone returns nothing for this zone id.
     */
    fun getZoneName(): String {
        return ZoneManager.getInstance().findZone(zone)?.name ?: ""
    }

    companion object {
        fun parseList(array: JSONArray?) = ArrayList<Offer>().apply {
            if (array != null) {
                for (i in 0 until array.length()) {
                    val gift = parseOne(array.optJSONObject(i))
                    if (gift != null) {
                        add(gift)
                    }
                }
            }
        }

        private fun parseOne(json: JSONObject?): Offer? {
            json ?: return null

            try {
                val offer = Offer()
                // Only this field is required: a missing or non-numeric id throws JSONException
                // and drops the offer.
                offer.branchId = json.getLong("id")
                offer.name = TextHelper.getJsonString(json, "name")
                offer.banner = TextHelper.getJsonString(json, "banner")
                offer.slogan = TextHelper.getJsonString(json, "slogan")
                offer.zone = json.optLong("zone", 0L)
                offer.zones = parseZones(json.optJSONArray("zones"))
                offer.promoApplicable = json.optBoolean("promoApplicable", false)
                // Unlike promoApplicable, an absent flag here counts as true.
                offer.merchantLevelVoucher = json.optBoolean("isMerchantLevelVoucher", true)
                return offer
            } catch (e: JSONException) {
                ErrorLogger.logException(e)
                return null
            }
        }

        /**
         * Any element that is not an Int ends the loop. Elements already added are kept, and a
         * list is always returned, never null. For example, [3, "x", 5] gives [3].
         */
        private fun parseZones(array: JSONArray?) = ArrayList<Int>().apply {
            try {
                if (array != null) {
                    for (i in 0 until array.length()) {
                        add(array.get(i) as Int)
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
        }
    }
}
