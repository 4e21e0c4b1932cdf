package com.telvaren.xindijia.commons.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

public class DeviceUtils {

    public static final String NETWORK_NO = "NO";
    public static final String NETWORK_WIFI = "WIFI";
    public static final String NETWORK_MOBILE = "MOBILE";

    /**
     * The screen width in px.
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * "black" gives dark status bar icons and text, "white" light ones. Needs an activity and
     * API 23; answers whether the change was made.
     */
    public static boolean changeStatusBarColor(Context context, String color) {
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < 23) {
            return false;
        }
        setLightStatusBar(((Activity) context).getWindow(), "black".equals(color));
        return true;
    }

    static void setLightStatusBar(Window window, boolean light) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * "NO", "WIFI" or "MOBILE". Once WXPageActivity's simulated network dialog has saved a state
     * under "NETWORK" (0 NO, 1 WIFI, 2 MOBLIE), that state is reported instead of the real one.
     */
    public static String getNetworkType(Context context) {
        int simulated = (int) new SharedPreferencesUtil(context).getValue("NETWORK", -1);
        if (simulated == 0) {
            return NETWORK_NO;
        } else if (simulated == 1) {
            return NETWORK_WIFI;
        } else if (simulated == 2) {
            return NETWORK_MOBILE;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NO;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    /**
     * {"hasVirtualBar": whether a navigation bar is shown, "height": its height in px, 0 when
     * none is shown}.
     */
    public static Map<String, Object> hasVirtualBarAndHeight(Context context) {
        boolean shown = ScreenUtil.isNavigationBarShown(context);
        Map<String, Object> result = new HashMap<>();
        result.put("hasVirtualBar", shown);
        result.put("height", shown ? ScreenUtil.getNavigationBarHeight(context) : 0);
        return result;
    }
}
