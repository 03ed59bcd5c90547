/*
 * Sorts one search term into a kind. A leading "-" sets negated, and then exactly one of
 * dollarSigns, wordPattern or rawText is set from the rest.
 */
package au.com.selrenor.android.model

import java.util.regex.Pattern

class SearchTerm(term: String) {
    var negated = false
    var dollarSigns: String? = null
    var wordPattern: Pattern? = null
    var rawText: String? = null

    init {
        var text = term
        negated = text.startsWith("-")
        if (negated) {text = text.substring(1)}
        if (DOLLARS_ONLY_PATTERN.matcher(text).find()) {
            dollarSigns = text
        } else if (1 <= text.length && 2 >= text.length) {
            wordPattern = Pattern.compile("\\b" + Pattern.quote(text), Pattern.CASE_INSENSITIVE)
        } else {
            rawText = text
        }
    }

    companion object {
        private val DOLLARS_ONLY_PATTERN = Pattern.compile("^\\$+$")
    }

}
