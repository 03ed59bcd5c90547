package au.com.selrenor.android.home

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.R
import au.com.selrenor.android.model.Branch

class VoucherBranchAdapter(private val context: Context) : RecyclerView.Adapter<VoucherBranchAdapter.BranchViewHolder>() {
    var selectionListener: OnBranchSelectedListener? = null
    var branches: ArrayList<Branch>? = null
        set(value) {
            // The setter empties the outgoing list object itself, so a caller still holding it
            // sees it cleared; the same list given again is kept as it is.
            if (field != null && field !== value)
                field!!.clear()
            field = value
            // The active branch is known from the list itself, whether or not its row is ever bound.
            selectedBranch = value?.lastOrNull { it.isActive }
            notifyDataSetChanged()
        }
    var isShowCheckboxes = false
    private var selectedBranch: Branch? = null

    inner class BranchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(branch: Branch) {
            itemView.tag = branch
            itemView.findViewById<TextView>(R.id.branch_name).text = branch.name
            itemView.findViewById<RadioButton>(R.id.branch_check).isChecked = branch.isActive
            if (branch.isActive)
                // The selection is also learned while binding, so it holds the last active branch
                // that was bound.
                selectedBranch = branch
        }

        init {
            // isShowCheckboxes is read only when a holder is created. Changing it later affects
            // new holders only.
            itemView.findViewById<RadioButton>(R.id.branch_check).visibility = if (isShowCheckboxes) View.VISIBLE else View.GONE
            if (!isShowCheckboxes)
                itemView.findViewById<TextView>(R.id.branch_name).gravity = Gravity.CENTER
            itemView.setOnClickListener {
                // The tag is set in bind, so a click before the first bind is ignored.
                if (itemView.tag is Branch) {
                    val b = itemView.tag as Branch
                    // Activates the new branch, deactivates the previous one, then redraws every
                    // row. The rebind re-points selectedBranch. Clicking the already active branch
                    // still reports it.
                    if (!b.isActive) {
                        b.isActive = true
                        if (selectedBranch != null)
                            selectedBranch!!.isActive = false
                        selectionListener?.onBranchSelected(b)
                        notifyDataSetChanged()
                    } else
                        selectionListener?.onBranchSelected(b)
                }
            }
        }
    }

    interface OnBranchSelectedListener {
        fun onBranchSelected(branch: Branch?)
    }

    override fun onBindViewHolder(holder: BranchViewHolder, position: Int) {
        branches?.get(position)?.let { holder.bind(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BranchViewHolder {
        val v: View = LayoutInflater.from(context).inflate(R.layout.item_voucher_branch, parent, false)
        return BranchViewHolder(v)
    }

    override fun getItemCount(): Int {
        return if (branches != null) branches!!.size else 0
    }
}
