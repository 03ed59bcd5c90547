/*
 * Sends Firebase Analytics events whose names are string resources, resolving each name through
 * the application context at call time. The FirebaseAnalytics instance is created once, on first
 * use, under a lock, so concurrent first calls share one instance.
 */
package au.com.selrenor.android.util

import android.os.Bundle
import androidx.annotation.StringRes
import au.com.selrenor.android.App
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class FirebaseEvents {

    companion object {
        private val lazyAnalytics = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Firebase.analytics
        }

        private val analytics: FirebaseAnalytics get() = lazyAnalytics.value

        /**
         * bundle defaults to null, so an event can be logged with no parameters.
         */
        fun logEvent(
            @StringRes eventName: Int, bundle: Bundle? = null) {
            val app: App = App.getInstance()
            with(receiver = app.appContext) {
                analytics.logEvent(getString(eventName), bundle)
            }
        }
    }
}
