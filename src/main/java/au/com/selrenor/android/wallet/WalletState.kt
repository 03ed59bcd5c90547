/*
 * Builds the wallet tab as one RecyclerView joined from four adapters by ConcatAdapter: the
 * balance card, the action rows, the voucher section header and the first vouchers. Vouchers come
 * from a PurchaseHistoryViewModel through LiveData. The balance and cards are refreshed by
 * scheduled jobs whose results arrive as bus events. onResume turns the static flags into just the
 * reloads they call for, and pull to refresh reloads everything. The bus is registered only
 * between onStart and onStop, so changes made while the tab is stopped are caught by the flags
 * rather than by events.
 */
package au.com.selrenor.android.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import au.com.selrenor.android.MerchantListActivity
import au.com.selrenor.android.ProfileActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.net.model.ResultsHolder
import au.com.selrenor.android.net.model.SessionHolder
import au.com.selrenor.android.paging.NetworkState
import au.com.selrenor.android.paging.Status
import au.com.selrenor.android.util.MainThreadBus
import au.com.selrenor.android.util.ServiceScheduler
import au.com.selrenor.android.voucher.adapter.VoucherListAdapter
import au.com.selrenor.android.voucher.adapter.VoucherLoadState
import au.com.selrenor.android.voucher.history.PurchaseHistoryViewModel
import au.com.selrenor.android.wallet.adapter.CardAdapter
import au.com.selrenor.android.wallet.adapter.CategoryAdapter
import au.com.selrenor.android.wallet.adapter.VoucherAdapter
import au.com.selrenor.android.wallet.adapter.WalletAdapter
import com.squareup.otto.Subscribe

/**
 * The wallet tab: the LVN balance card, the wallet actions (top up, default payment method) and
 * the user's vouchers. Other screens set the static flags below when something the tab shows has
 * changed; the tab consumes them when it resumes and reloads what they name.
 */
class WalletState : Fragment() {

    /**
     * The flags are JVM statics shared by the whole process. They outlive this fragment and are
     * read and cleared by whichever instance resumes next.
     */
    companion object {
        /** Asks MerchantListActivity to open this tab; cleared once the tab shows. */
        @JvmField
        var shouldSelectWallet = false

        /** A transfer arrived while this tab was showing: the balance is reloaded. */
        @JvmField
        var hasUnreadTransfers = false

        /** The balance changed (a bill was rated and paid). */
        @JvmField
        var walletUpdated = false

        /** LVN credit was sent. */
        @JvmField
        var refreshWallet = false

        /** LVN credit was bought. */
        @JvmField
        var purchased = false

        /** A credit-change push arrived. */
        @JvmField
        var walletRequested = false

        /** The payment success screen was shown, so cashback changed the balance. */
        @JvmField
        var paySuccessShown = false

        /** The last bill was paid partly with a voucher, so a voucher balance changed. */
        @JvmField
        var paidWithVoucher = false

        /** A voucher was bought. */
        @JvmField
        var needsRefresh = false

        /** A card was added. */
        @JvmField
        var cardAdded = false

        /** A card was deleted or made the default. */
        @JvmField
        var cardsChanged = false

        /** The user signed in from the wallet tab: everything is reloaded. */
        @JvmField
        var walletRefreshNeeded = false

        /** Vouchers shown in the tab; "see all" opens the full list. */
        private const val MAX_VOUCHERS = 4
    }

    /**
     * Set in onViewCreated. Callbacks use them null-safely.
     */
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var cardAdapter: CardAdapter? = null
    private var walletAdapter: WalletAdapter? = null
    private var categoryAdapter: CategoryAdapter? = null
    private var voucherListAdapter: VoucherListAdapter? = null
    private var viewModel: PurchaseHistoryViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wallet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        val cards = CardAdapter(context, resources.getDimensionPixelSize(R.dimen.wallet_card_height))
        // Each row's id is its string resource id, and that id is what onItemClick passes to
        // onWalletItemClick.
        val actions = WalletAdapter(context, arrayOf(R.string.lvn_wallet_title, R.string.top_up,
                R.string.lvn_wallet_payment_title))
        actions.clickListener = object : WalletAdapter.OnItemClickListener {
            override fun onItemClick(id: Int) {
                onWalletItemClick(id)
            }
        }
        val category = CategoryAdapter(context, R.string.title_activity_my_voucher)
        // Shows at most MAX_VOUCHERS items, which matches the see-all check in observeVouchers.
        val vouchers = VoucherListAdapter(context, MAX_VOUCHERS)
        vouchers.setListener(object : VoucherListAdapter.ListActionListener {
            override fun onRetry() {
                viewModel?.refresh()
            }

            override fun onBrowse() {
                // No vouchers yet: the Foodollars tab sells them.
                (activity as? MerchantListActivity)?.selectFoodollarTab()
            }
        })
        cardAdapter = cards
        walletAdapter = actions
        categoryAdapter = category
        voucherListAdapter = vouchers

