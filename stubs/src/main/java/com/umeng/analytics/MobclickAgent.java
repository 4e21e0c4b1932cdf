// Stand-in for Umeng analytics' MobclickAgent (not served by any registry; the analytics service
// cannot be reached): logs what it is given.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context);
    }

    public static void onProfileSignIn(String id, String provider) {
        Log.d(TAG, "onProfileSignIn " + id + " " + provider);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "onProfileSignOff");
    }
}
