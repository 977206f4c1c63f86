/*
 * Wraps one private SharedPreferences file through a lazily created single instance that needs
 * MophoClient's application context at its first use. Each put writes its own edit with apply, so
 * the value can be read at once while the disk write happens in the background. The getters return
 * the given default when a key is absent.
 */
package com.evvivan.mopho.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvivan.mopho.MophoClient;

/**
 * Key-value settings of the mopho library, kept in its own shared preferences file of the
 * application context held by MophoClient.
 */
public class PreferenceStore {

    private static final String PREFS_NAME = "mopho_preferences";

    private static PreferenceStore instance;

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore(MophoClient.getAppContext());
        }
        return instance;
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void put(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Named aliases for the int and float overloads of put.
     */
    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putFloat(String key, float value) {
        put(key, value);
    }

    /**
     * Reading a key that was stored as another type throws ClassCastException, so each key must
     * keep one type, e.g. booleans for the pending flags.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * Removes every key in this file, including the pending flags and the stored thresholds.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }
}
