/*
 * Pairs a category name with an icon resource id.
 */
package au.com.selrenor.android.profile.preference2

data class PreferenceCategory(val cateName: String, val cateIcon: Int)
