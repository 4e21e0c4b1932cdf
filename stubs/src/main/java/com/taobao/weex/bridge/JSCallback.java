// Stand-in for the Weex SDK's JSCallback (not served by any registry): a page's callback handed to a module method.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
