/*
 * Shows a list of string resource ids as wallet rows: position 0 is inflated from a category
 * header layout and every other position from an item layout. ItemViewHolder binds each row by
 * storing its id in the view's tag and, for the payment and handle rows, filling a content line
 * from CreditCardManager's default card or AccountManager's handle. A click reports the view's tag
 * to clickListener, so whatever tag binding leaves on the view decides what the listener receives.
 * Rows are recycled, so every item row is reset before it is filled.
 */
package au.com.selrenor.android.wallet.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.data.CreditCardManager
import au.com.selrenor.android.home.BindableViewHolder
import au.com.selrenor.android.model.PaymentCard

/**
 * A null items array gives zero rows, and null entries inside it are skipped when binding.
 */
class WalletAdapter(private val mContext: Context, private var items: Array<Int?>?) : RecyclerView.Adapter<BindableViewHolder<*>>() {

    /**
     * The listener receives the clicked row's tag, which is normally the row's title string id.
     */
    interface OnItemClickListener {
        fun onItemClick(@StringRes id: Int)
    }

    var clickListener: OnItemClickListener? = null

    /**
     * viewType is itself a layout resource id from getItemViewType, so it can be inflated directly
     * without a lookup table.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<*> {
        val itemView = LayoutInflater.from(mContext).inflate(viewType, parent, false)
        return ItemViewHolder(itemView)
    }

    /**
     * Only the first position is a header; all later positions share one item layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) R.layout.layout_wallet_category
        else R.layout.layout_wallet_item
    }

    override fun getItemCount(): Int = items?.size ?: 0
    override fun onBindViewHolder(holder: BindableViewHolder<*>, position: Int) {
        // A null entry is not bound, so a recycled holder at that position keeps its previous text
        // and tag.
        if (holder is ItemViewHolder) items?.get(position)?.apply { holder.bind(this, position) }
    }

    inner class ItemViewHolder(itemView: View) : BindableViewHolder<Any>(itemView) {

        init {
            itemView.setOnClickListener {
                clickListener?.onItemClick(it.tag as Int)
            }
        }

        override fun bind(data: Any?, position: Int) {
            if (data is Int) {
                // The tag is set first so a plain row clicks through with its own title id;
                // bindPayment may replace it afterwards.
                itemView.tag = data
                if (position == 0) {
                    itemView.findViewById<TextView>(ResourceIds.u).setText(data)
                } else {
                    // A recycled view may still carry a payment row's icon, colour or visible
                    // content, so it is cleared before the new title is set.
                    resetRow(itemView)
                    itemView.findViewById<TextView>(R.id.item_title).setText(data)
                    // Only these two title ids get a content line; any other id leaves the content
                    // hidden by resetRow.
                    if (data == R.string.lvn_wallet_payment_title) bindPayment(itemView)
                    else if (data == R.string.lvn_wallet_handle) bindHandle(itemView)
                }
            }
        }
    }

    private fun bindHandle(view: View) {
        val accountManager = AccountManager.getInstance()
        val handle = accountManager.handle
        with(view) {
            tag = R.string.lvn_wallet_handle
            // A null or empty handle shows a placeholder; otherwise the handle is inserted into a
            // formatted string.
            if (handle.isNullOrEmpty()) {
                findViewById<TextView>(R.id.item_content).text = mContext.getString(R.string.empty_handle)
            } else {
                findViewById<TextView>(R.id.item_content).text = mContext.getString(R.string.handle_str, handle)
            }
            findViewById<TextView>(R.id.item_content).visibility = View.VISIBLE
        }
    }

    private fun bindPayment(view: View) {
        val creditCardManager = CreditCardManager.getInstance()
        val defaultCard = creditCardManager.defaultCard
        with(view) {
            // With no default card, the row invites adding one, and its tag becomes the add-card
            // id, so a click sends payment_card_list_add_card instead of the payment title.
            if (defaultCard == null) {
                with(findViewById<TextView>(R.id.item_content)) {
                    setText(R.string.payment_card_list_add_card)
                    setTextColor(mContext.getColor(R.color.tab_selected_color))
                }
                tag = R.string.payment_card_list_add_card
            } else {
                with(findViewById<TextView>(R.id.item_content)) {
                    // With a default card, the tag stays as the payment title id and the row shows
                    // the card's masked label in the main content colour.
                    text = defaultCard.maskedLabel
                    setTextColor(mContext.getColor(R.color.main_content))
                }
                with(findViewById<TextView>(R.id.item_content)) {
                    // The card brand icon goes on the left of the text; resetRow removes it again
                    // on the next bind.
                    setCompoundDrawablesWithIntrinsicBounds(defaultCard.brandIcon, 0, 0, 0)
                }

            }
            findViewById<TextView>(R.id.item_content).visibility = View.VISIBLE
        }
    }

    /**
     * Puts an item row back to its base state: default typeface, secondary text colour, no icon,
     * content hidden.
     */
    private fun resetRow(view: View) {
        with(view) {
            findViewById<TextView>(R.id.item_title).typeface = Typeface.DEFAULT
            findViewById<TextView>(R.id.item_content).setTextColor(mContext.getColor(R.color.sub_content_2))
            findViewById<TextView>(R.id.item_content).visibility = View.GONE
            findViewById<TextView>(R.id.item_content).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }
}
