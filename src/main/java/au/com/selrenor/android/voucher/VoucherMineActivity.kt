/*
 * Shows the user's purchased vouchers in a paged two-column grid driven by
 * PurchaseHistoryViewModel. onCreate builds the list once. The view model's items go to a
 * RetryableVoucherAdapter, its network state toggles the loading indicator and the adapter's
 * failed row, and its empty flag swaps the list for an empty panel whose action opens the merchant
 * list. Pull-to-refresh and a new intent both call refresh, while the adapter's retry row calls
 * retry. Pull-to-refresh is enabled only while the first laid-out row is near the top.
 */
package au.com.selrenor.android.voucher

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.MerchantListActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.paging.NetworkState
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.data.DeepLinkStore
import au.com.selrenor.android.util.AnalyticsTracker
import au.com.selrenor.android.util.ScreenUtils
import au.com.selrenor.android.promo2.LegalLinksConfig
import au.com.selrenor.android.voucher.adapter.RetryableVoucherAdapter
import au.com.selrenor.android.voucher.history.PurchaseHistoryViewModel
import com.segment.analytics.Properties

class VoucherMineActivity : BaseActivity() {

    /**
     * viewModels scopes the view model to this activity, so it survives configuration changes.
     * Observers attached in the new onCreate receive its current state again.
     */
    private val viewModel by viewModels<PurchaseHistoryViewModel>()

    /**
     * Null until setupVoucherList runs, which is why the span lookup and the observers use safe
     * calls.
     */
    private var adapter: RetryableVoucherAdapter? = null

    private fun setupVoucherList() {
        setupSwipeRefresh()

        setupEmptyView()

        val manager = GridLayoutManager(this, 2)
        // The failed row and the empty row span both columns, and every other row takes one. A
        // null adapter gives a null type, which is not in the array, so the row gets 1.
        manager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val type = adapter?.getItemViewType(position)
                // The adapter's view types are layout resource ids, so they are compared with
                // these layouts.
                return if (type in arrayOf(R.layout.layout_load_failed, R.layout.layout_my_voucher_empty)) 2 else 1
            }
        })

        findViewById<RecyclerView>(ResourceIds.voucherList).layoutManager = manager
        // The adapter's retry row repeats the load that failed.
        adapter = RetryableVoucherAdapter(this, retryCallback = {
            viewModel.retry()
        })
        findViewById<RecyclerView>(ResourceIds.voucherList).adapter = adapter

        viewModel.items.observe(this, {
            // Every non-empty update calls hideFoodollarsPurchaseSupport again. An empty list
            // leaves the setting untouched.
            if (it.size > 0) {
                AppSettings.getInstance().hideFoodollarsPurchaseSupport()
            }

            adapter?.submitList(it)
        })

        // The loading indicator shows only while the state is running; the adapter also gets
        // the state so it can show the failed row.
        viewModel.networkState.observe(this, {
            when (it) {
                // The when matches through equals against a fresh running() value, so this relies
                // on NetworkState equality rather than identity.
                NetworkState.running() -> showLoading()
                else -> hideLoading()
            }
            adapter?.setLoadState(it)
        })

        viewModel.isEmpty.observe(this, { isEmpty ->
            findViewById<View>(ResourceIds.voucherEmptyPanel).visibility = if (isEmpty) View.VISIBLE else View.GONE
            findViewById<RecyclerView>(ResourceIds.voucherList).visibility = if (isEmpty) View.GONE else View.VISIBLE
        })
    }

    private fun setupSwipeRefresh() {
        findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefresh).setColorSchemeResources(R.color.brand_pink, R.color.brand_blue, R.color.brand_premium, R.color.brand_green)
        // The spinner follows refreshState, which is separate from networkState. A pull refresh
        // and a page load therefore drive different indicators.
        viewModel.refreshState.observe(this, { status ->
            findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefresh).isRefreshing = status == NetworkState.running()
        })

        // Pulling reloads the whole list, unlike the adapter's retry row, which repeats a failed
        // load.
        findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefresh).setOnRefreshListener {
            viewModel.refresh()
        }

        findViewById<RecyclerView>(ResourceIds.voucherList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The check keeps getChildAt(0) from running on an empty list, where it would
                // return null.
                if (findViewById<RecyclerView>(ResourceIds.voucherList).childCount > 0) {
                    val topRowVerticalPosition =
                            findViewById<RecyclerView>(ResourceIds.voucherList).getChildAt(0).top
                    // Pulling is allowed only while the first laid-out child's top is at most
                    // ScreenUtils.dpToPx(16f) pixels.
                    findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefresh).isEnabled = topRowVerticalPosition <= ScreenUtils.dpToPx(16f)
                }
            }
        })
    }

    private fun setupEmptyView() {
        findViewById<ImageView>(ResourceIds.emptyIcons).visibility = View.VISIBLE
        findViewById<TextView>(ResourceIds.emptyAction).setOnClickListener {
            openMerchantList()
        }
    }

    private fun openMerchantList() {
        DeepLinkStore.instance.setScreen("foodollars")
        val intent = Intent(this, MerchantListActivity::class.java)
        // If a MerchantListActivity is already in the task, CLEAR_TOP finishes every activity
        // above it, including this one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        // The event is logged after startActivity, with my vouchers recorded as the screen it came
        // from.
        AnalyticsTracker.getInstance().logResourceEvent(
                R.string.seg_event_wallet_get_voucher, Properties().apply {
            put(getString(R.string.screen_in_app), getString(R.string.seg_screen_my_vouchers))
        }
        )
    }

    override fun getTitleResId(): Int {
        // As with the title lookups in the other screens, every call logs one screen view.
        AnalyticsTracker.getInstance(this).logScreen(getString(R.string.seg_screen_my_vouchers),
                                                          null)
        return R.string.title_activity_my_voucher
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupVoucherList()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.actionbar_faq, menu)
        return true
    }

    /**
     * Runs when an existing instance is started again. The new intent's contents are not read; it
     * only triggers a refresh.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Shows the spinner at once instead of waiting for refreshState to report running.
        findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefresh).isRefreshing = true
        viewModel.refresh()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                R.id.action_faq -> {
                    // Opens the FAQ page through the base helper, then logs the FAQ event with my
                    // vouchers as the source screen, and returns true to consume the item.
                    openWebPage(R.string.selrenor, LegalLinksConfig.faqUrl,
                                R.string.seg_screen_voucher_faq, true)
                    AnalyticsTracker.getInstance(this).logResourceEvent(
                            R.string.seg_event_voucher_faq, Properties().apply {
                        put(getString(R.string.screen_in_app), getString(R.string.seg_screen_my_vouchers))
                    }
                    )
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }

    override fun getLayoutResId(): Int = R.layout.activity_my_voucher
}
