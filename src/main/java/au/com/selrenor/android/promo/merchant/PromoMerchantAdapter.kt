/*
 * Lists a promo's merchants under one header row, binding both through MerchantViewHolder.
 * Position 0 binds the available-locations title, and each later position p binds merchants[p -
 * 1]. Row views carry their PromoMerchant as the view tag, which the click handler reads to call
 * the listener.
 */
package au.com.selrenor.android.promo.merchant

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.R
import au.com.selrenor.android.home.BindableViewHolder

class PromoMerchantAdapter(private val mContext: Context) : RecyclerView.Adapter<BindableViewHolder<*>>() {

    interface OnMerchantClickListener {
        fun onMerchantClick(merchant: PromoMerchant)
    }

    /**
     * Stays null until updateMerchants is first called.
     */
    private var merchants: MutableList<PromoMerchant>? = null
    var listener: OnMerchantClickListener? = null

    override fun onBindViewHolder(holder: BindableViewHolder<*>, position: Int) {
        if (holder is MerchantViewHolder) {
            if (position == 0 || merchants?.isEmpty() == true) {
                holder.bind(null, position)
            } else if (merchants != null && merchants?.get(position - 1) != null) {
                holder.bind(merchants!![position - 1], position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<*> {
        // viewType is a layout id from getItemViewType, so the header and row layouts are both
        // inflated here but share one holder class.
        val v = LayoutInflater.from(mContext).inflate(viewType, parent, false)
        return MerchantViewHolder(v)
    }

    fun updateMerchants(merchants: MutableList<PromoMerchant>?) {
        this.merchants?.clear()

        this.merchants = merchants
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Two merchants give a count of 3, while an empty list returns 0 and hides even the
        // header, and null yields the header alone.
        if (merchants != null && merchants?.isEmpty() == true) {
            return 0
        }

        // One extra row for the header
        return 1 + (merchants?.size ?: 0)
    }

    // The layout id doubles as the view type; position 0 is the header
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            R.layout.item_promo_title
        } else {
            R.layout.item_promo_locations
        }
    }

    inner class MerchantViewHolder(itemView: View) : BindableViewHolder<Any?>(itemView) {
        init {
            itemView.setOnClickListener { v ->
                if (v.tag is PromoMerchant) {
                    listener?.onMerchantClick((v.tag as PromoMerchant))
                }
            }
        }

        override fun bind(data: Any?, position: Int) {
            if (position == 0) {
                itemView.findViewById<TextView>(R.id.title).setText(R.string.available_locations)
            } else if (data is PromoMerchant) {
                itemView.tag = data

                itemView.findViewById<TextView>(R.id.item_title).text = data.name
            }
        }

    }
}
