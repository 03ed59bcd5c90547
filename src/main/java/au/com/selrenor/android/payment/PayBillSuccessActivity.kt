/*
 * Shows the result screen after a bill payment, in one of two modes chosen by the isFromCheckOut
 * extra. Checkout mode only shows the merchant name and amount from a SelrenorPayment extra. Full
 * mode reads the payment details from intent extras: it fills the views, plays sound and
 * vibration, may show a cashback dialog that closes itself after five seconds, starts a loader
 * that fills the fundraisers map, resets the stored bill, increments payment counters and logs
 * analytics. The buttons then either open DonateActivity, whose result marks the payment as
 * donated, or build a Transaction from the extras and open TransactionDetailActivity.
 */
package au.com.selrenor.android.payment

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.LongSparseArray
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import au.com.selrenor.android.DonateActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.RatingActivity
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.data.PaymentBillStore
import au.com.selrenor.android.home.FundraiserCache
import au.com.selrenor.android.home.FundraiserListLoader
import au.com.selrenor.android.model.DonationRecipient
import au.com.selrenor.android.model.Transaction
import au.com.selrenor.android.payment.g.PaymentEvents
import au.com.selrenor.android.payment.placeholder.SelrenorPayment
import au.com.selrenor.android.promo2.PromoRemoteConfig
import au.com.selrenor.android.util.AnalyticsTracker
import au.com.selrenor.android.util.KeyboardUtils
import au.com.selrenor.android.util.NumberFormatter
import au.com.selrenor.android.util.ServiceScheduler
import au.com.selrenor.android.wallet.WalletState
import au.com.selrenor.android.widget.NetworkImageView
import com.segment.analytics.Properties
import java.util.Date

class PayBillSuccessActivity : RatingActivity(){

    /**
     * Set only by a RESULT_OK from DonateActivity. Once it is true, openDonation shows a toast
     * instead of opening the donation screen again.
     */
    private var donated: Boolean = false
    private var donatedAmount: Double = 0.0
    /**
     * Holds fundraisers keyed by id. setupViews creates it empty and the loader refills it. It
     * stays null in checkout mode, so lookups there return "". Access is guarded by lock.
     */
    private var fundraisers: LongSparseArray<DonationRecipient>? = null
    /**
     * Starts from the donationRecipient extra and is replaced by the recipient returned from
     * DonateActivity. A value of 0 means there is no recipient.
     */
    private var donationRecipientId: Long = 0
    private var fromCheckout: Boolean = false
    private var promoCode: String? = null
    private var paidWithVoucher = false
    private val currencySymbol = KeyboardUtils.getDollarSign()
    private var fundraiserName = ""
    /**
     * Guards the clear-and-refill in storeFundraisers and the clear in onLoaderReset.
     */
    private val lock = Any()
    /**
     * Takes the name of the first cached fundraiser whose id matches. The name stays "" when the
     * id is 0 or less or when no item matches. If the cache returns null, the whole method returns
     * early.
     */
    private fun loadFundraiserName() {
        donationRecipientId = intent.getLongExtra("donationRecipient", 0)
        if(donationRecipientId > 0) {
            val cache = FundraiserCache.getInstance()
            for (recipient: DonationRecipient in cache.getItems(true) ?: return) {
                if (recipient.id == donationRecipientId) {
                    fundraiserName = recipient.name
                    break
                }
            }
        }
    }

    /**
     * The order of these calls matters. setupViews creates the fundraisers map before
     * initFundraiserLoader can store into it. loadFundraiserName runs before showCashbackDialog
     * because the dialog arguments carry fundraiserName.
     */
    private fun initSuccessScreen() {
        promoCode = intent.getStringExtra("promoCode")
        // Any non-zero voucher amount counts as paid with voucher; onCreate copies this flag into
        // WalletState.
        paidWithVoucher = intent.getDoubleExtra("paidWithVoucher", 0.0) != 0.0
        setupViews()
        loadFundraiserName()
        showCashbackDialog()

        initFundraiserLoader()
        // Runs after setupViews, and everything shown here is read from the intent, not from
        // PaymentBillStore.
        PaymentBillStore.getInstance().resetBill()
        AppSettings.getInstance().incrementPaymentTimes()
        AppSettings.getInstance().incrementExperimentPaymentTimes()
        trackPaymentEvent()
    }

