/*
 * Sends merchant-page analytics events and screen views through the AnalyticsTracker singleton,
 * with attributes packed into Segment Properties. Property keys, event names and screen names all
 * come from string resources resolved through the application context. The gallery, info and map
 * events share buildParams, which pairs the user's referral code with the branch id. The voucher
 * click builds its own properties, and the merchant load and payment methods screen also report
 * first visits to other trackers.
 */
package au.com.selrenor.android.merchant.detail.analytics

import au.com.selrenor.android.App
import au.com.selrenor.android.R
import au.com.selrenor.android.api.ZoneManager
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.merchant.detail.model.Merchant
import au.com.selrenor.android.payment.g.PaymentEvents
import au.com.selrenor.android.util.AnalyticsTracker
import au.com.selrenor.android.promo2.PaymentVisitTracker
import com.segment.analytics.Properties
import java.util.Locale

class MerchantAnalytics {

    companion object {
        private fun buildParams(id: Long?): Properties {

            val context = App.getInstance().context

            val params = Properties()
            params.put(context.getString(R.string.seg_pro_referral_id), AccountManager.getInstance().referCode)

            // A null id is sent as 0, so the branch property is always present.
            params.put(context.getString(R.string.seg_pro_branch_id), id ?: 0L)

            return params
        }

        fun trackVoucherOfferClick(merchant: Merchant) {

            val context = App.getInstance().context

            val venue = ZoneManager.getInstance().findZone(merchant.zoneId)

            val params = Properties()
            params.put(context.getString(R.string.screen_in_app), context.getString(R.string.seg_screen_merchant_page))

            // The branch id gets an "m" prefix, e.g. branchId 42 gives "m42".
            params.put(context.getString(R.string.seg_pro_branch_group_id), "m" + merchant.branchId)
            // Merchant name and venue name are lowercased with the English locale, so the value
            // doesn't change with device language; an unknown zone leaves the venue part empty,
            // e.g. "Cafe X - ".
            params.put(context.getString(R.string.seg_pro_branch_group_name),
                    (merchant.name + " - " + (venue?.name ?: "")).toLowerCase(Locale.ENGLISH))

            AnalyticsTracker.getInstance().logResourceEvent(R.string.seg_event_voucher_offer_click,
                    params)
        }

        fun trackGalleryTap(id: Long?) {
            AnalyticsTracker.getInstance().logResourceEvent(R.string.seg_event_merchant_gallery_tap, buildParams(id))
        }

        fun trackInfoExpanded(id: Long?) {
            AnalyticsTracker.getInstance().logResourceEvent(R.string.seg_event_merchant_info_expanded, buildParams(id))
        }

        fun trackMapClick(id: Long?) {
            AnalyticsTracker.getInstance().logResourceEvent(R.string.seg_event_merchant_map_click, buildParams(id))
        }

        fun trackMerchantLoad(id: Long) {

            val context = App.getInstance().context

            // The screen view is logged before the load event and the first-visit event.
            AnalyticsTracker.getInstance().logScreen(context.getString(R.string.seg_screen_merchant_page), null)

            AnalyticsTracker.getInstance().logCustomEvent(context.getString(R.string.event_merchant_load),
                    Properties().putValue(context.getString(R.string.attr_merchant_id), id))

            // track First Merchant Visit
            PaymentEvents.logFirstMerchantVisit()
        }

        fun trackPaymentMethodsScreen(branchId: Long?) {

            // track first PM visit
            PaymentVisitTracker.trackFirstVisit()

            // track PM visit
            AnalyticsTracker.getInstance().logResourceScreen(R.string.seg_screen_merchant_payment_method,
                    buildParams(branchId))
        }
    }
}
