/*
 * parse gives null for empty or invalid text, and every getter treats null like a missing key, so
 * the default comes back. The String overloads parse the text again on each call, so reading
 * several keys from one text costs less through the JSONObject overloads.
 */
package cn.jj.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values from JSON object text without throwing: bad text or a missing key gives the default.
 */
public class JsonUtils {

    public static int getInt(String json, String key, int defValue) {
        return getInt(parse(json), key, defValue);
    }

    public static int getInt(JSONObject json, String key, int defValue) {
        if (null == json) {
            return defValue;
        }
        // optInt also converts a numeric string or a double; for example, "12" and 12.9 both give
        // 12. A value that cannot be converted gives defValue.
        return json.optInt(key, defValue);
    }

    public static String getString(String json, String key, String defValue) {
        return getString(parse(json), key, defValue);
    }

    public static String getString(JSONObject json, String key, String defValue) {
        if (null == json || !json.has(key)) {
            return defValue;
        }
        return json.optString(key, defValue);
    }

    /**
     * Every value becomes its string form; bad text gives an empty map.
     */
    public static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject obj = parse(json);
        if (null == obj) {
            return map;
        }
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString gives numbers as their text and nested objects or arrays as JSON text; for
            // example, {"a":1} maps "a" to "1".
            map.put(key, obj.optString(key));
        }
        return map;
    }

    public static String toJsonString(Map<String, String> map) {
        // Every value stays a JSON string, so "1" is written quoted rather than as the number 1.
        return new JSONObject(map).toString();
    }

    private static JSONObject parse(String json) {
        // Empty or null text returns null without trying to parse.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
