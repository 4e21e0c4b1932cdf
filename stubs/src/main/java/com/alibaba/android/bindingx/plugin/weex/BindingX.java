// Stand-in for the BindingX Weex plugin (not served by any registry): its registration hook, which has nothing to add here.
package com.alibaba.android.bindingx.plugin.weex;

import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class BindingX {
    public static void register() throws WXException {
        WXLogUtils.d("BindingX", "register");
    }
}
