/*
 * Null-safe checks on character sequences: one requires at least one character, the other also
 * requires a match against the AndroidX email address pattern.
 */
package au.com.selrenor.android.util;

import java.util.regex.Pattern;

public class CodeValidator {
    private static Pattern alphanumericCodePattern = Pattern.compile("^[0-9A-Z]{3,20}$");
    public static boolean isValidEmail(CharSequence target) {
        return target != null && target.length() != 0 && androidx.core.util.PatternsCompat.EMAIL_ADDRESS.matcher(target)
                .matches();
    }

    public static boolean isNotEmpty(CharSequence target) {
        return target != null && target.length() != 0;
    }
}
