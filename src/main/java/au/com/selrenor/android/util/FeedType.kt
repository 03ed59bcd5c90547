/*
 * Each feed carries the string key that is matched against a card's feed_type extra.
 */
package au.com.selrenor.android.util

/**
 * The home feeds that Braze content cards can be sent to, by the cards' "feed_type" extra.
 */
enum class FeedType(val key: String) {
    Feed1("1"),
    Feed3("3"),
    Feed12("12")
}
