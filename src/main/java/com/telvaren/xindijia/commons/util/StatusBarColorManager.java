package com.telvaren.xindijia.commons.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours an activity's status bar.
 */
public class StatusBarColorManager {

    private final Activity activity;

    public StatusBarColorManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param color           the bar's colour (API 21+)
     * @param fitSystemWindow whether the content stays below the bar
     * @param darkFont        dark icons and text on the bar (API 23+), else light ones
     */
    public void setStatusBarColor(int color, boolean fitSystemWindow, boolean darkFont) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            DeviceUtils.setLightStatusBar(window, darkFont);
        }
        ViewGroup content = (ViewGroup) window.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        if (root != null) {
            root.setFitsSystemWindows(fitSystemWindow);
        }
    }
}
