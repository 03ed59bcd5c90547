/*
 * Binds a list of date and time entries to trading-hour rows. A row whose time equals the closed
 * string has both texts greyed out, and other rows use the normal colours.
 */
package au.com.selrenor.android.merchant.detail.branch

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.merchant.detail.model.HoursEntry

class TradingHourAdapter(
        private val context: Context, private val items: ArrayList<HoursEntry>) : RecyclerView.Adapter<TradingHourAdapter.TradingHourHolder>() {

    override fun onBindViewHolder(holder: TradingHourHolder, position: Int) {
        val item = items[position]
        holder.dateView.text = item.date
        holder.timeView.text = item.time

        // Compares the entry's time text with the localized closed string, so only an exact match
        // counts as closed.
        if (item.time == context.getString(R.string.closed)) {
            holder.timeView.setTextColor(ContextCompat.getColor(context, R.color.gray_3))
            holder.dateView.setTextColor(ContextCompat.getColor(context, R.color.gray_3))
        } else {
            holder.timeView.setTextColor(ContextCompat.getColor(context, R.color.brand_black))
            holder.dateView.setTextColor(ContextCompat.getColor(context, R.color.gray_7))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TradingHourHolder {
        // Inflates with the adapter's context rather than the parent's.
        val view = LayoutInflater.from(context).inflate(R.layout.item_trading_hour, parent, false)
        return TradingHourHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class TradingHourHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Display date.
         */
        val dateView: TextView = itemView.findViewById(ResourceIds.trading_date)

        /**
         * Display time range in this date.
         */
        val timeView: TextView = itemView.findViewById(ResourceIds.trading_time)
    }
}
