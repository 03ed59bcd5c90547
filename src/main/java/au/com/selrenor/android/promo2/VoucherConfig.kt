package au.com.selrenor.android.promo2

import android.os.Bundle
import au.com.selrenor.android.R
import au.com.selrenor.android.model.PriceOption
import au.com.selrenor.android.util.FirebaseEvents
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.get
import com.google.firebase.remoteconfig.ktx.remoteConfig

class VoucherConfig {

    internal companion object {

        /**
         * A null priceOption still logs the event, with an empty Bundle lacking price and credit.
         */
        fun logPurchase(priceOption: PriceOption?) {
            val params = Bundle()

            priceOption?.let {
                params.putDouble("price", priceOption.price)
                params.putDouble("credit", priceOption.credit)
            }

            FirebaseEvents.logEvent(R.string.fb_event_purchase_package, params)
        }

        val foodollarsTextColor: Int
            get() {
                // With a blank default, any missing or unparseable color gives Int.MAX_VALUE. The
                // in-app default for this key is also empty.
                val defaultColor = ""

                // Get the text color, depending on whether there is a campaign active or not
                val colorKey = if (PromoRemoteConfig.isCampaignActive()) {
                    "foodollars_text_color"
                } else {
                    defaultColor
                }

                // Get the "Campaign Active" configured color against the default color to be used
                return PromoRemoteConfig.getColorValue(colorKey, defaultColor)
            }

        val voucherTextColor: Int
            get() {
                // As with foodollarsTextColor, the in-app default is empty, so this is
                // Int.MAX_VALUE unless a parseable remote color exists.
                val defaultColor = ""

                // Get the text color, depending on whether there is a campaign active or not
                val colorKey = if (PromoRemoteConfig.isCampaignActive()) {
                    "voucher_text_color"
                } else {
                    defaultColor
                }

                // Get the "Campaign Active" configured color against the default color to be used
                return PromoRemoteConfig.getColorValue(colorKey, defaultColor)
            }

        val backgroundColor: Int
            get() {
                val defaultColor = "#FFFFFF"

                // Get the background color, depending on whether there is a campaign active or not
                val colorKey = if (PromoRemoteConfig.isCampaignActive()) {
                    "voucher_background_color"
                } else {
                    // As in the banner configs, the default string itself is used as the key when
                    // no campaign is active, and it resolves back to "#FFFFFF".
                    defaultColor
                }

                // Get the "Campaign Active" configured color against the default color to be used
                return PromoRemoteConfig.getColorValue(colorKey, defaultColor)
            }


        // Get the image url applied from the config
        val imageUrl: String
            get() {
                // Return the campaign image (if a campaign is active)
                return if (PromoRemoteConfig.isCampaignActive()) {
                    // No in-app default for this key, so it is empty unless set remotely.
                    Firebase.remoteConfig["voucher_image_url"].asString()
                } else {
                    // Otherwise, return an empty url
                    ""
                }
            }

        val borderColor: Int
            get() {
                val defaultColor = "#FF3C6E"

                // Get the border color, depending on whether there is a campaign active or not
                val colorKey = if (PromoRemoteConfig.isCampaignActive()) {
                    "voucher_border_color"
                } else {
                    defaultColor
                }

                // Get the "Campaign Active" configured color against the default color to be used
                return PromoRemoteConfig.getColorValue(colorKey, defaultColor)
            }

        // Get the current campaign name, or blank when no campaign is active
        val campaignName: String
            get() {
                // Return the campaign name dynamically (if a campaign is active)
                return if (PromoRemoteConfig.isCampaignActive()) {
                    Firebase.remoteConfig["voucher_campaign_name"].asString()
                } else {
                    // Otherwise, return a blank string to make it empty
                    ""
                }
            }

        /**
         * The bonus, as a fraction of the price (0.15 = 15%), from which a voucher option gets the
         * campaign look (PriceOption.hasBonusAboveMinimum).
         */
        fun minimumBonusRate(): Double {
            return Firebase.remoteConfig["voucher_minimum_bonus_rate"].asDouble()
        }

        val rewardThreshold: Double
            get() {
                // isCampaignActive runs first, so PromoRemoteConfig's initialize has run before
                // this read. 100.0 matches the value in its default map.
                return if (PromoRemoteConfig.isCampaignActive()) {
                    Firebase.remoteConfig["voucher_reward_threshold"].asDouble()
                } else {
                    100.0
                }
            }

    }
}
