package au.com.selrenor.android.util

/**
 * Two decimal places with grouping, e.g. "1,234.50" (see NumberFormatter.formatTwoDecimals).
 */
fun Double.toTwoDecimals(): String = NumberFormatter.formatTwoDecimals(this)
