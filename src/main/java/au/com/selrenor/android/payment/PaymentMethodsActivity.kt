/*
 * Shows a payment method picker for a merchant payment and returns the user's choice as a
 * MerchantSearchState when they go back. The picker is a ConcatAdapter of sections for a promo
 * credit, a voucher, the LVN balance and saved cards. onCreate registers result launchers and
 * starts the card loader. With the openFromMerchant flag it then reads the merchant, branch and
 * prior selection from the intent; without it, only the LVN and card sections are built. The
 * fields selectedCard, selectedVoucher, appliedPromo and payWithLvn hold the selection, and the
 * row listener, loaders, network callbacks and launchers all update them. Screens opened to add
 * cards, promo codes or vouchers reload their section when they return.
 */
package au.com.selrenor.android.payment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.AddAlipayActivity
import au.com.selrenor.android.App
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.api.VoucherUrls
import au.com.selrenor.android.home.MerchantListLoader
import au.com.selrenor.android.home.PromoCreditLoader
import au.com.selrenor.android.model.Branch
import au.com.selrenor.android.model.MerchantBranch
import au.com.selrenor.android.model.PaymentCard
import au.com.selrenor.android.model.PromoCredit
import au.com.selrenor.android.model.PromoCredits
import au.com.selrenor.android.model.Voucher
import au.com.selrenor.android.merchant.detail.analytics.MerchantAnalytics
import au.com.selrenor.android.merchant.detail.model.Merchant
import au.com.selrenor.android.merchant.detail.model.MerchantSearchState
import au.com.selrenor.android.payment.placeholder.PaymentMethodAdapter
import au.com.selrenor.android.payment.placeholder.PaymentMethodListener
import au.com.selrenor.android.promo.PromoCodeActivity
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.data.CreditCardManager
import au.com.selrenor.android.dialog.PaymentOptionsDialog
import au.com.selrenor.android.util.AnalyticsTracker
import au.com.selrenor.android.util.DeviceInfo
import au.com.selrenor.android.net.model.ResultsHolder
import au.com.selrenor.android.net.request.ApiErrorListener
import au.com.selrenor.android.net.request.JsonArrayRequest
import au.com.selrenor.android.net.request.ApiRequest
import au.com.selrenor.android.voucher.ConfirmBranchActivity
import au.com.selrenor.android.voucher.VoucherListActivity
import au.com.selrenor.android.wallet.card.PaymentCardDetailDialog
import au.com.selrenor.android.wallet.payment.PaymentMethod
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.squareup.otto.Subscribe
import org.json.JSONArray

class PaymentMethodsActivity : BaseActivity() {

    private var merchant: Merchant? = null
    /**
     * Prior choice passed in as the selectedPaymentMethod extra; it is only read to seed
     * selectedVoucher, selectedCard and appliedPromo.
     */
    private var selectedPaymentMethod: MerchantSearchState? = null
    private lateinit var concatAdapter: ConcatAdapter
    /**
     * Section adapters stay null until their section is built, so every later use goes through a
     * null-safe call.
     */
    private var voucherAdapter: PaymentMethodAdapter? = null
    private var lvnAdapter: PaymentMethodAdapter? = null
    private var promoAdapter: PaymentMethodAdapter? = null
    private var cardsAdapter: PaymentMethodAdapter? = null

    /**
     * Both are registered in onCreate through registerLaunchers, before the activity starts.
     */
    private var addCardLauncher: ActivityResultLauncher<Intent>? = null
    private var promoLauncher: ActivityResultLauncher<Intent>? = null

    // backing lists for the voucher and promo sections
    private val voucherItems = ArrayList<PaymentMethod>()
    private val promoItems = ArrayList<PaymentMethod>()

    private var branch: MerchantBranch? = null
    /**
     * Mirrors the LVN row toggle; seeded from AppSettings in onCreate and written back to
     * AppSettings on each toggle.
     */
    private var payWithLvn = false
    private var selectedCard: PaymentCard? = null
    private var selectedVoucher: Voucher? = null
    private var appliedPromo: PromoCredit? = null

    /**
     * Shared by initLoader and restartLoader under id 11, so the first load and every reload
     * rebuild the card section the same way.
     */
    private val cardLoaderCallbacks =
        object : LoaderManager.LoaderCallbacks<java.util.ArrayList<PaymentCard>> {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<java.util.ArrayList<PaymentCard>> =
                MerchantListLoader(this@PaymentMethodsActivity)

