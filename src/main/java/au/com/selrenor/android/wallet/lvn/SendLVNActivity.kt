/*
 * Runs a two-step LVN send: an amount fragment, then a confirm fragment, each swapped into
 * fragment_container and recorded on the back stack. toNext moves to the confirm step. toSend asks
 * the user to confirm before the presenter sends the amount and handle held in the activity-scoped
 * WalletViewModel. The presenter reports back through the SendLvnView methods, which show loading,
 * errors and messages. Back pops one step, and the back-stack listener finishes the activity once
 * the container holds no fragment.
 */
package au.com.selrenor.android.wallet.lvn

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.viewModels
import androidx.fragment.app.Fragment

import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.dialog.ConfirmDialog
import au.com.selrenor.android.dialog.TwoChoiceDialog
import au.com.selrenor.android.util.AnalyticsTracker
import au.com.selrenor.android.util.KeyboardUtils
import au.com.selrenor.android.util.NotificationUtils
import au.com.selrenor.android.wallet.payment.SendLvnPresenter
import au.com.selrenor.android.wallet.payment.SendLvnView
import au.com.selrenor.android.wallet.payment.WalletViewModel

class SendLVNActivity : BaseActivity(), SendLvnView, ConfirmDialog.ConfirmListener {

    /**
     * A result with this request code finishes the activity whatever the result code is.
     */
    val sendRequestCode = 21666
    /**
     * When true, the next onConfirmed clears it and finishes with a refresh.
     */
    var finishAfterResult = false

    private var presenter: SendLvnPresenter? = null
    /**
     * viewModels() scopes this to the activity, so it outlives any single step's fragment.
     */
    private val viewModel: WalletViewModel by viewModels()
    /**
     * Each step is a single instance, reused every time it is shown.
     */
    private val amountFragment = SendLVNAmountFragment()
    private val confirmFragment = SendLVNConfirmFragment()

    private fun setupBackStackListener() {
        supportFragmentManager.addOnBackStackChangedListener {
            // Example: pressing back on the amount step pops its entry, the container is then
            // empty, and the activity finishes.
            supportFragmentManager.findFragmentById(R.id.fragment_container) ?: finish()
        }
    }

    override fun finishWithRefresh() {
        markBalanceRefreshRequired()
        finish()
    }

    /**
     * Sets the app's notification setting to true, and only when notifications are disabled for
     * the app at system level; it does nothing else.
     */
    private fun markBalanceRefreshRequired() {
        if(!NotificationUtils.areNotificationsEnabled(this)){
            AppSettings.getInstance().isNotificationsEnabled = true
        }
    }

    /**
     * The View parameter is unused; the signature matches a click handler.
     */
    fun toNext(view: View) {
        showFragment(confirmFragment)
    }

    fun toSend(view: View) {
        showConfirmDialog()
    }

    private fun showConfirmDialog() {
        // A null value becomes the text "null" through toString, and that text then appears in
        // both the message and the parameters.
        val amount = viewModel.balance.value.toString()
        val username = viewModel.handle.value.toString()
        val message = getString(
            R.string.send_lvn_confirmation_message,
            KeyboardUtils.getDollarSign() + amount, username
        )

        val confirmDialog =
            TwoChoiceDialog.newInstance("", message, R.string.send_lvn_yes, R.string.send_lvn_no)
        confirmDialog.listener = object : TwoChoiceDialog.Listener {
            override fun onPositive() {
                // The amount and username strings shown in the message are the same ones sent,
                // under the keys recipient and credit.
                val params = mapOf(
                    "recipient" to username,
                    "credit" to amount
                )
                presenter?.sendLvn(params)
            }

            // Declining sends nothing.
            override fun onNegative() {

            }
        }
        confirmDialog.show(supportFragmentManager, "ConfirmSendLvn")
    }

    override fun onBackPressed() {
        // This replaces the default finish with a pop, so leaving the activity goes through the
        // back-stack listener.
        supportFragmentManager.popBackStack()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_send_selrenor_new
    }

    override fun getTitleResId(): Int {
        AnalyticsTracker.getInstance(this).logResourceScreen(R.string.screen_send_lvn, null)
        return R.string.screen_send_lvn
    }

    private fun showFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, fragment)
        // Every step goes on the back stack, the first included, which is why popping the first
        // step empties the container.
        transaction.addToBackStack(fragment.javaClass.name)
        transaction.commit()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The activity serves as both the context and the view the presenter reports to; onDestroy
        // detaches it.
        presenter = SendLvnPresenter(this, this)
        showFragment(amountFragment)
        setupBackStackListener()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == sendRequestCode) {
            finishWithRefresh()
        }
    }

    override fun onDestroy() {
        presenter?.detach()
        super.onDestroy()
    }

    override fun onError(message: String) {
        showError(message)
    }

    override fun onStarted() {
        this.showLoading()
    }

    override fun onFinished() {
        this.hideLoading()
    }

    override fun showMessage(messageResId: Int, finishActivity: Boolean) {
        // With finishActivity, confirming the message reaches onConfirmed, which finishes.
        showMessageAlert(messageResId, finishActivity)
    }

    /**
     * When finishAfterResult is not set, a confirmation does nothing.
     */
    override fun onConfirmed() {
        if (finishAfterResult) {
            finishAfterResult = false
            finishWithRefresh()
        }
    }
}
