/*
 * Lists the vouchers on sale for one merchant or branch, lets the user select one, and buys it
 * with the default payment method. onCreate reads the restaurant id and merchant name, then
 * setupViews builds the adapter and starts loadVouchers, while loadPaymentMethods fills the
 * purchase panel through refreshPaymentMethod. Tapping a card reaches onCardClick, which stores
 * the selection and shows the panel. onPurchase sends guests to login and users without a card to
 * add one; everyone else gets a confirm dialog that leads to purchase. Screens started here report
 * back through onActivityResult, which reloads payment methods or, after the success screen,
 * closes this one.
 */
package au.com.selrenor.android.voucher

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import au.com.selrenor.android.AddAlipayActivity
import au.com.selrenor.android.App
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.StartLoginActivity
import au.com.selrenor.android.SuccessfullyActivity
import au.com.selrenor.android.api.VoucherUrls
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.data.CreditCardManager
import au.com.selrenor.android.foodollar.FoodollarsHelpActivity
import au.com.selrenor.android.home.MerchantListLoader
import au.com.selrenor.android.home.PromoCreditLoader
import au.com.selrenor.android.model.PaymentCard
import au.com.selrenor.android.model.PriceOption
import au.com.selrenor.android.model.PromoCredits
import au.com.selrenor.android.model.Transaction
import au.com.selrenor.android.home.sort.BonusRateComparator
import au.com.selrenor.android.payment.AddCardActivity
import au.com.selrenor.android.payment.PaymentActivity
import au.com.selrenor.android.payment.PaymentMethodsActivity
import au.com.selrenor.android.dialog.PaymentOptionsDialog
import au.com.selrenor.android.dialog.TwoChoiceDialog
import au.com.selrenor.android.util.DeviceInfo
import au.com.selrenor.android.util.NetworkUtils
import au.com.selrenor.android.util.ScreenUtils
import au.com.selrenor.android.util.ServiceScheduler
import au.com.selrenor.android.promo2.LegalLinksConfig
import au.com.selrenor.android.promo2.VoucherConfig
import au.com.selrenor.android.net.model.ResultsHolder
import au.com.selrenor.android.net.request.ApiErrorListener
import au.com.selrenor.android.net.request.JsonArrayRequest
import au.com.selrenor.android.net.request.JsonObjectRequest
import au.com.selrenor.android.voucher.adapter.SelectableListAdapter
import au.com.selrenor.android.voucher.adapter.VoucherOptionAdapter
import au.com.selrenor.android.voucher.analytics.VoucherAnalytics
import au.com.selrenor.android.wallet.WalletState
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.squareup.otto.Subscribe
import java.util.Collections

/**
 * Acts as the adapter's OnCardClickListener, so every card selection or deselection arrives in
 * onCardClick.
 */
class VoucherListActivity : PaymentActivity(), SelectableListAdapter.OnCardClickListener {

    /**
     * Replaced as a whole on each successful load. The index passed to onCardClick is looked up
     * here, so this must hold the same items as the adapter.
     */
    private var vouchers: ArrayList<PriceOption> = arrayListOf()
    /**
     * Null when there is no default card. It decides the panel text and whether onPurchase
     * confirms a purchase or goes to adding a payment method.
     */
    private var paymentMethod: PaymentCard? = null

    /**
     * -1 means nothing is selected; only onCardClick sets it.
     */
    private var selectedIndex: Int = -1

    private var voucherAdapter: SelectableListAdapter? = null
    private var selectedVoucher: PriceOption? = null
    /**
     * Screen location of the selected card; only element 1, the y position, is read by
     * scrollToPurchasePanel. It is null when nothing is selected.
     */
    private var cardLocation: IntArray? = null

    /**
     * Height in pixels of the selected card, or 0 when none is selected.
     */
    private var cardHeight: Int = 0

    /**
     * Stays 0 when the extra is missing; onCreate then stops before any view setup or loading.
     */
    private var restaurantId: Long = 0L
    /**
     * Recomputed after every voucher load by checkEligiblePromo. When true, a completed purchase
     * schedules a promo credit update.
     */
    private var shouldRefreshWallet = false

    /**
     * Controls three things: sorting by BonusRateComparator after a load, the adapter's enabled
     * state, and whether the panel shows the price.
     */
    private var showPrice = false

