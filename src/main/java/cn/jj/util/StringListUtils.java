/*
 * Splits text on a static separator shared by all callers. The separator is quoted, so characters
 * such as "." or "|" match literally rather than as regex.
 */
package cn.jj.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Splits text on one separator, set beforehand, taken literally.
 */
public class StringListUtils {
    /**
     * Static, so setSeparator changes splitting for every later caller.
     */
    private static String separator = ",";

    public static void setSeparator(String value) {
        separator = value;
    }

    public static ArrayList<String> splitToList(String text) {
        if (StringUtils.isEmpty(text)) {
            return new ArrayList<String>();
        }
        // Limit -1 keeps trailing empty parts, so "a,,b," gives [a, , b, ]. Empty text returns an
        // empty list rather than [""].
        return new ArrayList<String>(Arrays.asList(text.split(Pattern.quote(separator), -1)));
    }
}
