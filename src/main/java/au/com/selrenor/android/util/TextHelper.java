/*
 * Helpers for display text: turning a metre distance into a coarser or finer label depending on
 * location accuracy, reading a JSON string field with its bytes reinterpreted as UTF-8, and
 * trimming text with optional removal of newlines and tabs.
 */
package au.com.selrenor.android.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONObject;

public class TextHelper {
    /**
     * Formats a distance between two points.
     *
     * @param distance The distance (in metres) between two GPS points.
     */
    public static String formatDistance(int distance, float accuracy) {
        // Accuracy is added to the distance, so labels lean to the far side: 940 m at accuracy 20
        // becomes 960, which the branch below shows as "970 m".
        int distanceRounded = Math.round(distance + accuracy);

        // A negative accuracy or a distance above 9,000,000 m yields an empty label.
        if (!(accuracy < 0) && (distance <= 9000000)) {
            if (accuracy < 30) {
                if (distanceRounded < 100) {
                    return String.format(Locale.US, "%d m", distanceRounded);
                } else if (distanceRounded < 1000) {
                    return String.format(Locale.US, "%d m", (distanceRounded / 10 * 10) + 10);
                } else if (distanceRounded < 10000) {
                    return String.format(Locale.US, "%.1f km", distanceRounded / 1000f);
                } else {
                    return String.format(Locale.US, "%d km", distanceRounded / 1000 + 1);
                }
            } else if (accuracy < 100) {
                if (distanceRounded < 100) {
                    return String.format(Locale.US, "~ %d m", (distanceRounded / 10 * 10) + 10);
                } else if (distanceRounded < 1000) {
                    // Rounds up to the next 50: 730 becomes 750, and 750 itself becomes 800.
                    return String.format(Locale.US, "~ %d m", (distanceRounded / 50 * 50) + 50);
                } else if (distanceRounded < 10000) {
                    return String.format(Locale.US, "%.1f km", distanceRounded / 1000f);
                } else {
                    return String.format(Locale.US, "%d km", distanceRounded / 1000 + 1);
                }
            } else if (accuracy < 500) {
                if (distanceRounded < 1000) {
                    return String.format(Locale.US, "~ %d m", (distanceRounded / 100 * 100) + 100);
                } else if (distanceRounded < 5000) {
                    return String.format(Locale.US, "~ %.1f km", distanceRounded / 1000f);
                } else {
                    return String.format(Locale.US, "%d km", distanceRounded / 1000 + 1);
                }
            } else {
                // An accuracy of 500 m or worse gives only an upper bound in whole kilometres:
                // 2300 becomes "< 3 km".
                return String.format(Locale.US, "< %d km", distanceRounded / 1000 + 1);
            }
        } else {
            return "";
        }
    }

    public static String getJsonString(JSONObject json, String key) {
        String str = "";

        try {
            // Each character is re-encoded as one ISO-8859-1 byte and the bytes are decoded as
            // UTF-8, so UTF-8 text read as Latin-1 is restored; characters outside Latin-1 become
            // '?' before decoding.
            str = new String(json.optString(key, "").getBytes("ISO-8859-1"), "UTF-8");

            if (str.trim().equalsIgnoreCase("null")) {
                str = "";
            }
        } catch (UnsupportedEncodingException e) {
            ErrorLogger.logException(e);
        }

        return str;
    }

    public static String cleanText(String text, boolean removeNewLines) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        text = text.trim();

        if (removeNewLines) {
            // Only newline and tab characters are removed; carriage returns and inner spaces stay.
            text = text.replaceAll("\n", "");
            text = text.replaceAll("\t", "");
        }

        return text;
    }




}
