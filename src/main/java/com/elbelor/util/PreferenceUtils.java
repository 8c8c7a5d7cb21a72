/*
 * Process-wide holder of the private "preferences" SharedPreferences file that reads and writes
 * strings; getInstance builds it on the first call, and every later call returns that object,
 * whatever context it gets.
 */
package com.elbelor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    private static PreferenceUtils instance;
    private final SharedPreferences prefs;

    private PreferenceUtils(Context context) {
        // Only the application context is used, so the singleton never holds the caller's
        // activity.
        prefs = context.getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceUtils(context);
        }
        return instance;
    }

    public String getPrefString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void setPrefString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