            override fun onLoadFinished(
                loader: Loader<java.util.ArrayList<PaymentCard>>,
                data: java.util.ArrayList<PaymentCard>?,
            ) {
                // A fresh list is built on each load. A card whose fingerprint equals the stored
                // default card's is marked selected and becomes selectedCard; if several match,
                // each is marked and selectedCard ends as the last one.
                val items = ArrayList<PaymentMethod>()
                val manager = CreditCardManager.getInstance()
                val defaultCard = manager.defaultCard
                if (data != null) {
                    for (card in data) {
                        if (card == null) continue
                        val method = PaymentMethod(3, null, card, null)
                        if (card.fingerprint == defaultCard?.fingerprint) {
                            method.isSelected = true
                            selectedCard = card
                            cardsAdapter?.setSelectedMethod(method)
                        }
                        items.add(method)
                    }
                }
                // A null result gives an empty section rather than keeping the old rows.
                cardsAdapter?.setPaymentMethods(items)
            }

            override fun onLoaderReset(loader: Loader<java.util.ArrayList<PaymentCard>>) {
                // On reset the card section is emptied.
                cardsAdapter?.setPaymentMethods(java.util.ArrayList())
            }
        }

    // Method types: 1 = LVN balance, 2 = voucher, 3 = card, 4 = promo code
    private val methodListener = object : PaymentMethodListener {
        // Only the card (3) and voucher (2) types have an add action; any other type is ignored.
        override fun onAddClicked(type: Int) {
            when (type) {
                3 -> openAddCard()
                2 -> openVoucherOrBranch()
            }
        }

        override fun onPaymentMethodSelected(method: PaymentMethod, selected: Boolean) {
            when (method.type) {
                1 -> {
                    // The toggle is saved to AppSettings at once, so it persists even if the
                    // screen is left another way.
                    AppSettings.getInstance().setPayWithLvn(selected)
                    payWithLvn = selected
                }
                3 -> onCardSelected(method, selected)
                // Selecting takes the voucher carried by the row; deselecting clears it.
                2 -> selectedVoucher = if (selected) method.lcp else null
                // Tapping the promo row opens the promo code screen whether it was selected or
                // not; its result reruns loadPromoCredits.
                4 ->
                    promoLauncher?.launch(Intent(this@PaymentMethodsActivity, PromoCodeActivity::class.java))
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_merchant_payment_methods

    override fun getTitleResId(): Int {
        return R.string.screen_payment_card_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
        }
        // FLAG_SECURE blocks screenshots and hides the window content in the recent apps view,
        // since card details are shown.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE,
        )
        payWithLvn = AppSettings.getInstance().checkPayWithLvn()
        // concatAdapter must exist before any build method runs, because each of them adds its
        // section to it.
        concatAdapter = ConcatAdapter()
        findViewById<RecyclerView>(R.id.methods_rv).adapter = concatAdapter
        registerLaunchers()
        loadCards()
        // The merchant flow can add promo and voucher sections; the default flow builds only LVN
        // and cards.
        if (intent.getBooleanExtra("openFromMerchant", false)) readIntentExtras()
        else setupDefaultFlow()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            // The back key is routed through onBackPressed so the selection result is set;
            // returning false reports the key as not consumed.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun registerLaunchers() {
        // None of these callbacks check the result code, so a cancelled screen still reloads
        // cards, promo credits or vouchers.
        addCardLauncher = registerForActivityResult(StartActivityForResult()) { reloadCards() }
        promoLauncher = registerForActivityResult(StartActivityForResult()) { loadPromoCredits() }
        voucherLauncher = registerForActivityResult(StartActivityForResult()) { fetchVouchers() }
    }

    private fun readIntentExtras() {
        // A missing extra leaves the field null; a value of another type makes the cast throw.
        merchant = intent.getSerializableExtra("merchant") as Merchant?
        branch = intent.getSerializableExtra("branch") as MerchantBranch?
        selectedPaymentMethod = intent.getSerializableExtra(
            "selectedPaymentMethod",
        ) as MerchantSearchState?
        selectedVoucher = selectedPaymentMethod?.voucher
        // With no selectedPaymentMethod extra, all three selections start as null.
        selectedCard = selectedPaymentMethod?.card
        appliedPromo = selectedPaymentMethod?.promo
        // Tracked once the branch is known; the title hook runs before the extras are read.
        branch?.let { MerchantAnalytics.trackPaymentMethodsScreen(it.id) }
        // setupAdapters adds promo, LVN and cards in that order; checkMerchantState may then
        // insert the voucher section at position 0 or 1.
        setupAdapters()
        checkMerchantState()
    }

    private fun setupAdapters() {
        // buildPromoItems clears and refills the shared promoItems list on each call. Both
        // calls return that same list.
        if (buildPromoItems().size > 0) {
            promoAdapter = PaymentMethodAdapter(
                this,
                4,
                buildPromoItems(),
            )
            promoAdapter!!.listener = methodListener
            concatAdapter.addAdapter(promoAdapter!!)
        }
        // LVN is added after promo, and buildLvnAdapter adds cards after LVN.
        buildLvnAdapter()
    }

    private fun loadPromoCredits() {
        // Loader id 12 is for promo credits, separate from id 11 used for cards. It is restarted on
        // each return from the promo code screen, so a newly applied code is loaded.
        LoaderManager.getInstance(this)
            .restartLoader(
                12,
                null,
                object : LoaderManager.LoaderCallbacks<PromoCredits> {
                    override fun onCreateLoader(id: Int, args: Bundle?): Loader<PromoCredits> =
                        PromoCreditLoader(this@PaymentMethodsActivity)

                    override fun onLoadFinished(
                        loader: Loader<PromoCredits>,
                        data: PromoCredits?,
                    ) {
                        if (data != null) {
                            // pickApplicable gets the merchant's branch and zone ids, or 0 for
                            // both when no merchant was passed. A null result keeps the current
                            // appliedPromo.
                            appliedPromo = data.pickApplicable(
                                merchant?.branchId ?: 0L,
                                merchant?.zoneId ?: 0L,
                            )
                            refreshPromoItems()
                        }
                    }

                    override fun onLoaderReset(loader: Loader<PromoCredits>) {}
                },
            )
    }

    private fun fetchVouchers() {
        // The request is skipped only when a branch is set with id 0; with no branch, the history
        // URL is built for id 0.
        if (branch == null || branch!!.id != 0L) {
            val url = VoucherUrls.PurchaseHistoryUrls.purchaseHistoryBranchUrl(
                if (branch != null) branch!!.id else 0L,
            )
            val request: ApiRequest<JSONArray> = JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                object : Response.Listener<JSONArray?> {
                    override fun onResponse(response: JSONArray?) {
                        // Only the first parsed voucher is kept; an empty or null list clears the
                        // selection.
                        val data = Voucher.parseList(response)
                        selectedVoucher =
                            if (data == null || data.isEmpty()) null else data[0]
                        // This only refreshes an existing voucher section; if none was built, the
                        // fetched voucher is stored but not shown.
                        refreshVoucherItems()
                    }
                },
                object : ApiErrorListener(this@PaymentMethodsActivity) {
                    // Returns false, so the error is not treated as handled here.
                    override fun isLocallyHandled(error: VolleyError): Boolean = false
                },
            )
            request.setSendCookies(true)
            request.setSendDeviceHeaders(true)
            request.setPriority(Request.Priority.IMMEDIATE)
            App.getInstance().requestQueue.add(request)
        }
    }

