/*
 * Shows the promo-code entry screen and the user's current promo and referral credits. A
 * PromoCodePresenter created in onCreate loads and applies codes and reports back through the
 * PromoCodeView callbacks, which toggle loading, show errors, refill the list or clear the field.
 * A code comes from the text field, the Done key, the menu's enter item or a "code" intent extra
 * that is auto-submitted, and it passes through submitCode and, when needed, a confirmation
 * dialog. Otto events also refill the list and set RESULT_OK.
 */
package au.com.selrenor.android.promo

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.data.DeepLinkStore
import au.com.selrenor.android.home.PromoCreditAdapter
import au.com.selrenor.android.model.PromoCredit
import au.com.selrenor.android.model.PromoCredits
import au.com.selrenor.android.promo.presenter.PromoCodePresenter
import au.com.selrenor.android.promo.presenter.PromoCodeView
import au.com.selrenor.android.util.AnalyticsTracker
import au.com.selrenor.android.util.CodeValidator
import au.com.selrenor.android.util.KeyboardUtils
import au.com.selrenor.android.util.ServiceScheduler
import au.com.selrenor.android.net.model.ContentHolder
import com.squareup.otto.Subscribe
import java.util.Locale

class PromoCodeActivity : BaseActivity(), PromoCodeView {

    /**
     * Backs the list. Item clicks index into it, so it must keep the adapter's order, which
     * showPromoCodes ensures by passing this same list to setItems.
     */
    private val promoCreditList = ArrayList<PromoCredit>()

    /**
     * The "code" intent extra, kept as a fallback when the field is blank.
     */
    private var promoCode: String? = null
    private var adapter: PromoCreditAdapter? = null
    /**
     * Nulled in onDestroy, so later presenter?. calls do nothing.
     */
    private var presenter: PromoCodePresenter? = null

    /**
     * Cache for view ID to view mapping.
     */
    private var viewCache: MutableMap<Int, View?>? = null

    override fun onStarted() {
        showLoading()
    }

    override fun onError(message: String) {
        showErrorMessage(message)
    }

    override fun onFinished() {
        hideLoading()
    }

    protected override fun getLayoutResId(): Int = R.layout.activity_promo_code

    override fun getTitleResId(): Int {
        // Logs the screen event every time this is called.
        AnalyticsTracker.getInstance(this).logScreen(getString(R.string.seg_screen_promo_codes), null)
        return R.string.screen_promo_code
    }

    val isCodeEmpty: Boolean
        get() = TextUtils.isEmpty(promoCode)

    override fun clearPromoCodes() {
        adapter?.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupRedeemField()
        setupList()

        val account = AccountManager.getInstance()
        // A profile update is scheduled unless both email and phone are verified; for example, a
        // verified email with an unverified phone still schedules one.
        if (account.isEmailVerified) {
            if (!account.isPhoneVerified) {
                ServiceScheduler.scheduleProfileUpdateIfNeeded(false)
            }
        } else {
            ServiceScheduler.scheduleProfileUpdateIfNeeded(false)
        }

        // Created after setupRedeemField. Its delayed auto-submit runs on the main looper after
        // onCreate returns, so it finds the presenter already set.
        presenter = PromoCodePresenter(this, this)
        presenter?.loadPromoCodes()
    }

