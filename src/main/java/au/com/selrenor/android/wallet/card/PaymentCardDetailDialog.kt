/*
 * Shows one payment card, passed in the arguments under "CardModel", in a bottom sheet with a
 * switch to make it the default card and a button to delete it. initViews reads the card, fills
 * the views and attaches listeners. The switch and the delete confirmation only set the
 * cardChanged and userChangedDefault flags. The default choice is neither saved nor reported until
 * the sheet is dismissed, when onDismiss runs notifyCallback, which reads those flags. A pause
 * also dismisses the sheet, so leaving the screen takes the same path.
 */
package au.com.selrenor.android.wallet.card

import android.content.DialogInterface
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat

import au.com.selrenor.android.R
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.data.CreditCardManager
import au.com.selrenor.android.model.PaymentCard
import au.com.selrenor.android.dialog.BaseBottomSheetFragment
import au.com.selrenor.android.dialog.TwoChoiceDialog
import au.com.selrenor.android.util.NetworkUtils
import au.com.selrenor.android.wallet.WalletState

class PaymentCardDetailDialog(private val callback: OnDefaultChangedListener) : BaseBottomSheetFragment() {
    /**
     * Read from the arguments in bindCardDetails and left null when that argument is missing, so
     * every use goes through a safe call.
     */
    private var cardModel: PaymentCard? = null
    /**
     * Set by a user tap that turns the switch on, and by confirming a delete. It is read only in
     * notifyCallback.
     */
    private var cardChanged: Boolean = false
    /**
     * Set together with cardChanged by the switch listener, and never by a delete.
     */
    private var userChangedDefault: Boolean = false

    /**
     * Receives true only when the user turned the switch on; a delete on its own reports false.
     */
    interface OnDefaultChangedListener {
        fun onDefaultChanged(isDefault: Boolean)
    }

    companion object

    // Reports a deleted card or a newly chosen default card to the caller when the dialog closes.
    private fun notifyCallback() {
        // Only a user tap that turns the switch on sets this flag, so the stored default becomes
        // this card's fingerprint.
        if (userChangedDefault) {
            AppSettings.getInstance().defaultCard = cardModel?.fingerprint
        }
        if (cardChanged || userChangedDefault) {
            WalletState.cardsChanged = true
            if (cardChanged && userChangedDefault) {
                cardModel?.let {
                    AppSettings.getInstance().defaultCard = it.fingerprint
                }
            }
            // Example: a delete alone gives cardChanged true and userChangedDefault false, so
            // cardsChanged is marked and the callback gets false. Turning the switch on sets both
            // flags, so the callback gets true.
            callback.onDefaultChanged(cardChanged && userChangedDefault)
        }
    }

    private fun showDeleteDialog() {
        val deleteDialog = TwoChoiceDialog.newInstance(
                getString(R.string.payment_card_details_dialog_title),
                getString(R.string.payment_card_details_dialog_message),
                R.string.payment_card_details_dialog_delete,
                R.string.payment_card_details_dialog_cancel
        )
        deleteDialog.listener = object : TwoChoiceDialog.Listener {
            override fun onPositive() {
                AccountManager.getInstance().deleteCard(cardModel?.fingerprint, cardModel?.paymentMethod)
                // The flag is set before dismiss because dismiss leads to onDismiss and
                // notifyCallback, which reads it.
                cardChanged = true
                dismiss()
            }

            // Cancelling changes no flag.
            override fun onNegative() {

            }
        }
        deleteDialog.show(childFragmentManager, "Delete Card")
    }

    private fun bindListeners() {
        getContentView()?.findViewById<ImageView>(R.id.close)?.setOnClickListener {
            this.dismiss()
        }
        // isPressed tells a finger press apart from the setChecked call in bindCardDetails, so
        // programmatic changes and turning the switch off both clear the two flags.
        getContentView()?.findViewById<SwitchCompat>(R.id.default_switch)?.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            cardChanged = (buttonView?.isPressed ?: false) && isChecked
            userChangedDefault = (buttonView?.isPressed ?: false) && isChecked
        }
        getContentView()?.findViewById<TextView>(R.id.payment_card_confirm)?.setOnClickListener {
            // Deleting needs a connection; when offline, a toast is shown and the confirmation
            // never opens.
            if (!NetworkUtils.isNetworkConnected()) {
                Toast.makeText(context, R.string.error_require_internet_connection, Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            showDeleteDialog()
        }
    }

    private fun bindCardDetails() {
        // The cast gives null when the argument is absent and throws ClassCastException when the
        // argument holds another type.
        cardModel = arguments?.get("CardModel") as PaymentCard?
        val defaultCardId = CreditCardManager.getInstance().defaultCard

        getContentView()?.findViewById<TextView>(R.id.payment_brand)?.text = cardModel?.displayBrand
        getContentView()?.findViewById<TextView>(R.id.card_item_name)?.text = cardModel?.maskedLabel

        getContentView()?.findViewById<TextView>(R.id.card_item_logo)?.setCompoundDrawablesWithIntrinsicBounds(
                cardModel?.brandIcon ?: 0,
                0,
                0,
                0
        )

        // Without a default card the fingerprint is compared against false, which never matches.
        val isDefault = cardModel?.fingerprint == (defaultCardId?.fingerprint ?: false)

        // The switch is locked when the card is already the default, so a card can be made the
        // default here but never switched off.
        getContentView()?.findViewById<SwitchCompat>(R.id.default_switch)?.apply {
            setChecked(isDefault)
            isClickable = !isDefault
        }

        // Delete is offered only for entries whose isCard is true.
        getContentView()?.findViewById<TextView>(R.id.payment_card_confirm)?.visibility = if (cardModel?.isCard == true) View.VISIBLE else View.GONE
    }

    /**
     * When the fragment is no longer added or has no activity, neither notifyCallback nor
     * super.onDismiss runs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (isAdded && activity != null) {
            notifyCallback()
            super.onDismiss(dialog)
        }
    }

    /**
     * Any pause closes the sheet and so runs the onDismiss path above.
     */
    override fun onPause() {
        super.onPause()
        dismiss()
    }


    /**
     * Missing arguments, or a missing card argument, request dismissal, but binding still follows
     * with cardModel left null.
     */
    override fun initViews() {
        if (arguments != null) {
            if (arguments?.get("CardModel") == null)
                dismiss()
        } else {
            dismiss()
        }
        bindCardDetails()
        bindListeners()
    }

    override fun getLayoutResId(): Int {
        return R.layout.layout_payment_card_detail
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
