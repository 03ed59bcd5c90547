/*
 * Serves as the base for lists of price options, laid out as a header row, one content row per
 * option and a footer row. Subclasses create and bind the rows, using the ItemType values as view
 * types and selectedIndex as the current choice, where -1 means no choice. Replacing items resets
 * the selection, and clearSelection redraws all rows.
 */
package au.com.selrenor.android.voucher.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.model.PriceOption

abstract class SelectableListAdapter(val context: Context) :
        RecyclerView.Adapter<SelectableListAdapter.ItemViewHolder>() {
    var listener: OnCardClickListener? = null

    /**
     * Only stored by setEnabled; setting it does not redraw the list.
     */
    private var enabled: Boolean = false

    // Replacing the items clears the previous list and the selection
    var items: ArrayList<PriceOption>? = null
        set(value) {
            // The old list object is emptied in place, so a caller still holding the list it
            // passed earlier sees that list become empty.
            field?.clear()
            selectedIndex = -1
            field = value
        }

    var selectedIndex = -1
    var title: String = ""
    var subtitle: String = ""


    override fun getItemCount(): Int {
        // Always reserves the header and footer rows: 3 options give 5 rows, and null gives 2.
        return (items?.size ?: 0) + 2
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> ItemType.HEADER.value
            // With no options the count is 2, so position 1 is the footer.
            position == itemCount - 1 -> ItemType.FOOTER.value
            else -> ItemType.CONTENT.value
        }
    }

    fun clearSelection() {
        selectedIndex = -1
        notifyDataSetChanged()
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    interface OnCardClickListener {
        /**
         * All parameters have defaults, so callers may pass only the arguments they need.
         */
        fun onCardClick(selected: Boolean = false,
                        index: Int = -1,
                        location: IntArray? = null,
                        viewHeight: Int = 0)
    }

    enum class ItemType(val value: Int) {
        /**
         * These values are what getItemViewType returns, so subclasses should compare view types
         * against them.
         */
        HEADER(1),
        CONTENT(2),
        FOOTER(3)

    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
