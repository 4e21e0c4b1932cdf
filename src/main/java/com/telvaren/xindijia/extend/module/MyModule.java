/*
 * Exposes native Android features to Weex script pages: each @JSMethod can be called from
 * JavaScript, reads the hosting page's context through mWXSDKInstance, and either returns a value
 * directly or answers through a JSCallback. The methods forward events to the StatService and
 * MobclickAgent analytics libraries, open activities through implicit intents with custom
 * categories, report device and app facts, and drive the Baichuan login session. Some state lives
 * in static fields and links calls together. setTaobaoAdzoneConfig writes the UrlProcessor fields
 * that getTaobaoPid reads. Constants.ACTIVITY_IS_SHOW pairs showPopViewControllerWithUrl with
 * dismissPopViewController, and mJSCallback keeps the callback from the latest openTaobaoPage
 * call.
 */
package com.telvaren.xindijia.extend.module;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;
import com.telvaren.xindijia.appframework.R;
import com.telvaren.xindijia.commons.util.AppDownloadManager;
import com.telvaren.xindijia.commons.util.BaseTaskSwitch;
import com.telvaren.xindijia.commons.util.CommonUtils;
import com.telvaren.xindijia.commons.util.DeviceUtils;
import com.telvaren.xindijia.commons.util.FileUtil;
import com.telvaren.xindijia.commons.util.KeyInterceptor;
import com.telvaren.xindijia.commons.util.LogUtil;
import com.telvaren.xindijia.commons.util.SharedPreferencesUtil;
import com.telvaren.xindijia.commons.util.StatusBarUtil;
import com.telvaren.xindijia.commons.util.ToastUtil;
import com.telvaren.xindijia.commons.util.UrlProcessor;
import com.telvaren.xindijia.commons.util.WXUtil;
import com.telvaren.xindijia.commons.view.LoadingManager;
import com.telvaren.xindijia.commons.view.MyActivityManager;
import com.telvaren.xindijia.constants.Constants;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyModule extends WXModule {

    /**
     * Runs on the UI thread and tags the indicator with the "weex" key, so hideLoading can dismiss
     * it by that same key; status and delay are passed through unchanged.
     */
    @JSMethod(uiThread = true)
    public void showLoading(String status, int delay) {
        LoadingManager.showLoading(mWXSDKInstance.getContext(), "weex", status, delay);
    }

    @JSMethod(uiThread = true)
    public void hideLoading() {
        LoadingManager.dismissLoading("weex");
    }

    @JSMethod
    public void xlog(String text) {
        LogUtil.d("weex > " + text);
    }

    /**
     * Shows a short toast on the UI thread, unlike xlog, which only writes to the debug log.
     */
    @JSMethod(uiThread = true)
    public void printLog(String text) {
        Toast.makeText(mWXSDKInstance.getContext(), text,
                Toast.LENGTH_SHORT).show();
    }

    @JSMethod(uiThread = true)
    public void printTime() {
        // Writes the current epoch time in milliseconds through xlog, so it goes to the log rather
        // than to the screen.
        xlog(System.currentTimeMillis() + "");
    }

    @JSMethod
    public void logEvent(String eventId, String params) {
        xlog("logEvent");
        // An empty or null event id drops the call entirely, while an empty or null label below is
        // replaced by "-" before it reaches StatService.
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        if (TextUtils.isEmpty(params)) {
            params = "-";
        }
        StatService.onEvent(mWXSDKInstance.getContext(), eventId, params);
    }

    @JSMethod
    public void logEventWithDuration(String eventId, String params, long duration) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        if (TextUtils.isEmpty(params)) {
            params = "-";
        }
        // Negative durations are clamped, so -500 is sent as 0; zero and positive values pass
        // through unchanged.
        if (duration < 0) {
            duration = 0;
        }
        StatService.onEventDuration(mWXSDKInstance.getContext(), eventId, params, duration);
    }

    /**
     * Pairs with logEventEnd by event id and label, and both apply the same "-" substitution, so a
     * start and an end with empty labels pass identical labels.
     */
    @JSMethod
    public void logEventStart(String eventId, String params) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        if (TextUtils.isEmpty(params)) {
            params = "-";
        }
        StatService.onEventStart(mWXSDKInstance.getContext(), eventId, params);
    }

    @JSMethod
    public void logEventEnd(String eventId, String params) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        if (TextUtils.isEmpty(params)) {
            params = "-";
        }
        StatService.onEventEnd(mWXSDKInstance.getContext(), eventId, params);
    }


    /**
     * Pairs with logPageEnd by the same page name; an empty name skips the call, which leaves the
     * pair unbalanced if only one side is empty.
     */
    @JSMethod
    public void logPageStart(String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        StatService.onPageStart(mWXSDKInstance.getContext(), pageName);
    }

    @JSMethod
    public void logPageEnd(String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        StatService.onPageEnd(mWXSDKInstance.getContext(), pageName);
    }

    @JSMethod
    public void logSignIn(String provider, String id) {
        if (TextUtils.isEmpty(provider)) {
            return;
        }
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // MobclickAgent takes the id first and the provider second, the reverse of this method's
        // parameter order; both values must be non-empty to reach this call.
        MobclickAgent.onProfileSignIn(id, provider);
    }

    @JSMethod
    public void logSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    @JSMethod
    public void interceptKey2(String identifier, int keyCode, @Nullable JSCallback callback) {
        // Registration is keyed by the identifier and keyCode pair, and cancelInterceptKey2 must
        // receive the same pair to match it.
        KeyInterceptor.intercept(identifier, keyCode, callback);
    }

    @JSMethod
    public void cancelInterceptKey2(String identifier, int keyCode) {
        KeyInterceptor.cancelIntercept(identifier, keyCode);
    }


    @JSMethod
    public void getSupportedFeatures(@Nullable JSCallback callback) {
        if (callback == null) {
            return;
        }
        // The three flags are fixed, so the callback always receives
        // "jdkepler|new-tmall-shop-open|new-tmall-shop-open-2".
        String jdkepler = "jdkepler";
        String tmallOpen = "new-tmall-shop-open";
        String itaobao = "new-tmall-shop-open-2";

        //用‘|’隔开
        String features = String.format("%s|%s|%s", jdkepler, tmallOpen, itaobao);

        callback.invoke(features);
    }

    @JSMethod
    public void getAppChannel(@Nullable JSCallback callback) {
        if (callback == null) {
            return;
        }
        callback.invoke(CommonUtils.getAppChannel(mWXSDKInstance.getContext()));
    }

    @JSMethod
    public void getDirectPage(@Nullable JSCallback callback) {
        if (callback == null) {
            return;
        }
        // Always answers with an empty string.
        callback.invoke("");
    }

    @JSMethod
    public void openFullScreenVideo(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory("com.telvaren.xindijia.android.intent.VIDEO");
        // The video URL travels as the intent data; the slide animation must be set right after
        // startActivity to apply to this transition.
        intent.setData(Uri.parse(url));
        mWXSDKInstance.getContext().startActivity(intent);
        ((Activity) mWXSDKInstance.getContext())
                .overridePendingTransition(R.anim.f_slide_right_in, R.anim.f_slide_left_out);
    }

    @JSMethod
    public void openFullScreenVideo2(String url, @Nullable String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory("com.telvaren.xindijia.android.intent.VIDEO");
        // Unlike openFullScreenVideo, the URL goes in the "url" extra with no intent data, next to
        // a title that may be null.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        mWXSDKInstance.getContext().startActivity(intent);
        ((Activity) mWXSDKInstance.getContext())
                .overridePendingTransition(R.anim.f_slide_right_in, R.anim.f_slide_left_out);
    }

    @JSMethod
    public void caculateCacheSize(@Nullable final JSCallback callback) {
        if (callback == null) {
            return;
        }

        // Walking the cache directory happens on a new background thread, so the callback is also
        // invoked from that thread rather than the UI thread.
        new Thread() {
            @Override
            public void run() {
                LogUtil.d("begin to caculate image local cache size");
                File file = WXEnvironment.getApplication().getExternalCacheDir();
                // The size is the byte sum under the external cache directory's imageCache folder,
                // or 0 when no external cache directory is available.
                long size = file == null ? 0 : FileUtil.calculateFileSizeSum(
                        file.getPath() + "/imageCache/");
                // Integer division truncates, so 1500 bytes logs as 1KB, while the callback still
                // receives the exact 1500.
                LogUtil.d("image local cache size: " + size / 1024 + "KB");
                callback.invoke(size);
            }
        }.start();
    }

    @JSMethod
    public void setTaobaoAdzoneConfig(String appKey, String adzoneId, String pid) {
        // All three values must be non-empty; otherwise the earlier static values stay in place,
        // and getTaobaoPid keeps returning the earlier pid.
        if (TextUtils.isEmpty(appKey)
                || TextUtils.isEmpty(adzoneId)
                || TextUtils.isEmpty(pid)) {
            return;
        }
        UrlProcessor.taokeAppkey = appKey;
        UrlProcessor.taokeAdzoneId = adzoneId;
        UrlProcessor.taokePid = pid;
    }

    @JSMethod
    public void getNetworkType(@Nullable final JSCallback callback) {
        if (callback == null) {
            return;
        }
        callback.invoke(DeviceUtils.getNetworkType(mWXSDKInstance.getContext()));
    }

    @JSMethod
    public void setStatusBarColor(String color, @Nullable final JSCallback callback) {
        // The colour change is attempted even when no callback is given; the callback only reports
        // whether it succeeded.
        boolean changed = DeviceUtils.changeStatusBarColor(mWXSDKInstance.getContext(), color);
        if (callback != null) {
            callback.invoke(changed);
        }
    }

    @JSMethod
    public void getVirtualBarData(@Nullable final JSCallback callback) {
        if (callback == null) {
            return;
        }
        callback.invoke(DeviceUtils.hasVirtualBarAndHeight(mWXSDKInstance.getContext()));
    }

    @JSMethod
    public void openWXMiniProgram(String id, String path, int miniProgramType) {
        // Only an exactly empty id returns early; a null path becomes an empty string before it is
        // handed to WXUtil.
        if ("".equals(id)) {
            return;
        }
        if (path == null) {
            path = "";
        }

        WXUtil.openMiniProgram(mWXSDKInstance.getContext(), id, path, miniProgramType);
    }

    @JSMethod
    public void downloadApk(String url, String channel, String version, String name, byte showTip) {
        if ("".equals(url)) {
            return;
        }
        // A negative showTip stops the download; zero and positive values are forwarded as the tip
        // setting.
        if (showTip < 0) {
            return;
        }
        AppDownloadManager.getInstance((Activity) mWXSDKInstance.getContext())
                .downloadApk(url, channel, version, name, showTip);
    }

    @JSMethod
    public void installApk(String name) {
        AppDownloadManager.getInstance((Activity) mWXSDKInstance.getContext())
                .installPermissions(mWXSDKInstance.getContext(), name);
    }

    @JSMethod
    public void determineApkExist(String name, JSCallback callback) {
        // Answers with whatever AppDownloadManager reports for this file name.
        callback.invoke(AppDownloadManager.getInstance((Activity) mWXSDKInstance.getContext()).judgmentApkDownload(name));
    }

    /**
     * Runs on the JS thread and returns its result synchronously, with no callback.
     */
    @JSMethod(uiThread = false)
    public boolean joinGroup(String key) {
        Intent intent = new Intent();
        // The key is appended unescaped to the end of an already URL-encoded query inside a
        // custom-scheme URI.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            mWXSDKInstance.getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    @JSMethod(uiThread = true)
    public void intoTabbarInstance() {
        final ActivityManager activityManager = (ActivityManager) mWXSDKInstance.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }

        try {
            // Finishes every tracked activity that is not the root of its task, which leaves only
            // task roots; this step runs before the task is brought forward.
            for (Activity activity : MyActivityManager.getAllActivity()) {
                if (activity != null && !activity.isTaskRoot()) {
                    activity.finish();
                }
            }
            // Looks at up to 100 running tasks and moves the first one whose top activity belongs
            // to this package to the front; errors are printed and swallowed.
            final List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.getRunningTasks(100);
            for (int i = 0; i < recentTasks.size(); i++) {
                if (recentTasks.get(i).topActivity.getPackageName().equals(mWXSDKInstance.getContext().getPackageName())) {
                    activityManager.moveTaskToFront(recentTasks.get(i).id, 0);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void getDeviceOS(JSCallback callback) {
        if (callback == null) {
            return;
        }
        // Always answers "os_android".
        String operateSystem = "os_android";
        callback.invoke(operateSystem);
    }

    @JSMethod(uiThread = true)
    public void getPushChannel(JSCallback callback) {
        if (callback == null) {
            return;
        }

        // Defaults to "pushBy_ali" and switches only when the lowercased model or brand contains
        // the vendor substring checked below.
        String pushChannel = "pushBy_ali";
        if (Build.MODEL.toLowerCase().contains("vivo") ||
                Build.BRAND.toLowerCase().contains("vivo")) {
            pushChannel = "pushBy_vivo";
        }
        callback.invoke(pushChannel);
    }

    @JSMethod(uiThread = true)
    public void getDeviceProducer(JSCallback callback) {
        if (callback == null) {
            return;
        }
        // The whole string is lowercased, so a brand of "Xyz" gives "producer_xyz".
        String producer = "producer_" + android.os.Build.BRAND;
        callback.invoke(producer.toLowerCase());
    }


    @JSMethod(uiThread = true)
    public void getAppVersion(JSCallback callback) {
        if (callback == null) {
            return;
        }
        // With no context the method returns without invoking the callback.
        if (mWXSDKInstance.getContext() == null) {
            return;
        }
        PackageManager packageManager = mWXSDKInstance.getContext().getPackageManager();
        String packageName = mWXSDKInstance.getContext().getPackageName();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // If the package lookup fails, the initial empty string is what the callback receives.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        callback.invoke(versionName);
    }

    @JSMethod(uiThread = true)
    public void getAppChannal(JSCallback callback) {
        if (callback == null) {
            return;
        }
        // Unlike getAppChannel, which returns the raw channel, this adds a "channal_" prefix and
        // lowercases the result.
        String channel = "channal_" + CommonUtils.getAppChannel(mWXSDKInstance.getContext());
        callback.invoke(channel.toLowerCase());
    }


    @JSMethod
    public void getNotificationUserInfo(@Nullable final JSCallback callback) {
        if (callback == null) {
            return;
        }
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(mWXSDKInstance.getContext());
        // The "PUSH" preference holds a JSON string; when it is empty or absent the callback is
        // never invoked.
        String userInfo = (String) sharedPreferencesUtil.getValue("PUSH", "");
        if ("".equals(userInfo)) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(userInfo);
        // The key is cleared before invoking, so each stored payload is delivered to at most one
        // caller.
        sharedPreferencesUtil.remove("PUSH");
        callback.invoke(jsonObject);
    }

    @JSMethod
    public void isTaobaoAuthorizedCallback(@Nullable JSCallback jsCallback) {
        if (jsCallback == null) {
            return;
        }
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        // Status values are the strings "true" and "false", not booleans. A logged-in result also
        // carries the app key, the openId and the session converted by fastjson.
        if (alibcLogin.isLogin()) {
            Map<String, Object> result = new HashMap<>();
            result.put("status", "true");
            result.put("isBcAuth", "true");
            result.put("bcAppkey", AlibcTradeCommon.getAppKey());
            result.put("bcOpenId", alibcLogin.getSession().openId);
            result.put("authInfo", JSON.toJSON(alibcLogin.getSession()));
            jsCallback.invoke(result);
        } else {
            Map<String, Object> result = new HashMap<>();
            result.put("status", "false");
            jsCallback.invoke(result);
        }
    }


    @JSMethod
    public void taobaoAuthorizedCallback(@Nullable final JSCallback jsCallback) {
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        // The login UI is shown even when no callback is given. Both outcomes build the same maps
        // as isTaobaoAuthorizedCallback.
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int i, String s, String s1) {
                Map<String, Object> result = new HashMap<>();
                result.put("status", "true");
                result.put("isBcAuth", "true");
                result.put("bcAppkey", AlibcTradeCommon.getAppKey());
                result.put("bcOpenId", alibcLogin.getSession().openId);
                result.put("authInfo", JSON.toJSON(alibcLogin.getSession()));
                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                Map<String, Object> result = new HashMap<>();
                result.put("status", "false");
                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
        });
    }


    @JSMethod
    public void cancelTaobaoAuthorizedCallback(@Nullable final JSCallback jsCallback) {
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        // Logout success and failure each answer with a different fixed message string.
        alibcLogin.logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int i, String s, String s1) {
                if (jsCallback != null) {
                    jsCallback.invoke("取消授权");
                }

            }

            @Override
            public void onFailure(int i, String s) {
                if (jsCallback != null) {
                    jsCallback.invoke("尚未授权");
                }

            }
        });
    }

    @JSMethod(uiThread = true)
    public void getTaobaoPid(JSCallback callback) {
        if (callback == null) {
            return;
        }
        // Returns the pid last stored by setTaobaoAdzoneConfig, or UrlProcessor's initial value if
        // that method was never called.
        callback.invoke(UrlProcessor.taokePid);
    }

    @JSMethod(uiThread = true)
    public void setUserIDToBaiduMobStat(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }

        // Only stores the id in shared preferences under "JS_USER_ID"; no StatService call happens
        // here.
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(mWXSDKInstance.getContext());
        sharedPreferencesUtil.putValue("JS_USER_ID", id);
    }

    @JSMethod(uiThread = false)
    public int getStatusHeight() {
        // Returns synchronously on the JS thread.
        return StatusBarUtil.getStatusBarHeight(mWXSDKInstance.getContext());
    }


    /**
     * Static, so it is shared by every module instance and overwritten by each openTaobaoPage
     * call.
     */
    public static JSCallback mJSCallback;

    @JSMethod
    public void openTaobaoPage(String url, String title, JSCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Stored before the activity starts, even when the callback is null, which replaces any
        // earlier one.
        mJSCallback = callback;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.putExtra("title", title);
        // Opens the web view category with the URL as intent data and the title as an extra.
        intent.addCategory("com.telvaren.xindijia.android.intent.WEEX_WEBVIEW");
        intent.setData(uri);
        mWXSDKInstance.getContext().startActivity(intent);
        ((Activity) mWXSDKInstance.getContext()).overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }

    @JSMethod
    public void openShoppingCar() {
        // Hands a fixed cart URL to UrlProcessor, which picks how it is opened.
        UrlProcessor.processSpecialUrl(mWXSDKInstance.getContext(), "https://h5.m.taobao.com/mlapp/cart.html");
    }


    @JSMethod(uiThread = true)
    public void showToast(String word, double duration) {
        // Nothing is shown while BaseTaskSwitch.mCount is 0.
        if (BaseTaskSwitch.mCount == 0) {
            return;
        }
        // The duration is in seconds, and zero or negative values become 2.0; 1.5 becomes 1500 ms,
        // and the int cast truncates fractions of a millisecond.
        if (duration <= 0.0) {
            duration = 2.0;
        }

        ToastUtil toastUtil = new ToastUtil(mWXSDKInstance.getContext(), word);
        toastUtil.show((int) (duration * 1000));
    }

    @JSMethod(uiThread = true)
    public void showPopViewControllerWithUrl(String url, float alpha) {
        // The static flag blocks a second broadcast until dismissPopViewController clears it.
        if (Constants.ACTIVITY_IS_SHOW) {
            return;
        }
        Intent intent = new Intent("com.telvaren.xindijia.POPUP_WINDOW");
        intent.putExtra("JS_URL", url);
        intent.putExtra("ALPHA", alpha);
        // A local broadcast is delivered only inside this app's process; the flag is set after
        // sending.
        LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).sendBroadcast(intent);
        Constants.ACTIVITY_IS_SHOW = true;
    }

    @JSMethod(uiThread = true)
    public void dismissPopViewController() {
        // The flag is cleared first, so a new popup can be requested even if no matching activity
        // is found below.
        Constants.ACTIVITY_IS_SHOW = false;

        for (Activity activity : MyActivityManager.getAllActivity()) {
            if (activity == null) {
                continue;
            }
            String activityName = activity.getComponentName().getClassName();
            // Matches by substring of the class name, so every tracked activity whose name
            // contains PopupWindowActivity is finished with a fade transition.
            if (activityName.contains("PopupWindowActivity")) {
                activity.finish();
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }
}
