package com.telvaren.xindijia;

import android.app.Application;

import com.telvaren.xindijia.commons.util.AppConfig;
import com.telvaren.xindijia.commons.util.BaseTaskSwitch;
import com.telvaren.xindijia.commons.view.LoadingManager;
import com.telvaren.xindijia.commons.view.LoadingViewManager;

import java.lang.ref.SoftReference;

public class WXApplication extends Application {
    private static WXApplication instance;

    /**
     * Set by SplashActivity once start-up has run; WXPageActivity restarts from the launcher
     * without it.
     */
    public static boolean hasLoadSplashActivity = false;

    // LoadingManager keeps only a soft reference, so the application holds the manager.
    private LoadingManager.ILoadingViewManager loadingViewManager;

    public static WXApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.init(this);
        loadingViewManager = new LoadingViewManager();
        LoadingManager.init(new SoftReference<>(loadingViewManager));
        registerActivityLifecycleCallbacks(new BaseTaskSwitch());
    }
}