    /**
     * Set once in onCreate. When no Alipay method is on file, it decides between the payment
     * options dialog and going straight to adding a card.
     */
    private var isAlipayInstalled = false

    /**
     * Set only by onGooglePayToken. It is sent as the token when the payment method equals the
     * Google payment method string.
     */
    private var googlePayToken: String? = null
    /**
     * The "" default is overwritten in onCreate by the extra, which may be null, so readers fall
     * back to "".
     */
    private var merchantName: String? = ""

    /**
     * Without a network connection this shows an error and keeps the current list. A branchID
     * extra above 0 fetches that branch's sales; otherwise it fetches the merchant's sales by
     * restaurantId.
     */
    private fun loadVouchers() {
        if (!NetworkUtils.isNetworkConnected()) {
            showError(R.string.error_require_internet_connection)
            return
        }

        val branchId = intent.getLongExtra("branchID", 0L)
        val url = if (branchId > 0L) {
            VoucherUrls.SaleUrls.saleBranchUrl(branchId)
        } else {
            VoucherUrls.SaleUrls.saleMerchantUrl(restaurantId)
        }

        showLoading()

        val request = JsonArrayRequest(Request.Method.GET, url, null, Response.Listener { response ->
            hideLoading()
            // A new list object, so the adapter items are reset to it below.
            vouchers = PriceOption.parseList(response)
            if (showPrice) {
                synchronized(Any()) {
                    Collections.sort(vouchers, BonusRateComparator())
                }
            }

            // The adapter is only attached to the RecyclerView here, after the first successful
            // load.
            voucherAdapter?.items = vouchers
            findViewById<RecyclerView>(R.id.list_voucher).adapter = voucherAdapter
            // This can also start the promo credit loader when any voucher allows a promo.
            shouldRefreshWallet = checkEligiblePromo()

        }, object : ApiErrorListener(this) {
            override fun isLocallyHandled(err: VolleyError): Boolean {
                hideLoading()
                // On failure the list is emptied and the purchase panel hidden, so no selection
                // from the earlier list stays visible.
                voucherAdapter?.items = null
                findViewById<View>(R.id.layout_purchase).visibility = View.GONE
                return false
            }
        })

        request.setSendCookies(true)
        request.setSendDeviceHeaders(true)
        request.setPriority(Request.Priority.IMMEDIATE)
        App.getInstance().requestQueue.add(request)
    }

    /**
     * Reached from the confirm dialog's positive button. With Google Pay, the merchant name and
     * price go to startGooglePay, and the purchase is sent later from onGooglePayToken.
     */
    private fun purchase() {
        if (!NetworkUtils.isNetworkConnected()) {
            showError(R.string.error_require_internet_connection)
            return
        }

        val voucher = selectedVoucher
        if (voucher == null) {
            showAlert(R.string.voucher_purchase_non_selected)
        } else {
            if (isGooglePayFingerprint()) {
                startGooglePay(merchantName ?: "", voucher.price.toString())
            } else {
                sendPurchaseRequest()
            }
        }
    }

    /**
     * Does nothing when no voucher is selected. The token is the Google Pay token when the method
     * string matches the Google payment method, and the card fingerprint otherwise.
     */
    private fun sendPurchaseRequest() {
        selectedVoucher?.let { voucher ->
            showLoading()
            val token = if (getString(R.string.google_payment_method) == paymentMethod?.paymentMethod) {
                googlePayToken
            } else {
                paymentMethod?.fingerprint
            }

            val params = mapOf("paymentMethod" to paymentMethod?.paymentMethod, "fingerprint" to paymentMethod?.fingerprint, "token" to token)
            // Posts to the purchase URL of the selected voucher's branch, with the three values
            // above as the body.
            val request = JsonObjectRequest(Request.Method.POST,
                    VoucherUrls.purchaseUrl(voucher.branchId),
                    params,
                    Response.Listener { json ->
                        hideLoading()
                        // The success screen is opened before analytics. Its result (request
                        // 31517) later closes this activity.
                        onPurchaseComplete()

                        VoucherAnalytics.getInstance().trackPurchase(intent, Transaction.fromJson(json), selectedVoucher, restaurantId, merchantName)
                        VoucherConfig.logPurchase(selectedVoucher)
                    }, VoucherErrorListener(this, this))

            request.setSendCookies(true)
            request.setSendDeviceHeaders(true)
            // Purchase responses are never cached.
            request.setShouldCache(false)
            request.setPriority(Request.Priority.IMMEDIATE)
            App.getInstance().requestQueue.add(request)
        }
    }

