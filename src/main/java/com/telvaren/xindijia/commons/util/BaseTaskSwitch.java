package com.telvaren.xindijia.commons.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities; 0 means the app is in the background.
 */
public class BaseTaskSwitch implements Application.ActivityLifecycleCallbacks {

    public static int mCount = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        mCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
