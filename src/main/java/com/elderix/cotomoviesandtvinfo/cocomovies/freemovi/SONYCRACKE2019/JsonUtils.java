/*
 * Returns true only when the key exists, is not JSON null and reads as a non-empty string; a
 * JSONException from getString yields false.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static boolean hasKey(JSONObject object, String key) {
        try {
            return object.has(key) && !object.isNull(key) && !object.getString(key).isEmpty();
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
