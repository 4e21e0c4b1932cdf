/*
 * Computes request signatures for Weex scripts, returning each one synchronously and also passing
 * it to an optional callback. A Base64 salt is loaded from app properties and decoded. It is then
 * appended to the sorted parameter string, and the MD5 of the result is lowercased.
 */
package com.telvaren.xindijia.extend.module;

import android.support.annotation.Nullable;
import android.util.Base64;

import com.telvaren.xindijia.commons.util.MD5;
import com.telvaren.xindijia.commons.util.PropertiesUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SecurityModule extends WXModule {

    // MD5 over "key=value&..." sorted by key, followed by the decoded salt
    @JSMethod(uiThread = false)
    public String sign(Map<String, String> params, @Nullable JSCallback callback) {
        String salt = PropertiesUtil.load(this.mWXSDKInstance.getContext(), "salt");
        // Without a salt, both the return value and the callback get an empty string.
        if(salt == null) {
            if (callback != null) {
                callback.invoke("");
            }
            return "";
        } else {
            // The decoded bytes become a string using the platform default charset.
            salt = new String(Base64.decode(salt, Base64.DEFAULT));
            List<String> sortedKeys = new ArrayList<>(params.keySet());
            // Natural String order is case-sensitive, so "B" sorts before "a".
            Collections.sort(sortedKeys);
            StringBuilder paramsStr = new StringBuilder();
            Iterator<String> iterator = sortedKeys.iterator();

            while(iterator.hasNext()) {
                String key = iterator.next();
                String value = params.get(key);
                paramsStr.append(key);
                paramsStr.append("=");
                // A null value still writes its key, giving "key=".
                if(value != null) {
                    paramsStr.append(value);
                }

                paramsStr.append("&");
            }

            if(paramsStr.length() > 0) {
                // Drops the trailing "&", so {b=2, a=1} with salt S becomes "a=1&b=2S"; an empty
                // map leaves only the salt.
                paramsStr.setLength(paramsStr.length() - 1);
            }

            paramsStr.append(salt);
            String signature = MD5.doFinal(paramsStr.toString()).toLowerCase();
            if (callback != null) {
                callback.invoke(signature);
            }
            return signature;
        }
    }
}
