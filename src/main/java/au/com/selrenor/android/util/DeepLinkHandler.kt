/*
 * Turns incoming deep links into a pending screen and its data in DeepLinkStore. handleIntent
 * first clears the store. It then sends links matching the universal_uri resource to
 * handleUniversalUri, and otherwise reads the branch referring params, whose selrenor_uri field
 * may carry a custom-scheme link for handleUri. handleLaunchData works from a launch data string
 * or extras instead and does not clear the store. Each handler sets a screen name plus any
 * merchant, branch, editorial, referral or search values the link carries. Bad ids are swallowed
 * or logged, except in handleExtras.
 */
package au.com.selrenor.android.util

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import au.com.selrenor.android.App
import au.com.selrenor.android.R
import au.com.selrenor.android.api.ZoneManager
import au.com.selrenor.android.data.AccountManager
import au.com.selrenor.android.data.DeepLinkStore
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation
import org.json.JSONObject
import java.util.Locale

@Instrumented
class DeepLinkHandler private constructor() {

  /**
   * Only the custom scheme is handled. For the remainder
   * wallet/care_package/merchant/12/branch/34, Uri treats wallet as the host, so the path is
   * /care_package/merchant/12/branch/34. Splitting it gives keys ["", care_package, merchant, 12,
   * branch, 34].
   */
  private fun handleUri(uri: String) {
    if (!uri.startsWith("au.com.selrenor://")) {
      return
    }
    val strippedUri = uri.replace("au.com.selrenor://", "")
    var keys: List<String> = ArrayList()
    val data = Uri.parse(uri)
    val path: String? = data.path
    if (path != null) {
      keys = path.split("/")
    }
    when {
      strippedUri.contains("branch_group") -> {
        DeepLinkStore.instance.setScreen("branch_group")
        // The screen is set before parsing, so a non-numeric id only drops the id data and the
        // screen stays.
        try {
          // For branch_group/abc/55 the path is /abc/55, so 55 is the numeric id and abc the other
          // value. Without both, the discover screen replaces branch_group.
          if (keys.size > 2) {
            DeepLinkStore.instance.setGroupPackage(
                java.lang.Long.parseLong(keys[2]),
                keys[1]
            )
          } else {
            DeepLinkStore.instance.setScreen("wallet/care_package/discover")
          }
        } catch (e: Exception) {
          // no-op
        }

      }
      strippedUri.contains("wallet/care_package/user") -> {
        DeepLinkStore.instance.setScreen("wallet/care_package/user")
      }
      strippedUri.contains("wallet/care_package/discover") -> {
        DeepLinkStore.instance.setScreen("wallet/care_package/discover")
      }
      strippedUri.contains("wallet/care_package/merchant") -> {
        DeepLinkStore.instance.setScreen("wallet/care_package/merchant")
        try {
          if (keys.size > 3) {
            val merchantId = java.lang.Long.parseLong(keys[3])
            // In the example above, keys[3] is 12 and keys[5] is 34. The branch is 0 when the link
            // has no branch segment.
            val branchId = if (keys.size > 5) java.lang.Long.parseLong(keys[5]) else 0L
            DeepLinkStore.instance.setMerchantAndBranch(merchantId, branchId)
          }
        } catch (e: Exception) {
          // no-op
        }
      }
      strippedUri.contains("wallet/promo_codes") || strippedUri.contains("profile/promo_codes") -> {
        DeepLinkStore.instance.setScreen(
            if (strippedUri.contains("profile/promo_codes")) "profile/promo_codes"
            else "wallet/promo_codes")
        // For wallet/promo_codes/CODE, keys is ["", promo_codes, CODE], so keys[2] is the referral
        // code; the profile path uses the same index.
        if (keys.size > 2) {
          DeepLinkStore.instance.setRefer(keys[2])
        }
      }
      strippedUri.contains("home/merchant") -> {
        DeepLinkStore.instance.setScreen("home/merchant")
        try {
          if (keys.size > 2) {
            // For home/merchant/12/branch/34, the merchant 12 is stored with branch 0 first, then
            // again with branch 34. A bad branch id therefore still leaves the merchant stored.
            DeepLinkStore.instance.setMerchantAndBranch(java.lang.Long.parseLong(keys[2]), 0)
            if (keys.size > 4) {
              DeepLinkStore.instance.setMerchantAndBranch(keys[2].toLong(), keys[4].toLong())
            }
          }
        } catch (e: Exception) {
          // no-op
        }
      }
      strippedUri.contains("push-primer") -> DeepLinkStore.instance.setScreen("push-primer")
      strippedUri.contains("profile/preferences") -> {
        DeepLinkStore.instance.setScreen("profile/preferences")
        // The full original uri is passed, not the stripped remainder.
        DeepLinkStore.instance.setPushPreference(uri)
      }
      strippedUri.contains("home/featured") -> {
        DeepLinkStore.instance.setScreen("home/featured")
        try {
          if (keys.size > 2) {
            // For home/featured/ID, keys[2] is the editorial id.
            DeepLinkStore.instance.setEditorialId(keys[2].toLong())
          }
        } catch (e: Exception) {
          // no-op
        }
      }
    }
  }

  private fun handleReferringParams(params: JSONObject) {
    val uri = params.optString("selrenor_uri")
    // optString returns an empty string for a missing key, so handleUri runs only when the field
    // has a value.
    if (uri.length > 0) {
      handleUri(uri)
    }

    val store = DeepLinkStore.instance
    // These values are stored whether or not a link was found; missing keys are stored as empty
    // strings.
    store.setCarePackage(params.optString("is_care_package"))
    store.setParams(JSONObjectInstrumentation.toString(params))
    AccountManager.getInstance().setChannel(params.optString("~channel"))
    AccountManager.getInstance().setCampaign(params.optString("~campaign"))
    trackBranchClick(params)
  }

