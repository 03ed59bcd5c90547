/*
 * Records voucher purchase-flow analytics through AnalyticsTracker as segment Properties, with
 * every property key and most values resolved from string resources. One shared instance serves
 * all callers, and each method builds a fresh Properties map, so calls never affect each other.
 * Branch group ids are sent as "m" followed by the id, and branch group names as "merchant - zone"
 * in lower case.
 */
package au.com.selrenor.android.voucher.analytics

import android.content.Context
import android.content.Intent
import au.com.selrenor.android.App
import au.com.selrenor.android.R
import au.com.selrenor.android.api.ZoneManager
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.model.Offer
import au.com.selrenor.android.model.PriceOption
import au.com.selrenor.android.model.Transaction
import au.com.selrenor.android.util.AnalyticsTracker
import au.com.selrenor.android.promo2.VoucherConfig
import com.segment.analytics.Properties
import java.util.Locale

class VoucherAnalytics {

    /**
     * The application context lives as long as the process, so holding it in the singleton keeps
     * no activity alive.
     */
    private val context: Context = App.getInstance().applicationContext

    companion object {
        /**
         * Created once, eagerly, with the companion, so App.getInstance() must already return the
         * app when VoucherAnalytics is first used.
         */
        private val INSTANCE = VoucherAnalytics()

        @kotlin.jvm.JvmStatic
        fun getInstance(): VoucherAnalytics {
            return INSTANCE
        }
    }

    /**
     * The answer property holds the yes or no resource string for purchaseConfirmed and is tagged
     * with the voucher amount screen.
     */
    fun trackPurchaseDialog(purchaseConfirmed: Boolean) {
        val attr = Properties()
        attr.put(context.getString(R.string.screen_in_app), context.getString(R.string.seg_screen_voucher_amount))
        attr.put(context.getString(R.string.seg_pro_voucher_purchase_answer), context.getString(if (purchaseConfirmed) R.string.seg_value_voucher_purchase_yes else R.string.seg_value_voucher_purchase_no))
        AnalyticsTracker.getInstance().logResourceEvent(R.string.seg_event_voucher_purchase_dialog, attr)
    }

    /**
     * Logged as a screen view rather than an event. An unknown zone puts the text "null" into the
     * name: merchant "Cafe" in zone "Sydney" gives "cafe - sydney", while an unknown zone gives
     * "cafe - null".
     */
    fun trackVoucherAmount(zoneID: Long, merchantName: String?, merchantID: Long) {
        val attr = Properties()
        attr.put(context.getString(R.string.seg_pro_branch_group_id), "m" + merchantID)
        attr.put(context.getString(R.string.seg_pro_branch_group_name), "$merchantName - ${ZoneManager.getInstance().findZone(zoneID)?.name}".lowercase(Locale.ENGLISH))
        attr.put(context.getString(R.string.seg_pro_referral_id), AccountManager.getInstance().referCode)
        attr.put(context.getString(R.string.attr_merchant_id), merchantID)

        attr.put(context.getString(R.string.seg_pro_campaign_name), VoucherConfig.campaignName)
        AnalyticsTracker.getInstance().logResourceScreen(R.string.seg_screen_voucher_amount, attr)
    }

    /**
     * Uses the same id and name format as trackVoucherAmount, but the zone name comes from the
     * offer itself instead of ZoneManager.
     */
    fun trackRestaurantOffer(restaurant: Offer) {
        val attr = Properties()
        attr.put(context.getString(R.string.screen_in_app), context.getString(R.string.seg_screen_voucher_restaurant))
        attr.put(context.getString(R.string.seg_pro_branch_group_id), "m" + restaurant.branchId)
        attr.put(context.getString(R.string.seg_pro_branch_group_name),
            "${restaurant.name} - ${restaurant.getZoneName()}".lowercase(Locale.ENGLISH)
        )
        attr.put(context.getString(R.string.seg_pro_campaign_name), VoucherConfig.campaignName)
        attr.put(context.getString(R.string.seg_pro_referral_id), AccountManager.getInstance().referCode)
        attr.put(context.getString(R.string.attr_merchant_id), restaurant.branchId)
        AnalyticsTracker.getInstance().logResourceEvent(R.string.seg_event_voucher_offer_click, attr)
    }

    fun trackSuggestSearch() {
        val attr = Properties()
        attr.put(context.getString(R.string.screen_in_app), context.getString(R.string.seg_value_choose_suggest_search))
        AnalyticsTracker.getInstance().logResourceEvent(R.string.seg_event_suggest_restaurant, attr)
    }

    /**
     * isCustomAmount is always "false" here. A null option sends null for both cash paid and
     * credit purchased.
     */
    fun trackPurchaseChosen(zoneID: Long, option: PriceOption?, merchantID: Long, merchantName: String?) {
        val attr = Properties()
        attr.put(context.getString(R.string.screen_in_app), context.getString(R.string.seg_screen_voucher_amount))
        attr.put(context.getString(R.string.seg_pro_is_custom_amount), "false")
        attr.put(context.getString(R.string.seg_pro_cash_paid), option?.price)
        attr.put(context.getString(R.string.seg_pro_credit_purchased), option?.credit)
        attr.put(context.getString(R.string.seg_pro_branch_group_id), "m" + merchantID)
        attr.put(context.getString(R.string.seg_pro_branch_group_name), "$merchantName - ${ZoneManager.getInstance().findZone(zoneID)?.name}".lowercase(Locale.ENGLISH))
        AnalyticsTracker.getInstance().logResourceEvent(R.string.seg_event_voucher_purchase_chosen, attr)
    }

    /**
     * Branch name and branch id come from the intent's branchName and branchID extras, defaulting
     * to an empty string and 0. A null transaction reports 0 promo credit used, and the voucher id
     * property takes the option's branchId.
     */
    fun trackPurchase(intent: Intent,
                      transaction: Transaction?, option: PriceOption?, merchantID: Long, merchantName: String?) {
        val attr = Properties()
        attr.put(context.getString(R.string.seg_pro_source_screen),
            intent.getStringExtra("sourceScreen")
        )
        attr.put(context.getString(R.string.seg_pro_merchant_id), merchantID)
        attr.put(context.getString(R.string.seg_pro_merchant_name), merchantName)
        attr.put(context.getString(R.string.seg_pro_branch_name), intent.getStringExtra("branchName")
            ?: "")
        attr.put(context.getString(R.string.seg_pro_branch_id), intent.getLongExtra("branchID", 0))
        attr.put(context.getString(R.string.seg_pro_cash_paid), option?.price)
        attr.put(context.getString(R.string.seg_pro_credit_received), option?.credit)
        attr.put(context.getString(R.string.seg_pro_promo_credit_used), transaction?.paidWithPromoCredit ?: 0)
        attr.put(context.getString(R.string.seg_pro_campaign_name), VoucherConfig.campaignName)
        attr.put(context.getString(R.string.seg_pro_referral_id), AccountManager.getInstance().referCode)
        attr.put(context.getString(R.string.seg_pro_merchant_id), merchantID)
        attr.put(context.getString(R.string.seg_pro_voucher_id), option?.branchId)
        AnalyticsTracker.getInstance().logResourceEvent(R.string.seg_event_purchase_voucher, attr)
    }
}
