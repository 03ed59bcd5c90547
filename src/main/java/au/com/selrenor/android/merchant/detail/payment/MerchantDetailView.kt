package au.com.selrenor.android.merchant.detail.payment

import android.content.Intent
import android.location.Location
import android.view.View
import au.com.selrenor.android.merchant.detail.model.MerchantSearchState
import au.com.selrenor.android.model.MerchantBranch
import au.com.selrenor.android.model.PromoCredit
import au.com.selrenor.android.model.Voucher
import org.json.JSONObject

/**
 * UI operations for the merchant detail screen.
 */
interface MerchantDetailView {

    fun startIntent(intent: Intent?)
    fun setFavourite(favourite: Boolean)

    fun showBranchDetails(branchId: Long, refer: String?)
    /**
     * The location may be null.
     */
    fun updateBranches(mapCenter: MerchantBranch, boundsStart: MerchantBranch, location: Location?)
    fun showTab(index: Int)
    fun hideMap()
    fun showMerchantInfo()
    fun showPaymentSheet()

    fun refresh()

    /**
     * Overrides cannot redeclare this default, so calls go through the interface to get the null
     * voucher.
     */
    fun showPromotion(voucher: Voucher? = null)

    fun showVoucher(promoCredit: PromoCredit?)

    fun showProgress()
    fun dismiss()
    fun showOption(option: MerchantSearchState? = null)
    fun showData(data: JSONObject)
    fun showError(error: Int)

    // open payment methods screen
    fun openPaymentMethods(mLocLayout: View?)

}
