package au.com.selrenor.android.promo2

import android.text.TextUtils
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.get
import com.google.firebase.remoteconfig.ktx.remoteConfig

/**
 * Campaign-gated banner values. With no active campaign every getter returns its fixed fallback,
 * and isCampaignActive is re-read on each access.
 */
class HomeBannerConfig {

    internal companion object {
        val title: String
            get() {
                // This read happens before isCampaignActive. If it is the first use of
                // PromoRemoteConfig, that class's initialize runs only after this lookup.
                val configValue = Firebase.remoteConfig["home_banner_foodollars_title"].asString()
                // An empty remote string falls back to the same literal as an inactive campaign.
                return if (!TextUtils.isEmpty(configValue) && PromoRemoteConfig.isCampaignActive()) {
                    configValue
                } else "Buy now. Eat more."
            }

        val description: String
            get() {
                val configValue = Firebase.remoteConfig["home_banner_foodollars_description"].asString()
                return if (!TextUtils.isEmpty(configValue) && PromoRemoteConfig.isCampaignActive()) {
                    configValue
                } else "Formly known as Care Packages"
            }

        val textColor: Int
            get() {
                val defaultColor = "#FFFFFF"

                // Get the text color, depending on whether there is a campaign active or not
                val colorKey = if (PromoRemoteConfig.isCampaignActive()) {
                    "home_banner_foodollars_text_color"
                } else {
                    // Without a campaign the default string itself is passed as the key. That key
                    // is not in the defaults map, so the empty lookup makes getColorValue fall
                    // back to defaultColor.
                    defaultColor
                }

                // Get the "Campaign Active" configured color against the default color to be used
                return PromoRemoteConfig.getColorValue(colorKey, defaultColor)
            }

        val backgroundColor: Int
            get() {
                val defaultColor = "#04B3A5"

                // Get the background color, depending on whether there is a campaign active or not
                val colorKey = if (PromoRemoteConfig.isCampaignActive()) {
                    "home_banner_foodollars_background_color"
                } else {
                    defaultColor
                }

                // Get the "Campaign Active" configured color against the default color to be used
                return PromoRemoteConfig.getColorValue(colorKey, defaultColor)
            }

        /**
         * Its in-app default is empty, so an active campaign without a remote value still returns
         * empty.
         */
        val backgroundUrl: String
            get() = if (PromoRemoteConfig.isCampaignActive()) {
                Firebase.remoteConfig["home_foodollars_background_url"].asString()
            } else {
                ""
            }

        val imageUrl: String
            get() = if (PromoRemoteConfig.isCampaignActive()) {
                // No in-app default is given for this key, so it is empty unless set remotely.
                Firebase.remoteConfig["home_banner_foodollars_image_url"].asString()
            } else {
                ""
            }

        val buttonColor: Int
            get() {
                val defaultColor = "#000000"

                // Get the background color, depending on whether there is a campaign active or not
                val colorKey = if (PromoRemoteConfig.isCampaignActive()) {
                    "home_banner_btn_background_color"
                } else {
                    defaultColor
                }

                // Get the "Campaign Active" configured color against the default color to be used
                return PromoRemoteConfig.getColorValue(colorKey, defaultColor)
            }

        val buttonText: String
            get() {
                val configValue = Firebase.remoteConfig["home_banner_btn_text"].asString()
                return if (!TextUtils.isEmpty(configValue) && PromoRemoteConfig.isCampaignActive()) {
                    configValue
                } else "Grab yours today"
            }

        val buttonTextColor: Int
            get() {
                val defaultColor = "#FFFFFF"

                // Get the text color, depending on whether there is a campaign active or not
                val colorKey = if (PromoRemoteConfig.isCampaignActive()) {
                    "home_banner_btn_text_color"
                } else {
                    defaultColor
                }

                // Get the "Campaign Active" configured color against the default color to be used
                return PromoRemoteConfig.getColorValue(colorKey, defaultColor)
            }

        val redirectLink: String
            get() = if (PromoRemoteConfig.isCampaignActive()) {
                // Also without an in-app default, and empty whenever no campaign is active.
                Firebase.remoteConfig["home_banner_redirect_link"].asString()
            } else {
                ""
            }

        val middleImageUrl: String
            get() = if (PromoRemoteConfig.isCampaignActive()) {
                Firebase.remoteConfig["home_banner_middle_image_url"].asString()
            } else {
                ""
            }
    }
}
