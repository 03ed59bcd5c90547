/*
 * Thank-you screen that always returns RESULT_OK and closes, whether the user taps its button or
 * presses back, so each screen that launched it also finishes.
 */
package au.com.selrenor.android.ppi.suggest

import android.view.View
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.util.AnalyticsTracker

class SuggestThanksActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_thanks

    override fun getTitleResId(): Int {
        AnalyticsTracker.getInstance(this).logResourceScreen(R.string.seg_screen_suggest_thanks,null)
        return R.string.title_activity_thanks
    }

    fun toSubmit(view: View?) {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Back is handled the same as submit, so this screen never returns a cancel result.
     */
    override fun onBackPressed() {
        toSubmit(null)
    }
}
