/*
 * Both directions use android.util.Base64 with NO_WRAP, so encoded text is always a single line
 * and a failed decode becomes null instead of an exception.
 */
package cn.jj.util;

/**
 * Base64 text without line breaks.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /**
     * Returns null for text that is not Base64.
     */
    public static byte[] decode(String text) {
        try {
            return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
