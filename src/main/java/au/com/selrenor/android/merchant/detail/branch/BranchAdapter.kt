/*
 * Adapts an array of branch names to a RecyclerView, one row per name, and reports a tapped row's
 * position to an optional listener.
 */
package au.com.selrenor.android.merchant.detail.branch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds

class BranchAdapter(private val branches: Array<String>, val listener: OnBranchClickListener?) : RecyclerView.Adapter<BranchAdapter.BranchHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BranchHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_merchant_branch, parent, false)
        return BranchHolder(view)
    }

    override fun onBindViewHolder(holder: BranchHolder, position: Int) {
        holder.bindName(branches[position])
        // The position is captured at bind time; with a null listener, taps do nothing.
        holder.itemView.setOnClickListener { listener?.onBranchClick(position) }
    }

    override fun getItemCount(): Int {
        return branches.size
    }


    inner class BranchHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The row layout must contain a view with this id, which is looked up once per holder.
         */
        private val nameView: TextView = itemView.findViewById(ResourceIds.branch_name)

        fun bindName(name: String) {
            nameView.text = name
        }
    }

    interface OnBranchClickListener {
        fun onBranchClick(position: Int)
    }
}
