/*
 * Turns the screen path stored in DeepLinkStore into an Intent for the matching activity, pulling
 * the ids and names the store holds for that screen into extras. Paths are compared in lower case.
 * An unknown path, a null context, or a guest on an account-only screen yields an empty Intent
 * with no component rather than null.
 */
package au.com.selrenor.android.util

import android.content.Context
import android.content.Intent
import au.com.selrenor.android.EditorialListActivity
import au.com.selrenor.android.MerchantListActivity
import au.com.selrenor.android.MerchantListFeaturedActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.data.AppSettings
import au.com.selrenor.android.data.DeepLinkStore
import au.com.selrenor.android.merchant.detail.LoadMerchantActivity
import au.com.selrenor.android.merchant.detail.model.Merchant
import au.com.selrenor.android.profile.UserPreferenceActivity
import au.com.selrenor.android.promo.PromoCodeActivity
import au.com.selrenor.android.voucher.VoucherListActivity
import au.com.selrenor.android.voucher.VoucherMineActivity
import java.util.Locale

class IntentRouter {

    companion object {
        fun resolveIntent(context: Context?): Intent {
            var result = Intent()
            val store = DeepLinkStore.instance
            // Locale.ENGLISH keeps the lower-casing independent of the device locale, so for
            // example a Turkish locale cannot turn "I" into a dotless i and break the matches
            // below.
            val screen: String = store.getScreen(true).lowercase(Locale.ENGLISH)
            if (context != null) {
                if (screen == "wallet/care_package/user") {
                    val account = AccountManager.getInstance()
                    // Guests get the empty Intent for this screen.
                    if (!account.isGuest()) {
                        result.setClass(context, VoucherMineActivity::class.java)
                    }
                } else if (screen == "wallet/care_package/discover") {
                    result.setClass(context, MerchantListActivity::class.java)
                    result.putExtra("selectedTab", R.id.home_foodollar)
                    // CLEAR_TOP finishes any activities above an existing MerchantListActivity
                    // instead of stacking another one, and selectedTab picks the tab it shows.
                    result.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // Only this branch writes the screen back to the store after reading it.
                    store.setScreen(screen)
                } else if (screen == "wallet/care_package/merchant") {
                    result.setClass(context, LoadMerchantActivity::class.java)
                } else if (screen == "branch_group") {
                    result.setClass(context, VoucherListActivity::class.java)
                    result.putExtra("restaurantID", store.consumeGroupPackageId())
                        .putExtra("merchantName", store.consumeMerchantName())
                } else if (screen == "home/featured") {
                    // An editorial id above 0 opens that editorial list; 0 or less opens the
                    // featured merchants list, and the id extra is added in both cases. Example:
                    // 42 opens EditorialListActivity with id 42.
                    val editorialId: Long = store.consumeEditorialId(false)
                    val targetClass =
                        if (editorialId > 0) EditorialListActivity::class.java else MerchantListFeaturedActivity::class.java
                    result.setClass(context, targetClass)
                        .putExtra("id", editorialId)
                } else if (screen == "push-primer") {
                    // If the system or the app setting reports notifications as on, the empty
                    // Intent is returned. Otherwise the app setting is switched on and the system
                    // notification settings intent is returned. This branch returns early.
                    val isEnabled: Boolean =
                        NotificationUtils.areNotificationsEnabled(context) || AppSettings.getInstance().isNotificationsEnabled()
                    if (!isEnabled) {
                        AppSettings.getInstance().setNotificationsEnabled(true)
                        result = NotificationUtils.getSettingsIntent(context)
                    }
                    return result
                } else if (screen == "promo_codes" || screen == "wallet/promo_codes" || screen == "profile/promo_codes") {
                    val isGuest: Boolean = AccountManager.getInstance().isGuest
                    if (!isGuest) {
                        result = result.setClass(context, PromoCodeActivity::class.java)
                            .putExtra("code", store.refer)
                    }
                } else if (screen == "merchant" || screen == "home/merchant") {
                    // A merchant id of 0 or less leaves the empty Intent. Otherwise
                    // Merchant.withProfileClass chooses the target, and the ID and branch_ID
                    // extras are added.
                    val merchantId: Long = store.consumeMerchantId()
                    if (merchantId > 0) {
                        result = Merchant.withProfileClass(result).putExtra("ID", merchantId)
                            .putExtra("branch_ID", store.consumeBranchId())
                    }
                } else if (screen == "profile/preferences") {
                    result.setClass(context, UserPreferenceActivity::class.java)
                }
            }
            return result
        }

        // The intent for the deep link just stored by DeepLinkHandler.handleLaunchData.
        fun createBrowserIntent(context: Context?): Intent = resolveIntent(context)
    }
}
