/*
 * Single header row for a wallet section. The title comes from name: an Int is treated as a string
 * resource id, and anything else is shown with toString. The visibility of two optional text views
 * follows flags set through updateFlags, which rebinds the row. The "see all" view opens
 * VoucherMineActivity and logs an analytics event tagged with the wallet screen. The other
 * optional view gets a listener that does nothing.
 */
package au.com.selrenor.android.wallet.adapter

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
import au.com.selrenor.android.util.AnalyticsTracker
import au.com.selrenor.android.voucher.VoucherMineActivity
import com.segment.analytics.Properties

class CategoryAdapter(private val context: Context, private val name: Any) : RecyclerView.Adapter<BindableViewHolder<*>>() {

    private var showVoucherActivity: Boolean = false
    private var showSeeAll: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<*> {
        val itemView = LayoutInflater.from(context).inflate(R.layout.layout_wallet_category, parent, false)
        return CategoryHolder(itemView)
    }

    override fun onBindViewHolder(holder: BindableViewHolder<*>, position: Int) {
        when (holder) {
            is CategoryHolder -> holder.bind(0, 0)
        }
    }

    override fun getItemCount(): Int {
        return 1
    }

    /**
     * notifyDataSetChanged makes bind run again, and bind is the only place the flags are applied
     * to views.
     */
    fun updateFlags(showVoucherActivity: Boolean, showSeeAll: Boolean) {
        this.showVoucherActivity = showVoucherActivity
        this.showSeeAll = showSeeAll

        notifyDataSetChanged()
    }

    inner class CategoryHolder(itemView: View) : BindableViewHolder<Any>(itemView) {
        init {
            // Listeners are set once when the holder is created, because they do not depend on
            // bound data.
            itemView.findViewById<TextView>(ResourceIds.w).setOnClickListener {
                context.startActivity(Intent(context, VoucherMineActivity::class.java))

                val extra = Properties()
                extra.put(context.getString(R.string.screen_in_app), context.getString(R.string.seg_screen_wallet))

                AnalyticsTracker.getInstance(context).logResourceEvent(R.string.seg_event_wallet_voucher_see_all, extra)
            }

            // Setting a listener that does nothing makes the view clickable, so taps on it are
            // consumed without any action.
            itemView.findViewById<TextView>(ResourceIds.v).setOnClickListener(NoOpClickListener)
        }

        override fun bind(item: Any?, position: Int) {
            // Example: passing R.string.x shows the localised string, while passing "Vouchers"
            // shows that text as is.
            val title = if (name is Int) context.getString(name) else name.toString()

            itemView.findViewById<TextView>(ResourceIds.u).text = title
            itemView.findViewById<TextView>(ResourceIds.v).visibility = if (showVoucherActivity) View.VISIBLE else View.GONE

            itemView.findViewById<TextView>(ResourceIds.w).visibility = if (showSeeAll) View.VISIBLE else View.GONE
        }
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }
}
