/*
 * Shows a single wallet card whose frame is fixed to cardHeight pixels. Binding shows the
 * available credit in a TickerView. When WalletBalanceStore reports its animate flag, the ticker
 * first shows the old balance and switches to the current credit after one second; once that
 * animation ends, two Lottie animations play and an ActiveHolder is posted on MainThreadBus.
 * Otherwise the credit is shown at once and the Lottie animations start immediately. Tapping the
 * card opens LVNDetailActivity.
 */
package au.com.selrenor.android.wallet.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.MerchantListActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.home.BindableViewHolder
import au.com.selrenor.android.model.WalletBalanceStore
import au.com.selrenor.android.net.model.ActiveHolder
import au.com.selrenor.android.util.KeyboardUtils
import au.com.selrenor.android.util.MainThreadBus
import au.com.selrenor.android.util.toTwoDecimals
import au.com.selrenor.android.wallet.lvn.LVNDetailActivity
import com.airbnb.lottie.LottieAnimationView
import com.robinhood.ticker.TickerView
import com.robinhood.ticker.TickerUtils

class CardAdapter(private val context: Context, private val cardHeight: Int) : RecyclerView.Adapter<BindableViewHolder<*>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<*> {
        val itemView = LayoutInflater.from(context).inflate(R.layout.layout_wallet_card, parent, false)
        return CardHolder(itemView)
    }

    // Replaces the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: BindableViewHolder<*>, position: Int) {
        // The item and position arguments are ignored; all data comes from AccountManager and
        // WalletBalanceStore.
        when (holder) {
            is CardHolder -> holder.bind(0, 0)
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return 1
    }

    inner class CardHolder(itemView: View) : BindableViewHolder<Any>(itemView) {

        init {
            // Replacing the layout params once per holder keeps the frame at full width,
            // cardHeight pixels tall, and centred horizontally.
            itemView.findViewById<FrameLayout>(ResourceIds.t).layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, cardHeight).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }

        private fun setupBalance(cardView: View) {
            val tickerView: TickerView = cardView.findViewById(ResourceIds.F2)
            // A number character list lets the ticker roll each digit when its text changes. Each
            // change animates over 1000 ms.
            tickerView.setCharacterLists(TickerUtils.provideNumberList())
            tickerView.setAnimationDuration(1000)
            if (WalletBalanceStore.getInstance().consumeAnimateFlag()) {
                // Showing the old balance first means the delayed update below animates from the
                // old value to the new one.
                tickerView.text = KeyboardUtils.getDollarSign() + " " + WalletBalanceStore.getInstance().getOldBalance().toTwoDecimals()
                // Handler() binds to the looper of the calling thread, here the thread running
                // bind, and runs the update 1000 ms later.
                Handler().postDelayed({
                    setBalanceText(cardView)
                    // Recording the current credit as the old balance makes the next animated bind
                    // start from this value.
                    WalletBalanceStore.getInstance().setOldBalance(AccountManager.getInstance().availableCredit)
                }, 1000)
                // A new listener is added on each animated bind, so the Lottie animations and the
                // bus post wait for the ticker to finish.
                tickerView.addAnimatorListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // Runs for this balance change only; a later rebind adds its own listener.
                        tickerView.removeAnimatorListener(this)
                        startLottieAnimations(cardView)
                        // Carries the value returned by consumeShowReviewedApp to any bus
                        // subscribers.
                        MainThreadBus.INSTANCE.post(ActiveHolder(AppSettings.getInstance().consumeShowReviewedApp()))
                    }
                })
            } else {
                setBalanceText(cardView)
                startLottieAnimations(cardView)
            }
        }

        private fun setBalanceText(cardView: View) {
            val tickerView: TickerView = cardView.findViewById(ResourceIds.F2)
            tickerView.text = KeyboardUtils.getDollarSign() + " " + AccountManager.getInstance().availableCredit.toTwoDecimals()
        }

        private fun startLottieAnimations(cardView: View) {
            val coinView: LottieAnimationView = cardView.findViewById(ResourceIds.d)
            playLottie(coinView)
            val walletView: LottieAnimationView = cardView.findViewById(ResourceIds.e)
            playLottie(walletView)
        }

        private fun playLottie(view: LottieAnimationView) {
            val availableCredit = AccountManager.getInstance().availableCredit
            // Example: a credit of 25 ends at frame 135, 10 at frame 75, 5 at frame 15, and 4 or
            // less at frame 0.
            val endFrame = when {
                availableCredit > 19 -> 135
                availableCredit > 9 -> 75
                availableCredit > 4 -> 15
                else -> 0
            }
            // The max frame caps where playback stops, so a larger credit plays more of the same
            // animation.
            view.setMaxFrame(endFrame)
            view.playAnimation()
        }

        override fun bind(item: Any?, position: Int) {
            setupBalance(itemView)

            // The listener is set again on every bind, replacing the previous one.
            itemView.findViewById<FrameLayout>(ResourceIds.t).setOnClickListener {
                val lvnDetailIntent = Intent(context, LVNDetailActivity::class.java)

                // The scene transition needs an activity context. Here the balance ticker is
                // shared under the name "LVNBalance"; any other context starts the screen without
                // a transition.
                if (context is MerchantListActivity) {
                    val options = ActivityOptions.makeSceneTransitionAnimation(context, itemView.findViewById<TickerView>(ResourceIds.F2), "LVNBalance")
                    context.startActivity(lvnDetailIntent, options.toBundle())
                } else {
                    context.startActivity(lvnDetailIntent)
                }
            }
        }
    }

}
