/*
 * Binds a voucher list made of one header row, the voucher option rows and a footer row, where
 * each option row shows the item at its position minus one. The inherited items, selectedIndex,
 * listener, title and subtitle are the shared state read here. Tapping an option that is not sold
 * out reports the tap to the listener, toggles selectedIndex, then redraws every row so the
 * selected background and stroke follow. bindSelectionState styles each option by whether it has a
 * bonus above the minimum, taking colours from VoucherConfig, where Int.MAX_VALUE means a colour
 * is not set.
 */
package au.com.selrenor.android.voucher.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import au.com.selrenor.android.R
import au.com.selrenor.android.util.ScreenUtils
import au.com.selrenor.android.promo2.VoucherConfig
import au.com.selrenor.android.widget.NetworkImageView

class VoucherOptionAdapter(context: Context) : SelectableListAdapter(context) {

    /**
     * Picks the layout by view type; any type other than header or footer gets the option layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return if (viewType == ItemType.HEADER.value) {
            ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_voucher_header, parent, false))
        } else if (viewType == ItemType.FOOTER.value) {
            ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_voucher_footer, parent, false))
        } else {
            ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_voucher_option, parent, false))
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val itemView = holder.itemView
        if (getItemViewType(position) == ItemType.CONTENT.value) {
            // The header takes position 0, so option rows are shifted by one: position 3 shows
            // items[2].
            val arrayIndex = position - 1

            // The click listener reads this tag, not the bound position, so a tap always uses the
            // index from the row's latest bind.
            itemView.tag = arrayIndex

            // If items is null the option is null, and every null-safe read below falls back to
            // its default.
            val option = items?.get(arrayIndex)

            itemView.findViewById<TextView>(R.id.voucher_price).text =
                    Html.fromHtml(context.getString(R.string.voucher_option_price_2, option?.getPriceText()))
            itemView.findViewById<TextView>(R.id.voucher_bonus).text =
                    Html.fromHtml(context.getString(R.string.voucher_option_bonus_1, option?.getBonusText()))
            itemView.findViewById<TextView>(R.id.voucher_status).text = option?.remainingIndicator
            // The status text and the divider are shown together, and only when remainingIndicator
            // is non-empty; a null indicator counts as empty.
            itemView.findViewById<TextView>(R.id.voucher_status).visibility =
                    if (TextUtils.isEmpty(option?.remainingIndicator))
                        View.GONE
                    else
                        View.VISIBLE
            itemView.findViewById<View>(R.id.voucher_divider).visibility =
                    if (!TextUtils.isEmpty(option?.remainingIndicator))
                        View.VISIBLE
                    else
                        View.GONE

            // Sold-out options are drawn at half opacity; a null soldOut counts as not sold out.
            itemView.alpha = if (option?.soldOut == true) 0.5f else 1.0f

            // This background must be set before bindSelectionState, which casts it to
            // GradientDrawable to change its stroke, so both drawables need to inflate as
            // GradientDrawable.
            itemView.findViewById<LinearLayout>(R.id.option_panel_2).setBackgroundResource(
                    if (selectedIndex == arrayIndex)
                        R.drawable.voucher_option_selected_bg
                    else
                        R.drawable.voucher_option_unselected_bg
            )

            // A null result (no option) is handled like false: no bonus styling.
            bindSelectionState(holder, arrayIndex, option?.hasBonusAboveMinimum())

            holder.itemView.setOnClickListener {
                val tag = it.tag as Int
                val clickedOption = items?.get(tag)

                // Only an explicit soldOut == false accepts the tap, so a null option or a null
                // flag ignores it.
                if (clickedOption?.soldOut == false) {
                    val location = IntArray(2)
                    holder.itemView.getLocationOnScreen(location)
                    // This is called before selectedIndex changes. The first argument is true when
                    // the tap selects a row that was not already selected. The location array
                    // holds the row's on-screen x and y, and the row height is passed with it.
                    listener?.onCardClick(
                            (selectedIndex != tag),
                            tag,
                            location,
                            holder.itemView.height)
                    // Tapping the selected row clears the selection: with selectedIndex 2, tag 2
                    // gives -1 and tag 4 gives 4.
                    selectedIndex = if (selectedIndex == tag) -1 else tag
                    // A full refresh is needed so the row that was selected before also loses its
                    // selected background and stroke.
                    notifyDataSetChanged()
                }
            }
        } else if (getItemViewType(position) == ItemType.HEADER.value) {
            itemView.findViewById<TextView>(R.id.merchant_name).text = this.title
            itemView.findViewById<TextView>(R.id.voucher_branch_name).text = this.subtitle
            // A null or empty subtitle hides the branch name line.
            itemView.findViewById<TextView>(R.id.voucher_branch_name).visibility =
                    if (TextUtils.isEmpty(subtitle))
                        View.GONE
                    else
                        View.VISIBLE
        } else {
            // Any other view type is treated as the footer.
            itemView.findViewById<LinearLayout>(R.id.voucher_footer).gravity = Gravity.CENTER_HORIZONTAL
        }
    }

    /**
     * Styles one option row from its selection and bonus state: the stroke, text colours, panel
     * tint and coin image.
     */
    private fun bindSelectionState(holder: ItemViewHolder, index: Int, hasBonusAboveMinimum: Boolean?) {
        val itemView = holder.itemView
        val container = itemView.findViewById<LinearLayout>(R.id.option_panel_2)
        val containerDrawable = container.background as GradientDrawable

        // A selected row gets a 4dp stroke, in the configured border colour when it has a bonus
        // and a fixed colour otherwise. An unselected row gets a zero-width stroke, which removes
        // any stroke left over from a recycled view.
        if (selectedIndex == index) {
            containerDrawable.setStroke(
                    ScreenUtils.dpToPx(4f),
                    if (hasBonusAboveMinimum == true) VoucherConfig.borderColor else Color.parseColor("#FF3C6E")
            )
        } else {
            containerDrawable.setStroke(0, Color.WHITE)
        }

        itemView.findViewById<TextView>(R.id.voucher_special).visibility = View.GONE

        // Text colour is picked in order: the bonus colour when there is a bonus and it is set,
        // else the configured voucher colour, else black price text and brand pink bonus text.
        val voucherTextColor = VoucherConfig.voucherTextColor
        val foodollarsTextColor = VoucherConfig.foodollarsTextColor

        // Int.MAX_VALUE marks a colour that is not configured
        if (hasBonusAboveMinimum == true && foodollarsTextColor != Int.MAX_VALUE) {
            itemView.findViewById<TextView>(R.id.voucher_price).setTextColor(foodollarsTextColor)
            itemView.findViewById<TextView>(R.id.voucher_bonus).setTextColor(foodollarsTextColor)
        } else {
            if (voucherTextColor == Int.MAX_VALUE) {
                itemView.findViewById<TextView>(R.id.voucher_price).setTextColor(ContextCompat.getColor(context, R.color.black))
                itemView.findViewById<TextView>(R.id.voucher_bonus).setTextColor(ContextCompat.getColor(context, R.color.brand_pink))
            } else {
                itemView.findViewById<TextView>(R.id.voucher_price).setTextColor(voucherTextColor)
                itemView.findViewById<TextView>(R.id.voucher_bonus).setTextColor(voucherTextColor)
            }
        }

        // SRC_ATOP tints the panel background in its own shape: the configured colour for bonus
        // rows and white for the others.
        val containerBgDrawable = itemView.findViewById<RelativeLayout>(R.id.panel_content).background
        containerBgDrawable.colorFilter = PorterDuffColorFilter(
                if (hasBonusAboveMinimum == true) VoucherConfig.backgroundColor else Color.WHITE,
                PorterDuff.Mode.SRC_ATOP
        )

        // Only bonus rows pass the configured image URL; other rows pass an empty URL together
        // with the same default coin drawable.
        val coinUrl = if (hasBonusAboveMinimum == true) VoucherConfig.imageUrl else ""
        itemView.findViewById<NetworkImageView>(R.id.niv_option_coin).setImageUrlWithDefault(coinUrl, R.drawable.ic_foodollars_coin)
    }
}
