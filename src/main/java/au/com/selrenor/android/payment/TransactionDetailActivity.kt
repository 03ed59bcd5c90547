/*
 * Shows the receipt for one Transaction passed as the creditHistory extra. loadTransaction binds
 * it in a fixed order: merchant name, invoice rows, payment method list, then the optional
 * cashback and donation sections. Those two sections are ViewStubs inflated only when their amount
 * is positive. The isFoodollars extra switches the invoice rows between a bill layout (bill, tip,
 * total) and a voucher purchase layout (price, bonus, credit). Without the creditHistory extra
 * nothing is bound and the layout keeps its defaults.
 */
package au.com.selrenor.android.payment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.model.PaymentCard
import au.com.selrenor.android.model.Transaction
import au.com.selrenor.android.payment.h.MethodListAdapter
import au.com.selrenor.android.payment.placeholder.BillMethods
import au.com.selrenor.android.util.DateUtils
import au.com.selrenor.android.util.NumberFormatter

class TransactionDetailActivity : BaseActivity() {
    /**
     * Read in loadTransaction before bindInvoiceDetails, which uses it to choose the invoice
     * layout.
     */
    private var isFoodollars = false

    override fun getTitleResId(): Int {
        return R.string.title_activity_use_history_detail
    }

    private fun bindMerchantName(transaction: Transaction) {
        findViewById<TextView>(R.id.merchant_name).text = transaction.merchantName
    }

    private fun bindBillInvoice(transaction: Transaction) {
        // A null or blank branch name is shown as an empty string.
        findViewById<TextView>(R.id.branch_name).text = if(transaction.branchName.isNullOrBlank())  "" else transaction.branchName
        findViewById<TextView>(R.id.invoice_date).text = getString(R.string.bill_invoice_time, transaction.time, DateUtils.formatShortDate(transaction.date))
        findViewById<TextView>(R.id.invoice_bill_amount).text = getString(R.string.bill_invoice_amount, transaction.billAmount)
        // The total is the bill plus the tip; for example, a 40.0 bill and a 5.0 tip give 45.0.
        findViewById<TextView>(R.id.invoice_total_amount).text = getString(R.string.bill_invoice_amount, transaction.billAmount + transaction.tipAmount)
    }

    private fun loadTransaction() {
        val transaction = intent?.getSerializableExtra("creditHistory") as Transaction?
        if(transaction!=null) {
            isFoodollars = intent.getBooleanExtra("isFoodollars", false)
            bindMerchantName(transaction)
            bindInvoiceDetails(transaction)
            bindPaymentMethods(transaction)
            bindCashback(transaction)
            bindDonation(transaction)

        }
    }

    /**
     * Both the time and the date text are derived from the time string, not from the date field.
     * The total rows are relabelled for a voucher purchase, and the bonus title and amount are
     * made visible.
     */
    private fun bindFoodollarsInvoice(transaction: Transaction) {
        findViewById<TextView>(R.id.branch_name).text = if(transaction.branchDisplayName.isNullOrBlank()) getString(R.string.foodollars) else transaction.branchDisplayName
        findViewById<TextView>(R.id.invoice_date).text = getString(R.string.bill_invoice_time, DateUtils.formatTimeString(transaction.time), DateUtils.formatDateString(transaction.time))
        findViewById<TextView>(R.id.transaction_detail_total_label).setText(R.string.bill_invoice_voucher_paid)
        findViewById<TextView>(R.id.invoice_bill_amount).text = getString(R.string.bill_invoice_amount, transaction.price)
        findViewById<TextView>(R.id.invoice_bonus_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.transaction_detail_bonus).apply {
            text = getString(R.string.bill_invoice_amount, transaction.bonus)
            visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.transaction_detail_total_price_label).setText(R.string.bill_invoice_voucher_total)
        findViewById<TextView>(R.id.invoice_total_amount).text = getString(R.string.bill_invoice_amount, transaction.credit)
    }

