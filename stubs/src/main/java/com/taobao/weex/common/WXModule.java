// Stand-in for the Weex SDK's WXModule (not served by any registry): base of the native modules pages call.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
