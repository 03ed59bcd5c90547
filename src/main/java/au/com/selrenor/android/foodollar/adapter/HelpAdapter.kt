/*
 * Fills the help list from a string array in which each entry holds a title and a body separated
 * by a semicolon. Each row shows its one-based number, the title and the body. The third row's
 * body is HTML built from a format string that is filled with the currency sign three times. A
 * malformed entry leaves both text fields empty instead of failing the bind.
 */
package au.com.selrenor.android.foodollar.adapter

import android.content.Context
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.util.KeyboardUtils

class HelpAdapter(private val mContext: Context) : RecyclerView.Adapter<HelpAdapter.HelpViewHolder>() {
    /**
     * Read once when the adapter is built; its size is the item count.
     */
    private val contents: Array<String> = mContext.resources.getStringArray(R.array.foodollars_help_content)

    private fun buildHelpText(): Spanned? {
        val s = KeyboardUtils.dollarSign
        return Html.fromHtml(mContext.getString(R.string.foodollars_help_3, s, s, s))
    }

    inner class HelpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            // Numbers start at 1, so position 0 shows "1".
            itemView.findViewById<TextView>(ResourceIds.helpNo).text = (position + 1).toString()
            try {
                val s = contents[position]
                val list = s.split(";")
                itemView.findViewById<TextView>(ResourceIds.helpTitle).text = list[0]
                // The third entry is built from a formatted string instead of the array
                itemView.findViewById<TextView>(ResourceIds.helpContent).text = if (position == 2) {
                    buildHelpText()
                } else {
                    list[1]
                }
            } catch (e: Exception) {
                itemView.findViewById<TextView>(ResourceIds.helpTitle).text = ""
                itemView.findViewById<TextView>(ResourceIds.helpContent).text = ""
            }
        }
    }

    override fun onBindViewHolder(holder: HelpViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_foodollars_help, parent, false)
        return HelpViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return contents.size
    }
}
