// Stand-in for the Weex plugin manager (not served by any registry): its init hook, which has no plugins to load here.
package com.alibaba.weex.pluginmanager;

import android.content.Context;

import com.taobao.weex.utils.WXLogUtils;

public class PluginManager {
    public static void init(Context context) {
        WXLogUtils.d("PluginManager", "init");
    }
}
