/*
 * Models a voucher and its balance, read from JSON, and opens its detail screen. branchId is
 * filled from "merchant_id", while branchId2 holds the JSON "branchId". parseList keeps only
 * entries that parse, and any exception in parseOne is logged and drops that entry.
 */
package au.com.selrenor.android.model

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import au.com.selrenor.android.util.ErrorLogger
import au.com.selrenor.android.util.NumberFormatter
import au.com.selrenor.android.util.TextHelper
import au.com.selrenor.android.voucher.VoucherDetailActivity
import org.json.JSONArray
import org.json.JSONObject

class Voucher : BranchItem() {
    var name: String? = null
    var merchantName: String? = null
    var branchName: String? = null
    var branchId2: Long = 0
    var voucherId: Long = 0
    var balance: Double = 0.toDouble()

    fun getFormattedBalance() = NumberFormatter.formatNumericString(balance.toString())

    /**
     * Passes the whole voucher in the intent as "voucherModel". When options are given, their
     * bundle goes to startActivity; otherwise the activity starts without them.
     */
    fun open(context: Context, options: ActivityOptions? = null) {
        val intent = Intent(context, VoucherDetailActivity::class.java)
        intent.putExtra("voucherModel", this)
        if (options != null) {
            context.startActivity(intent, options.toBundle())
        } else {
            context.startActivity(intent)
        }
    }

    companion object {
        fun parseList(array: JSONArray?) = ArrayList<Voucher>().apply {
            if (array != null) {
                for (i in 0 until array.length()) {
                    val batchGift = parseOne(array.optJSONObject(i))
                    if (batchGift != null) {
                        add(batchGift)
                    }
                }
            }
        }

        private fun parseOne(json: JSONObject?): Voucher? {
            if (json != null) {
                try {
                    val voucher = Voucher()

                    voucher.branchId = json.optLong("merchant_id", 0)
                    voucher.voucherId = json.optLong("voucherId", 0)
                    voucher.merchantName = TextHelper.getJsonString(json, "merchant_name")
                    voucher.name = TextHelper.getJsonString(json, "name")
                    voucher.branchId2 = json.optLong("branchId", 0)
                    voucher.branchName = TextHelper.getJsonString(json, "branchName")
                    voucher.balance = json.optDouble("balance", 0.0)
                    return voucher
                } catch (e: Exception) {
                    ErrorLogger.logException(e)
                }
            }
            // Reached for null input and after a logged failure, so the caller skips the entry.
            return null
        }
    }
}