    private fun loadCards() {
        LoaderManager.getInstance(this)
            .initLoader(11, null, cardLoaderCallbacks)
    }

    /**
     * With no merchant nothing is built. No voucher on the merchant, a voucher already chosen, or
     * a merchant-level voucher each builds the section now. Only a branch-level voucher with none
     * chosen waits on fetchBranches.
     */
    private fun checkMerchantState() {
        merchant?.let {
            if (!it.hasVoucher || selectedVoucher != null) {
                buildVoucherAdapter()
            } else if (!it.isMerchantLevelVoucher) {
                fetchBranches()
            } else {
                buildVoucherAdapter()
            }
        }
    }

    private fun onCardSelected(method: PaymentMethod, selected: Boolean) {
        // Intent flags pick one of three modes, and clickReturnCard wins when both are set.
        // clickReturnCard returns at once, isCardEditable opens a detail dialog, and otherwise the
        // row only toggles selectedCard.
        if (intent.getBooleanExtra("clickReturnCard", false)) {
            selectedCard = method.card
            selectedCard?.let { AppSettings.getInstance().setDefaultCard(it.fingerprint) }
            // The RESULT_OK result carries no intent; the chosen card travels only through the
            // saved default card.
            setResult(RESULT_OK)
            finish()
        } else if (intent.getBooleanExtra("isCardEditable", false)) {
            val dialog = PaymentCardDetailDialog(
                object : PaymentCardDetailDialog.OnDefaultChangedListener {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onDefaultChanged(isDefault: Boolean) {
                        // Only making the card default changes selectedCard; turning default off
                        // leaves it as it was.
                        if (isDefault) selectedCard = method.card
                        if (isDefault) {
                            // A new PaymentMethod is built for the selection instead of reusing
                            // the tapped row, and then the whole section is redrawn.
                            val newSelected =
                                PaymentMethod(3, null, selectedCard, null)
                            newSelected.isSelected = true
                            cardsAdapter?.setSelectedMethod(newSelected)
                            cardsAdapter?.notifyDataSetChanged()
                        }
                    }
                },
            )
            dialog.arguments =
                Bundle().apply { putSerializable("CardModel", method.card) }
            dialog.show(supportFragmentManager, "Payment Method Detail")
            AnalyticsTracker.getInstance(this).logResourceScreen(
                R.string.seg_screen_payment_method_detail,
                null,
            )
        } else {
            // Outside the two flag modes the row state decides the result: deselecting sets
            // selectedCard to null.
            selectedCard = if (selected) method.card else null
        }
    }

