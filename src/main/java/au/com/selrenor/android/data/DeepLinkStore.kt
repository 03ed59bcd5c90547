/*
 * Keeps pending deep link values in a private preferences file named "SelrenorDeepLink", with one
 * shared instance held in the companion object. Setters write through a single editor that is
 * created on first use and reused, and the consume functions read a value and then overwrite it so
 * a second read sees the default. Reads always go to preferences directly, so a value set with
 * apply() is visible to the next consume call. clearAll commits synchronously, while every other
 * write uses apply().
 */
package au.com.selrenor.android.data

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import au.com.selrenor.android.App

// Pending deep link values; the consume functions reset a value once it has been read.
class DeepLinkStore {
  private val preferences: SharedPreferences =
    App.instance.appContext.getSharedPreferences("SelrenorDeepLink", Context.MODE_PRIVATE)
  /**
   * Cached so every setter and consume function shares the one editor returned by
   * preferences.edit().
   */
  private var cachedEditor: SharedPreferences.Editor? = null

  private val editor: SharedPreferences.Editor?
    get() {
      if (cachedEditor == null) {
        cachedEditor = preferences.edit()
      }
      return cachedEditor
    }

  /**
   * Read-only peek: unlike the consume functions it leaves the value in place, and returns "" when
   * nothing has been stored.
   */
  val refer: String?
    get() = preferences.getString(KEY_DEEPLINK_REFER, "")

  /**
   * commit() writes to disk before returning, unlike the apply() calls used elsewhere.
   */
  fun clearAll() {
    editor?.clear()?.commit()
  }

  fun consumeBranchId(): Long {
    return preferences.getLong(KEY_DEEPLINK_BRANCH, 0).also {
      editor?.putLong(KEY_DEEPLINK_BRANCH, 0)?.apply()
    }
  }

  /**
   * With clear = false this only peeks, so a caller can check the id and consume it later with
   * clear = true.
   */
  fun consumeEditorialId(clear: Boolean): Long {
    return preferences.getLong(KEY_DEEPLINK_EDITORIAL, 0).also {
      if (clear) {
        setEditorialId(0)
      }
    }
  }

  /**
   * True only when a non-empty refer and the care flag are both stored; for example, refer "x"
   * with flag true gives true. Both values are reset whatever the result, so a second call returns
   * false.
   */
  fun consumeCarePackage(): Boolean {
    return (!TextUtils.isEmpty(preferences.getString(KEY_DEEPLINK_REFER, ""))
        && preferences.getBoolean(KEY_DEEP_LINK_IS_CARE_PACKAGE, false)).also {
      setCarePackage("false")
      setRefer("")
    }
  }

  fun consumeMerchantId(): Long {
    return preferences.getLong(KEY_DEEP_LINK_MERCHANT, 0).also {
      editor?.putLong(KEY_DEEP_LINK_MERCHANT, 0)?.apply()
    }
  }

  fun consumeDeepLinkParams(): String {
    return preferences.getString(KEY_DEEP_LINK_PARAMS, "").orEmpty().also {
      setParams("")
    }
  }

  /**
   * Same peek-or-consume choice as consumeEditorialId, chosen by clear.
   */
  fun getScreen(clear: Boolean): String {
    return preferences.getString(KEY_DEEP_LINK_SCREEN, "").orEmpty().also {
      if (clear) {
        setScreen("")
      }
    }
  }

  fun consumeSearchKey(): String {
    return preferences.getString(KEY_DEEP_LINK_SEARCH_KEY, "").orEmpty().also {
      setSearchKey("")
    }
  }

  fun consumeGroupPackageId(): Long {
    return preferences.getLong(KEY_DEEP_LINK_GROUP_PACKAGE_ID, 0L).also {
      editor?.putLong(KEY_DEEP_LINK_GROUP_PACKAGE_ID, 0L)?.apply()
    }
  }

  fun consumeMerchantName(): String {
    return preferences.getString(KEY_DEEP_LINK_MERCHANT_NAME, "").orEmpty().also {
      editor?.putString(KEY_DEEP_LINK_MERCHANT_NAME, "")?.apply()
    }
  }

  /**
   * Returns String? because getString is nullable, even with "" as the default.
   */
  fun consumePushPreference(): String? {
    return preferences.getString(KEY_DEEP_LINK_PUSH_PREFERENCE, "").also {
      setPushPreference("")
    }
  }

  /**
   * Both values go into one apply(), so they are stored together and later read separately by
   * consumeGroupPackageId and consumeMerchantName.
   */
  fun setGroupPackage(packageId: Long, merchantName: String) {
    editor?.run {
      putLong(KEY_DEEP_LINK_GROUP_PACKAGE_ID, packageId)
      putString(KEY_DEEP_LINK_MERCHANT_NAME, merchantName)
      apply()
    }
  }

  /**
   * Paired the same way: consumeMerchantId and consumeBranchId each reset only their own key.
   */
  fun setMerchantAndBranch(merchantId: Long, branchId: Long) {
    editor?.run {
      putLong(KEY_DEEP_LINK_MERCHANT, merchantId)
      putLong(KEY_DEEPLINK_BRANCH, branchId)
      apply()
    }
  }

  fun setParams(terms: String) {
    editor?.putString(KEY_DEEP_LINK_PARAMS, terms)?.apply()
  }

  fun setSearchKey(terms: String) {
    editor?.putString(KEY_DEEP_LINK_SEARCH_KEY, terms)?.apply()
  }

  fun setEditorialId(editorialId: Long) {
    editor?.putLong(KEY_DEEPLINK_EDITORIAL, editorialId)?.apply()
  }

  fun setRefer(refer: String?) {
    editor?.putString(KEY_DEEPLINK_REFER, refer)?.apply()
  }

  fun setPushPreference(uri: String) {
    editor?.putString(KEY_DEEP_LINK_PUSH_PREFERENCE, uri)?.apply()
  }

  fun setScreen(screen: String?) {
    editor?.putString(KEY_DEEP_LINK_SCREEN, screen)?.apply()
  }

  fun setCarePackage(isCare: String?) {
    // Only "true" in any letter case stores true; for example "TRUE" gives true, while "yes",
    // "false" or null give false.
    editor?.putBoolean(KEY_DEEP_LINK_IS_CARE_PACKAGE, "true".equals(isCare, ignoreCase = true))?.apply()
  }

  companion object {
    private const val KEY_DEEP_LINK_MERCHANT = "deeplinkMerchant"
    private const val KEY_DEEPLINK_BRANCH = "deeplinkBranch"
    private const val KEY_DEEPLINK_EDITORIAL = "deeplinkEditorial"
    private const val KEY_DEEPLINK_REFER = "deeplinkRefer"
    private const val KEY_DEEP_LINK_PARAMS = "deepLinkParams"
    private const val KEY_DEEP_LINK_SCREEN = "deeplinkScreen"
    private const val KEY_DEEP_LINK_SEARCH_KEY = "deepLinkSearchKey"
    private const val KEY_DEEP_LINK_IS_CARE_PACKAGE = "deepLinkIsCarePackage"
    private const val KEY_DEEP_LINK_GROUP_PACKAGE_ID = "deeplinkGroupPackageId"
    private const val KEY_DEEP_LINK_PUSH_PREFERENCE = "deeplinkPushPreference"
    private const val KEY_DEEP_LINK_MERCHANT_NAME = "deeplinkMerchantName"

    @JvmStatic
    val instance = DeepLinkStore()
  }
}