    /**
     * A nested class rather than an inner one, so it gets the activity through owner. It only
     * hides the loading indicator.
     */
    class VoucherErrorListener(base: BaseActivity, private val owner: VoucherListActivity) : ApiErrorListener(base) {
        override fun isLocallyHandled(err: VolleyError): Boolean {
            owner.hideLoading()
            return false
        }
    }

    /**
     * Changes only the background drawable, not the enabled state; onPurchase decides what a press
     * does.
     */
    private fun setPurchaseEnabled(enabled: Boolean) {
        val background = if (enabled) R.drawable.button_rounded_primary_background else R.drawable.disabled_pay_now
        val btnPay = findViewById<Button>(R.id.voucher_purchase)
        btnPay.setBackground(ContextCompat.getDrawable(this, background))
    }

    /**
     * Each choice starts its add screen with its own request code. onActivityResult reloads
     * payment methods for 31516 whatever the result code, and for 31511 only on RESULT_OK.
     */
    private fun showAddPaymentOptions() {
        val args = Bundle().apply {
            putBoolean("fromPayNow", false)
        }
        showPaymentOptions(object : PaymentOptionsDialog.OptionsListener {
            override fun onCreditCardSelected() {
                startActivityForResult(Intent(this@VoucherListActivity, AddCardActivity::class.java), 31511)
            }

            override fun onAlipaySelected() {
                startActivityForResult(Intent(this@VoucherListActivity, AddAlipayActivity::class.java), 31516)
            }

        }, args)
    }

    /**
     * Besides opening the success screen, this flags the wallet for refresh and hides the
     * foodollars purchase support through AppSettings.
     */
    private fun onPurchaseComplete() {
        val intent = Intent(this, SuccessfullyActivity::class.java)
        intent.putExtra("screenName", R.string.title_activity_voucher_purchase_successfully)
        intent.putExtra("content", R.string.thank_you)
        startActivityForResult(intent, 31517)

        if (this.shouldRefreshWallet) {
            ServiceScheduler.schedulePromoCreditsUpdate()
        }

        WalletState.needsRefresh = true
        AppSettings.getInstance().hideFoodollarsPurchaseSupport()
    }

    /**
     * The selection and panel are cleared first because the reload replaces the list the selected
     * index points into.
     */
    private fun refreshFromSwipe() {
        hidePurchasePanel()
        loadVouchers()
    }

    /**
     * Shows the default card only for signed-in users and returns early. A guest falls through to
     * the no-payment branch even if a card exists. Example: a signed-in user without a card sees
     * the no-payment tip and a disabled-looking button.
     */
    private fun refreshPaymentMethod() {
        paymentMethod = CreditCardManager.getInstance().defaultCard
        paymentMethod?.let {
            if (!AccountManager.getInstance().isGuest) {
                findViewById<ImageView>(R.id.next_icon).setImageResource(R.drawable.right_arrow)
                findViewById<AppCompatTextView>(R.id.voucher_payment).apply {
                    text = it.maskedLabel
                    setCompoundDrawablesWithIntrinsicBounds(it.brandIconOf(it), 0, 0, 0)
                }
                findViewById<TextView>(R.id.voucher_payment_tip).text = getString(R.string.voucher_purchase_tip)
                findViewById<Button>(R.id.voucher_purchase).text = getString(R.string.voucher_purchase)
                setPurchaseEnabled(true)

                return
            }
        }

        findViewById<ImageView>(R.id.next_icon).setImageResource(R.drawable.lvn_wallet_add_button)
        findViewById<AppCompatTextView>(R.id.voucher_payment).apply {
            // Parsed as HTML because the string resource carries markup.
            text = Html.fromHtml(getString(R.string.voucher_purchase_no_payment))
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        val paymentTip = findViewById<TextView>(R.id.voucher_payment_tip)
        val purchaseButton = findViewById<Button>(R.id.voucher_purchase)
        if (AccountManager.getInstance().isGuest) {
            paymentTip.text = getString(R.string.voucher_purchase_sign_in)
            purchaseButton.text = getString(R.string.merchant_sign_in)
        } else {
            paymentTip.text = getString(R.string.voucher_purchase_no_payment_tip)
            purchaseButton.text = getString(R.string.voucher_purchase)
        }

        // Guests get the enabled background because the button then reads as sign in, which
        // onPurchase sends to login.
        setPurchaseEnabled(AccountManager.getInstance().isGuest)
    }

    /**
     * LayoutTransition animates the purchase panel when its contents show or hide.
     */
    private fun setupViews() {
        val payLayout = findViewById<FrameLayout>(R.id.purchase_panel)
        payLayout.layoutTransition = LayoutTransition()

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
            setColorSchemeResources(R.color.brand_pink, R.color.brand_blue, R.color.brand_premium, R.color.brand_green)
            setOnRefreshListener {
                // The swipe spinner is stopped at once; loadVouchers shows its own loading
                // indicator.
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                refreshFromSwipe()
            }
        }

        // Title and subtitle come from merchantName and the branchName extra, with "" when
        // missing.
        voucherAdapter = VoucherOptionAdapter(this).apply {
            title = merchantName ?: ""
            subtitle = intent.getStringExtra("branchName") ?: ""
            listener = this@VoucherListActivity
            setEnabled(showPrice)
        }
        loadVouchers()
    }

