package com.telvaren.xindijia.constants;

public class Constants {

    /**
     * Whether the popup window (PopupWindowActivity) is shown; MyModule opens at most one.
     */
    public static boolean ACTIVITY_IS_SHOW = false;
}
