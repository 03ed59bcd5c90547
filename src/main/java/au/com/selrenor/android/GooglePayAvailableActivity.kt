/*
 * Confirmation screen for when Google Pay is available; its done action stores the Google Pay
 * token parameters as a card on the account and returns RESULT_OK to the caller.
 */
package au.com.selrenor.android

import android.app.Activity
import android.view.View
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.util.GooglePayHelper
import org.json.JSONException

class GooglePayAvailableActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_google_pay_available
    }

    override fun getTitleResId(): Int {
        return R.string.screen_signup_google_pay
    }

    @Throws(JSONException::class)
    fun toDone(view: View) {
        AccountManager.getInstance().addCard(GooglePayHelper.tokenParameters)
        setResult(Activity.RESULT_OK)
        finish()
    }
}
