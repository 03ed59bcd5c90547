/*
 * Each property and the function read one Remote Config string on every access, so the caller gets
 * the currently active value or the registered default. None of them check the campaign flag.
 */
package au.com.selrenor.android.promo2

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.get
import com.google.firebase.remoteconfig.ktx.remoteConfig

class LegalLinksConfig {

    internal companion object {
        val termsUrl: String
            get() {
                return Firebase.remoteConfig["app_terms_service"].asString()
            }

        val faqUrl: String
            get() {
                return Firebase.remoteConfig["lcp_faq"].asString()
            }

        val privacyPolicyUrl: String
            get() {
                return Firebase.remoteConfig["app_privacy_policy"].asString()
            }

        /**
         * The standard conditions of the merchant offers.
         */
        fun standardConditionsUrl(): String {
            return Firebase.remoteConfig["lcp_terms_conditions"].asString()
        }
    }
}
