/*
 * Converts recursively between org.json values and plain Java maps and lists. fromMap and
 * fromValue turn nested maps into JSONObjects, lists into JSONArrays and null into
 * JSONObject.NULL, and toMap and toValue undo each of these steps. Other values pass through
 * unchanged in both directions. For example, {"a":[1,null]} becomes a map whose key a holds the
 * list [1, null].
 */
package com.evdazo.messenger.cblite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between org.json values and the maps and lists that documents and results hold,
 * nested objects and arrays included. JSON null and Java null stand for each other.
 */
public class JSONEncoder {

    public static JSONObject fromMap(Map<String, Object> map) throws JSONException {
        JSONObject result = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), fromValue(entry.getValue()));
        }
        return result;
    }

    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> result = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, toValue(json.get(key)));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Object fromValue(Object value) throws JSONException {
        // JSONObject.put with a null value removes the key, so null becomes the NULL sentinel to
        // keep the key present.
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof Map) {
            // A map with keys other than strings fails here with ClassCastException when its
            // entries are read as strings.
            return fromMap((Map<String, Object>) value);
        } else if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<Object>) value) {
                array.put(fromValue(item));
            }
            return array;
        }
        // Strings, numbers and booleans are returned as they are; any other object is left for
        // JSONObject.put or JSONArray.put to handle.
        return value;
    }

    private static Object toValue(Object value) throws JSONException {
        // An identity check is enough because JSONObject.NULL is one shared sentinel object.
        if (value == JSONObject.NULL) {
            return null;
        } else if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            // An empty array gives an empty list; elements are converted in index order, so the
            // list keeps the array's order.
            for (int ii = 0; ii < array.length(); ii++) {
                list.add(toValue(array.get(ii)));
            }
            return list;
        }
        return value;
    }
}
