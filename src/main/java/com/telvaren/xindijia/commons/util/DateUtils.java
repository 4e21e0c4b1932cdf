package com.telvaren.xindijia.commons.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Digits only, e.g. 20240131235959; used in file names.
     */
    public static final String FORMAT_FULL_SUM = "yyyyMMddHHmmss";

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
