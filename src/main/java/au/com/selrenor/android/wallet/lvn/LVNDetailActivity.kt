/*
 * Shows the user's LVN balance above a list of wallet actions, with pull-to-refresh. onCreate
 * looks up the views into the lateinit fields before calling setupViews, which uses them, so that
 * order must stay. Taps on list rows reach adapterCallback, keyed by the row's string resource,
 * and open the send or handle actions. Both a pull and the automatic refresh in setupViews end in
 * finishRefresh, which stops the spinner and plays a random rain animation. Other code sets
 * refreshBalanceOnResume to have the balance text reloaded the next time the screen resumes.
 */
package au.com.selrenor.android.wallet.lvn

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import au.com.selrenor.android.ProfileActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.util.AnalyticsTracker
import au.com.selrenor.android.util.KeyboardUtils
import au.com.selrenor.android.util.NumberFormatter
import au.com.selrenor.android.wallet.adapter.WalletAdapter
import au.com.selrenor.android.widget.RainView

import kotlin.random.Random

class LVNDetailActivity : ProfileActivity() {

    private lateinit var lvnAdapter: WalletAdapter
    private lateinit var concatAdapter: ConcatAdapter
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var detailLv: RecyclerView
    private lateinit var rainView: RainView
    private lateinit var walletLvnBalance: TextView
    /**
     * finishRefresh draws an index from 0 to 4, which matches these five entries; a drawable added
     * without raising that bound is never picked.
     */
    private val animationResIds = arrayOf(
            R.drawable.ic_ani_heart,
            R.drawable.ic_ani_cake,
            R.drawable.ic_ani_laska,
            R.drawable.ic_ani_noodle,
            R.drawable.ic_ani_rice
    )


    private val adapterCallback = object : WalletAdapter.OnItemClickListener {
        // stringRes is the string resource of the tapped row, as listed in setupViews; ids with no
        // branch are ignored.
        override fun onItemClick(stringRes: Int) {
            when (stringRes) {
                R.string.top_up -> openBuyLVN(null)
                R.string.wallet_detail_send_lvn -> openSendLVN(null)
                R.string.lvn_wallet_handle -> {
                    // Without a handle the user is sent to set one; otherwise the handle is
                    // shared. The tap is logged in both cases.
                    if (AccountManager.getInstance().handle.isNullOrEmpty()) {
                        onSetUserName(null)
                    } else {
                        shareHandle(AccountManager.getInstance().handle, getString(R.string.share_handle))
                    }
                    AnalyticsTracker.getInstance(this@LVNDetailActivity).logResourceEvent(R.string.seg_event_click_handle, null)
                }

            }
        }


    }

    private fun setupViews() {
        updateBalance()
        swipeRefresh.setColorSchemeResources(
                R.color.brand_pink,
                R.color.brand_blue,
                R.color.brand_premium,
                R.color.brand_green
        )

        // A pull loads nothing here: it only stops the spinner, plays the animation and logs the
        // refresh.
        swipeRefresh.setOnRefreshListener {
            finishRefresh()
            AnalyticsTracker.getInstance(this@LVNDetailActivity).logResourceEvent(R.string.seg_event_lvn_detail_refresh, null)
        }
        // When checkAndMarkSeen returns false for this key, the spinner shows at start and
        // finishRefresh runs 1000 ms later on this thread's looper.
        if (!AppSettings.getInstance().checkAndMarkSeen("lvn_detail_refresh")) {
            swipeRefresh.isRefreshing = true
            Handler().postDelayed({ finishRefresh() }, 1000)
        }
        // The row order fixes the positions: send/receive at 0, send at 1 and the handle at 2.
        lvnAdapter = WalletAdapter(
                this,
                arrayOf(
                        R.string.wallet_detail_send_receive,
                        R.string.wallet_detail_send_lvn,
                        R.string.lvn_wallet_handle
                )
        )
        lvnAdapter.clickListener = adapterCallback

        concatAdapter = ConcatAdapter(lvnAdapter)

        detailLv.layoutManager = LinearLayoutManager(this)
        detailLv.adapter = lvnAdapter
    }

    private fun finishRefresh() {
        swipeRefresh.isRefreshing = false
        // The upper bound of nextInt is exclusive, so a draw of 2, for example, picks
        // ic_ani_laska.
        val animationRes = animationResIds[Random.nextInt(0, 5)]
        rainView.startRain(true, animationRes)
    }

    /**
     * Called during setup, and again from onResume when a refresh has been requested.
     */
    private fun updateBalance() {
        walletLvnBalance.text = KeyboardUtils.getDollarSign() + NumberFormatter.formatTwoDecimals(AccountManager.getInstance().availableCredit)
    }

    private fun setupToolbarAndWindow() {
        setSupportActionBar(findViewById(R.id.toolbar))
        // The light navigation bar flag is added only when SDK_INT is above O, so from 27 on;
        // older versions get the fullscreen layout flag alone.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        window.sharedElementEnterTransition
        window.sharedElementExitTransition
    }

    /**
     * Each call also logs a screen view, as a side effect.
     */
    override fun getTitleResId(): Int {
        AnalyticsTracker.getInstance(this).logResourceScreen(R.string.screen_wallet_detail, null)
        return R.string.title_activity_lvn_detail
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_new_wallet_detail
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Position 2 is the handle row, so only that row is rebound after a successful result with
        // this request code.
        if (resultCode == Activity.RESULT_OK && requestCode == 21664) {
            lvnAdapter.notifyItemChanged(2)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        swipeRefresh = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        detailLv = findViewById<RecyclerView>(R.id.detail_lv)
        rainView = findViewById<RainView>(R.id.rain_view)
        walletLvnBalance = findViewById<TextView>(R.id.wallet_lvn_balance)
        setupToolbarAndWindow()
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the update, so one request triggers one balance refresh.
        if (refreshBalanceOnResume) {
            refreshBalanceOnResume = false
            updateBalance()
        }
    }

    companion object {
        @JvmField
        var refreshBalanceOnResume = false
    }
}