    private fun reloadCards() {
        // restartLoader discards the previous id 11 load so cards are fetched again;
        // onLoadFinished then rebuilds the rows and reselects the default card.
        LoaderManager.getInstance(this)
            .restartLoader(11, null, cardLoaderCallbacks)
    }

    private fun setupDefaultFlow() {
        // There is no promo or voucher section at first here; refreshPromoItems can still add a
        // promo section later.
        buildLvnAdapter()
    }

    private fun buildLvnAdapter() {
        val methods = ArrayList<PaymentMethod>()
        val lvn = PaymentMethod(1, null, null, null, payWithLvn)
        // The row is always shown but marked unavailable when available credit is zero or less;
        // for example, 0 gives isAvailable false.
        lvn.isAvailable = AccountManager.getInstance().getAvailableCredit() > 0
        methods.add(lvn)
        lvnAdapter = PaymentMethodAdapter(this, 1, methods)
        lvnAdapter!!.listener = methodListener
        concatAdapter.addAdapter(lvnAdapter!!)
        // Cards are always added right after LVN.
        buildCardsAdapter()
    }

    private fun buildCardsAdapter() {
        // Created without rows; the card loader fills it.
        cardsAdapter = PaymentMethodAdapter(this, 3)
        cardsAdapter!!.listener = methodListener
        // Multi-select is used only when cards are editable.
        cardsAdapter!!.setMultiSelect(intent.getBooleanExtra("isCardEditable", false))
        concatAdapter.addAdapter(cardsAdapter!!)
    }

    private fun fetchBranches() {
        // No request is sent, so no voucher section is built, when the merchant's branchId is
        // missing or not positive.
        if ((merchant?.branchId ?: 0L) > 0L) {
            showProgress()
            val request: ApiRequest<JSONArray> = JsonArrayRequest(
                Request.Method.GET,
                VoucherUrls.BranchListUrls.branchListByMerchantUrl(merchant!!.branchId),
                null,
                object : Response.Listener<JSONArray?> {
                    override fun onResponse(response: JSONArray?) {
                        hideProgress()
                        val branches = Branch.parseList(response)
                        branches.forEach {
                            // The section is built only if the list holds the current branch. The
                            // bare return leaves onResponse at the first match, so the section is
                            // built only once.
                            if (it.branchId > 0 && branch != null && it.branchId == branch!!.id) {
                                buildVoucherAdapter()
                                return
                            }
                        }
                    }
                },
                object : ApiErrorListener(this) {
                    override fun isLocallyHandled(error: VolleyError): Boolean {
                        // Progress is hidden on failure too, before the error is passed on.
                        hideProgress()
                        return false
                    }
                },
            )
            request.setSendCookies(true)
            request.setSendDeviceHeaders(true)
            request.setPriority(Request.Priority.IMMEDIATE)
            App.getInstance().requestQueue.add(request)
        }
    }

    private fun buildVoucherAdapter() {
        rebuildVoucherItems()
        // A section appears when a voucher is chosen or the merchant has vouchers, so it can show
        // with no rows.
        if (!voucherItems.isEmpty() || (merchant != null && merchant!!.hasVoucher)) {
            // This keeps the saved section just below the promo section when one exists. With a
            // promo the order is [promo, saved, LVN, cards]; without one it is [saved, LVN,
            // cards].
            val pos = if (appliedPromo == null) 0 else 1
            voucherAdapter = PaymentMethodAdapter(this, 2, voucherItems)
            voucherAdapter!!.setQuery(if (merchant != null) merchant!!.name else null)
            voucherAdapter!!.listener = methodListener
            concatAdapter.addAdapter(pos, voucherAdapter!!)
        }
    }

