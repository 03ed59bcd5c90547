/*
 * Shows paged voucher rows, with each row holding a voucher name and a balance prefixed by the
 * currency symbol. PagingFooterAdapter receives the retry callback and the diff rules, and this
 * class supplies only the content layout and its view holder. Tapping a row opens the voucher
 * through Voucher.open. When the context is a BaseActivity, the title, image and amount views are
 * passed as a shared-element scene transition. Rows count as the same voucher when their
 * voucherIds match, and as unchanged when their balances match.
 */
package au.com.selrenor.android.voucher.adapter

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.home.BindableViewHolder
import au.com.selrenor.android.model.PagingFooterAdapter
import au.com.selrenor.android.model.Voucher
import au.com.selrenor.android.util.CurrencyUtils
import au.com.selrenor.android.util.NumberFormatter
import au.com.selrenor.android.voucher.VoucherDetailActivity

class RetryableVoucherAdapter(
    mContext: Context,
    retryCallback: () -> Unit,
    private val maxItems: Int = Integer.MAX_VALUE
) : PagingFooterAdapter<Voucher>(mContext, retryCallback, ITEM_CALLBACK) {

    override fun createContentViewHolder(parent: ViewGroup): BindableViewHolder<Voucher> {
        // Uses the content layout id both as the view type and as the layout to inflate.
        return VoucherViewHolder(LayoutInflater.from(context).inflate(getContentViewType(), parent, false))
    }

    override fun getContentViewType(): Int = R.layout.item_layout_voucher

    inner class VoucherViewHolder(itemView: View) : BindableViewHolder<Voucher>(itemView) {

        override fun bind(item: Voucher?, position: Int) {
            // Keeps the bound voucher on the row view so that other code can read it from the tag.
            itemView.tag = item
            itemView.findViewById<TextView>(R.id.voucher_merchant_title).text = item?.name
            // A missing voucher or balance is formatted from 0.0 instead of failing.
            itemView.findViewById<TextView>(R.id.voucher_merchant_amount).text = CurrencyUtils.getCurrencySymbol() +
                    NumberFormatter.formatTwoDecimals(item?.balance ?: 0.0)
            // The listener is replaced on every bind so that it captures the voucher now shown in
            // this row.
            itemView.setOnClickListener {
                item?.let { voucher ->
                    Intent(context, VoucherDetailActivity::class.java).putExtra("voucherModel", voucher)
                    // Only a BaseActivity context gets the scene transition, because the animation
                    // options need an Activity to be built.
                    if (context is BaseActivity) {
                        // The strings "name", "foodBox" and "amount" are the transition names
                        // paired with each view for the shared-element animation.
                        val options = ActivityOptions.makeSceneTransitionAnimation(
                                context as Activity,
                                Pair.create<View, String>(itemView.findViewById<TextView>(R.id.voucher_merchant_title), "name"),
                                Pair.create<View, String>(itemView.findViewById<ImageView>(R.id.imvVoucher), "foodBox"),
                                Pair.create<View, String>(itemView.findViewById<TextView>(R.id.voucher_merchant_amount), "amount"))
                        voucher.open(context, options)
                    } else {
                        // Any other context opens the voucher without transition options.
                        voucher.open(context)
                    }
                }
            }
        }

    }

    companion object {
        private val ITEM_CALLBACK = object : DiffUtil.ItemCallback<Voucher>() {
            override fun areContentsTheSame(oldItem: Voucher, newItem: Voucher): Boolean {
                // Only the balance is compared, so a voucher whose name changes while its balance
                // stays equal is treated as unchanged.
                return oldItem.balance == newItem.balance
            }

            override fun areItemsTheSame(oldItem: Voucher, newItem: Voucher): Boolean {
                // Identity is the voucherId, so a reloaded voucher with the same id is matched to
                // its old row.
                return oldItem.voucherId == newItem.voucherId
            }
        }
    }

}
