/*
 * Sends Google Analytics button-press events and screen views through one tracker, configured from
 * R.xml.analytics and created lazily on first use. Labels and screen names come from string
 * resources. A resource id of 0 sends nothing.
 */
package au.com.selrenor.android.util

import androidx.annotation.StringRes
import au.com.selrenor.android.App
import au.com.selrenor.android.R
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

class GoogleAnalyticsHelper {

    companion object {
        private val lazyTracker = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            val app: App = App.getInstance()
            with(app.appContext) {
                GoogleAnalytics.getInstance(this)
                    .newTracker(R.xml.analytics)
            }
        }

        private val tracker: Tracker get() = lazyTracker.value

        fun trackEvent(@StringRes category: Int) {
            // -1 means no value; trackEventWithValue skips setValue for any value below 0.
            trackEventWithValue(category, -1)
        }

        /**
         * Every event uses the same category and action, so the category parameter only supplies
         * the label text. Example: value 3 sends the label with value 3, while value -1 sends it
         * with no value.
         */
        fun trackEventWithValue(@StringRes category: Int, value: Long) {
            if (category != 0) {
                val app: App = App.getInstance()
                val event: HitBuilders.EventBuilder = app.appContext.run {
                    HitBuilders.EventBuilder(
                        getString(R.string.event_category_ui_action), getString(
                            R.string.event_action_press_button
                        )
                    )
                        .setLabel(getString(category))
                }
                if (value > -1) event.setValue(value)

                tracker.send(event.build())
            }
        }

        /**
         * The screen name is set on the shared tracker before the screen view is sent, so the hit
         * carries that name; the tracker keeps it for later hits until another screen is set.
         */
        fun trackScreen(@StringRes screenName: Int) {
            if (screenName != 0) {
                tracker.setScreenName(App.getInstance().appContext.getString(screenName))
                tracker.send(HitBuilders.ScreenViewBuilder().build())
            }
        }
    }
}
