/*
 * Lists venues as selectable zones, tinting the selected one white and the rest light grey. The
 * selection starts from the zone stored in AppSettings and changes only through setSelectedZoneId,
 * which redraws every row. Tapping an unselected zone reports its id and position to the listener.
 * A tap does not change the adapter's own selection, so the listener must call setSelectedZoneId
 * to move the highlight.
 */
package au.com.selrenor.android.foodollar.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.model.Venue

class ZoneAdapter(
        private val mContext: Context,
        private val zones: List<Venue>,
        itemClickListener: OnZoneClickListener
) : RecyclerView.Adapter<ZoneAdapter.ZoneViewHolder>() {
    /**
     * Compared with each Venue id in bind to choose the tint.
     */
    private var selectedZoneId: Long = AppSettings.getInstance().zoneSelected

    var listener: OnZoneClickListener? = itemClickListener
        private set

    override fun onBindViewHolder(holder: ZoneViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZoneViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_zone, parent, false)
        return ZoneViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return zones.size
    }

    fun setSelectedZoneId(id: Long) {
        selectedZoneId = id
        // Refreshes the whole list because both the old and the new selected rows need a different
        // tint.
        notifyDataSetChanged()
    }

    fun getSelectedZoneId() = selectedZoneId

    inner class ZoneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            val zone = zones[position]
            itemView.findViewById<TextView>(ResourceIds.zoneName).text = zone.name
            itemView.findViewById<TextView>(ResourceIds.zoneName).background.colorFilter = PorterDuffColorFilter(
                    if (selectedZoneId == zone.id) Color.WHITE else Color.parseColor("#EEEEEE"),
                    PorterDuff.Mode.SRC_ATOP)

            itemView.findViewById<TextView>(ResourceIds.zoneName).setOnClickListener {
                // Taps on the zone that is already selected are ignored.
                if (selectedZoneId != zone.id)
                listener?.onZoneClick(zone.id, position)
            }
        }
    }

    interface OnZoneClickListener {
        fun onZoneClick(id: Long, position: Int)
    }
}
