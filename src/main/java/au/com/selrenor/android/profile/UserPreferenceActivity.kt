/*
 * Shows the user's notification preferences as switch rows under two category headers and keeps
 * them in step with the account preference endpoint. onCreate wires the adapter's toggle callback
 * and starts a GET. Its response fills checkedSettings, which buildRows reads to set each row's
 * first state before it attaches the adapter and applies any stored deep-link preference. Every
 * change, whether from a tap or a deep link, goes through sendSettings as a POST of the changed
 * keys. applySettingResult then either copies the new values into checkedSettings or restores the
 * rows from it, so checkedSettings holds what the server last accepted and preferenceList holds
 * what is shown.
 */
package au.com.selrenor.android.profile

import android.net.Uri
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import au.com.selrenor.android.App
import au.com.selrenor.android.BaseActivity
import au.com.selrenor.android.R
import au.com.selrenor.android.data.DeepLinkStore
import au.com.selrenor.android.dialog.TwoChoiceDialog
import au.com.selrenor.android.net.request.ApiErrorListener
import au.com.selrenor.android.net.request.JsonObjectRequest
import au.com.selrenor.android.net.request.StringRequest
import au.com.selrenor.android.profile.preference.PreferenceAdapter
import au.com.selrenor.android.profile.preference2.PreferenceCategory
import au.com.selrenor.android.profile.preference2.PreferenceChecked
import au.com.selrenor.android.profile.preference2.PreferenceContent
import au.com.selrenor.android.profile.preference2.PreferenceType
import au.com.selrenor.android.profile.preference2.UserPreference
import au.com.selrenor.android.profile.utils.PreferenceAnalytics
import au.com.selrenor.android.util.NotificationUtils
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError

class UserPreferenceActivity : BaseActivity(){

    /**
     * Created in setupAdapter before loadSettings starts, so it already exists when the GET
     * response arrives; it is given rows only in buildRows.
     */
    private var adapter: PreferenceAdapter? = null
    /**
     * Server-side values as loaded or as confirmed by a successful POST; while it is null, every
     * row is built unchecked.
     */
    private var checkedSettings: List<PreferenceChecked>? = null
    /**
     * Rows in display order, headers included; adapter positions and the indexes passed to
     * sendSettings and applySettingResult all index into this list.
     */
    private val preferenceList = arrayListOf<UserPreference>()

    override fun getLayoutResId(): Int {
        return R.layout.activity_user_preference
    }

    override fun getTitleResId(): Int {
        // Opening the screen is tracked whenever the title resource is asked for.
        PreferenceAnalytics.instance.trackPreferenceCenterOpened()
        return R.string.title_activity_push_settings
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The adapter must exist before loadSettings, because buildRows attaches it once the
        // response arrives.
        setupAdapter()
        loadSettings()
    }

    override fun onResume() {
        super.onResume()
        // Re-check the notification state every time the screen comes back into view.
        checkNotificationPermission()
    }

    private fun setupAdapter() {
        adapter = PreferenceAdapter(this)
        // The adapter has already flipped the row's isChecked before calling this, so only that
        // position is sent; the switch is settled later by applySettingResult.
        adapter?.listener = object : PreferenceAdapter.OnItemToggleListener {
            override fun onToggle(position: Int) {
                sendSettings(arrayListOf(position))
            }
        }
    }

    /**
     * When notifications are disabled, asks the user to enable them. Choosing "No" closes this screen.
     */
    private fun checkNotificationPermission() {
        // A dialog still showing from an earlier resume is kept rather than stacked.
        if (!NotificationUtils.areNotificationsEnabled(this)
                && supportFragmentManager.findFragmentByTag("EnableNotificationsSetting") == null) {
            TwoChoiceDialog.newInstance(getString(R.string.notification_permission_title),
                    getString(R.string.notification_permission_message),
                    R.string.notification_permission_settings, R.string.notification_permission_no)
                    .apply {
                        listener = object : TwoChoiceDialog.Listener {
                            override fun onPositive() {
                                // Only opens the system settings; the state is checked again in
                                // onResume when the user comes back.
                                NotificationUtils.openNotificationSettings(this@UserPreferenceActivity)
                            }

                            override fun onNegative() {
                                finish()
                            }
                        }
                    }
                    .show(supportFragmentManager, "EnableNotificationsSetting")
        }
    }

    private fun loadSettings() {
        showLoading()
        // A null response hides the loader but builds no rows, so the list stays empty.
        val request = JsonObjectRequest(Request.Method.GET, "https://api.example/v3/account/local/preferences", null,
                Response.Listener { response ->
                    hideLoading()
                    response?.let {
                        checkedSettings = PreferenceChecked.fromJson(it)
                        buildRows()
                    }
                },
                object : ApiErrorListener(this) {
                    // On error no rows are built, so the list stays empty; the loader is hidden
                    // here because the success listener does not run.
                    override fun isLocallyHandled(error: VolleyError): Boolean {
                        hideLoading()
                        return false
                    }
                })
        request.setSendCookies(true)
        request.setSendDeviceHeaders(true)
        // Caching is off so each visit reads the current server values instead of a stored
        // response.
        request.setShouldCache(false)
        request.priority = Request.Priority.IMMEDIATE
        App.getInstance().requestQueue.add(request)
    }