  private fun handleUniversalUri(uri: Uri) {
    // merchant and zone links open the merchant screen, other links open the screen named by their first segment
    var targetScreen = "merchant"
    val paths = uri.getPathSegments()
    if (paths.isEmpty()) {
      return
    }
    // Only the first segment is lowercased; ids and keys keep their case.
    val screen  = paths[0].toLowerCase(Locale.ENGLISH)
    var merchantId: Long = 0
    var branchId: Long = 0
    var isMerchantLink = false
    try {
      // A zone slug puts the merchant id at segment 2 with branch 0, so /slug/x/12 gives merchant
      // 12. A merchant link uses segments 1 and 3, so /merchant/12/x/34 gives merchant 12 and
      // branch 34.
      val hasValidZone = ZoneManager.getInstance().hasZone(-1, screen)
      if (hasValidZone || screen == "merchant") { // merchant or zone slug
        isMerchantLink = true
        if (ZoneManager.getInstance().hasZone(-1, screen)) {
          if (paths.size > 2) {
            merchantId = paths[2].toLong()
          }
        } else {
          if (paths.size > 1) {
            merchantId = paths[1].toLong()
            if (paths.size > 3) {
              branchId = paths[3].toLong()
            }
          }
        }

      } else {
        // collections takes segment 1 as the editorial id, search as the search key, and
        // promo_codes as the referral code. Any other first segment only becomes the screen name.
        if (screen == "collections" && paths.size > 1 && !TextUtils.isEmpty(paths[1])) {
          DeepLinkStore.instance.setEditorialId(paths[1].toLong())
        } else if (arrayOf("search", "promo_codes").contains(screen)
            && paths.size > 1 && !TextUtils.isEmpty(paths[1])) {
          if (screen == "promo_codes") {
            DeepLinkStore.instance.setRefer(paths[1])
          } else {
            DeepLinkStore.instance.setSearchKey(paths[1])
          }
        }
        targetScreen = screen
      }
    } catch (e: Exception) {
      // A non-numeric id lands here. The raw first segment, even a zone slug, becomes the screen,
      // the error is logged, and no merchant is stored.
      DeepLinkStore.instance.setScreen(screen)
      ErrorLogger.logException(e)
      return
    }

    if (isMerchantLink) {
      try {
        DeepLinkStore.instance.setMerchantAndBranch(merchantId, branchId)
      } catch (e: Exception) {
        DeepLinkStore.instance.setScreen(targetScreen)
        ErrorLogger.logException(e)
        return
      }
    }

    try {
      DeepLinkStore.instance.setScreen(targetScreen)

    } catch (e: Exception) {
      DeepLinkStore.instance.setScreen(targetScreen)
      ErrorLogger.logException(e)
    }
  }

  /**
   * The merchant and branch extras default to 0. Each value is turned into text and parsed, so
   * numbers and numeric strings both work. Anything else throws out of this method, since nothing
   * here catches it.
   */
  private fun handleExtras(extras: Bundle) {
    val merchantId = extras.get("merchant") ?: 0
    val branchId = extras.get("branch") ?: 0

    DeepLinkStore.instance.setScreen("merchant")
    DeepLinkStore.instance.setMerchantAndBranch(
            java.lang.Long.parseLong(merchantId.toString()),
            java.lang.Long.parseLong(branchId.toString())
    )
  }

  /**
   * Fires only when +clicked_branch_link is true and copies every param into the event as a
   * string. Any exception is logged and no event is sent.
   */
  private fun trackBranchClick(params: JSONObject) {
    try {
      if (params.optBoolean("+clicked_branch_link")) {
        val builder = com.segment.analytics.Properties()
        val iter = params.keys()
        while (iter.hasNext()) {
          val key = iter.next()
          builder.put(key, params.getString(key))
        }
        AnalyticsTracker.getInstance(App.getInstance().context)
            .logResourceEvent(R.string.seg_event_branch_entered, builder)
      }
    } catch (e: Exception) {
      ErrorLogger.logException(e)
    }
  }

  /**
   * Processes the deep link of [intent] or the branch referring [params] and saves it to [DeepLinkStore]
   */
  fun handleIntent(params: JSONObject?, intent: Intent) {
    // A null params returns before clearAll, so any previously stored link stays.
    if (null == params) {
      return
    }
    // Clear data
    DeepLinkStore.instance.clearAll()
    val uri = intent.data
    if (uri != null) {
      val dataString = uri.toString()
      val app = App.getInstance()
      // The universal_uri string can appear anywhere in the data. A match skips the referring
      // params entirely.
      if (dataString.contains(app.context.getString(R.string.universal_uri))) {
        handleUniversalUri(uri)

        return
      }
    }

    handleReferringParams(params)
  }

  /**
   * Unlike handleIntent, this method leaves existing store contents in place. A selrenor_uri extra
   * or non-empty data goes to handleUri. Otherwise a merchant extra goes to handleExtras, and with
   * neither nothing happens.
   */
  fun handleLaunchData(extras: Bundle?, data: String?) {
    // Uri type data
    if (extras?.get("selrenor_uri") != null || (data != null && !data.isEmpty())) {
      // A non-empty data string wins over the selrenor_uri extra.
      handleUri(if (data == null || data.isEmpty()) extras?.get("selrenor_uri").toString() else data)
    } else {
      if (extras != null && extras.get("merchant") != null) {
        // Intent extras data
        handleExtras(extras)
      }
    }
  }

  companion object {
    /**
     * Created once when the companion initialises; the private constructor makes getInstance the
     * only way to reach it.
     */
    private val INSTANCE = DeepLinkHandler()

    fun getInstance(): DeepLinkHandler = INSTANCE
  }
}
