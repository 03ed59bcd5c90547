/*
 * Binds preference rows to a RecyclerView and picks a header layout or a switch layout from each
 * row's type. getItemViewType returns the layout id itself, which onCreateViewHolder uses to
 * inflate, and each row's binding is found from its root view through DataBindingUtil. A tap on a
 * switch row flips the model's isChecked and reports the position to listener. The owner later
 * calls notifyItemChanged with a payload, which takes the partial bind path that only re-reads the
 * switch state. items is read by position everywhere, so it must be set before the list is shown.
 */
package au.com.selrenor.android.profile.preference

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.R
import au.com.selrenor.android.bindings.ProfileItemBinding
import au.com.selrenor.android.bindings.ProfileItemBindingImpl
import au.com.selrenor.android.bindings.ProfileToggleBinding
import au.com.selrenor.android.bindings.ProfileToggleBindingImpl
import au.com.selrenor.android.profile.preference2.PreferenceType
import au.com.selrenor.android.profile.preference2.UserPreference

class PreferenceAdapter(private val context: Context) : RecyclerView.Adapter<PreferenceAdapter.ViewHolder>() {
    /**
     * Holds the owner's own list rather than a copy, so the owner's later changes appear after a
     * notify call.
     */
    var items: ArrayList<UserPreference>? = null
    var listener: OnItemToggleListener? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val pref = items?.get(position)
        // The position is kept in the tag so the click listener reads the row's current position
        // when clicked, not the one captured at first bind; each rebind updates it.
        holder.itemView.tag = position

        if (pref != null) {
            if (pref.type == PreferenceType.CATEGORY) {
                val binding = DataBindingUtil.getBinding<ProfileItemBinding>(holder.itemView)
                binding?.let {
                    it.item = pref.category
                }
                val viewDivider = holder.itemView.findViewById<View>(R.id.panel_bottom)
                if (position == 0) {
                    viewDivider.visibility = View.GONE
                } else {
                    viewDivider.visibility = View.VISIBLE
                }
            } else {
                val binding = DataBindingUtil.getBinding<ProfileToggleBinding>(holder.itemView)
                binding?.let {
                    it.item = pref.content
                }
                val viewDivider = holder.itemView.findViewById<View>(R.id.item_divider)
                dividerVisibility(position).let { visible ->
                    viewDivider.visibility = visible
                }
                val layoutItem = holder.itemView.findViewById<RelativeLayout>(R.id.layoutItemToggle)
                // The listener is set again on every bind. The model is flipped before the
                // listener is told, so the owner sends the new value.
                layoutItem.setOnClickListener {
                    val index = holder.itemView.tag as Int
                    val clickedPref = items?.get(index)
                    if (clickedPref is UserPreference) {
                        clickedPref.content?.let { data ->
                            data.isChecked = !data.isChecked
                        }
                        listener?.onToggle(index)
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full bind, which super routes to the two-argument method.
        // Any payload, such as the 1 sent by the owner, only sets the switch from the model, using
        // false when the row has no content.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            holder.itemView.run {
                val toggle = findViewById<SwitchCompat>(R.id.item_switch)
                toggle.isChecked = items?.get(position)?.content?.isChecked ?: false
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)

        // type is the layout id from getItemViewType, so any value other than the header layout
        // inflates a switch row.
        val binding = if (type == R.layout.item_preference_category) {
            DataBindingUtil.inflate<ProfileItemBinding>(inflater, R.layout.item_preference_category, viewGroup, false)
        } else {
            DataBindingUtil.inflate<ProfileToggleBinding>(inflater, R.layout.item_preference_content, viewGroup, false)
        }
        return ViewHolder(binding.root)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        val type = items?.get(position)?.type
        return if (type == PreferenceType.CATEGORY) R.layout.item_preference_category else R.layout.item_preference_content
    }

    // The divider is hidden on the last row and on the row before the second category.
    private fun dividerVisibility(position: Int): Int {
        val list = items
        // Read as (list != null && last position) || position == 2. With six rows, positions 2 and
        // 5 get no divider; position 2 is the row just before the second header, which the owner
        // inserts at index 3.
        return if (list != null && position == list.size - 1 || position == 2) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)

    interface OnItemToggleListener {
        fun onToggle(position: Int)
    }

    companion object {
        /**
         * The companion's init runs when the class is first initialised, so both factories are
         * registered before any adapter creates a row.
         */
        init {
            // The bindings of the two row layouts (bindings/*Impl) are made by DataBindingUtil
            // from the inflated root.
            DataBindingUtil.register(R.layout.item_preference_category) { root -> ProfileItemBindingImpl(null, root) }
            DataBindingUtil.register(R.layout.item_preference_content) { root -> ProfileToggleBindingImpl(null, root) }
        }
    }
}
