/*
 * Holds a merchant branch read from JSON and opens the merchant profile for it. parseList turns a
 * JSON array into branches and skips null entries and entries whose parse fails. parseOne reads
 * "id" and "merchant_id" with 0 as the default and leaves isActive at false.
 */
package au.com.selrenor.android.model

import android.content.Context
import android.content.Intent
import au.com.selrenor.android.merchant.detail.model.Merchant
import au.com.selrenor.android.util.ErrorLogger
import au.com.selrenor.android.util.TextHelper
import org.json.JSONArray
import org.json.JSONObject

class Branch : BranchItem() {
    var merchantId: Long = 0
    var name: String? = null
    var description: String? = null
    var isActive: Boolean = false

    /**
     * Changes the caller's intent in place, adding the merchant id, the branch id and the name
     * before handing it to Merchant.startProfile.
     */
    fun startMerchantDetail(mContext: Context, intent: Intent) {
        intent.putExtra("ID", merchantId)
        intent.putExtra("branch_ID", branchId)
        intent.putExtra("branchName", name)
        Merchant.startProfile(mContext, intent)
    }

    companion object {
        /**
         * A null array gives an empty list, not null.
         */
        fun parseList(array: JSONArray?) = ArrayList<Branch>().apply {
            if (array != null) {
                for (i in 0 until array.length()) {
                    val branch = parseOne(array.optJSONObject(i))
                    if (branch != null) {
                        add(branch)
                    }
                }
            }
        }

        private fun parseOne(json: JSONObject?): Branch? {
            json ?: return null

            try {
                val branch = Branch()
                branch.branchId = json.optLong("id", 0)
                branch.merchantId = json.optLong("merchant_id", 0)
                branch.name = TextHelper.getJsonString(json, "name")
                branch.description = TextHelper.getJsonString(json, "description")
                return branch
            } catch (e: Exception) {
                ErrorLogger.logException(e)
                return null
            }
        }
    }
}