        view.findViewById<RecyclerView>(R.id.wallet_list).apply {
            layoutManager = LinearLayoutManager(context)
            // The order here is the order on screen: the card first, the vouchers last.
            adapter = ConcatAdapter(cards, actions, category, VoucherAdapter(context, vouchers, 2))
        }
        swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.wallet_refresh).apply {
            setColorSchemeResources(R.color.brand_pink, R.color.brand_blue, R.color.brand_premium, R.color.brand_green)
            setOnRefreshListener { reloadAll() }
        }
        observeVouchers()
    }

    private fun observeVouchers() {
        // Scoped to the fragment, so the model and its last list survive a recreated view and are
        // delivered again to the new observers.
        val model = ViewModelProvider(this).get(PurchaseHistoryViewModel::class.java)
        viewModel = model
        // Tied to the view's lifecycle, so the observers are dropped with the view and are not
        // added twice when it is recreated.
        model.items.observe(viewLifecycleOwner) { vouchers ->
            voucherListAdapter?.setItems(ArrayList(vouchers))
            // For example, 5 vouchers give LOADED and, since 5 > 4, the see-all link. 0 vouchers
            // give EMPTY and no link.
            voucherListAdapter?.setLoadState(if (vouchers.isEmpty()) VoucherLoadState.EMPTY else VoucherLoadState.LOADED)
            // "See all" shows only when the tab cannot list every voucher.
            categoryAdapter?.updateFlags(false, vouchers.size > MAX_VOUCHERS)
        }
        model.networkState.observe(viewLifecycleOwner) { state: NetworkState ->
            if (state.status == Status.FAILED) {
                voucherListAdapter?.setLoadState(VoucherLoadState.FAILED)
            }
        }
        model.refreshState.observe(viewLifecycleOwner) { state: NetworkState ->
            swipeRefresh?.isRefreshing = state.status == Status.RUNNING
        }
    }

    override fun onStart() {
        super.onStart()
        MainThreadBus.INSTANCE.register(this)
    }

    override fun onStop() {
        MainThreadBus.INSTANCE.unregister(this)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        shouldSelectWallet = false
        // A full reload covers every other flag. The early return skips the per-flag checks, and
        // reloadAll clears those flags itself.
        if (walletRefreshNeeded) {
            walletRefreshNeeded = false
            reloadAll()
            return
        }
        // Any number of set balance flags leads to one profile update. For example, purchased and
        // paySuccessShown both set still schedule it once.
        if (consumeBalanceFlags()) {
            ServiceScheduler.scheduleProfileUpdate()
        }
        if (cardAdded || cardsChanged) {
            cardAdded = false
            cardsChanged = false
            // A card addition and a card change share one card-list reload.
            ServiceScheduler.scheduleCardListUpdate(false)
        }
        if (needsRefresh || paidWithVoucher) {
            needsRefresh = false
            paidWithVoucher = false
            // Only the voucher list reloads here. The balance comes from the profile update above
            // when a balance flag was also set.
            viewModel?.refresh()
        }
        // The balance and the default card may have changed while another screen was on top.
        cardAdapter?.notifyDataSetChanged()
        walletAdapter?.notifyDataSetChanged()
    }

    /**
     * Clears every flag that means the balance changed; true if any was set.
     */
    private fun consumeBalanceFlags(): Boolean {
        // Every flag is read before any is cleared, so the result covers all six.
        val changed = hasUnreadTransfers || walletUpdated || refreshWallet || purchased ||
                walletRequested || paySuccessShown
        hasUnreadTransfers = false
        walletUpdated = false
        refreshWallet = false
        purchased = false
        walletRequested = false
        paySuccessShown = false
        return changed
    }

    /**
     * Clears every reload flag except walletRefreshNeeded, which onResume clears before calling
     * this. It then starts all three reloads, whatever the flags said.
     */
    private fun reloadAll() {
        consumeBalanceFlags()
        cardAdded = false
        cardsChanged = false
        needsRefresh = false
        paidWithVoucher = false
        ServiceScheduler.scheduleProfileUpdate()
        ServiceScheduler.scheduleCardListUpdate(false)
        viewModel?.refresh()
    }

    private fun onWalletItemClick(id: Int) {
        // Clicks do nothing unless the host is a ProfileActivity. The ids matched here are string
        // resource ids, as given to WalletAdapter.
        val host = activity as? ProfileActivity ?: return
        when (id) {
            R.string.top_up -> host.openBuyLVN(null)
            R.string.lvn_wallet_payment_title -> host.openPaymentMethods()
            R.string.payment_card_list_add_card -> host.onWalletAddPayment(null)
        }
    }

    /**
     * The account was reloaded: the balance card shows the new credit.
     */
    @Subscribe
    fun onSessionChanged(holder: SessionHolder?) {
        // For a guest account, the session event leaves the card as it is.
        if (!AccountManager.getInstance().isGuest) {
            cardAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The card list was reloaded: the payment row shows the default card.
     */
    @Subscribe
    fun onCardsChanged(holder: ResultsHolder?) {
        // Redraws the action rows whatever the event holds. The holder itself is not read.
        walletAdapter?.notifyDataSetChanged()
    }
}
