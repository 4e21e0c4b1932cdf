// Stand-in for the Weex SDK's WXSDKManager (not served by any registry): the main-thread poster, the render manager and the image adapter.
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.ui.WXRenderManager;

public class WXSDKManager {
    private static WXSDKManager sInstance;

    private final WXRenderManager mRenderManager = new WXRenderManager();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private InitConfig mInitConfig;

    public static synchronized WXSDKManager getInstance() {
        if (sInstance == null) {
            sInstance = new WXSDKManager();
        }
        return sInstance;
    }

    void setInitConfig(InitConfig config) {
        mInitConfig = config;
    }

    /**
     * The runnable is posted as it is to a main-looper Handler, without the SDK's
     * exception-catching wrapper.
     */
    public void postOnUiThread(Runnable runnable, long delayMillis) {
        mUiHandler.postDelayed(runnable, delayMillis);
    }

    public WXRenderManager getWXRenderManager() {
        return mRenderManager;
    }

    public IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return mInitConfig == null ? null : mInitConfig.getImgAdapter();
    }
}
