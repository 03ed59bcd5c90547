/*
 * Sends two fixed analytics events through the shared AnalyticsTracker, building each event's
 * properties from string resources read via the application context.
 */
package au.com.selrenor.android.util

import au.com.selrenor.android.App
import au.com.selrenor.android.R

class AnalyticsEvents {
  companion object {
    fun trackExploreOpened() {
      val app = App.getInstance()
      val context = app.applicationContext
      // The event name is resolved to a string before it is passed, while the banner id is the
      // fixed number 1 rather than a resource value.
      AnalyticsTracker.getInstance().logCustomEvent(
          context.getString(R.string.event_explore),
          com.segment.analytics.Properties()
              .putValue(context.getString(R.string.screen_in_app),
                  context.getString(R.string.screen_explore))
              .putValue(context.getString(R.string.attr_explore_banner_id), 1)
              .putValue(context.getString(R.string.attr_explore_banner_name),
                  context.getString(R.string.value_explore_banner_refer)))
    }

    fun trackSuggestRestaurant() {
      val app = App.getInstance()
      val context = app.applicationContext
      // This call passes the event name as a resource id, not a resolved string, unlike the
      // explore event above.
      AnalyticsTracker.getInstance().logResourceEvent(
          R.string.seg_event_suggest_restaurant,
          com.segment.analytics.Properties()
              .putValue(context.getString(R.string.screen_in_app),
                  context.getString(R.string.seg_value_explore)))
    }
  }
}
