/*
 * Keeps a static list of live activities in creation order and a pointer to the front one, both
 * fed by lifecycle callbacks that init registers on the application. Creation appends the activity
 * and makes it current, resuming makes it current, and destruction drops it and, if it was
 * current, falls back to the newest one still alive. Nothing is tracked until init has run.
 */
package com.telvaren.xindijia.commons.view;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's live activities and the one in front.
 */
public class MyActivityManager {

    private static final List<Activity> activities = new ArrayList<>();
    private static Activity currentActivity;
    private static Application registeredWith;

    public static void init(Application application) {
        // A second init with the same application returns early, so the callbacks are not
        // registered twice and no creation is counted twice.
        if (registeredWith == application) {
            return;
        }
        registeredWith = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
                currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
                if (currentActivity == activity) {
                    // The fallback is the last created, not the last resumed: with A, B and C
                    // created in that order and B current, destroying B makes C current.
                    currentActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * The activity last created or resumed, or null.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * A copy of the live activities, oldest first, so callers may finish them while iterating.
     */
    public static List<Activity> getAllActivity() {
        return new ArrayList<>(activities);
    }
}
