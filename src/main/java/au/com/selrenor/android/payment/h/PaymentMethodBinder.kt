/*
 * Binds one row of the payment method picker. Constructing the binder first resets the shared
 * holder views, then fills them for one of four item types from a PaymentMethod that may be null.
 * Card rows show the card's brand icon or a Google Pay badge, plus a radio button. Credit rows
 * read available credit from AccountManager and the pay-with flag from AppSettings, and show a
 * switch. Foodollars and promo rows show a tinted icon and the applied label, and a selected row
 * gets a tinted item background over the default set in the reset.
 */
package au.com.selrenor.android.payment.h

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.payment.placeholder.PaymentViewHolder
import au.com.selrenor.android.util.KeyboardUtils
import au.com.selrenor.android.util.NumberFormatter
import au.com.selrenor.android.wallet.payment.PaymentMethod

/**
 * All work happens in init, so a new binder must be built on every bind; type values other than 1
 * to 4 leave the row in its reset state.
 */
class PaymentMethodBinder(private val context: Context, private val method: PaymentMethod?, holder: PaymentMethodHolder, type: Int) {
    /**
     * Prepended to formatted amounts and to the unavailable-credit text.
     */
    private val currencyPrefix: String = KeyboardUtils.dollarSign

    class PaymentMethodHolder(itemView: View) : PaymentViewHolder(itemView) {
        val container: View = itemView.findViewById<FrameLayout>(ResourceIds.bg_method_logo)
        val logo: ImageView = itemView.findViewById(ResourceIds.method_logo)
        val googleLogo: ImageView = itemView.findViewById(ResourceIds.method_google)
        val description: TextView = itemView.findViewById(ResourceIds.method_desc)
        val descriptionSub: TextView = itemView.findViewById(ResourceIds.method_desc_sub)
        val selected: RadioButton = itemView.findViewById(ResourceIds.method_selected)
        val checked: SwitchCompat = itemView.findViewById(ResourceIds.method_checked)
        val promoApplied: TextView = itemView.findViewById(ResourceIds.foodollars_promo_applied)

    }

    init {
        // Runs before the type-specific binder because holders are recycled. The logo starts shown
        // with no image or background; the sub line, radio, switch, promo label and Google badge
        // all start hidden, and each binder shows only its own.
        resetViews(holder)

        // Item types: 1 Selrenor credit, 2 Foodollars, 3 card, 4 promo code
        when (type) {
            3 -> bindCard(holder)
            2 -> bindFoodollars(holder)
            4 -> bindPromo(holder)
            1 -> bindLvn(holder)
        }
    }

    private fun resetViews(holder: PaymentMethodHolder) {
        // The radio state follows isSelected, or is false when there is no method, even on rows
        // where the radio stays hidden.
        holder.selected.isChecked = method?.isSelected ?: false
        holder.container.setBackgroundResource(R.drawable.bg_payment_method)
        holder.logo.setImageResource(0)
        holder.logo.setBackgroundResource(0)
        holder.logo.visibility = View.VISIBLE
        holder.itemView.setBackgroundResource(R.drawable.bg_payment_method_default)

        holder.descriptionSub.visibility = View.GONE
        holder.selected.visibility = View.GONE
        holder.checked.visibility = View.GONE
        holder.promoApplied.visibility = View.GONE
        holder.googleLogo.visibility = View.GONE
    }

    private fun bindCard(holder: PaymentMethodHolder) {
        if (method?.card?.isGooglePay == true) {
            holder.googleLogo.visibility = View.VISIBLE
            holder.logo.visibility = View.GONE
            holder.container.setBackgroundResource(0)
        } else {
            // setImageResource returns Unit, so the elvis branch runs only when the method or card
            // is null, giving a plain container with no logo image.
            method?.card?.run {
                holder.logo.setImageResource(this.brandIcon)
            } ?: holder.container.setBackgroundResource(R.drawable.bg_payment_method_default)
            holder.logo.visibility = View.VISIBLE
            holder.googleLogo.visibility = View.GONE
        }

        // This is null when there is no card, which leaves the description empty.
        holder.description.text = method?.card?.maskedLabel

        if (method?.isSelected == true) holder.itemView.setBackgroundResource(R.drawable.bg_payment_method_pink)

        holder.selected.visibility = View.VISIBLE
    }

