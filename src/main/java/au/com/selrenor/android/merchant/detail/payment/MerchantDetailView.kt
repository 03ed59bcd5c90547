/*
 * Defines the operations that the code driving the merchant detail screen can call. These show
 * merchant info, vouchers, promos and loaded data, drive the payment sheets and payment flow, and
 * report progress, errors and refresh messages. The voucher and payment selection methods have
 * default null arguments, so callers may invoke them with no arguments.
 */
package au.com.selrenor.android.merchant.detail.payment

import android.content.Intent
import android.location.Location
import android.view.View
import au.com.selrenor.android.merchant.detail.model.MerchantSearchState
import au.com.selrenor.android.model.MerchantBranch
import au.com.selrenor.android.model.PromoCredit
import au.com.selrenor.android.model.Voucher
import org.json.JSONObject

interface MerchantDetailView {

    fun prepareSupportSheet(data: Intent?)
    fun setPaymentPending(pending: Boolean)

    fun payAtBranch(branchId: Long, branchName: String?)
    /**
     * The location may be null.
     */
    fun offerBranchChoice(branch: MerchantBranch, closest: MerchantBranch, location: Location?)
    fun postRefresh(message: Int)
    fun updateFavouriteIcon()
    fun showMerchantInfo()
    fun showPaymentSheet()

    fun refresh()

    fun showVoucher(voucher: Voucher? = null)

    fun showPromo(promoCredit: PromoCredit?)

    fun showProgress()
    fun reloadMerchant()
    fun showPaymentSelection(selection: MerchantSearchState? = null)
    fun showData(data: JSONObject)
    fun showError(error: Int)

    // open payment methods screen
    fun openPaymentMethods(view: View?)

}
