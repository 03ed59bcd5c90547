/*
 * Shows a list of a voucher's branches, with one heading row first and then one row per branch.
 * Position 0 uses the category layout and gets the available-locations text, and every later
 * position binds branches[position - 1]. Both row kinds are inflated into VoucherViewHolder,
 * because the view type is the layout id. Tapping a branch row opens that branch's merchant
 * detail, passing the selected voucher's merchant name as an extra. setBranches swaps the data and
 * redraws every row.
 */
package au.com.selrenor.android.voucher.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.home.BindableViewHolder
import au.com.selrenor.android.model.Voucher
import au.com.selrenor.android.model.Branch as VoucherBranch

class LocationAdapter(private var context: Context, private var selectedVoucher: Voucher?) : RecyclerView.Adapter<BindableViewHolder<*>>() {
    /**
     * Stays null until setBranches is called; while null the list shows no rows at all, not even
     * the heading.
     */
    private var branches: List<VoucherBranch>? = null

    inner class VoucherViewHolder(itemView: View) : BindableViewHolder<VoucherBranch>(itemView) {
        init {
            // The listener is attached once per holder and reads the branch from the tag that bind
            // sets, so a recycled row opens the branch it currently shows.
            itemView.setOnClickListener { v ->
                if (v.tag is VoucherBranch) {
                    val intent = Intent()
                    // Falls back to an empty name when no voucher was selected.
                    intent.putExtra("merchantName", selectedVoucher?.merchantName ?: "")
                    (v.tag as VoucherBranch).startMerchantDetail(context, intent)
                }
            }
        }

        override fun bind(branch: VoucherBranch?, position: Int) {
            itemView.tag = branch
            itemView.findViewById<TextView>(R.id.item_title).text = branch?.name
            itemView.findViewById<TextView>(R.id.item_content).apply {
                text = branch?.description
                // Hides the description line when it is null, empty or only whitespace.
                visibility = if (branch?.description.isNullOrBlank()) View.GONE else View.VISIBLE
            }
        }

    }


    override fun onBindViewHolder(holder: BindableViewHolder<*>, position: Int) {
        if (position == 0) {
            val itemView = holder.itemView
            itemView.findViewById<TextView>(ResourceIds.u).setText(R.string.available_locations)
        } else if (holder is VoucherViewHolder) {
            // Shifts the position past the heading row, so position 3 binds branches[2].
            branches?.get(position - 1)?.let {
                holder.bind(it, position)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<*> {
        // viewType is the layout id from getItemViewType, so the heading row also gets a
        // VoucherViewHolder, but bind is never called for it.
        return VoucherViewHolder(LayoutInflater.from(context).inflate(viewType, parent,
            false))
    }

    fun setBranches(list: List<VoucherBranch>?) {
        branches = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Adds one for the heading: 3 branches give 4 rows, an empty list gives only the heading,
        // and null gives 0.
        return branches?.size?.plus(1) ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position==0){
            R.layout.layout_wallet_category
        }else{
            R.layout.item_voucher_detail
        }
    }
}
