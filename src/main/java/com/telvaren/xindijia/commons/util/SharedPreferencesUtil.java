/*
 * Wraps one private preferences file, app_data, storing each value through the editor method that
 * matches its runtime type. getValue picks the reader by the type of the caller's default, so a
 * value must be read back with a default of the type it was stored as.
 */
package com.telvaren.xindijia.commons.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores values by their type; getValue answers with the type of the given default.
 */
public class SharedPreferencesUtil {

    private static final String PREFERENCES_NAME = "app_data";

    private final SharedPreferences preferences;

    public SharedPreferencesUtil(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void putValue(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, null included, is stored as its String.valueOf text, so a null value
            // becomes the string "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getValue right after sees the new value.
        editor.apply();
    }

    public Object getValue(String key, Object defaultValue) {
        if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, (Float) defaultValue);
        }
        // A String or null default lands here; a default of any other type, such as a Double,
        // fails this cast.
        return preferences.getString(key, (String) defaultValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
