/*
 * Wraps a public HashMap of strings whose get returns an empty string for a missing key.
 */
package cn.jj.util.data;

import java.util.HashMap;
import java.util.Map;

public class StringMapHolder {
    public Map<String, String> map;

    public StringMapHolder() {
        map = new HashMap<String, String>();
    }

    public void put(String key, String value) {
        map.put(key, value);
    }

    public String get(String key) {
        // A key stored with a null value still returns null.
        if (map.containsKey(key)) {
            return map.get(key);
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
