// Stand-in for the Weex SDK's IWebView (not served by any registry): only its message listener type is used.
package com.taobao.weex.ui.view;

import java.util.Map;

public interface IWebView {
    interface OnMessageListener {
        void onMessage(Map<String, Object> params);
    }
}