    /**
     * Clears the adapter's highlight, then resets the selection fields and hides the panel through
     * the same path as a deselect.
     */
    private fun hidePurchasePanel() {
        voucherAdapter?.clearSelection()
        onCardClick(false)
    }

    /**
     * With animate false, nothing scrolls, as on deselect.
     */
    private fun scrollToPurchasePanel(animate: Boolean) {
        if (animate) {
            val panelHeight = findViewById<View>(R.id.layout_purchase).height
            val y = cardLocation?.get(1) ?: 0
            // A 12 dp gap, converted to pixels.
            val gap = ScreenUtils.dpToPx(12f)
            // This is the bottom of the panel if it is stacked below the selected card. With y
            // 1500, card height 300, gap 36 and panel 400, scrolled is 2236; on a 2000 px screen,
            // remaining is -236.
            val scrolled = y + cardHeight + gap + panelHeight
            val remaining = ScreenUtils.getMaxScreenSize() - scrolled

            // Scroll only when the selected card is hidden behind the panel or sits too far above it
            if (remaining < 0 || remaining > gap) {
                // After scrolling, the panel's bottom sits on the screen edge or leaves exactly
                // the gap. With remaining -236 it scrolls 236 px. With remaining 100 and gap 36 it
                // scrolls -64, leaving 36.
                val scrollY = if (remaining < 0) -remaining else gap - remaining
                findViewById<RecyclerView>(R.id.list_voucher).smoothScrollBy(0, scrollY)
            }
        }
    }

    /**
     * initLoader reuses an existing loader with this id, and redelivers its data if it has already
     * loaded, so repeated voucher loads do not create new loaders.
     */
    private fun loadPromoCode() {
        val promoLoaderCallbacks = object : LoaderManager.LoaderCallbacks<PromoCredits> {
            override fun onLoadFinished(loader: Loader<PromoCredits>, promos: PromoCredits?) {
                promos?.let {
                    it.promoCredit?.let { promo ->
                        if (promo.type == 9) {
                            var html = getString(R.string.voucher_promo_code_applied, promo.credit.toString())
                            showMessage(Html.fromHtml(html))
                        }
                    }
                }
            }

            override fun onLoaderReset(loader: Loader<PromoCredits>) {}

            override fun onCreateLoader(id: Int, args: Bundle?): Loader<PromoCredits> {
                return PromoCreditLoader(this@VoucherListActivity)
            }
        }

        val loaderManager = LoaderManager.getInstance(this)
        loaderManager.initLoader(LOADER_PROMO_CODE, null, promoLoaderCallbacks)
    }

    /**
     * Returns true as soon as one voucher has promoApplicable set; an empty list gives false and
     * starts no loader.
     */
    private fun checkEligiblePromo(): Boolean {
        var promoApplicable = false
        for (vc in vouchers) {
            if (vc.promoApplicable) {
                promoApplicable = true
                break
            }
        }

        if (promoApplicable) {
            loadPromoCode()
        }

        return promoApplicable
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_voucher_list
    }

