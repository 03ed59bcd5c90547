/*
 * One list entry tagged by type, with category and content both defaulting to null.
 */
package au.com.selrenor.android.profile.preference2

data class UserPreference(val type: PreferenceType, val category: PreferenceCategory? = null, val content: PreferenceContent? = null)
