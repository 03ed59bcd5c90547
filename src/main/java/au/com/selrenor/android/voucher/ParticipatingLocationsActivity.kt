/*
 * Lists the branches where one voucher can be used, with the BranchListActivity list but no
 * continue button. The EXTRA_VOUCHER_ID extra picks the branch URL. Tapping a branch opens its
 * merchant detail and closes this screen only when EXTRA_IS_BRANCH_SELECTABLE is true; otherwise
 * taps do nothing.
 */
package au.com.selrenor.android.voucher

import android.os.Bundle
import android.view.View
import android.widget.Button
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.api.VoucherUrls
import au.com.selrenor.android.model.Branch

class ParticipatingLocationsActivity : BranchListActivity() {

    companion object {
        const val EXTRA_VOUCHER_ID = "voucher_id"
        const val EXTRA_IS_BRANCH_SELECTABLE = "is_branch_selectable"
    }

    override fun setupLocationList() {
        super.setupLocationList()

        findViewById<Button>(ResourceIds.branchContinue).visibility = View.GONE
    }

    /**
     * A missing voucher id falls back to 0.
     */
    override fun getBranchesUrl(): String =
            VoucherUrls.BranchListUrls.branchListByVoucherUrl(intent.getLongExtra(EXTRA_VOUCHER_ID, 0))

    override fun onBranchSelected(branch: Branch?) {
        if (intent.getBooleanExtra(EXTRA_IS_BRANCH_SELECTABLE, false)) {
            // Passes this screen's intent on, so its extras go with the merchant detail launch; a
            // null branch skips the launch but still finishes.
            branch?.startMerchantDetail(this, intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupLocationList()
        loadBranches()
    }

    override fun getTitleResId() = R.string.title_activity_participating_locations

}
