/*
 * Wraps reads and writes of the private "config" preferences file with typed getters and savers;
 * every instance points at the same file.
 */
package com.elmero.doctor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file.
 */
public class PerferencesUtil {

    private SharedPreferences preferences;

    private PerferencesUtil(Context context) {
        // The application context is taken so that the wrapper never holds on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static PerferencesUtil getinstance(Context context) {
        // Each call returns a new wrapper, which is cheap because the platform caches the
        // SharedPreferences object for a file name.
        return new PerferencesUtil(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void saveString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
