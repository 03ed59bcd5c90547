/*
 * Screen for choosing a handle. A text watcher on the input field toggles a clear button, enables
 * saving only when the trimmed length is 6 to 19, and swaps the notice text and colour when the
 * trimmed length is exactly 20. Saving checks the trimmed text again. If the phone is not verified
 * and verification has not yet been asked for, it calls requestVerification. Otherwise it passes
 * the trimmed handle to CreateHandlePresenter, whose onStarted, onFinished and onError callbacks
 * drive the loading and error display. Views are looked up through an id-keyed cache.
 */
package au.com.selrenor.android.wallet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.ResourceIds
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.wallet.payment.CreateHandlePresenter
import au.com.selrenor.android.wallet.payment.CreateHandleView
import androidx.core.content.ContextCompat

class CreateHandleActivity : BaseActivity(), CreateHandleView {

    /**
     * Created lazily by findViewCached. A null lookup result is stored, but it still triggers a
     * fresh findViewById on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private var presenter: CreateHandlePresenter? = null
    /**
     * Set on the first save that asks for verification. Later saves, including the retry from
     * onActivityResult, go to the presenter even if the phone is still not verified.
     */
    private var handleLoginRequested = false

    override fun getLayoutResId(): Int = R.layout.activity_edit_handle_name

    override fun getTitleResId(): Int = R.string.screen_edit_handle_name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setupTextWatcher()
    }

    override fun onDestroy() {
        // The presenter is only created in setupTextWatcher, so it can still be null here.
        if (presenter != null) presenter!!.detach()
        super.onDestroy()
    }

    private fun setupTextWatcher() {
        // The presenter is created in onCreate, before any save button press can reach saveHandle.
        presenter = CreateHandlePresenter(this, this)
        findViewCached<EditText>(ResourceIds.D).requestFocus()
        findViewCached<EditText>(ResourceIds.D).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val clearTextButton = findViewCached<ImageView>(ResourceIds.y)
                // Any non-empty text shows the clear button, even whitespace-only text, although
                // validity below uses the trimmed length.
                clearTextButton.visibility = if (s != null && s.isNotEmpty()) View.VISIBLE else View.GONE
                // Handle length is measured without surrounding whitespace
                val handleLength = s?.toString()?.trim()?.length ?: 0
                // Example: "  abc  " trims to 3 characters and disables save; "abcdef" has 6 and
                // enables it; 20 characters disables it.
                val isHandleValid = handleLength in 6..19
                val saveHandle = findViewCached<Button>(ResourceIds.q)
                saveHandle.isEnabled = isHandleValid
                // Only a trimmed length of exactly 20 shows the pink "most" notice. Every other
                // length, including 21 or more, shows the "least" notice in the normal colour.
                if (!isHandleValid && handleLength == 20) {
                    val notice = findViewCached<TextView>(ResourceIds.R)
                    notice.setText(R.string.profile_handle_edit_notice_most)
                    notice.setTextColor(ContextCompat.getColor(this@CreateHandleActivity, R.color.brand_pink))
                } else {
                    val notice = findViewCached<TextView>(ResourceIds.R)
                    notice.setText(R.string.profile_handle_edit_notice_least)
                    notice.setTextColor(ContextCompat.getColor(this@CreateHandleActivity, R.color.profile_handle_content))
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * Setting empty text fires the watcher, which hides the clear button, disables save and
     * restores the "least" notice.
     */
    fun clearText(view: View) {
        val handleText = findViewCached<EditText>(ResourceIds.D)
        handleText.setText("")
    }

    fun toSave(view: View) {
        validateAndSave()
    }

    override fun onStarted() {
        showLoading()
    }

    override fun onFinished() {
        hideLoading()
    }

    override fun onError(message: String) {
        showError(message)
    }

    private fun validateAndSave() {
        val enteredHandle = findViewCached<EditText>(ResourceIds.D).text.toString().trim()
        // Uses the same 6 to 19 range as the watcher, so an out-of-range handle only gets a long
        // toast and is never sent.
        if (TextUtils.isEmpty(enteredHandle) || enteredHandle.length < 6 || enteredHandle.length > 19) {
            Toast.makeText(this, R.string.profile_handle_edit_notice, Toast.LENGTH_LONG).show()
        } else {
            saveHandle()
        }
    }

    private fun saveHandle() {
        // Only the first unverified save triggers verification. The flag is never reset, so later
        // calls skip this check.
        if (!handleLoginRequested && !AccountManager.getInstance().isPhoneVerified) {
            handleLoginRequested = true
            requestVerification()
        } else {
            if (presenter != null) {
                // The text is read and trimmed again here because onActivityResult reaches this
                // method without going through validateAndSave.
                val enteredHandle = findViewCached<EditText>(ResourceIds.D).text.toString().trim()
                presenter!!.submitHandle(enteredHandle)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 20902 with RESULT_OK retries the save. By then handleLoginRequested is
        // true, so the handle goes straight to the presenter.
        if (resultCode == Activity.RESULT_OK && requestCode == 20902) {
            saveHandle()
        }
    }

    /**
     * The cast to T is unchecked. Asking for the wrong view type fails with a ClassCastException
     * where the result is used, not here.
     */
    fun <T : View> findViewCached(id: Int): T {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view as T
    }
}
