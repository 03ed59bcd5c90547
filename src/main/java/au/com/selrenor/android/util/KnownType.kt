/*
 * Maps each supported card type to its string value. A card whose value is not among these matches
 * none of the constants and so has no type here.
 */
package au.com.selrenor.android.util

/**
 * The content-card types the home screen can show: a card's "card_id" extra, and the title key of
 * the matching home tile (the home_braze_* strings), hold one of these values.
 */
enum class KnownType(val value: String) {
    Braze1("braze_1"),
    Braze3("braze_3"),
    Braze5("braze_5"),
    Braze6("braze_6"),
    Braze8("braze_8"),
    Braze9("braze_9"),
    Braze12("braze_12"),
    Braze13("braze_13"),
    Braze14("braze_14"),
    Braze15("braze_15"),
    Braze16("braze_16")
}
