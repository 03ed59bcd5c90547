package au.com.selrenor.android.promo2

import android.text.TextUtils
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.get
import com.google.firebase.remoteconfig.ktx.remoteConfig

/**
 * Referral banner values, all gated on isCampaignActive. Title and description fall back to empty
 * strings rather than to text.
 */
class ReferralBannerConfig {

    internal companion object {
        //referral banner configurations
        val title: String
            get() {
                // Read before isCampaignActive. If this is the first use of PromoRemoteConfig, its
                // initialize runs only after this lookup.
                val configValue = Firebase.remoteConfig["home_refer_title"].asString()
                return if (!TextUtils.isEmpty(configValue) && PromoRemoteConfig.isCampaignActive()) {
                    configValue
                } else ""
            }

        val description: String
            get() {
                val configValue = Firebase.remoteConfig["home_refer_description"].asString()
                return if (!TextUtils.isEmpty(configValue) && PromoRemoteConfig.isCampaignActive()) {
                    configValue
                } else ""
            }

        val textColor: Int
            get() {
                val defaultColor = "#FFFFFF"

                // Get the text color, depending on whether there is a campaign active or not
                val colorKey = if (PromoRemoteConfig.isCampaignActive()) {
                    "home_refer_text_color"
                } else {
                    // The default color string doubles as the lookup key here. It matches no
                    // defined key, so getColorValue parses defaultColor.
                    defaultColor
                }

                // Get the "Campaign Active" configured color against the default color to be used
                return PromoRemoteConfig.getColorValue(colorKey, defaultColor)
            }

        val backgroundColor: Int
            get() {
                // "#FF3C6E" matches the in-app default for home_refer_background_color, so an
                // active campaign without a remote value gives the same color.
                val defaultColor = "#FF3C6E"

                // Get the background color, depending on whether there is a campaign active or not
                val colorKey = if (PromoRemoteConfig.isCampaignActive()) {
                    "home_refer_background_color"
                } else {
                    defaultColor
                }

                // Get the "Campaign Active" configured color against the default color to be used
                return PromoRemoteConfig.getColorValue(colorKey, defaultColor)
            }

        val buttonText: String
            get() {
                val configValue = Firebase.remoteConfig["home_refer_btn_text"].asString()
                // "Invite friends" is both the in-app default and the inactive fallback, so an
                // empty remote value shows it too.
                return if (!TextUtils.isEmpty(configValue) && PromoRemoteConfig.isCampaignActive()) {
                    configValue
                } else "Invite friends"
            }

        val buttonColor: Int
            get() {
                val defaultColor = "#000000"

                // Get the background color, depending on whether there is a campaign active or not
                val colorKey = if (PromoRemoteConfig.isCampaignActive()) {
                    "home_refer_btn_background_color"
                } else {
                    defaultColor
                }

                // Get the "Campaign Active" configured color against the default color to be used
                return PromoRemoteConfig.getColorValue(colorKey, defaultColor)
            }

        val buttonTextColor: Int
            get() {
                val defaultColor = "#FFFFFF"

                // Get the text color, depending on whether there is a campaign active or not
                val colorKey = if (PromoRemoteConfig.isCampaignActive()) {
                    "home_refer_btn_text_color"
                } else {
                    defaultColor
                }

                // Get the "Campaign Active" configured color against the default color to be used
                return PromoRemoteConfig.getColorValue(colorKey, defaultColor)
            }

        //refer images, redirect links and background url
        val topImageUrl: String
            get() = if (PromoRemoteConfig.isCampaignActive()) {
                // The top, middle and bottom image keys and the redirect link have no in-app
                // default, so they stay empty until set remotely.
                Firebase.remoteConfig["home_refer_top_image_url"].asString()
            } else {
                ""
            }


        val middleImageUrl: String
            get() = if (PromoRemoteConfig.isCampaignActive()) {
                Firebase.remoteConfig["home_refer_middle_image_url"].asString()
            } else {
                ""
            }

        val bottomImageUrl: String
            get() = if (PromoRemoteConfig.isCampaignActive()) {
                Firebase.remoteConfig["home_refer_bottom_image_url"].asString()
            } else {
                ""
            }

        val redirectLink: String
            get() = if (PromoRemoteConfig.isCampaignActive()) {
                Firebase.remoteConfig["home_refer_redirect_link"].asString()
            } else {
                ""
            }

        val backgroundUrl: String
            get() = if (PromoRemoteConfig.isCampaignActive()) {
                // Its in-app default is empty, so even with a campaign active this stays empty
                // until a remote value exists.
                Firebase.remoteConfig["home_refer_background_url"].asString()
            } else {
                ""
            }

    }
}
