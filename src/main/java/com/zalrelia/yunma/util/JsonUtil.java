package com.zalrelia.yunma.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * A JSON array of objects as a list of mutable maps, or null when the text is not such an
     * array.
     */
    public static List<Map<String, Object>> getList(String json) {
        try {
            // The constructor also throws JSONException on text that is not an array, which leads
            // to the null return.
            JSONArray array = new JSONArray(json);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws when an element is not an object, so a single such element
                // makes the whole result null.
                JSONObject object = array.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values keep their org.json types: nested objects stay JSONObject, arrays
                    // stay JSONArray, and a JSON null stays JSONObject.NULL.
                    map.put(key, object.get(key));
                }
                list.add(map);
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
