package au.com.selrenor.android.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormatter {

    /**
     * ENGLISH symbols keep '.' as the decimal point and ',' for grouping on every device locale.
     * For example, 1234567.891 becomes "1,234,567.89".
     */
    private static final DecimalFormat twoDecimalFormat = new DecimalFormat("#,###,##0.00", new DecimalFormatSymbols(Locale.ENGLISH));
    private static final DecimalFormat wholeNumberFormat = new DecimalFormat("#,###,##0", new DecimalFormatSymbols(Locale.ENGLISH));
    private static final DecimalFormat oneDecimalFormat = new DecimalFormat("#,###,##0.0", new DecimalFormatSymbols(Locale.ENGLISH));

    /**
     * Formats the whole part of a number with comma separators,
     * and two decimal places only if needed.
     *
     * @param value A numeric string
     * @return A string suitable for display
     */
    public static String formatNumericString(String value) {
        try
        {
            // A null or non-numeric value throws here. The error is logged and "" is returned.
            double valueDouble = Double.parseDouble(value);

            // "1234.5" becomes "1,234.50", and "1234.0" becomes "1,234".
            if (valueDouble != Math.floor(valueDouble))
            {
                return twoDecimalFormat.format(valueDouble);
            }
            else
            {
                return wholeNumberFormat.format(valueDouble);
            }
        }
        catch (Exception e)
        {
            ErrorLogger.logException(e);
            return "";
        }
    }

    /**
     * Rounds a number half up to a specific number of decimal places.
     *
     * @return The rounded number.
     */
    public static double roundValue(Object inputValue, int decimalPlaces) {
        try{
            double inputNumber = 0;
            // Any other type, including null or Integer, leaves 0 and returns 0 without logging.
            if(inputValue instanceof Double) {
                inputNumber = (double)inputValue;
            } else if(inputValue instanceof String) {
                String numberStr = inputValue.toString();
                inputNumber = Double.parseDouble(numberStr);
            }
            // new BigDecimal(double) keeps the exact binary value. So 2.675, which is stored
            // slightly below itself, rounds to 2.67.
            BigDecimal bigDecimal = new BigDecimal(inputNumber);

            // A negative decimalPlaces rounds to tens, hundreds and so on. For example, 1234.5
            // with -2 gives 1200.
            BigDecimal rounded = bigDecimal.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);

            return rounded.doubleValue();
        }
        catch (Exception e)
        {
            ErrorLogger.logException(e);
            return 0;
        }
    }

    /**
     * Formats a number with two decimal places.
     *
     * @param value A number
     * @return The formatted number.
     */
    public static String formatTwoDecimals(double value) {
        try
        {
            return twoDecimalFormat.format(value);
        }
        catch (Exception e)
        {
            ErrorLogger.logException(e);
            return "";
        }
    }

    public static String formatOneDecimal(double value) {
        // Unlike the other formatters, this one has no try block.
        return oneDecimalFormat.format(value);
    }

    public static String formatWhole(Long value) {
        try {
            // A null value makes format throw. The error is logged and "" is returned.
            return wholeNumberFormat.format(value);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            return "";
        }
    }
}
