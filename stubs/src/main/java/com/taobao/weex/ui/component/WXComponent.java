// Stand-in for the Weex SDK's WXComponent (not served by any registry): a native view of a page, found by the page's instance id and its ref.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final String mRef;
    private T mHost;

    public WXComponent(WXSDKInstance instance, String ref) {
        mInstance = instance;
        mRef = ref;
        WXSDKManager.getInstance().getWXRenderManager().registerComponent(instance.getInstanceId(), ref, this);
    }

    protected abstract T initComponentHostView(Context context);

    public T getHostView() {
        if (mHost == null) {
            mHost = initComponentHostView(mInstance.getContext());
        }
        return mHost;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getRef() {
        return mRef;
    }
}
