/*
 * Keeps one shared instance over the default SharedPreferences, and rebinds them on each
 * getInstance call, so it works from any Context.
 */
package com.ralmelor.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's shared preferences.
 */
public class PreferencesManager {

    private static PreferencesManager instance;

    private SharedPreferences preferences;

    public static PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager();
        }
        // The application context is used, so the shared instance does not hold an activity.
        instance.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return instance;
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        // Returns defaultValue when the key is absent; SharedPreferences throws ClassCastException
        // when the key holds another type.
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getIntValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setIntValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
