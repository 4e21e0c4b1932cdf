package com.telvaren.xindijia.commons.util;

import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys a page asked to handle itself, by page identifier and key code.
 */
public class KeyInterceptor {

    private static final Map<String, Map<Integer, JSCallback>> intercepts = new HashMap<>();

    public static void intercept(String identifier, int keyCode, JSCallback callback) {
        Map<Integer, JSCallback> keys = intercepts.get(identifier);
        if (keys == null) {
            keys = new HashMap<>();
            intercepts.put(identifier, keys);
        }
        keys.put(keyCode, callback);
    }

    public static void cancelIntercept(String identifier, int keyCode) {
        Map<Integer, JSCallback> keys = intercepts.get(identifier);
        if (keys != null) {
            keys.remove(keyCode);
            if (keys.isEmpty()) {
                intercepts.remove(identifier);
            }
        }
    }

    /**
     * Whether the page intercepts the key; if so its callback is told {"keyCode": keyCode} and
     * stays registered.
     */
    public static boolean isIntercepted(String pageId, int keyCode) {
        Map<Integer, JSCallback> keys = intercepts.get(pageId);
        if (keys == null || !keys.containsKey(keyCode)) {
            return false;
        }
        JSCallback callback = keys.get(keyCode);
        if (callback != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("keyCode", keyCode);
            callback.invokeAndKeepAlive(data);
        }
        return true;
    }
}
