/*
 * Holds stateless static string helpers for emptiness checks, default-locale formatting, UTF-8
 * decoding, CNY price display, lenient int parsing and an 11-digit match.
 */
package cn.jj.util;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Only null and the zero-length string count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(String value) {
        if (value == null) {
            return true;
        }

        if (value.equals("")) {
            return true;
        }

        return false;
    }

    /**
     * Uses the current default locale.
     */
    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    public static String toUtf8String(byte[] content) {
        // Null or zero-length input gives null rather than an empty string.
        if (content == null || content.length == 0) {
            return null;
        }

        String result = null;
        try {
            result = new String(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Formats the price as currency and keeps only the part before the decimal point
    public static String formatCurrency(String currency, int price) {
        String currentFormatPrice = "";

        // Only CNY produces text. USD and every other code return the empty string, and a null
        // currency throws NullPointerException.
        if (currency.equals("CNY")) {
            String[] retValue = null;
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
            currentFormatPrice = format.format(price);
            // Replacing '.' with a space and then splitting keeps only the text before the
            // fraction. For example, 1234 is formatted with two decimals, and the '.00' is
            // dropped.
            retValue = currentFormatPrice.replace(".", " ").split(" ");
            if (retValue.length > 0) {
                currentFormatPrice = retValue[0];
            } else {
                currentFormatPrice = "";
            }
        } else if (currency.equals("USD")) {

        }

        return currentFormatPrice;
    }

    public static int parseIntSafe(String value) {
        if (StringUtils.isEmpty(value)) {
            return -1;
        }

        // Empty, non-numeric or out-of-range input all give -1, which cannot be told apart from a
        // parsed "-1".
        int result = -1;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
        }

        return result;
    }

    public static boolean isPhoneNumber(String value) {
        // Matches exactly 11 digits and nothing else; a null value throws NullPointerException.
        Pattern pattern_phone = Pattern.compile("^\\d{11}$");

        return pattern_phone.matcher(value).matches();
    }

}
