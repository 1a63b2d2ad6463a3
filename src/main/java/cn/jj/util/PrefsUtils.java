/*
 * Each call opens the named private preferences file. Reads go through getAll, so the stored
 * value's own type decides how it is converted. Writes are committed synchronously.
 */
package cn.jj.util;

import android.content.Context;

/**
 * Shared preferences by file name. The getters also accept a value stored under the other
 * type (an int stored as text, or text stored as an int).
 */
public class PrefsUtils {

    public static int getInt(Context context, String space, String key, int defValue) {
        Object value = context.getSharedPreferences(space, Context.MODE_PRIVATE).getAll().get(key);
        if (value instanceof Number) {
            // A stored long or float is cut to an int; for example, 3.9f gives 3.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Text such as "12" parses, while " 12" or "1.5" fall back to defValue.
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public static String getString(Context context, String space, String key, String defValue) {
        Object value = context.getSharedPreferences(space, Context.MODE_PRIVATE).getAll().get(key);
        if (null == value) {
            return defValue;
        }
        // Any stored type becomes its text; for example, int 7 gives "7" and true gives "true".
        return String.valueOf(value);
    }

    public static void saveInt(Context context, String space, String key, int value) {
        // commit blocks until the file is written, and its success result is ignored.
        context.getSharedPreferences(space, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }
}
