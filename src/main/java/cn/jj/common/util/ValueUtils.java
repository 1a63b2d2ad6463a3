/*
 * True only for a non-null string with at least one character.
 */
package cn.jj.common.util;

public class ValueUtils {

    public static boolean isNotEmpty(String value) {
        return null != value && value.length() > 0;
    }
}