    private fun buildPromoItems(): ArrayList<PaymentMethod> {
        // Holds at most one item, the applied promo, marked available; with no promo the list is
        // left empty.
        promoItems.clear()
        if (appliedPromo != null) {
            val promo = PaymentMethod(
                4,
                null,
                null,
                appliedPromo,
                true,
            )
            promo.isAvailable = true
            promoItems.add(promo)
        }
        return promoItems
    }

    private fun rebuildVoucherItems() {
        // The chosen voucher is shown as an unavailable row, with the same fifth argument set that
        // carries payWithLvn for the LVN row. With no voucher the list is empty.
        voucherItems.clear()
        if (selectedVoucher != null) {
            val lcp = PaymentMethod(2, selectedVoucher, null, null, true)
            lcp.isAvailable = false
            voucherItems.add(lcp)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshVoucherItems() {
        rebuildVoucherItems()
        // The whole section is redrawn because its one row may have been added or removed.
        voucherAdapter?.setPaymentMethods(voucherItems)
        voucherAdapter?.notifyDataSetChanged()
    }

    private fun refreshPromoItems() {
        // Three cases: a promo with no section adds one at position 0; a promo with a section
        // updates it; no promo removes the section.
        if (buildPromoItems().size > 0) {
            val adapter = promoAdapter
            if (adapter == null) {
                // A promo applied after the screen opened gets its section now, on top.
                val promoAdapter = PaymentMethodAdapter(this, 4, promoItems)
                promoAdapter.listener = methodListener
                this.promoAdapter = promoAdapter
                concatAdapter.addAdapter(0, promoAdapter)
            } else {
                adapter.setPaymentMethods(promoItems)
                // promoItems holds at most one promo, so refreshing row 0 is enough.
                adapter.notifyItemChanged(0)
            }
        } else {
            promoAdapter?.let { concatAdapter.removeAdapter(it) }
            promoAdapter = null
        }
    }

    private fun openAddCard() {
        // The options dialog is offered only when the Alipay app is installed and no Alipay method
        // exists yet; otherwise the card screen opens directly. Either way, the result reloads
        // cards.
        if (DeviceInfo.isPackageInstalled(
                getString(R.string.merchant_alipay_packagename),
            ) && !CreditCardManager.getInstance().hasAlipay()
        ) {
            showPaymentOptions(
                object : PaymentOptionsDialog.OptionsListener {
                    override fun onCreditCardSelected() {
                        addCardLauncher?.launch(
                            Intent(this@PaymentMethodsActivity, AddCardActivity::class.java),
                        )
                    }

                    override fun onAlipaySelected() {
                        addCardLauncher?.launch(
                            Intent(this@PaymentMethodsActivity, AddAlipayActivity::class.java),
                        )
                    }
                },
                null,
            )
        } else {
            addCardLauncher?.launch(Intent(this, AddCardActivity::class.java))
        }
    }

    /**
     * Registered with the other launchers in onCreate; its result fetches vouchers for the current
     * branch.
     */
    private var voucherLauncher: ActivityResultLauncher<Intent>? = null

    private fun openVoucherOrBranch() {
        // Nothing opens without a merchant.
        if (merchant != null) {
            val intent = Intent().apply {
                putExtra("ifFromPaymentScreen", true)
                // Merchant-level vouchers go straight to the voucher list. Branch-level ones go
                // through branch confirmation, which also gets the current branch id and name, or
                // null for both when no branch is set.
                if (merchant!!.isMerchantLevelVoucher) {
                    setClass(this@PaymentMethodsActivity, VoucherListActivity::class.java)
                } else {
                    setClass(this@PaymentMethodsActivity, ConfirmBranchActivity::class.java)
                    putExtra("branchID", if (branch != null) branch!!.id else null)
                    putExtra("branchName", if (branch != null) branch!!.name else null)
                }
                putExtra("merchantName", merchant!!.name)
                putExtra("restaurantID", merchant!!.branchId)
                putExtra("merchantZone", merchant!!.zoneId)
            }
            voucherLauncher?.launch(intent)
        }
    }

    override fun onBackPressed() {
        // The selected card is saved as the default before returning, so the next card load
        // preselects it.
        selectedCard?.let { AppSettings.getInstance().setDefaultCard(it.fingerprint) }
        // All four selection fields are returned even if nothing changed; a null field means no
        // choice of that kind.
        setResult(
            RESULT_OK,
            Intent().putExtra(
                "selectedPaymentMethod",
                MerchantSearchState(payWithLvn, selectedVoucher, selectedCard, appliedPromo),
            ),
        )
        super.onBackPressed()
    }

    @Subscribe
    fun onChangeCardListEvent(holder: ResultsHolder?) {
        // The event's contents are ignored; any such event reloads the card section.
        reloadCards()
    }
}
