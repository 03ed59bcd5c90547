/*
 * Wraps Firebase Remote Config for the promo screens. The companion's init registers in-app
 * defaults on first use. fetchConfig pulls and activates server values, and the getters read
 * whatever values are active at call time. getColorValue turns configured color strings into ints
 * for the banner and voucher config classes, and isCampaignActive gates most of their values.
 */
package au.com.selrenor.android.promo2

import android.graphics.Color
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.get
import com.google.firebase.remoteconfig.ktx.remoteConfig
import au.com.selrenor.android.R
import au.com.selrenor.android.util.AnalyticsTracker
import com.segment.analytics.Properties

class PromoRemoteConfig {

    companion object {

        /**
         * Returns the parsed configured color, else the parsed defaultColor, else Int.MAX_VALUE.
         * If colorKey has no value, the trimmed string is empty and defaultColor decides the
         * result.
         */
        fun getColorValue(colorKey: String, defaultColor: String): Int {
            val colorString = Firebase.remoteConfig[colorKey].asString().trim()

            return try {
                if (colorString.isNotEmpty()) {
                    // "#" anywhere counts as present, so a value like "FF#000" is parsed
                    // unchanged, throws, and gives Int.MAX_VALUE.
                    if (colorString.contains("#")) {
                        Color.parseColor(colorString)
                    } else {
                        // Bare hex is accepted, so "04B3A5" becomes "#04B3A5".
                        Color.parseColor("#$colorString")
                    }
                } else if (defaultColor.isNotBlank()) {
                    Color.parseColor(defaultColor)
                } else {
                    // With no configured value and a blank default, callers get Int.MAX_VALUE
                    // instead of an exception.
                    Int.MAX_VALUE
                }
            } catch (e: Exception) {
                // A malformed string makes parseColor throw, and this catch also covers a
                // malformed defaultColor.
                Int.MAX_VALUE
            }
        }

        fun isCampaignActive(): Boolean {
            return Firebase.remoteConfig["is_campaign_active"].asBoolean()
        }

        /**
         * Every call logs an experiment event with the current value, so calling this repeatedly
         * logs repeatedly.
         */
        fun isPaymentSoundEnabled(): Boolean {
            val value =
                Firebase.remoteConfig["new_payment_success_sound_enabled"].asBoolean()
            logFbExperiment("new_payment_success_sound_enabled", value.toString())
            return value
        }

        fun isOnboardingActive(): Boolean {
            return Firebase.remoteConfig["is_onboarding_active"].asBoolean()
        }

        /**
         * Values read before the fetch-and-activate task completes still come from the previous
         * activation or the defaults.
         */
        fun fetchConfig() {
            val remoteConfig = Firebase.remoteConfig
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener(FetchCompleteListener.instance)
        }

        /**
         * A single shared instance with a private constructor is reused for every fetch.
         */
        private class FetchCompleteListener private constructor() : OnCompleteListener<Boolean> {

            companion object {
                val instance = FetchCompleteListener()
            }

            // The result of the request is not used
            override fun onComplete(task: Task<Boolean>) {
            }
        }

        /**
         * Booleans are stored as "false" strings, which asBoolean reads back as false. Keys
         * missing from this map, such as the image URLs and redirect links, fall back to Remote
         * Config's static defaults: an empty string, false or 0.
         */
        private fun initialize() {
            val defaultValues = HashMap<String, Any>()
            defaultValues["new_payment_success_sound_enabled"] = false.toString()
            defaultValues["is_onboarding_active"] = false.toString()

            //instant foodollars information
            defaultValues["home_banner_foodollars_title"] = "Buy now. Eat more."
            defaultValues["home_banner_foodollars_description"] = "Formly known as Care Packages"
            defaultValues["home_banner_foodollars_background_color"] = "#04B3A5"
            defaultValues["home_foodollars_background_url"] = ""
            defaultValues["home_banner_foodollars_text_color"] = "#FFFFFF"
            defaultValues["home_banner_btn_background_color"] = "#000000"
            defaultValues["home_banner_btn_text"] = "Grab yours today"
            defaultValues["home_banner_btn_text_color"] = "#FFFFFF"

            //colors for the transaction amount
            defaultValues["voucher_text_color"] = ""
            defaultValues["foodollars_text_color"] = ""

            //subscription voucher information
            defaultValues["voucher_background_color"] = "#FFFFFF"
            defaultValues["voucher_border_color"] = "#FF3C6E"

            //information for the current campaign
            defaultValues["is_campaign_active"] = false.toString()
            defaultValues["voucher_campaign_name"] = ""
            // Equal to the fallback that VoucherConfig.rewardThreshold returns when no campaign is
            // active.
            defaultValues["voucher_reward_threshold"] = 100.0
            defaultValues["voucher_minimum_bonus_rate"] = 0.15

            //legal links information
            defaultValues["app_terms_service"] =
                "https://www.rewardsapp.example/legal/terms.html"
            defaultValues["app_privacy_policy"] =
                "https://www.rewardsapp.example/legal/privacy.html"
            defaultValues["lcp_terms_conditions"] =
                "https://www.rewardsapp.example/legal/LCP-terms.html"
            defaultValues["lcp_faq"] = "https://www.rewardsapp.example/legal/LCP-faq.html"


            //referral banner information
            defaultValues["home_refer_title"] = ""
            defaultValues["home_refer_description"] = ""
            defaultValues["home_refer_text_color"] = "#FFFFFF"
            defaultValues["home_refer_background_color"] = "#FF3C6E"
            defaultValues["home_refer_btn_background_color"] = "#000000"
            defaultValues["home_refer_btn_text"] = "Invite friends"
            defaultValues["home_refer_btn_text_color"] = "#FFFFFF"
            defaultValues["home_refer_background_url"] = ""

            // The call is not awaited, so a read made immediately after initialization may run
            // before these defaults are in place.
            Firebase.remoteConfig.setDefaultsAsync(defaultValues)
        }

        /**
         * Sends a Segment event whose properties carry the experiment name and its value as a
         * string.
         */
        private fun logFbExperiment(name: String, value: String) {
            val prop = Properties()
            prop.put("name", name)
            prop.put("value", value)
            AnalyticsTracker.getInstance().logResourceEvent(R.string.seg_event_enter_fb_experiment, prop)
        }

        /**
         * Runs when the companion is first accessed. Classes that read Firebase.remoteConfig
         * without touching PromoRemoteConfig do not trigger these defaults.
         */
        init {
            initialize()
        }
    }
}