    /**
     * Sound and vibration play on every success in full mode. The dialog appears only when
     * savedAmount is non-zero; an amount of 0.0 skips it.
     */
    private fun showCashbackDialog() {
        playCashbackEffects()
        val cashbackAmount = intent.getDoubleExtra("savedAmount", 0.0)
        if (cashbackAmount != 0.0) {
            val dialog = EarnCashbackDialog()
            val args = Bundle()
            args.putDouble("savedAmount", cashbackAmount)
            args.putDouble("donatedAmount", intent.getDoubleExtra("donatedAmount", 0.0))
            args.putString("fundraiserName", fundraiserName)
            dialog.arguments = args
            dialog.show(supportFragmentManager, "cashback")
            val handler = Handler(Looper.getMainLooper())
            // Posts to the main looper with a 5000 ms delay. DismissCashbackTask dismisses the
            // dialog only if it is still showing, so a dialog that is already closed is left
            // alone.
            handler.postDelayed(DismissCashbackTask(dialog), 5000)
        }
    }

    /**
     * Every property key is a string resource. Missing extras are sent as 0, 0.0 or null, and the
     * bill amount is logged separately through PaymentEvents.
     */
    private fun trackPaymentEvent() {
        val segParams = Properties()
        segParams.put(getString(R.string.seg_pro_lvn_earned), intent.getDoubleExtra("savedAmount", 0.0))
        segParams.put(getString(R.string.seg_pro_merchant_name), intent.getStringExtra("merchantName"))
        segParams.put(getString(R.string.seg_pro_merchant_id), intent.getLongExtra("ID", 0))
        // The branch id is read from the coupon_ID extra.
        segParams.put(getString(R.string.seg_pro_branch_id), intent.getLongExtra("coupon_ID", 0))
        segParams.put(getString(R.string.seg_pro_branch_name), intent.getStringExtra("branchName"))
        segParams.put(getString(R.string.seg_pro_promo_code), intent.getStringExtra("promoCode"))
        segParams.put(getString(R.string.seg_pro_cash_paid), intent.getDoubleExtra("paidWithCard", 0.0))
        segParams.put(getString(R.string.seg_pro_lvn_paid), intent.getDoubleExtra("paidWithCredit", 0.0))
        segParams.put(getString(R.string.seg_pro_bulk_credit_used), intent.getDoubleExtra("paidWithVoucher", 0.0))
        segParams.put(getString(R.string.seg_pro_promo_credit_used), intent.getDoubleExtra("paidWithPromoCode", 0.0))
        AnalyticsTracker.getInstance(this).logResourceEvent(R.string.seg_event_payment_store, segParams)
        PaymentEvents.logPayment(intent.getDoubleExtra("billAmount", 0.0))
    }

    /**
     * Returns "" for id 0. It also returns "" when the loader has not delivered yet or its data
     * does not contain the id.
     */
    private fun getFundraiserName(id: Long): String {
        if (id != 0L) {
            val recipient = fundraisers?.get(id)
            if (recipient != null) {
                return recipient.name
            }
        }
        return ""
    }

    /**
     * Rebuilds the transaction from this screen's intent extras rather than from a stored record,
     * so the detail screen shows exactly the values passed to this activity.
     */
    private fun startTransactionDetail() {
        val transaction = Transaction.create()
        transaction.merchantName = intent.getStringExtra("merchantName")
        transaction.branchName = intent.getStringExtra("branchName")
        transaction.merchantLogo = intent.getStringExtra("merchantLogo")
        // The recipient name comes from the loader's map, not from fundraiserName, so a recipient
        // chosen in DonateActivity is also resolved.
        if (donationRecipientId != 0L) {
            transaction.donationRecipientName = getFundraiserName(donationRecipientId)
        }
        transaction.date = intent.getSerializableExtra("date") as Date?
        transaction.time = intent.getStringExtra("time")
        transaction.billAmount = intent.getDoubleExtra("billAmount", 0.0)
        transaction.tipAmount = intent.getDoubleExtra("tipAmount", 0.0)
        transaction.tipType = intent.getIntExtra("tipType", 0)
        transaction.savedAmount = intent.getDoubleExtra("savedAmount", 0.0)
        // donatedAmount is non-zero only after a donation result; otherwise the Transaction keeps
        // the value it got from create.
        if (donatedAmount != 0.0) {
            transaction.donatedAmount = donatedAmount
        }
        transaction.cardNumber = intent.getStringExtra("cardLabel")
        transaction.cardBrand = intent.getIntExtra("cardBrandId", 0)
        transaction.cardLast4Fallback = intent.getStringExtra("cardEnding")
        transaction.paymentMethod = intent.getStringExtra("paymentMethod")
        transaction.paidWithCard = intent.getDoubleExtra("paidWithCard", 0.0)
        transaction.paidWithCredit = intent.getDoubleExtra("paidWithCredit", 0.0)
        transaction.paidWithPromoCredit = intent.getDoubleExtra("paidWithPromoCode", 0.0)
        transaction.promoCode = promoCode
        transaction.paidWithVoucher = intent.getDoubleExtra("paidWithVoucher", 0.0)
        val details = Intent(this, TransactionDetailActivity::class.java)
                .putExtra("creditHistory", transaction)
        startActivity(details)
    }