    /**
     * Setup text field to redeem code
     */
    private fun setupRedeemField() {
        (findCachedView(ResourceIds.redeem_voucher_code) as EditText).filters = arrayOf<InputFilter>(InputFilter.AllCaps())

        (findCachedView(ResourceIds.redeem_voucher_code) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Triggers onPrepareOptionsMenu, so the enter item tracks whether the field is
                // empty.
                invalidateOptionsMenu()
            }
        })

        (findCachedView(ResourceIds.redeem_voucher_code) as EditText).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitCode()
                return@setOnEditorActionListener true
            }
            false
        }

        promoCode = intent.getStringExtra("code")

        // consumeCarePackage is called only when a code exists. The field is filled only when it
        // returns false, yet the code is still auto-submitted below.
        if (!isCodeEmpty && !DeepLinkStore.instance.consumeCarePackage()) {
            (findCachedView(ResourceIds.redeem_voucher_code) as EditText).setText(promoCode)
        }

        if (!isCodeEmpty) {
            // Submits after 500 ms; if the field was left empty, getEnteredCode falls back to
            // promoCode.
            Handler(Looper.getMainLooper()).postDelayed({ submitCode() }, 500)
        }
    }

    /**
     * The field text is trimmed and then upper-cased. Only when that result is empty is promoCode
     * used, upper-cased but not trimmed. For example, a field of " ab1 " gives "AB1", and an empty
     * field with the extra "xy" gives "XY".
     */
    private fun getEnteredCode(): String? {
        val editText = findCachedView(ResourceIds.redeem_voucher_code) as EditText
        var code: String? = editText.text.toString().trim().toUpperCase(Locale.US)
        if ((code == null || code.isEmpty()) && !isCodeEmpty) {
            code = promoCode?.toUpperCase(Locale.US)
        }
        return code
    }

    private fun setupList() {
        val listView = findViewById<ListView>(android.R.id.list)
        adapter = PromoCreditAdapter(this)
        listView.adapter = adapter
        listView.emptyView = findViewById(android.R.id.empty)

        // The detail screen gets the tapped credit and its position, with checked true only for
        // position 0, which holds the promo credit when one exists.
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val promoCredit = promoCreditList[position]

            val intent = Intent(this@PromoCodeActivity, PromoCodeDetailActivity::class.java)
            intent.putExtra("promoCodeModel", promoCredit)
            intent.putExtra("position", position)
            intent.putExtra("checked", position == 0)
            startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // For these request codes with RESULT_OK, the entered code goes straight to the
            // presenter without the confirmation dialog in applyPromoCode.
            if (arrayOf(20901, 20902, 20903).contains(requestCode)) {
                val code = getEnteredCode()
                code?.let { presenter?.applyPromoCode(it) }
            }
        }
    }

    @Subscribe
    fun onChangePromoCreditListEvent(event: ContentHolder) {
        // Tells the caller the credits changed, then rebuilds the list from the event.
        setResult(RESULT_OK)
        showPromoCodes(event.credits)
    }

    override fun onDestroy() {
        presenter?.detach()
        presenter = null

        super.onDestroy()
    }

    private fun applyPromoCode(code: String, overwrite: Boolean) {

        // Confirmation is asked when replacing existing credits or when isShowNewbieOffer is true.
        // The overwrite case uses the overwrite title, continue label and message. Otherwise it
        // uses no title (0), the proceed label and promo_code_void_nuf_message. Cancel does
        // nothing, and the positive button applies the code.
        if (overwrite || AccountManager.getInstance().isShowNewbieOffer) {
            showConfirmDialog(true, if (overwrite) R.string.promo_code_overwrite_confirm_title else 0, if (overwrite) R.string.promo_code_overwrite_confirm_continue else R.string.promo_code_activate_confirm_proceed, DialogInterface.OnClickListener { _, _ -> presenter?.applyPromoCode(code) }, R.string.promo_code_overwrite_confirm_cancel, DialogInterface.OnClickListener { _, _ -> }, if (overwrite) R.string.promo_code_overwrite_confirm_message_1 else R.string.promo_code_void_nuf_message)
        } else {
            presenter?.applyPromoCode(code)
        }
    }

    /**
     * Called when the user submits the code.
     */
    private fun submitCode() {
        val code = getEnteredCode()
        // A code rejected by CodeValidator.isNotEmpty puts an error on the field and stops here.
        if (!CodeValidator.isNotEmpty(code)) {
            val editText = findCachedView(ResourceIds.redeem_voucher_code) as EditText
            editText.error = getString(R.string.error_redeem_voucher_code_invalid)
            return
        }
        if (code != null) {
            // Overwrite is true only when the adapter exists and already holds items; a null
            // adapter counts as empty.
            applyPromoCode(code, adapter?.isEmpty == false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.actionbar_enter, menu)
        // Colors the whole title of the first inflated item red; an empty menu is left alone.
        if (menu != null && menu.size() != 0) {
            val item = menu.getItem(0)
            val s = SpannableString(item.title)
            s.setSpan(ForegroundColorSpan(Color.RED), 0, s.length, 0)
            item.title = s
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val submitItem = menu?.findItem(R.id.action_enter)
        // An empty field disables the item and switches it to the inactive label; any text enables
        // it with the active label.
        if (TextUtils.isEmpty((findCachedView(ResourceIds.redeem_voucher_code) as EditText).text)) {
            submitItem?.isEnabled = false
            submitItem?.title = Html.fromHtml(getString(R.string.promo_code_enter_inactive))
        } else {
            submitItem?.isEnabled = true
            submitItem?.title = Html.fromHtml(getString(R.string.promo_code_enter_active))
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_enter) {
            submitCode()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreditApplied() {
        (findCachedView(ResourceIds.redeem_voucher_code) as EditText).setText("")
        KeyboardUtils.hideKeyboard(findCachedView(ResourceIds.redeem_voucher_code) as EditText)
    }

    /**
     * A null lookup is stored but still treated as a miss, so a missing id is searched again on
     * every call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache?.get(id)
        if (view == null) {
            view = findViewById<View>(id)
            viewCache?.put(id, view)
        }
        return view
    }

    override fun showPromoCodes(promoCredits: PromoCredits?) {
        // Cleared first; a null result leaves the list, and so the adapter, empty.
        promoCreditList.clear()

        if (promoCredits != null) {

            // The promo credit, if any, goes first, followed by the referral credits in order, so
            // position 0 is the promo credit whenever one exists.
            val promoCredit = promoCredits.promoCredit
            if (promoCredit != null) {
                promoCreditList.add(promoCredit)
            }

            val referralCredits = promoCredits.referralCredits
            if (referralCredits != null) promoCreditList.addAll(referralCredits)
        }
        adapter?.setItems(promoCreditList)

        val listTitle = findCachedView(ResourceIds.list_title) as TextView
        // The list title and the hint are opposites: the title shows only when there are items,
        // and the hint only when there are none.
        listTitle.visibility = if (promoCreditList.isEmpty()) View.GONE else View.VISIBLE
        val promoHint = findCachedView(ResourceIds.promo_hint) as AppCompatTextView
        promoHint.visibility = if (promoCreditList.isEmpty()) View.VISIBLE else View.GONE

    }
}
