/*
 * Lazily creates one process-wide wrapper around the default SharedPreferences and offers typed
 * getters and setters. Writes use apply, so new values are visible in memory at once and saved to
 * disk in the background. The set* methods forward to the put* methods.
 */
package com.tool.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences.
 */
public class PreferenceHelper {
    private static PreferenceHelper instance;
    private final SharedPreferences prefs;

    private PreferenceHelper(Context context) {
        // Uses the application context, so the singleton does not hold on to whichever context
        // first asked for it.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        // Reads through getAll, so the stored value's own type is returned. The cast to T is
        // unchecked, so a mismatch shows up where the caller uses the value.
        Object value = prefs.getAll().get(key);
        return value == null ? def : (T) value;
    }

    public void putBoolean(String key, boolean value) {
        // Each put opens and applies its own editor, so a series of puts is saved as separate
        // edits.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public void setInt(String key, int value) {
        putInt(key, value);
    }

    public void setString(String key, String value) {
        putString(key, value);
    }

    /**
     * Chooses the setter by runtime type: Integer, Long and Boolean keep their types, and anything
     * else is stored as its toString text, so put("k", 2.5f) stores the string "2.5".
     */
    public void put(String key, Object value) {
        if (value instanceof Integer) {
            putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else {
            // A null value stores a null string, which SharedPreferences treats as removing the
            // key.
            putString(key, value == null ? null : value.toString());
        }
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