    private fun buildRows() {
        val listArrays = resources.getStringArray(R.array.user_preference)
        listArrays.forEach {
            // Each entry of R.array.user_preference must be "key;title;message", and any other
            // number of parts throws, so a malformed resource fails the screen on load. For
            // example " push_sale ; Sales ; Deals near you " gives key push_sale, title Sales and
            // message Deals near you after trimming.
            val split = it.split(";")
            if (split.size != 3) {
                throw RuntimeException("message formation error, please check Strings.xml")
            } else {
                val title = split[1].trim()
                val message = split[2].trim()
                val key = split[0].trim()
                val isChecked = isSettingEnabled(split[0].trim())
                preferenceList.add(UserPreference(PreferenceType.CONTENT, null,
                    PreferenceContent(title, message, key, isChecked)))
            }
        }

        // Headers go in after all content rows: inserting at 0 shifts the content down, so index 3
        // falls after two content rows. With four entries the list becomes [promotion, c0, c1,
        // reminder, c2, c3], the shape PreferenceAdapter.dividerVisibility expects when it hides
        // the divider at position 2.
        preferenceList.add(0, createCategory(R.string.user_preference_promotion))
        preferenceList.add(3,createCategory(R.string.user_preference_reminder))

        adapter?.items = preferenceList

        val recyclerView = findViewById<RecyclerView>(R.id.preferences_rv)
        recyclerView.adapter = adapter

        // Runs only once the rows exist and are in the adapter, because it looks rows up by key
        // and sends their indexes.
        applyDeepLinkSettings()
    }

    private fun createCategory(title: Int): UserPreference {
        // Only the promotion title gets the ticket icon; every other title gets the notification
        // icon.
        val category = if (title == R.string.user_preference_promotion) {
            PreferenceCategory(getString(title), R.drawable.ic_ticket_star)
        } else {
            PreferenceCategory(getString(title), R.drawable.ic_notification)
        }
        return UserPreference(PreferenceType.CATEGORY, category, null)
    }

    /**
     * Looks up whether the setting with the given key is enabled in the settings loaded from the server.
     */
    private fun isSettingEnabled(key: String): Boolean {
        // Keys match ignoring case, and the first match wins; a missing key, or settings not yet
        // loaded, counts as disabled.
        checkedSettings?.forEach {
            if (it.key.equals(key, ignoreCase = true)) {
                return it.value
            }
        }
        return false
    }

    /**
     * Applies the result of a settings update.
     * @param indexList positions of the rows that were changed.
     * @param isSuccess on success the new values are stored and tracked, on failure the rows are reverted.
     */
    private fun applySettingResult(indexList: ArrayList<Int>, isSuccess: Boolean) {
        // A row changes only if its key has an entry in checkedSettings; otherwise it keeps its
        // value and is not redrawn. The payload 1 sends the adapter down its partial bind path,
        // which only resets the switch.
        indexList.forEach { index ->
            preferenceList[index].content?.apply {
                checkedSettings?.forEach {
                    if (it.key.equals(this.key, ignoreCase = true)) {
                        // On success the server copy takes the shown value; on failure the shown
                        // value goes back to the server copy, undoing the flip made by the tap or
                        // the deep link.
                        if (isSuccess) {
                            it.value = this.isChecked
                            PreferenceAnalytics.instance.trackOptionClick(this)
                        } else {
                            this.isChecked = it.value
                        }
                        adapter?.notifyItemChanged(index, 1)
                    }
                }
            }
        }
    }

    private fun sendSettings(indexList: ArrayList<Int>) {
        // Each changed row maps its key to "true" or "false" from its current isChecked, which
        // already holds the new value.
        val preferenceMap = mutableMapOf<String, String>()
        indexList.forEach {
            preferenceList[it].content?.let { data ->
                preferenceMap[data.key] = data.isChecked.toString()
            }
        }

        showLoading()
        // The response body is not read; only whether the call succeeds or fails decides the
        // outcome.
        val request = StringRequest(Request.Method.POST, "https://api.example/v3/account/local/preferences", preferenceMap,
                Response.Listener {
                    hideLoading()
                    applySettingResult(indexList, true)
                },
                object : ApiErrorListener(this) {
                    // Reverting here leaves the switches on the last values the server accepted.
                    override fun isLocallyHandled(error: VolleyError): Boolean {
                        hideLoading()
                        applySettingResult(indexList, false)
                        return false
                    }
                })
        request.setSendCookies(true)
        request.setSendDeviceHeaders(true)
        request.setShouldCache(false)
        App.getInstance().requestQueue.add(request)
    }

    private fun applyDeepLinkSettings() {
        // The stored value is read as a URI whose query parameters name preference keys, for
        // example ?push_sale=true&push_news=false.
        val preference = DeepLinkStore.instance.consumePushPreference()
        if (preference.isNullOrBlank()) return
        val linkUri = Uri.parse(preference)
        val linkKeys = linkUri.queryParameterNames
        if (linkKeys.isNullOrEmpty()) return
        val indexList = arrayListOf<Int>()
        // For each query key, the first row whose key equals it exactly (case-sensitive, unlike
        // isSettingEnabled) is set and recorded; return@forEach ends the row scan for that key and
        // moves on to the next key.
        linkKeys.forEach { key ->
            val value  = linkUri.getQueryParameter(key)
            preferenceList.forEachIndexed { index, userPreference ->
                userPreference.content?.let { data ->
                    if (data.key == key) {
                        indexList.add(index)
                        // Only "true" in any letter case gives true; a missing or different value
                        // gives false.
                        data.isChecked = value.toBoolean()
                        return@forEach
                    }
                }
            }
        }
        // All matched rows go out in one POST; if nothing matched, nothing is sent.
        if (indexList.isNotEmpty()) {
            sendSettings(indexList)
        }
    }
}
