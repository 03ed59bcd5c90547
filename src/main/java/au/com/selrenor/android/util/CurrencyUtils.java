/*
 * Returns the symbol by delegating to KeyboardUtils, so both always give the same value.
 */
package au.com.selrenor.android.util;

public class CurrencyUtils {

    /**
     * The symbol shown before amounts: "$", the same as KeyboardUtils.getDollarSign().
     */
    public static String getCurrencySymbol() {
        return KeyboardUtils.getDollarSign();
    }
}