    private fun bindLvn(holder: PaymentMethodHolder) {
        val accountManager = AccountManager.getInstance()
        // Credit above zero drives every branch below. At 0 or less the row gets the plain
        // container, the unavailable coin, the prefix plus the unavailable text, and a disabled
        // switch.
        val availableCredit = accountManager.getAvailableCredit()

        holder.container.setBackgroundResource(if (availableCredit > 0) R.drawable.bg_payment_method_pink_round else R.drawable.bg_payment_method)
        holder.logo.setBackgroundResource(if (availableCredit > 0) R.drawable.ic_lvn_coin else R.drawable.ic_lvn_coin_na)
        holder.description.text = if (availableCredit > 0)
            Html.fromHtml(context.getString(R.string.payment_lvn_new, currencyPrefix + NumberFormatter.formatTwoDecimals(availableCredit)))
        else currencyPrefix + context.getString(R.string.payment_lvn_na)

        val settings = AppSettings.getInstance()
        // The item background turns pink only when paying with credit is on; otherwise it keeps
        // the default from resetViews.
        if (settings.checkPayWithLvn())
            holder.itemView.setBackgroundResource(if (settings.checkPayWithLvn()) R.drawable.bg_payment_method_pink else 0)

        // The switch shows the stored setting but can be toggled only when credit is above zero.
        holder.checked.isChecked = settings.checkPayWithLvn()
        holder.checked.isEnabled = availableCredit > 0
        holder.checked.visibility = View.VISIBLE
    }

    private fun bindFoodollars(holder: PaymentMethodHolder) {
        holder.container.setBackgroundResource(R.drawable.bg_payment_method_green_round)
        holder.logo.setBackgroundResource(R.drawable.ic_method_foodollars)

        val lcp = method?.lcp

        // Without lcp the row offers buying Foodollars, and the sub line stays hidden from the
        // reset.
        if (lcp == null) {
            holder.description.text = context.getString(R.string.payment_buy_foodollars)
            holder.selected.setText("")
        } else {
            val balanceAddDollarSign = currencyPrefix + NumberFormatter.formatTwoDecimals(lcp.balance)
            holder.description.text = Html.fromHtml(context.getString(R.string.payment_lcp_new, balanceAddDollarSign))
            holder.descriptionSub.text = lcp.name
            // The sub line shows the holder name only when the name has non-whitespace text.
            holder.descriptionSub.visibility = if (lcp.name.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        if (method?.isSelected == true) holder.itemView.setBackgroundResource(R.drawable.bg_payment_method_green)

        // The applied label is shown in green on every Foodollars row, with or without lcp.
        holder.promoApplied.setTextColor(ContextCompat.getColor(context, R.color.brand_green))
        holder.promoApplied.visibility = View.VISIBLE
    }

    private fun bindPromo(holder: PaymentMethodHolder) {
        holder.container.setBackgroundResource(R.drawable.bg_payment_method_yellow_round)
        holder.logo.setBackgroundResource(R.drawable.ic_promo_code)
        holder.description.text = context.getString(R.string.promo_code)

        val promo = method?.promo
        holder.descriptionSub.text = promo?.code
        // A null promo or a blank code keeps the sub line hidden.
        holder.descriptionSub.visibility = if (promo?.code.isNullOrBlank()) View.GONE else View.VISIBLE

        if (method?.isSelected == true) holder.itemView.setBackgroundResource(R.drawable.bg_payment_method_yellow)

        // The applied label is shown in yellow on every promo row, selected or not.
        holder.promoApplied.setTextColor(ContextCompat.getColor(context, R.color.brand_yellow))
        holder.promoApplied.visibility = View.VISIBLE
    }
}
