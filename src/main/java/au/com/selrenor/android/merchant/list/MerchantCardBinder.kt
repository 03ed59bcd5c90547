/*
 * Fills one merchant card view with the merchant's name, cuisines, price, rating, cashback,
 * voucher bonus, banner, saved state and nearest-branch details, then hides the rows that have
 * nothing to show. Binding runs once, from the constructor, so each new binder rebinds the given
 * view. The saved icon is chosen from AccountManager's stash state at bind time, and a tap on it
 * only reports the position and branch id to the listener. Branch details come from the nearest
 * branch to the last known location, or from the first branch when no nearest branch is found.
 */
package au.com.selrenor.android.merchant.list

import android.content.Context
import android.location.Location
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import au.com.selrenor.android.App
import au.com.selrenor.android.R
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.home.ItemSelectListener
import au.com.selrenor.android.merchant.detail.model.Merchant
import au.com.selrenor.android.model.MerchantBranch
import au.com.selrenor.android.util.NumberFormatter
import au.com.selrenor.android.util.ViewUtils
import au.com.selrenor.android.widget.NetworkImageView

/**
 * The imageHeight value is applied as the banner's height, while its width fills the parent.
 */
class MerchantCardBinder(
    private val context: Context,
    private val position: Int,
    private val itemView: View?,
    private val merchant: Merchant,
    private val favouriteListener: ItemSelectListener?,
    private val imageHeight: Int,
) {
    init {
        // Construction is the only path to binding, so every id looked up below must exist in
        // itemView.
        bindViews()
    }

    private fun bindViews() {
        val app = App.getInstance()
        // The location can be null, in which case no distance is computed and the distance row
        // ends up hidden.
        val location: Location? = app.getLastLocation()

        val title = ViewUtils.findView<TextView>(itemView, R.id.home_merchant_item_title)
        title.setText(merchant.name)

        val cuisine = ViewUtils.findView<TextView>(itemView, R.id.home_merchant_item_content)
        cuisine.setText(merchant.cuisines)

        val price = ViewUtils.findView<TextView>(itemView, R.id.merchantList_item_merchant_price)
        val priceCode: String? = merchant.pricing
        // The formatted resource string is parsed as HTML, so markup in the string is rendered. A
        // null or empty pricing still gets bound here but is hidden further down.
        price.setText(Html.fromHtml(context.getString(R.string.merchantList_item_price, priceCode)))

        val rating = ViewUtils.findView<TextView>(itemView, R.id.merchantList_item_merchant_rating)
        rating.setText(
            Html.fromHtml(
                context.getString(
                    R.string.merchantList_item_rating,
                    merchant.rating
                )
            )
        )

        val rebate = ViewUtils.findView<TextView>(itemView, R.id.home_merchant_item_reward)
        rebate.setText(
            Html.fromHtml(
                context.getString(
                    R.string.merchantList_item_rewards,
                    merchant.getCashbackRate()
                )
            )
        )

        val topup = ViewUtils.findView<TextView>(itemView, R.id.home_merchant_item_voucher_bonus)
        // The bonus is converted to text, passed through NumberFormatter and suffixed with "%". A
        // negative bonus is still formatted here, but its row is hidden at the end.
        topup.setText(
            context.getString(
                R.string.merchantList_item_voucher_bonus,
                NumberFormatter.formatNumericString(
                    merchant.maxVoucherBonus
                        .toString()
                ) + "%"
            )
        )

        val image = ViewUtils.findView<NetworkImageView>(itemView, R.id.home_merchant_item_image)
        // New layout params are set on every bind, so a reused view always gets this binder's
        // height.
        val layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageHeight)
        image.setLayoutParams(layoutParams)
        image.clearImage().setImageUrl(merchant.banner)

        val isStashed = AccountManager.getInstance().isMerchantStashed(merchant.branchId)
        val like = ViewUtils.findView<ImageView>(itemView, R.id.home_merchant_item_like)
        // The icon reflects the stash state only at bind time. This code never changes it on
        // click, so it only updates when the card is bound again.
        like.setImageResource(if (isStashed) R.drawable.ic_merchant_list_saved else R.drawable.ic_merchant_list_unsaved)
        like.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (favouriteListener != null) {
                        // With a null listener the tap does nothing.
                        favouriteListener.onItemSelected(position, merchant.branchId)
                    }
                }
            }
        )

        val branch: MerchantBranch? = merchant.findNearestBranch(location)

        // fall back to first branch
        val safeBranch =
            if (branch == null && merchant.branches != null && !merchant.branches!!
                    .isEmpty()
            ) merchant.branches!!.get(0)
            else branch

        // An empty distance later hides the distance view. It stays empty when there is no
        // qualifying branch, no location, or when formatDistance returns null.
        var distance: String? = ""
        var branches: String? = ""

        // Branch views are filled only for a positive branch id. Otherwise address and branch
        // count are cleared, and the distance view is hidden below.
        if ((if (safeBranch != null) safeBranch.id else 0L) > 0) {
            if (location != null) {
                // A null result from formatDistance becomes "", which hides the row.
                distance =
                    if (safeBranch != null) safeBranch.formatDistance(location) ?: "" else ""
            }

            val distanceView = ViewUtils.findView<TextView>(itemView, R.id.home_merchant_item_distance)
            distanceView.setText(distance)
            val address = ViewUtils.findView<TextView>(itemView, R.id.home_merchant_item_address)
            address.setText(if (safeBranch != null) safeBranch.getLabel() else null)

            if (merchant.branches != null && merchant.branches!!.size > 0) {
                val branchCount = merchant.branches!!.size
                // More than two branches passes the count minus one, so 5 branches gives "4".
                // Exactly two uses the single-location string, and one uses the one-location
                // string. If the list is null or empty, the label stays "".
                branches =
                    if (branchCount > 2) context.getString(
                        R.string.merchantList_item_locations,
                        (branchCount - 1).toString()
                    )
                    else if (branchCount == 2) context.getString(R.string.merchantList_item_location)
                    else context.getString(R.string.merchantList_item_1_location)
            }

            val branchesView = ViewUtils.findView<TextView>(itemView, R.id.home_merchant_item_branches)
            branchesView.setText(branches)
        } else {
            // The distance keeps its initial "", so its view is hidden by the visibility checks
            // below.
            ViewUtils.findView<TextView>(itemView, R.id.home_merchant_item_address).setText(null)
            ViewUtils.findView<TextView>(itemView, R.id.home_merchant_item_branches).setText(null)
        }

        // TextUtils.isEmpty treats both null and "" as empty, so a merchant without pricing shows
        // no price row.
        ViewUtils.findView<View>(itemView, R.id.merchantList_item_merchant_price)
            .setVisibility(if (TextUtils.isEmpty(merchant.pricing)) View.GONE else View.VISIBLE)
        ViewUtils.findView<View>(itemView, R.id.home_merchant_item_distance)
            .setVisibility(if (TextUtils.isEmpty(distance)) View.GONE else View.VISIBLE)
        // Only a negative bonus hides the row, so a bonus of zero is still shown.
        ViewUtils.findView<View>(itemView, R.id.home_merchant_item_voucher_bonus)
            .setVisibility(if (merchant.maxVoucherBonus < 0) View.GONE else View.VISIBLE)
    }
}
