package com.telvaren.xindijia.commons.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings by name, as read from the settings XML. Values are kept as strings.
 */
public class AppPreferences {

    private final Map<String, String> values = new HashMap<>();

    public String getString(String name, String defaultValue) {
        String value = values.get(name);
        return value != null ? value : defaultValue;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = values.get(name);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public void set(String name, String value) {
        values.put(name, value);
    }

    public void set(String name, boolean value) {
        values.put(name, String.valueOf(value));
    }
}
