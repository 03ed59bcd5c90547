/*
 * Shows either the user's vouchers or a single status row, depending on loadState: loading, empty
 * or failed. Vouchers come from the list given to setItems, which does not redraw, so the caller
 * is expected to follow it with setLoadState, which triggers a full refresh. getItemViewType
 * returns a layout id per state, and onCreateViewHolder inflates that id into a StatusViewHolder
 * for every row. StatusViewHolder binds a voucher row, the empty state's browse action or the
 * error state's message and retry button. Retry and browse taps are sent to the ListActionListener
 * that is current when the tap happens.
 */
package au.com.selrenor.android.voucher.adapter

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.home.BindableViewHolder
import au.com.selrenor.android.model.Voucher
import au.com.selrenor.android.util.CurrencyUtils
import au.com.selrenor.android.util.NetworkUtils
import au.com.selrenor.android.util.NumberFormatter

class VoucherListAdapter(private val context: Context, private val maxItems: Int)
    : ListAdapter<Voucher, BindableViewHolder<Voucher>>(DIFF_CALLBACK) {
    /**
     * Set to true by getItemCount whenever the list is longer than maxItems.
     */
    private var isTruncated: Boolean = false
    /**
     * Holds the caller's list by reference; onBindViewHolder reads rows from it directly.
     */
    private var items: ArrayList<Voucher>? = null
    private var listener: ListActionListener? = null

    /**
     * Starts as LOADING, so before any state is set the list shows one loading row.
     */
    private var loadState = VoucherLoadState.LOADING

    interface ListActionListener {
        fun onRetry()
        fun onBrowse()
    }

    override fun onBindViewHolder(holder: BindableViewHolder<Voucher>, position: Int) {
        when (loadState) {
            VoucherLoadState.LOADED -> {
                // getItemCount caps the rows at maxItems, so only the first maxItems entries are
                // ever read here.
                items?.get(position)?.let {
                    holder.itemView.tag = it
                    holder.bind(it, position)
                }
            }
            VoucherLoadState.EMPTY -> {
                (holder as StatusViewHolder).bindEmpty()
            }
            // The loading layout needs no data, so nothing is bound.
            VoucherLoadState.LOADING -> {
                // Do nothing
            }
            VoucherLoadState.FAILED -> {
                (holder as StatusViewHolder).bindError()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<Voucher> {
        return StatusViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false))
    }

    fun setListener(listener: ListActionListener?) {
        this.listener = listener
    }

    fun getListener(): ListActionListener? {
        return listener
    }

    fun setItems(list: ArrayList<Voucher>?) {
        // Empties the previous list in place before taking the new reference, which also empties
        // that list for any caller still holding it.
        items?.clear()
        items = list
    }

    fun setLoadState(value: VoucherLoadState) {
        loadState = value
        // A state change swaps the layout of every row, so the whole list is refreshed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Every state other than LOADED shows exactly one status row. With maxItems 5, eight
        // vouchers give 5 rows and set isTruncated, while three vouchers give 3 rows.
        return if (loadState != VoucherLoadState.LOADED) 1 else {
            val size = items?.size ?: 0
            if (size > maxItems) {
                isTruncated = true
                maxItems
            } else {
                items?.size ?: 0
            }
        }
    }

    /**
     * The returned layout id also serves as the view type that onCreateViewHolder inflates.
     */
    override fun getItemViewType(position: Int): Int {
        return when (loadState) {
            VoucherLoadState.LOADED -> R.layout.item_layout_voucher
            VoucherLoadState.EMPTY -> R.layout.layout_my_voucher_empty
            VoucherLoadState.LOADING -> R.layout.layout_loading
            VoucherLoadState.FAILED -> R.layout.layout_load_failed
        }
    }

    inner class StatusViewHolder(itemView: View) : BindableViewHolder<Voucher>(itemView) {
        /**
         * Used only for LOADED rows; it fills in the voucher name and the balance, formatting 0.0
         * when either is missing.
         */
        override fun bind(item: Voucher?, position: Int) {
            itemView.findViewById<TextView>(R.id.voucher_merchant_title).text = item?.name
            itemView.findViewById<TextView>(R.id.voucher_merchant_amount).text = CurrencyUtils.getCurrencySymbol() +
                    NumberFormatter.formatTwoDecimals(item?.balance ?: 0.0)
            itemView.setOnClickListener {
                // A BaseActivity host gets a shared-element transition on the title, image and
                // amount views; any other context opens the voucher plainly.
                if (context is BaseActivity) {
                    val options = ActivityOptions.makeSceneTransitionAnimation(
                            context as Activity,
                            Pair.create<View, String>(itemView.findViewById<TextView>(R.id.voucher_merchant_title), "name"),
                            Pair.create<View, String>(itemView.findViewById<ImageView>(R.id.imvVoucher), "foodBox"),
                            Pair.create<View, String>(itemView.findViewById<TextView>(R.id.voucher_merchant_amount), "amount"))
                    item?.open(context, options)
                } else {
                    item?.open(context)
                }
            }
        }

        fun bindEmpty() {
            // Looks up the listener when the tap happens, so a listener set after binding still
            // receives it.
            itemView.findViewById<TextView>(R.id.txvBrowse).setOnClickListener { getListener()?.onBrowse() }
        }

        fun bindError() {
            // Connectivity is checked when the row binds, so the message shows the network state
            // at bind time, not at the moment of failure.
            itemView.findViewById<TextView>(R.id.error_msg)
                    .setText(if (NetworkUtils.isNetworkConnected()) R.string.error_general else R.string.error_require_internet_connection)
            // The retry button is only offered when there is no connection
            itemView.findViewById<TextView>(R.id.retry_button).visibility =
                    if (NetworkUtils.isNetworkConnected()) View.GONE else View.VISIBLE
            // Retry taps go to whichever listener is current when the button is pressed.
            itemView.findViewById<TextView>(R.id.retry_button).setOnClickListener { getListener()?.onRetry() }
        }

    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Voucher>() {
            // Rows holding the same voucher are redrawn only when the balance changes.
            override fun areContentsTheSame(oldItem: Voucher, newItem: Voucher): Boolean {
                return oldItem.balance == newItem.balance
            }

            override fun areItemsTheSame(oldItem: Voucher, newItem: Voucher): Boolean {
                // Vouchers are matched across lists by voucherId.
                return oldItem.voucherId == newItem.voucherId
            }
        }
    }
}