    /**
     * Also derives the donate link's state from the reward. With savedAmount 0.0 the link is not
     * clickable and uses the pay_success_rate colour; any other value makes it clickable with
     * brand_black.
     */
    private fun setupViews() {
        fundraisers = LongSparseArray()
        val merchant = getMerchant()
        if (merchant != null) {
            findViewById<TextView>(R.id.pay_success_merchant_name).text = merchant.name

            val logo = findViewById<NetworkImageView>(R.id.pay_success_merchant_logo)
            logo.setImageUrl(merchant.logo)
            val logoUrl = merchant.logo
            logo.visibility = if (logoUrl.isNullOrBlank()) View.GONE else View.VISIBLE

        }
        findViewById<TextView>(R.id.pay_bill_label).setText(R.string.total_paid)
        val label = findViewById<TextView>(R.id.pay_success_branch_name)
        label.text = intent.getStringExtra("branchName")
        val branchName = intent.getStringExtra("branchName")
        label.visibility = if (branchName.isNullOrBlank()) View.GONE else View.VISIBLE
        val billAmount = intent.getDoubleExtra("billAmount", 0.0)
        findViewById<TextView>(R.id.pay_success_bill_amount).text = getString(R.string.pay_bill,
                currencySymbol,
                billAmount)
        // For example, a reward of 2.5 becomes "2.5" through Double.toString before
        // NumberFormatter formats it.
        val reward = intent.getDoubleExtra("savedAmount", 0.0)
        findViewById<TextView>(R.id.earned_lvn).text = getString(R.string.pay_bill_lvn,
                NumberFormatter.formatNumericString(java.lang.Double.toString(reward)))
        // Passing 0.0 for foodollars always hides saved_foodollars here, so the rewards panel
        // shows only when the reward is above 0.
        updateRewardVisibility(reward, 0.0)
        val txtDonatePay = findViewById<TextView>(R.id.use_success_donate)

        txtDonatePay.setTextColor(ContextCompat.getColor(this,
                if (reward == 0.0) R.color.pay_success_rate else R.color.brand_black))
        txtDonatePay.isClickable = reward != 0.0

        if (AccountManager.getInstance().isShowNewbieOffer) {
            ServiceScheduler.scheduleProfileUpdateIfNeeded(false)
        }

        val paidWithCredit = intent.getDoubleExtra("paidWithCredit", 0.0)
        // Counts payments that used a positive amount of credit. This is separate from the general
        // payment counters incremented in initSuccessScreen.
        if(paidWithCredit > 0) AppSettings.getInstance().incrementLvnPaymentTimes()
    }

