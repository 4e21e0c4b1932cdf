/*
 * Reads one setting from the app.properties file bundled in the app's assets, opening and parsing
 * the whole file again on every call. A file that cannot be read is logged and gives null, and so
 * does a key the file lacks.
 */
package com.telvaren.xindijia.commons.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {

    private static final String FILE_NAME = "app.properties";

    /**
     * The value of key in assets/app.properties, or null.
     */
    public static String load(Context context, String key) {
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open(FILE_NAME);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtil.e("load " + FILE_NAME + " failed: " + e);
            return null;
        }
        return properties.getProperty(key);
    }
}
