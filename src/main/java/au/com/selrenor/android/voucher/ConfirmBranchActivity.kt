/*
 * Lets the user pick one branch of a merchant and then moves on to that merchant's voucher list,
 * reusing the branch list and loading from BranchListActivity. onCreate reads the restaurant and
 * preselected branch ids from the launching intent, builds the list, loads it from the merchant's
 * branch URL and registers a finish receiver. onBranchSelected only records the choice, and
 * onContinue forwards it. When the voucher list returns RESULT_OK, this screen returns RESULT_OK
 * as well and closes.
 */
package au.com.selrenor.android.voucher

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.api.VoucherUrls
import au.com.selrenor.android.model.Branch
import au.com.selrenor.android.receiver.FinishActivityReceiver

class ConfirmBranchActivity : BranchListActivity() {

    companion object {
        /**
         * Request code for the voucher list started in onContinue, which onActivityResult matches
         * on.
         */
        const val VOUCHER_LIST_RC = 10000
    }

    /**
     * Set from the "restaurantID" extra in onCreate, and 0 when that extra is missing;
     * getBranchesUrl builds its URL from it.
     */
    private var restaurantId: Long = 0L

    /**
     * Kept so that onDestroy unregisters the same instance. It stays null if
     * registerFinishReceiver never ran.
     */
    private var finishReceiver: FinishActivityReceiver? = null

    private fun registerFinishReceiver() {
        finishReceiver = FinishActivityReceiver()
        val filter = IntentFilter()
        // The receiver only gets broadcasts whose action equals this string resource.
        filter.addAction(this.getString(R.string.action_finish_activity))
        this.registerReceiver(finishReceiver, filter)
    }

    override fun setupLocationList() {
        super.setupLocationList()

        adapter?.isShowCheckboxes = true

        findViewById<Button>(ResourceIds.branchContinue).visibility = View.VISIBLE

        // get intent, setup merchant name
        findViewById<TextView>(ResourceIds.merchantName).text = intent.getStringExtra("merchantName")
        // The name shows only when the extra gave non-empty text and "ifFromPush" is true. For
        // example, a name with the flag missing stays GONE, and so does a missing or empty name
        // with the flag set.
        findViewById<TextView>(ResourceIds.merchantName).visibility =
                if ((findViewById<TextView>(ResourceIds.merchantName).text?.isEmpty() == false) && intent.getBooleanExtra("ifFromPush", false)) View.VISIBLE else View.GONE
    }

    override fun getBranchesUrl(): String {
        return VoucherUrls.BranchListUrls.branchListByMerchantUrl(restaurantId)
    }

    /**
     * Only stores the choice. Nothing navigates until onContinue.
     */
    override fun onBranchSelected(branch: Branch?) {
        selectedBranch = branch
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the voucher list closes this screen. Other result codes and other
        // request codes leave it open.
        when (requestCode) {
            VOUCHER_LIST_RC -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no branch is selected. It reuses this activity's own intent, so its
     * extras, such as "restaurantID" and "merchantName", travel on. The branch id and name are
     * added to them, and the target class is switched to VoucherListActivity.
     */
    fun onContinue(v: View) {
        selectedBranch?.let {
            intent.putExtra("branchID", it.branchId)
            intent.putExtra("branchName", it.name)
            intent.setClass(this@ConfirmBranchActivity, VoucherListActivity::class.java)
            startActivityForResult(intent, VOUCHER_LIST_RC)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before loadBranches, because getBranchesUrl builds the URL from restaurantId.
        // Missing extras become 0.
        restaurantId = intent.getLongExtra("restaurantID", 0)
        selectedBranchId = intent.getLongExtra("branchID", 0)

        setupLocationList()
        loadBranches()
        registerFinishReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        finishReceiver?.let {
            unregisterReceiver(it)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_participating_locations
    override fun getTitleResId(): Int = R.string.title_activity_confirm_branch
}
