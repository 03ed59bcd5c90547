/*
 * Shows a bottom sheet listing branch names taken from the "branches" string-array argument.
 * Tapping a row passes its position to listener and closes the sheet, while the close view closes
 * it without a selection.
 */
package au.com.selrenor.android.merchant.detail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.R
import au.com.selrenor.android.dialog.BaseBottomSheetFragment
import au.com.selrenor.android.merchant.detail.branch.BranchAdapter

class BranchesDialog : BaseBottomSheetFragment() {

    /**
     * Set by the host before a tap; when null, a tap still dismisses the sheet but reports
     * nothing.
     */
    var listener: BranchSelectListener? = null

    override fun getLayoutResId(): Int {
        return R.layout.dialog_merchant_branches
    }

    override fun initViews() {
        // A missing argument bundle or array yields an empty list.
        val branches = this.arguments?.getStringArray("branches") ?: emptyArray()
        getContentView()?.findViewById<RecyclerView>(R.id.rv_branches)?.let {
            it.adapter = BranchAdapter(branches, object : BranchAdapter.OnBranchClickListener {
                override fun onBranchClick(position: Int) {
                    listener?.onBranchSelected(position)
                    dismiss()
                }
            })
        }

        getContentView()?.findViewById<View>(R.id.close)?.setOnClickListener { dismiss() }
    }

    interface BranchSelectListener {
        fun onBranchSelected(branchOrder: Int)
    }
}
