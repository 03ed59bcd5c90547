/*
 * Once the cached merchant loads, adds one inflated item per shown coupon to a panel. It opens an
 * offer calculator or the standard conditions page from views on that screen. The calculator finds
 * its coupon through the id stored as the tag of each item's name view.
 */
package au.com.selrenor.android.merchant.detail

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import au.com.selrenor.android.CachedMerchantActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.dialog.OfferCalculatorDialog
import au.com.selrenor.android.promo2.LegalLinksConfig

class MerchantCouponActivity : CachedMerchantActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_merchant_coupon
    }

    override fun getTitleResId(): Int {
        return R.string.screen_merchant_branch_coupon
    }

    protected override fun onMerchantLoaded() {
        val panel = findViewById<LinearLayout>(R.id.merchant_coupon_panel)
        // Children are addressed by index, so each item is assumed to add four direct children to
        // the panel: name, introduction, fine print and one more. For example, the second shown
        // coupon's name sits at index 5.
        var index = 1 // skip the panel's first child
        val coupons = merchant.coupons
        if (coupons == null)
            return
        for (coupon in coupons) {
            // Newbie-only coupons are skipped unless the account shows newbie offers; a skipped
            // coupon inflates nothing, so index does not move.
            if (coupon.newbieOnly && !AccountManager.getInstance().isShowNewbieOffer)
                continue
            layoutInflater.inflate(R.layout.merchant_coupon_item_2, panel, true)
            val nameView = panel.getChildAt(index)
            nameView.setTag(coupon.id)
            (panel.getChildAt(index) as TextView).setText(coupon.name)
            (panel.getChildAt(index + 1) as TextView).setText(coupon.introduction)
            (panel.getChildAt(index + 2) as TextView).setText(coupon.finePrint)
            index += 4
        }
    }

    fun onOpenCalculator(v: View) {
        trackScreen(R.string.screen_merchant_offer_calculator)
        val dialog = OfferCalculatorDialog()
        val args = Bundle()
        // The tag is cast to Long, so the clicked view must carry a coupon id tag like the one set
        // on each name view.
        args.putSerializable("coupon", merchant.findCouponById(v.getTag() as Long))
        dialog.arguments = args
        dialog.show(supportFragmentManager, "calculator")
    }

    fun onOpenStandardConditions(view: View) {
        openWebPage(R.string.selrenor,
                LegalLinksConfig.standardConditionsUrl(),
                R.string.screen_standard_conditions)
    }
}
