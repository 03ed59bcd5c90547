/*
 * Holds one preference row; a blank subtitle makes visibility GONE, otherwise VISIBLE.
 */
package au.com.selrenor.android.profile.preference2

import android.view.View

data class PreferenceContent(val title: String, val subtitle: String, val key: String, var isChecked: Boolean) {
    val visibility: Int = if (subtitle.isNotBlank()) View.VISIBLE else View.GONE
}
