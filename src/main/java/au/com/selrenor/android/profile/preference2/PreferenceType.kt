/*
 * Marks whether a list entry is a category header or a content row.
 */
package au.com.selrenor.android.profile.preference2

enum class PreferenceType {
    CATEGORY,
    CONTENT
}
