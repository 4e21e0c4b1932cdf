package com.telvaren.xindijia.commons.util;

public class LangUtils {

    /**
     * The text as an int, or the default when it is null or not a number.
     */
    public static int optInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
