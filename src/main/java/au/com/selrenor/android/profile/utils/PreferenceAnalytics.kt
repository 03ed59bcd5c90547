/*
 * Sends preference-center analytics through the shared AnalyticsTracker. It logs a screen when the
 * center opens, and for each option click an opt-in or opt-out event carrying the option's key,
 * title and subtitle.
 */
package au.com.selrenor.android.profile.utils

import au.com.selrenor.android.profile.preference2.PreferenceContent
import au.com.selrenor.android.util.AnalyticsTracker
import com.segment.analytics.Properties

/**
 * Analytics for preference center
 */
class PreferenceAnalytics {

    /**
     * Both click events use this, so they always carry the same four properties, with screen fixed
     * to preference_center.
     */
    private fun buildProperties(userPreference: PreferenceContent): Properties {
        val properties = Properties()
        properties.put("screen", "preference_center")
        properties.put("option", userPreference.key)
        properties.put("option_title", userPreference.title)
        properties.put("option_description", userPreference.subtitle)
        return properties
    }

    fun trackPreferenceCenterOpened() {
        AnalyticsTracker.getInstance().logScreen("Preference center", null)
    }

    /**
     * The event follows isChecked: true logs Opt In Click, false logs Opt Out Click.
     */
    fun trackOptionClick(userPreference: PreferenceContent) {
        if (userPreference.isChecked) {
            AnalyticsTracker.getInstance().logCustomEvent("Opt In Click", buildProperties(userPreference))
        } else {
            AnalyticsTracker.getInstance().logCustomEvent("Opt Out Click", buildProperties(userPreference))
        }
    }

    companion object {
        /**
         * A single shared instance; the class itself holds no state.
         */
        val instance: PreferenceAnalytics = PreferenceAnalytics()
    }

}
