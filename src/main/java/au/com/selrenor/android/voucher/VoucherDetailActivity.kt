/*
 * Shows one voucher's balance and the branches it can be used at. The Voucher arrives serialized
 * in the launching intent. onCreate reads it, lets the base class build the screen, then sets up
 * the toolbar and the content. setupContent formats the balance, creates a
 * MerchantVoucherViewModel for the voucher id, starts its branch load and passes each branch list
 * it emits to the LocationAdapter. getTitleResId also logs a screen view with the voucher's branch
 * id and name.
 */
package au.com.selrenor.android.voucher

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import au.com.selrenor.android.ProfileActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.model.Voucher
import au.com.selrenor.android.util.AnalyticsTracker
import au.com.selrenor.android.util.KeyboardUtils
import au.com.selrenor.android.util.NumberFormatter
import au.com.selrenor.android.voucher.adapter.LocationAdapter
import au.com.selrenor.android.voucher.history.MerchantVoucherViewModel
import com.segment.analytics.Properties

class VoucherDetailActivity : ProfileActivity() {

    companion object {
        const val EXTRA_VOUCHER_MODEL = "voucherModel"
    }

    /**
     * ============================================================================
     * -- Data ----------------------------------------------------------------
     *
     */
    private var voucher: Voucher? = null

    /**
     * Built in setupContent. Because it is lateinit, reading it before then throws.
     */
    private lateinit var branchAdapter: LocationAdapter

    /**
     * Constructed directly with the voucher id, so each onCreate makes a new one and starts a new
     * branch load.
     */
    private lateinit var model: MerchantVoucherViewModel

    private fun setupContent() {
        findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefresh).setColorSchemeResources(R.color.brand_pink, R.color.brand_blue, R.color.brand_premium, R.color.brand_green)
        // Pulling only clears the spinner and reloads nothing.
        findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefresh).setOnRefreshListener {
            findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefresh).isRefreshing = false
        }

        // A null voucher or balance is formatted as 0.0.
        findViewById<TextView>(ResourceIds.priceAuTxt).text = KeyboardUtils.dollarSign + NumberFormatter.formatTwoDecimals(voucher?.balance ?: 0.0)
        branchAdapter = LocationAdapter(this, voucher)

        findViewById<RecyclerView>(ResourceIds.detailLv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ResourceIds.detailLv).adapter = branchAdapter

        // setup vm
        model = MerchantVoucherViewModel(voucher?.voucherId ?: 0)
        // The load starts before the observer is attached. LiveData still delivers its latest
        // value once the activity is active, so a result that arrives early is not lost.
        model.loadBranches()
        model.branches.observe(this, { branches ->
            branchAdapter.setBranches(branches)
        })
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // The light navigation bar flag is added only above API 26. Because the test is strictly
        // greater, API 26 itself takes the else branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                                  View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                                                  View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                                  View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        window.sharedElementEnterTransition
        window.sharedElementExitTransition

        setTitle(voucher?.name)
    }

    override fun getTitleResId(): Int {
        // The base class calls this when it needs the title, so every call also logs one screen
        // event. The voucher must already be set, which onCreate ensures; the id and name may
        // still be null.
        AnalyticsTracker.getInstance(this).logResourceScreen(R.string.title_activity_voucher_detail, Properties().apply {
            this.putAll(mapOf(getString(R.string.seg_pro_merchant_id) to voucher?.branchId, getString(R.string.seg_pro_merchant_name) to voucher?.name))
        })
        return R.string.title_activity_voucher_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Throws if the extra is missing or of another type. It must run before super.onCreate,
        // whose getTitleResId call logs the voucher, and before setupToolbar() and setupContent(),
        // which both read voucher.
        voucher = intent.getSerializableExtra(EXTRA_VOUCHER_MODEL) as Voucher
        super.onCreate(savedInstanceState)
        setupToolbar()
        setupContent()
    }

    override fun getLayoutResId(): Int = R.layout.activity_voucher_detail
}
