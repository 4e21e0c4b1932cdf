// Stand-in for the Weex SDK's WXSoInstallMgrSdk (not served by any registry): whether the device's CPU can run the engine.
package com.taobao.weex.utils;

import android.os.Build;

public class WXSoInstallMgrSdk {
    public static boolean isCPUSupport() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm") || abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }
}
