/*
 * Fills a merchant payment panel from the search state's promo code, voucher balance (foodollars),
 * saved card and pay-with-lvn flag. Every value is read once at construction, and init runs the
 * title, request-button and method-detail updates in that order, so the panel does not change when
 * the state changes later. The title shows the highest-ranked method present, in the order promo,
 * foodollars, lvn, then card. The details row shows the lower-ranked methods as a chain of logos
 * joined by arrows. The button text and tint follow from the same flags, with guests always
 * offered sign-in.
 */
package au.com.selrenor.android.merchant.detail.payment

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import au.com.selrenor.android.App
import au.com.selrenor.android.R
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.merchant.detail.model.Merchant
import au.com.selrenor.android.merchant.detail.model.MerchantSearchState
import au.com.selrenor.android.util.KeyboardUtils
import au.com.selrenor.android.util.NumberFormatter

class MerchantPaymentView(
  private val contentView: View,
  private val merchantDetail: Merchant?,
  searchState: MerchantSearchState?
) {
  private val context = App.instance.appContext
  private val promoCode = searchState?.promo
  private val foodollars = searchState?.voucher
  private val card = searchState?.card
  /**
   * False for guests and when searchState or payWithLvn is null, so every later lvn check already
   * excludes guests.
   */
  private val lvnEligible = searchState?.payWithLvn == true && !AccountManager.getInstance().isGuest
  private val currencyPrefix = KeyboardUtils.keyboardDollarSign

  init {
    updateMethodTitle()
    updateRequestButton()
    updateMethodDetails()
  }

  /**
   * A guest always gets sign-in text. With a card, foodollars without a promo names the balance,
   * and any other case shows the latest coupon's percent label, which may be null when there is no
   * merchant or coupon. Without a card, having foodollars or lvn gives the fallback text;
   * otherwise the user is asked to pick a method.
   */
  private fun updateRequestButton() {
    if (AccountManager.getInstance().isGuest) {
      contentView.findViewById<Button>(R.id.merchant_request_bill)
        .setText(R.string.merchant_sign_in)
    } else {
      if (card != null) {
        if (foodollars != null && promoCode == null) {
          contentView.findViewById<Button>(R.id.merchant_request_bill).text = context.getString(
            R.string.merchant_pay_foodollars,
            currencyPrefix + foodollars.getFormattedBalance()
          )
        } else {
          contentView.findViewById<Button>(R.id.merchant_request_bill).text =
            context.getString(R.string.merchant_pay_lvn, merchantDetail?.findLatestCoupon()?.percentLabel)
        }
      } else if (foodollars != null
        || lvnEligible
      ) {
        contentView.findViewById<Button>(R.id.merchant_request_bill)
          .setText(R.string.merchant_pay_select_fallback)
      } else {
        contentView.findViewById<Button>(R.id.merchant_request_bill)
          .setText(R.string.merchant_pay_select_method)
      }
    }

    // Green only for foodollars without a promo; for example, promo plus foodollars gives pink,
    // matching the title, where the promo outranks foodollars.
    val requestButtonColorId = if (foodollars != null && promoCode == null) {
      R.color.brand_green
    } else {
      R.color.brand_pink
    }

    val requestButtonColor = ContextCompat.getColor(context, requestButtonColorId)
    // SRC_ATOP paints the colour only over the drawable's opaque pixels, so the button keeps its
    // shape. Both buttons get the same tint.
    contentView.findViewById<Button>(R.id.merchant_request_bill).background
      .setColorFilter(PorterDuffColorFilter(requestButtonColor, PorterDuff.Mode.SRC_ATOP))

    val requestButton = contentView.findViewById<Button>(R.id.merchant_request_bill_short)
    requestButton.background
      .setColorFilter(PorterDuffColorFilter(requestButtonColor, PorterDuff.Mode.SRC_ATOP))
    // The short button's text depends only on guest status, not on the chosen method.
    requestButton.setText(
      if (AccountManager.getInstance().isGuest) {
        R.string.merchant_sign_in
      } else {
        R.string.payment_button
      }
    )
  }

  private fun updateMethodDetails() {
    val foodollarsLogo = contentView.findViewById<ImageView>(R.id.method_logo_foodollars)
    // Foodollars appears in the chain only when a promo has taken the title.
    foodollarsLogo.visibility = if (promoCode != null && foodollars != null) {
      View.VISIBLE
    } else {
      View.GONE
    }

    val foodollarsArrow = contentView.findViewById<ImageView>(R.id.method_arrow_lcp)
    // An arrow is shown only when another method follows in the chain: lvn or a card.
    foodollarsArrow.visibility = if (foodollarsLogo.visibility == View.VISIBLE
      && (lvnEligible || card != null)
    ) {
      View.VISIBLE
    } else {
      View.GONE
    }

    val lvnLogo = contentView.findViewById<ImageView>(R.id.method_logo_lvn)
    // Lvn is listed here only when promo or foodollars outranks it in the title.
    lvnLogo.visibility = if ((promoCode != null || foodollars != null) && lvnEligible) {
      View.VISIBLE
    } else {
      View.GONE
    }

    val lvnArrow = contentView.findViewById<ImageView>(R.id.method_arrow_lvn)
    // This arrow leads to the card logo, so it needs both the lvn logo and a card.
    lvnArrow.visibility = if (lvnLogo.visibility == View.VISIBLE && card != null) {
      View.VISIBLE
    } else {
      View.GONE
    }

    val fallbackPaymentImage = contentView.findViewById<ImageView>(R.id.method_logo_card)
    // Resource 0 clears the image when there is no card.
    fallbackPaymentImage.setImageResource(card?.brandIcon ?: 0)

    // Worked case: a promo, foodollars, lvn and a card give promo in the title, then foodollars,
    // an arrow, lvn, an arrow and the card in the chain, with the fallback text. With a card
    // alone, the card's trimmed label is shown instead.
    if (card != null && (promoCode != null || foodollars != null || lvnEligible)) {
      fallbackPaymentImage.visibility = View.VISIBLE

      contentView.findViewById<TextView>(R.id.method_content).text =
        Html.fromHtml(context.getString(R.string.merchant_payment_fallback))
    } else {
      fallbackPaymentImage.visibility = View.GONE

      contentView.findViewById<TextView>(R.id.method_content).text =
        card?.paymentLabel?.trim()
          ?: context.getString(R.string.merchant_payment_fallback_none)
    }
  }

  private fun updateMethodTitle() {
    val googlePayLogo = contentView.findViewById<ImageView>(R.id.method_google)
    // Hidden first; only the Google Pay card case below shows it again.
    googlePayLogo.visibility = View.GONE
    when {
      promoCode != null -> {
        contentView.findViewById<FrameLayout>(R.id.board_payment)
          .setBackgroundResource(R.drawable.bg_payment_method_yellow_round)

        // Html.fromHtml renders markup in the string resources; the promo credit is formatted to
        // two decimals after the currency sign.
        contentView.findViewById<TextView>(R.id.method_title).text = Html.fromHtml(
          context.getString(
            R.string.merchant_payment_promo_code,
            currencyPrefix + NumberFormatter.formatTwoDecimals(promoCode.credit)
          )
        )

        contentView.findViewById<ImageView>(R.id.image_method_icon)
          .setImageResource(R.drawable.ic_promo_code)
      }
      foodollars != null -> {
        contentView.findViewById<FrameLayout>(R.id.board_payment)
          .setBackgroundResource(R.drawable.bg_payment_method_green_round)

        contentView.findViewById<TextView>(R.id.method_title).text = Html.fromHtml(
          context.getString(
            R.string.merchant_payment_foodollars,
            currencyPrefix + NumberFormatter.formatTwoDecimals(foodollars.balance)
          )
        )

        contentView.findViewById<ImageView>(R.id.image_method_icon)
          .setImageResource(R.drawable.ic_method_foodollars)
      }
      lvnEligible -> {
        contentView.findViewById<FrameLayout>(R.id.board_payment)
          .setBackgroundResource(R.drawable.bg_payment_method_pink_round)

        contentView.findViewById<TextView>(R.id.method_title).text = Html.fromHtml(
          context.getString(
            R.string.merchant_payment_lvn,
            currencyPrefix + NumberFormatter.formatTwoDecimals(AccountManager.getInstance().availableCredit)
          )
        )

        contentView.findViewById<ImageView>(R.id.image_method_icon)
          .setImageResource(R.drawable.ic_lvn_coin)
      }
      else -> {
        contentView.findViewById<TextView>(R.id.method_title).text = Html.fromHtml(
          context.getString(
            if (card == null) {
              R.string.merchant_payment_none
            } else {
              R.string.merchant_payment_default
            }
          )
        )

        // Google Pay drops the board background and icon, and the logo shown above takes their
        // place.
        if (card?.isGooglePay == true) {
          contentView.findViewById<FrameLayout>(R.id.board_payment).setBackgroundResource(0)
          contentView.findViewById<ImageView>(R.id.image_method_icon).setImageResource(0)

          googlePayLogo.visibility = View.VISIBLE
        } else {
          (card?.brandIcon ?: R.drawable.ic_card_default_small).apply {
            contentView.findViewById<ImageView>(R.id.image_method_icon).setImageResource(this)
          }

          contentView.findViewById<FrameLayout>(R.id.board_payment).setBackgroundResource(R.drawable.bg_payment_method)
        }
      }
    }
  }
}
