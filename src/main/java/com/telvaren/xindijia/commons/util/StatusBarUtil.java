package com.telvaren.xindijia.commons.util;

import android.content.Context;

public class StatusBarUtil {

    /**
     * The status bar height in px, from the system dimension; 0 if there is none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
