/*
 * Stores app settings in a private SharedPreferences file named after the package, seeding
 * first-run defaults in the constructor and merging a JSON config through saveConfig. Getters read
 * straight from prefs with fixed fallbacks, while setters and saveConfig write through one shared
 * Editor and then call apply, so any pending puts are committed by whichever apply runs next. The
 * "available" and "rateTime" timestamps are in milliseconds, but the auth "expire" value is in
 * seconds.
 */
package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPrefs {

    private final SharedPreferences prefs;
    /**
     * One Editor is kept for the object's life, and edits from every method build up in it until
     * an apply.
     */
    private final SharedPreferences.Editor editor;

    public UserPrefs(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Each default is written only when its key is absent, so building the class again never
        // resets stored values, and the two timestamps record the first run.
        if (!prefs.contains("tos")) {
            editor.putInt("tos", 0);
        }

        if (!prefs.contains("rateShow")) {
            editor.putBoolean("rateShow", true);
        }

        if (!prefs.contains("rateTime")) {
            editor.putLong("rateTime", System.currentTimeMillis());
        }

        if (!prefs.contains("available")) {
            editor.putLong("available", System.currentTimeMillis());
        }

        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Copies only the keys present in the JSON and leaves stored values for absent keys as they
     * are. A value of the wrong type raises JSONException, which stops the copy at that key and
     * skips the apply below, leaving earlier puts pending in the shared editor.
     */
    public void saveConfig(JSONObject jsonObject) {
        try {
            if (JsonUtils.hasKey(jsonObject, "appid")) {
                editor.putString("appid", jsonObject.getString("appid"));
            }

            if (JsonUtils.hasKey(jsonObject, "banner")) {
                editor.putString("banner", jsonObject.getString("banner"));
            }

            if (JsonUtils.hasKey(jsonObject, "interstitial")) {
                editor.putString("interstitial", jsonObject.getString("interstitial"));
            }

            if (JsonUtils.hasKey(jsonObject, "antibanned")) {
                editor.putString("antibanned", jsonObject.getString("antibanned"));
            }

            if (JsonUtils.hasKey(jsonObject, "max")) {
                editor.putInt("max", jsonObject.getInt("max"));
            }

            if (JsonUtils.hasKey(jsonObject, "select")) {
                editor.putInt("select", jsonObject.getInt("select"));
            }

            if (JsonUtils.hasKey(jsonObject, "download")) {
                editor.putBoolean("download", jsonObject.getBoolean("download"));
            }

            if (JsonUtils.hasKey(jsonObject, "pipe")) {
                editor.putBoolean("pipe", jsonObject.getBoolean("pipe"));
            }

            if (JsonUtils.hasKey(jsonObject, "apikey")) {
                editor.putString("apikey", jsonObject.getString("apikey"));
            }

            if (JsonUtils.hasKey(jsonObject, "domain")) {
                editor.putString("domain", jsonObject.getString("domain"));
            }

            // The JSON "expire" value only gates this branch and its content is not read. For a
            // clock of 1,700,000,000,000 ms, the stored expiry is 1,700,000,000 + 3600 =
            // 1,700,003,600.
            if (JsonUtils.hasKey(jsonObject, "auth") && JsonUtils.hasKey(jsonObject, "expire")) {
                // expiry is one hour from now, in seconds
                long expire = System.currentTimeMillis()/1000 + 3600;
                saveAuth(jsonObject.getString("auth"), expire);
            }

            editor.apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAppId() {
        return prefs.getString("appid", "");
    }

    public String getBanner() {
        return prefs.getString("banner", "");
    }

    public String getInterstitial() {
        return prefs.getString("interstitial", "");
    }

    public String getAntibanned() {
        return prefs.getString("antibanned", "");
    }

    /**
     * Falls back to 3 until a config sets "max", and getSelect falls back to 2 in the same way.
     */
    public int getMax() {
        return prefs.getInt("max", 3);
    }

    public int getSelect() {
        return prefs.getInt("select", 2);
    }

    public int getTos() {
        return prefs.getInt("tos", 0);
    }

    /**
     * The current-time fallback is used only when the key is missing, which the constructor
     * prevents unless the file is cleared later.
     */
    public long getAvailable() {

        Long now = System.currentTimeMillis();

        return prefs.getLong("available", now);
    }

    public void updateAvailable() {

        Long now = System.currentTimeMillis();

        editor.putLong("available", now);
        editor.apply();
    }

    public void updateRateTime() {

        Long now = System.currentTimeMillis();

        editor.putLong("rateTime", now);
        editor.apply();
    }

    public long getRateTime() {

        Long now = System.currentTimeMillis();

        return prefs.getLong("rateTime", now);
    }

    /**
     * Passing null throws NullPointerException when the Boolean is unboxed for putBoolean.
     */
    public void setRateShow(Boolean yes) {
        editor.putBoolean("rateShow", yes);
        editor.apply();
    }

    public boolean getRateShow() {
        return prefs.getBoolean("rateShow", true);
    }

    public boolean getDownload() {
        return prefs.getBoolean("download", false);
    }

    public boolean getPipe() {
        return prefs.getBoolean("pipe", false);
    }

    public void setTos(int tos) {
        editor.putInt("tos", tos);
        editor.apply();
    }

    public String getApiKey() {
        return prefs.getString("apikey", "");
    }

    public String getDomain() {
        return prefs.getString("domain", "");
    }

    /**
     * A null expire fails on unboxing. When saveConfig calls this, its apply also commits the
     * config keys put before it.
     */
    public void saveAuth(String auth, Long expire) {
        editor.putString("auth", auth);
        editor.putLong("expire", expire);

        editor.apply();
    }

    public String getAuth() {
        return prefs.getString("auth", "");
    }
}
