// Stand-in for the Weex SDK's WXImageQuality (not served by any registry): the quality asked of an image load.
package com.taobao.weex.dom;

public enum WXImageQuality {
    ORIGINAL, LOW, NORMAL, HIGH, AUTO
}
