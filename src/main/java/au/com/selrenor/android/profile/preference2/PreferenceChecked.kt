/*
 * Turns a JSON object into a fixed list of push-notification flags, each keyed by its JSON field
 * name.
 */
package au.com.selrenor.android.profile.preference2

import org.json.JSONObject

data class PreferenceChecked(val key: String, var value: Boolean) {
    companion object {
        /**
         * Returns five entries in fixed order for any non-null object, with a missing field read
         * as false through optBoolean; a null object gives an empty list.
         */
        fun fromJson(jsonObject: JSONObject?): ArrayList<PreferenceChecked> {
            val prefs: ArrayList<PreferenceChecked> = ArrayList()
            jsonObject?.let {
                prefs.add(PreferenceChecked("push_seasonal_promotions", jsonObject.optBoolean("push_seasonal_promotions")))
                prefs.add(PreferenceChecked("push_recommended_promotions", jsonObject.optBoolean("push_recommended_promotions")))
                prefs.add(PreferenceChecked("push_new_features", jsonObject.optBoolean("push_new_features")))
                prefs.add(PreferenceChecked("push_whats_on", jsonObject.optBoolean("push_whats_on")))
                prefs.add(PreferenceChecked("push_unused_credit", jsonObject.optBoolean("push_unused_credit")))
            }
            return prefs
        }
    }
}
