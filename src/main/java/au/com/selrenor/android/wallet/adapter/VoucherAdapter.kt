/*
 * Wraps a child adapter in a single row that holds a grid RecyclerView. Each created holder gets a
 * GridLayoutManager with spanCount columns. Child items whose view type equals
 * R.layout.item_layout_voucher take one span, and all others take two. Binding attaches the child
 * adapter to the inner list.
 */
package au.com.selrenor.android.wallet.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.home.BindableViewHolder

/**
 * The child adapter must report R.layout.item_layout_voucher as the view type of voucher items for
 * them to get a single span.
 */
class VoucherAdapter(private val context: Context, private val childAdapter: RecyclerView.Adapter<*>, private val spanCount: Int) :
        RecyclerView.Adapter<BindableViewHolder<RecyclerView.Adapter<*>>>() {

    override fun onBindViewHolder(holder: BindableViewHolder<RecyclerView.Adapter<*>>, position: Int) {
        holder.bind(childAdapter, 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<RecyclerView.Adapter<*>> {
        val itemView = LayoutInflater.from(context).inflate(R.layout.layout_wallet_voucher, parent, false)
        val layoutManager = GridLayoutManager(context, spanCount)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // Example with spanCount 2: vouchers sit two per row, and other items fill a whole
            // row. With spanCount 3, other items take two of the three columns. spanCount must be
            // at least 2 for the two-span items to fit.
            override fun getSpanSize(i: Int): Int {
                return if (childAdapter.getItemViewType(i) == R.layout.item_layout_voucher) {
                    1
                } else {
                    2
                }
            }
        })
        // The layout manager is attached when the holder is created, before bind assigns the
        // adapter.
        itemView.findViewById<RecyclerView>(ResourceIds.R1).layoutManager = layoutManager
        return VoucherHolder(itemView)
    }

    override fun getItemCount(): Int {
        return 1
    }

    inner class VoucherHolder(itemView: View) : BindableViewHolder<RecyclerView.Adapter<*>>(itemView) {

        override fun bind(item: RecyclerView.Adapter<*>?, position: Int) {
            // Rebinding assigns the same childAdapter again, since onBindViewHolder always passes
            // it.
            itemView.findViewById<RecyclerView>(ResourceIds.R1).adapter =  item
        }
    }
}