    /**
     * 0 and -1 are special values, and any other value is treated as a percentage. For example, 10
     * formats the percentage label with 10.
     */
    private fun tipTypeLabel(type: Int): String{
        return when {
            type == 0 -> getString(R.string.bill_invoice_tip)
            type == -1 -> getString(R.string.bill_invoice_tip_type_round)
            else -> getString(R.string.bill_invoice_tip_type_percentage, type)
        }
    }

    /**
     * Rows are added in a fixed order (promo code, voucher, credit, card) and only for amounts
     * above 0, so a zero or negative amount adds no row.
     */
    private fun bindPaymentMethods(transaction: Transaction) {
        val methods = arrayListOf<BillMethods>()
        val promoCredit = transaction.paidWithPromoCredit
        if(promoCredit > 0 )  methods.add(BillMethods(R.drawable.ic_promo_code,
                R.drawable.bg_payment_method_yellow_round,
                getString(R.string.promo_code),
                transaction.promoCode,
                promoCredit))

        val voucherAmount = transaction.paidWithVoucher
        if(voucherAmount > 0 )  methods.add(BillMethods(R.drawable.ic_method_foodollars,
                R.drawable.bg_payment_method_green_round,
                getString(R.string.foodollars),
                "",
                voucherAmount))

        val creditAmount = transaction.paidWithCredit
        if(creditAmount > 0){
            methods.add(BillMethods(R.drawable.ic_lvn_coin, R.drawable.bg_payment_method_pink_round,
                    getString(R.string.lvn),
                    getString(R.string.lvn_rewards),
                    creditAmount))
        }

        val cardAmount = transaction.paidWithCard
        if(cardAmount > 0){
            // The card subtitle is null when there are no last four digits; otherwise it is the
            // formatted last four digits.
            methods.add(BillMethods(PaymentCard.brandIconFor(transaction.cardBrand, transaction.paymentMethod),
                    R.drawable.bg_payment_method,
                    PaymentCard.brandNameFor(transaction.cardBrand, transaction.paymentMethod),
                    if(TextUtils.isEmpty(transaction.getCardLast4())) null else getString(R.string.bill_invoice_payment_method, transaction.getCardLast4()),
                    cardAmount))
        }

        findViewById<RecyclerView>(R.id.rv_payments).adapter = MethodListAdapter(methods)
    }

    private fun bindCashback(transaction: Transaction) {
        val cashback = transaction.savedAmount
        if(cashback > 0){
            // A ViewStub can be inflated only once, and bindCashback runs once per onCreate.
            // invoice_cashback exists only after this inflate.
            findViewById<ViewStub>(R.id.cashback_stub).inflate()
            findViewById<TextView>(R.id.invoice_cashback).text = getString(R.string.amount_str, NumberFormatter.formatTwoDecimals(cashback))

        }
    }

    private fun bindInvoiceDetails(transaction: Transaction){
        if(isFoodollars){
            bindFoodollarsInvoice(transaction)
        } else {
            bindBillInvoice(transaction)
        }
    }

    private fun bindDonation(transaction: Transaction) {
        val donation = transaction.donatedAmount
        val tip = transaction.tipAmount
        // A donation takes precedence over a tip. For example, donation 0 and tip 3.0 show 3.0
        // with the tip type label, while donation 2.0 and tip 3.0 show 2.0.
        if(donation > 0 || tip > 0){
            findViewById<ViewStub>(R.id.donation_stub).inflate()
            findViewById<TextView>(R.id.invoice_donated).text = getString(R.string.amount_str, NumberFormatter.formatTwoDecimals(if (donation > 0) donation else tip))
            val recipientName = transaction.donationRecipientName
            // A donation shows the recipient name when StringUtils.isNotBlank accepts it, otherwise "". A
            // tip shows its type label.
            findViewById<TextView>(R.id.invoice_donate_label).text = if(donation > 0) (if (org.apache.commons.lang3.StringUtils.isNotBlank(recipientName)) recipientName else "") else tipTypeLabel(transaction.tipType)

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_txn_detail)

        // Must follow setContentView, since every bind step looks up views in that layout.
        loadTransaction()
    }

    /**
     * Takes a View parameter, which is the signature Android requires for a layout onClick
     * handler.
     */
    fun onBack(view: View) {
        finish()
    }
}