    override fun getTitleResId(): Int {
        // Runs while super.onCreate sets the title, so restaurantId and merchantName must already
        // be read.
        VoucherAnalytics.getInstance().trackVoucherAmount(intent.getLongExtra("merchantZone", 0L), merchantName, restaurantId)
        return R.string.title_activity_voucher_list
    }

    /**
     * False when there is no payment method, because the null fingerprint never equals the string.
     */
    private fun isGooglePayFingerprint()=  getString(R.string.google_pay_fingerprint) == paymentMethod?.fingerprint

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, which asks getTitleResId for the title, and that sends the
        // voucher amount event with these values.
        restaurantId = intent.getLongExtra("restaurantID", 0L)
        merchantName = intent.getStringExtra("merchantName")
        super.onCreate(savedInstanceState)
        // Without a positive restaurant id, no views are set up and nothing is loaded.
        if (restaurantId <= 0L) return

        isAlipayInstalled = DeviceInfo.isPackageInstalled(getString(R.string.merchant_alipay_packagename))

        setupViews()
        loadPaymentMethods()
    }

    /**
     * Guests refresh at once, which shows the sign-in prompt. For signed-in users the loaded card
     * list is not read; refreshPaymentMethod takes the default card from CreditCardManager.
     */
    private fun loadPaymentMethods() {
        if (AccountManager.getInstance().isGuest) {
            refreshPaymentMethod()
        } else {
            // Id 1 is reused on later calls from onActivityResult. If that loader already has
            // data, onLoadFinished runs again and refreshes the panel.
            LoaderManager.getInstance(this).initLoader(1, null, object : LoaderManager.LoaderCallbacks<ArrayList<PaymentCard>> {
                override fun onLoadFinished(loader: Loader<ArrayList<PaymentCard>>, cards: ArrayList<PaymentCard>?) {
                    refreshPaymentMethod()
                }

                override fun onLoaderReset(loader: Loader<ArrayList<PaymentCard>>) {
                }

                override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<PaymentCard>> {
                    return MerchantListLoader(this@VoucherListActivity)
                }
            })
        }
    }

    /**
     * Called when the Google Pay flow from purchase returns a token; the purchase is sent only
     * then.
     */
    override fun onGooglePayToken(token: String) {
        googlePayToken = token
        sendPurchaseRequest()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Add card, payment methods and login return here on RESULT_OK. Any other result for those
        // codes matches none of the branches and does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode in arrayOf(31511, 31512, 31518)) {
            loadPaymentMethods()
            // After login the account is no longer a guest, so the selection and panel are reset.
            if (requestCode == 31518) { hidePurchasePanel() }
        } else if (requestCode == 31516) {
            // The Alipay screen triggers a reload whatever its result code.
            loadPaymentMethods()
        } else if (requestCode == 31517) {
            // When opened from the payment screen, the caller just receives RESULT_OK. Otherwise
            // VoucherMineActivity is brought to the front and the finish broadcast is sent. Both
            // paths then finish this activity.
            if (intent.getBooleanExtra("ifFromPaymentScreen", false)) {
                setResult(Activity.RESULT_OK)
            } else {
                val intent = Intent(this, VoucherMineActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)

                val action = Intent().apply {
                    this.action = getString(R.string.action_finish_activity)
                }

                this@VoucherListActivity.sendBroadcast(action)
            }

            finish()
        }
    }

    /**
     * Guests get no response here. A user with a method opens the method list; one without gets
     * the options dialog only when Alipay is installed and none is on file, and the card screen
     * otherwise.
     */
    fun onAddPayment(v: View) {
        if (!AccountManager.getInstance().isGuest) {
            if (this.paymentMethod != null) {
                onChangePayment(v)
            } else {
                if (isAlipayInstalled && !CreditCardManager.getInstance().hasAlipay()) {
                    showAddPaymentOptions()
                } else {
                    startActivityForResult(Intent(this@VoucherListActivity, AddCardActivity::class.java), 31511)
                }
            }
        }
    }

    /**
     * Back first closes an open purchase panel and clears the selection; only a second back leaves
     * the screen.
     */
    fun onBack(v: View?) {
        val visible = findViewById<View>(R.id.layout_purchase).visibility == View.VISIBLE
        if (visible) {
            hidePurchasePanel()
        } else {
            super.onBackPressed()
        }
    }

    override fun onBackPressed() {
        onBack(null)
    }

    /**
     * Called by the Otto bus for ResultsHolder events; any such event redraws the payment part of
     * the panel.
     */
    @Subscribe
    fun onChangeCardListEvent(holder: ResultsHolder) {
        refreshPaymentMethod()
    }

    /**
     * The list opens with clickReturnCard set, and its result comes back as 31512.
     */
    fun onChangePayment(v: View) {
        if (!AccountManager.getInstance().isGuest) {
            startActivityForResult(Intent(this@VoucherListActivity, PaymentMethodsActivity::class.java).putExtra("clickReturnCard", true), 31512)
        }
    }

    fun onFAQ(v: View) {
        openWebPage(R.string.selrenor, LegalLinksConfig.faqUrl, R.string.seg_screen_voucher_faq, false)
    }

    fun onHelp(v: View) {
        startActivity(Intent(this, FoodollarsHelpActivity::class.java))
    }

    /**
     * A guest starts login (31518); a user without a method goes to onAddPayment. Otherwise, with
     * a voucher selected, a confirm dialog shows the price, credit and merchant, and a Google Pay
     * note when that is the method.
     */
    fun onPurchase(v: View) {
        if (AccountManager.getInstance().isGuest) {
            startActivityForResult(Intent(this, StartLoginActivity::class.java), 31518)
        } else if (paymentMethod == null) {
            onAddPayment(v)
        } else {
            selectedVoucher?.let { voucher ->
                val extra = if (isGooglePayFingerprint()) "(Buy with Google Pay)" else ""
                val message = getString(R.string.voucher_purchase_confirm_content, voucher.getPriceText(), merchantName, voucher.getCreditText(), extra)
                TwoChoiceDialog.newInstance(getString(R.string.voucher_purchase_confirm_title), message, R.string.confirm, R.string.cancel).apply {
                    setListener(object : TwoChoiceDialog.Listener {
                        override fun onPositive() {
                            dismiss()
                            this@VoucherListActivity.purchase()
                            VoucherAnalytics.getInstance().trackPurchaseDialog(true)
                        }

                        override fun onNegative() {
                            dismiss()
                            VoucherAnalytics.getInstance().trackPurchaseDialog(false)
                        }
                    })
                    show(supportFragmentManager, "ConfirmPurchase")
                }
            }

            // Tracked whenever the user is signed in with a method, even when no voucher is
            // selected and the value passed is null.
            VoucherAnalytics.getInstance().trackPurchaseChosen(intent.getLongExtra("merchantZone", 0L), selectedVoucher, restaurantId, merchantName)
        }
    }

    /**
     * Uses the first voucher's branchId as voucher_id; with no vouchers nothing opens.
     */
    fun openPartLocations(v: View) {
        if (vouchers.isNotEmpty()) {
            Intent(this, ParticipatingLocationsActivity::class.java).let { intent ->
                intent.putExtra("is_branch_selectable", false)
                intent.putExtra("voucher_id", vouchers[0].branchId)
                startActivity(intent)
            }
        }
    }

    /**
     * A deselect resets every selection field to its empty value. A select needs index to be valid
     * in vouchers.
     */
    override fun onCardClick(selected: Boolean, index: Int, location: IntArray?, viewHeight: Int) {
        selectedIndex = if (selected) index else -1
        selectedVoucher = if (selected) vouchers[index] else null
        cardLocation = if (selected) location else null
        cardHeight = if (selected) viewHeight else 0
        findViewById<View>(R.id.layout_purchase).apply {
            visibility = if (selected) View.VISIBLE else View.GONE
            this.findViewById<TextView>(R.id.voucher_price).text = if (selected && showPrice) selectedVoucher?.getPriceText() else ""
        }

        // The 200 ms delay lets the panel, just made visible, be laid out before
        // scrollToPurchasePanel reads its height.
        Handler().postDelayed({
            scrollToPurchasePanel(selected)
        }, 200L)
    }

    companion object {
        /**
         * Loader id for promo credits, kept apart from id 1 used for payment methods.
         */
        const val LOADER_PROMO_CODE = 20000
    }
}
