// Stand-in for the Weex SDK's WXEnvironment (not served by any registry): the engine's debug switches and the application it was initialized with.
package com.taobao.weex;

import android.app.Application;

public class WXEnvironment {
    public static boolean sRemoteDebugMode = false;
    public static String sRemoteDebugProxyUrl = "";
    public static boolean sDynamicMode = false;
    public static String sDynamicUrl = "";
    public static boolean sDebugServerConnectable = false;

    static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }
}