    private fun playCashbackEffects() {
        // MediaPlayer.create returns null when the player cannot be created, so start is
        // null-safe. The player is released once the sound has played.
        val player = MediaPlayer.create(this, if (PromoRemoteConfig.isPaymentSoundEnabled()) R.raw.cashback_new else R.raw.cashback)
        player?.setOnCompletionListener { it.release() }
        player?.start()
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // VibrationEffect exists from API 26; older devices use the deprecated millisecond
        // overload for the same 500 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(500)
        }
    }

    private fun initFundraiserLoader() {
        // initLoader with id 11 reuses an existing loader of that id instead of starting a new
        // load.
        LoaderManager.getInstance(this).initLoader(11, null,
                object : LoaderManager.LoaderCallbacks<ArrayList<DonationRecipient>> {
                    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<DonationRecipient>> {
                        return FundraiserListLoader(this@PayBillSuccessActivity)
                    }

                    override fun onLoadFinished(loader: Loader<ArrayList<DonationRecipient>>,
                                                data: ArrayList<DonationRecipient>) {
                        storeFundraisers(data)
                    }

                    override fun onLoaderReset(loader: Loader<ArrayList<DonationRecipient>>) {
                        // Clears under the same lock as storeFundraisers, so a reset cannot
                        // interleave with a refill.
                        synchronized(lock) { fundraisers?.clear() }
                    }
                })
    }

    /**
     * Each view is shown only for a strictly positive amount, and the panel shows when either
     * amount is positive. For example, reward 3.0 and foodollars 0.0 give earned_lvn visible,
     * saved_foodollars gone and the panel visible.
     */
    private fun updateRewardVisibility(reward: Double, foodollars: Double) {
        findViewById<TextView>(R.id.earned_lvn).visibility = if (reward > 0.0)
            View.VISIBLE
        else
            View.GONE
        findViewById<TextView>(R.id.saved_foodollars).visibility = if (foodollars > 0.0)
            View.VISIBLE
        else
            View.GONE
        findViewById<LinearLayout>(R.id.panel_rewards).visibility = if (reward > 0 || foodollars > 0)
            View.VISIBLE
        else
            View.GONE
    }

    /**
     * Null data leaves the current map untouched. Otherwise the map is cleared and refilled, and
     * if two recipients share an id, the later one is kept.
     */
    private fun storeFundraisers(data: ArrayList<DonationRecipient>?) {
        data?: return
        synchronized(lock) {
            fundraisers?.clear()
            for (recipient in data) {
                fundraisers?.put(recipient.id, recipient)
            }
        }
    }

    /**
     * Checkout mode hides every reward and donate view. If the selrenorPayment extra is missing,
     * the merchant name and amount keep their layout text. Otherwise the amount is rounded to 2
     * decimals before formatting.
     */
    private fun setupCheckoutView() {
        findViewById<TextView>(R.id.saved_foodollars).visibility = View.GONE
        findViewById<TextView>(R.id.earned_lvn).visibility = View.GONE
        findViewById<TextView>(R.id.use_success_donate).visibility = View.GONE
        findViewById<TextView>(R.id.pay_bill_label).setText(R.string.your_bill)
        val payment = intent.getSerializableExtra("selrenorPayment") as SelrenorPayment?
        if (payment != null) {
            findViewById<TextView>(R.id.pay_success_merchant_name).text = payment.merchantName
            findViewById<TextView>(R.id.pay_success_bill_amount).text = getString(R.string.pay_bill,
                    currencySymbol,
                    NumberFormatter.roundValue(payment.billAmount, 2))
        }
    }

    override fun getScreenNameRes(): Int {
        return R.string.screen_process_payment_success
    }

    /**
     * 20111 matches the request code used by openDonation, and any other result leaves the
     * donation state unchanged. Without data the flag is still set, but the amount and recipient
     * keep their earlier values.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 20111) {
            donated = true
            if (data != null) {
                donatedAmount = data.getDoubleExtra("donatedAmount", 0.0)
                donationRecipientId = data.getLongExtra("donationRecipient", 0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // fromCheckout is set before either mode's setup runs, because hasMerchantExtra and
        // openInvoice also read it.
        fromCheckout = intent.getBooleanExtra("isFromCheckOut", false)
        if (fromCheckout) {
            setupCheckoutView()
        } else {
            initSuccessScreen()
        }

        ServiceScheduler.scheduleProfileUpdateIfNeeded(true)
        WalletState.paySuccessShown = true
        // In checkout mode paidWithVoucher is never read from the intent, so false is stored.
        WalletState.paidWithVoucher = paidWithVoucher
    }

    /**
     * Reuses this activity's own intent with its component swapped to DonateActivity, so every
     * payment extra is forwarded. This also changes the intent that this activity holds.
     */
    fun openDonation(view: View) {
        if (donated) {
            Toast.makeText(this, R.string.pay_bill_success_donated, Toast.LENGTH_LONG).show()
        } else {
            intent.component = ComponentName(this, DonateActivity::class.java)
            startActivityForResult(intent, 20111)
        }
    }

    /**
     * Chooses the invoice path from fromCheckout: checkout mode goes to showCheckoutInvoice, and
     * otherwise a transaction detail screen is built from the extras.
     */
    fun openInvoice(view: View) {
        if (fromCheckout) {
            showCheckoutInvoice()
        } else {
            startTransactionDetail()
        }
    }

    private fun showCheckoutInvoice() {
    }

    override fun getLayoutResId(): Int = R.layout.activity_pay_bill_success

    /**
     * Returns false in checkout mode, where the merchant data comes from the SelrenorPayment extra
     * instead.
     */
    override fun hasMerchantExtra(): Boolean {
        return !fromCheckout
    }

}
