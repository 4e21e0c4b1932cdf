/*
 * Checks the answers and side effects that the myModule module gives a running page: analytics log
 * lines, device and app details, toasts, cache size, ad configuration, APK download and install,
 * and outbound links. Each test launches the main page and then invokes module methods in one of
 * two ways. call returns a method's direct result, while ask appends a Callback and returns the
 * last value handed to it. Effects are read back from Robolectric shadows: the log, toasts,
 * started intents, dialogs, display size and shared preferences.
 */
package com.telvaren.xindijia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvaren.xindijia.commons.util.AppDownloadManager;
import com.telvaren.xindijia.commons.util.BaseTaskSwitch;
import com.telvaren.xindijia.commons.util.CommonUtils;
import com.telvaren.xindijia.commons.util.SharedPreferencesUtil;
import com.telvaren.xindijia.commons.util.UrlProcessor;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import bundleserver.BundleServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyModuleFactsTest extends AppTestBase {
    private static final String M = "myModule";

    /**
     * Copies the arguments into an array one slot longer and puts the callback in that last slot,
     * so ask(page, "getDeviceOS") calls getDeviceOS with just the callback. The value is read as
     * soon as the call returns, so this suits methods that answer synchronously.
     */
    private static Object ask(Activity page, String method, Object... args) {
        Callback cb = new Callback();
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = cb;
        call(page, M, method, all);
        return cb.last();
    }

    /**
     * Joins, in log order and one per line, the messages of entries whose tag is among those
     * given; with no match the result is an empty string, which the first assertion below relies
     * on.
     */
    private static String logs(String... tags) {
        return ShadowLog.getLogs().stream().filter(l -> Arrays.asList(tags).contains(l.tag))
                .map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void analyticsReachStandInsAndEmptyIdsAreIgnored() {
        WXPageActivity page = launchMainPage();
        ShadowLog.clear();
        // Every method here gets an empty id as its first argument, and none of these calls may
        // log anything.
        for (String m : new String[]{"logEvent", "logEventWithDuration", "logEventStart", "logEventEnd",
                "logPageStart", "logPageEnd", "logSignIn", "setUserIDToBaiduMobStat"}) {
            call(page, M, m, "", "x");
        }
        // An empty user id for sign-in is ignored as well.
        call(page, M, "logSignIn", "qq", "");
        assertEquals("", logs("StatService", "MobclickAgent"));
        call(page, M, "logEvent", "e1", "");
        // The expected lines show how odd input is logged: the empty label of e1 and the null
        // label of e2 both appear as "-", and the duration -5 appears as 0.
        call(page, M, "logEventWithDuration", "e2", null, -5);
        call(page, M, "logEventStart", "e3", "a");
        call(page, M, "logEventEnd", "e3", "a");
        call(page, M, "logPageStart", "p");
        call(page, M, "logPageEnd", "p");
        call(page, M, "logSignIn", "qq", "u1");
        call(page, M, "logSignOff");
        call(page, M, "setUserIDToBaiduMobStat", "u1");
        assertEquals("onEvent e1 -\nonEventDuration e2 - 0\nonEventStart e3 a\nonEventEnd e3 a\nonPageStart p\n"
                + "onPageEnd p\nonProfileSignIn u1 qq\nonProfileSignOff", logs("StatService", "MobclickAgent"));
        // setUserIDToBaiduMobStat adds no line under these tags but stores the id under
        // JS_USER_ID.
        assertEquals("u1", new SharedPreferencesUtil(page).getValue("JS_USER_ID", ""));
    }

    @Test
    public void deviceAndAppFactsReachPage() throws Exception {
        // This is set before launch so that the floating env view shows "local"; the loop further
        // down finds that view by this text.
        CommonUtils.setSharedPreference(app, "env", "local");
        WXPageActivity page = launchMainPage();
        assertEquals("os_android", ask(page, "getDeviceOS"));
        assertEquals("pushBy_ali", ask(page, "getPushChannel"));
        // The push channel and producer follow the device brand, and the mixed-case "ViVo" still
        // gives the lower-case answers below.
        ShadowBuild.setBrand("ViVo");
        assertEquals("pushBy_vivo", ask(page, "getPushChannel"));
        assertEquals("producer_vivo", ask(page, "getDeviceProducer"));
        assertEquals("1.0.0", ask(page, "getAppVersion"));
        assertEquals("official", ask(page, "getAppChannel"));
        assertEquals("channal_official", ask(page, "getAppChannal"));
        assertEquals("jdkepler|new-tmall-shop-open|new-tmall-shop-open-2", ask(page, "getSupportedFeatures"));
        assertEquals("{hasVirtualBar=false, height=0}", ask(page, "getVirtualBarData").toString());
        // Making the real display 48 pixels taller than the app's display metrics makes the answer
        // report a virtual bar of height 48; with equal heights it reported none.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(page.getResources().getDisplayMetrics().heightPixels + 48);
        assertEquals("{hasVirtualBar=true, height=48}", ask(page, "getVirtualBarData").toString());
        // getStatusHeight returns its value directly instead of through a callback.
        assertEquals(24, call(page, M, "getStatusHeight"));
        View decor = page.getWindow().getDecorView();
        // A "black" bar colour turns on SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and answers true, and
        // "white" clears that flag again.
        assertEquals(true, ask(page, "setStatusBarColor", "black"));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        ask(page, "setStatusBarColor", "white");
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertEquals("MOBILE", ask(page, "getNetworkType"));
        // the float view of the env, long-clicked, opens the simulated network dialog
        Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        // The list is copied before the walk because the long click shows a dialog, which adds its
        // window to the same list.
        for (View v : new ArrayList<View>(ReflectionHelpers.getField(global, "mViews"))) {
            TextView text = v.findViewById(R.id.show_context);
            if (text != null && "local".contentEquals(text.getText())) {
                text.performLongClick();
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("模拟网络状态", shadowOf(dialog).getTitle());
        // Item 1 of the dialog selects WIFI; a stored NETWORK value of 0 then makes the answer
        // "NO".
        shadowOf(dialog).clickOnItem(1);
        assertEquals("WIFI", ask(page, "getNetworkType"));
        new SharedPreferencesUtil(page).putValue("NETWORK", 0);
        assertEquals("NO", ask(page, "getNetworkType"));
    }

    @Test
    public void toastsOnlyInForegroundPrintLogAndXlog() {
        WXPageActivity page = launchMainPage();
        int shown = ShadowToast.shownToastCount();
        // A duration of 0 gives a short toast, and 2.5 gives a long one.
        call(page, M, "showToast", "hi", 0);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        call(page, M, "showToast", "long", 2.5);
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        call(page, M, "printLog", "p");
        assertEquals("p", ShadowToast.getTextOfLatestToast());
        // An mCount of 0 makes the app count as backgrounded, so the "bg" toast is not shown; the
        // saved count is put back straight after so later calls see a foreground app again.
        int count = BaseTaskSwitch.mCount;
        BaseTaskSwitch.mCount = 0;
        call(page, M, "showToast", "bg", 1);
        BaseTaskSwitch.mCount = count;
        // Three new toasts are expected: "hi", "long" and the one from printLog, but not "bg".
        assertEquals(shown + 3, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("hi") && ShadowToast.showedToast("long"));
        call(page, M, "xlog", "x");
        assertTrue(logs("xindijia").endsWith("weex > x"));
    }

    @Test
    public void cacheSizeSumsImageCache() throws Exception {
        WXPageActivity page = launchMainPage();
        // Worked sum: 3 bytes in imageCache/sub plus 5 in imageCache gives 8, while the 7-byte
        // file beside imageCache is not counted, so the size covers imageCache and its subfolders
        // only.
        File dir = new File(app.getExternalCacheDir(), "imageCache/sub");
        dir.mkdirs();
        Files.write(new File(dir, "a.png").toPath(), new byte[3]);
        Files.write(new File(dir.getParentFile(), "b.png").toPath(), new byte[5]);
        Files.write(new File(app.getExternalCacheDir(), "c.png").toPath(), new byte[7]);
        assertEquals(8L, ask(page, "caculateCacheSize"));
    }

    @Test
    public void taobaoAdzoneConfigGivesPid() {
        WXPageActivity page = launchMainPage();
        // The ad fields are static and outlive this test, so they are saved first and restored
        // before the assertion; a failing assertion then cannot leave them changed.
        String[] saved = {UrlProcessor.taokeAppkey, UrlProcessor.taokeAdzoneId, UrlProcessor.taokePid};
        call(page, M, "setTaobaoAdzoneConfig", "k", "z", "mm_1_2_3");
        // After this second config, with an empty adzone id, the pid from the first call is still
        // the one reported.
        call(page, M, "setTaobaoAdzoneConfig", "k2", "", "mm_9");
        Object pid = ask(page, "getTaobaoPid");
        UrlProcessor.taokeAppkey = saved[0];
        UrlProcessor.taokeAdzoneId = saved[1];
        UrlProcessor.taokePid = saved[2];
        assertEquals("mm_1_2_3", pid);
    }

    @Test
    public void apkDownloadedCheckedAndInstalled() throws Exception {
        // Clears the download manager singleton so that it is created afresh for this test's app.
        ReflectionHelpers.setStaticField(AppDownloadManager.class, "instance", null);
        WXPageActivity page = launchMainPage();
        File folder = Files.createTempDirectory("apk").toFile();
        Files.write(new File(folder, "app.apk").toPath(), "APK".getBytes());
        BundleServer.serve(folder);
        try {
            // x.apk is the name the downloaded file is kept under, as determineApkExist shows
            // below; none.apk is absent from the folder, so the second download fails.
            call(page, M, "downloadApk", "http://127.0.0.1:8080/app.apk", "ch", "1.0", "x.apk", 1);
            assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
            waitUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
            call(page, M, "downloadApk", "http://127.0.0.1:8080/none.apk", "ch", "1.0", "y.apk", 1);
            waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BundleServer.serve(new File("stubs/server"));
        }
        assertEquals(true, ask(page, "determineApkExist", "x.apk"));
        assertEquals(false, ask(page, "determineApkExist", "y.apk"));
        // Without permission to request package installs, installApk opens the settings screen for
        // this package. Once the shadow grants that permission, the APK is offered through the
        // file provider with the package-archive MIME type.
        call(page, M, "installApk", "x.apk");
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("package:com.telvaren.xindijia", settings.getDataString());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        call(page, M, "installApk", "x.apk");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString().matches("content://com.telvaren.xindijia.fileprovider/.*/x.apk"));
    }

    @Test
    public void miniProgramGroupTabbarAndShoppingCar() {
        WXPageActivity page = launchMainPage();
        ShadowLog.clear();
        // An empty app id is dropped before the SDK is even created, so nothing is logged under
        // its tag.
        call(page, M, "openWXMiniProgram", "", "p", 0);
        assertEquals("", logs("MicroMsg.SDK.WXApiImplV10"));
        call(page, M, "openWXMiniProgram", "gh_1", null, 0);
        assertEquals("<init>, appId = YOUR_WECHAT_APP_ID, checkSignature = true, launchMode = 2\n"
                + "sendReq failed for wechat app signature check failed", logs("MicroMsg.SDK.WXApiImplV10"));
        call(page, M, "joinGroup", "k1");
        // The group key ends up URL-encoded at the end of the opened address, as its k parameter.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("%26k%3Dk1"));
        call(page, M, "openShoppingCar");
        assertEquals("https://h5.m.taobao.com/mlapp/cart.html", shadowOf(app).getNextStartedActivity().getDataString());
        // A second screen built from the same intent is marked as not the task root;
        // intoTabbarInstance finishes it and leaves the root page running.
        Activity second = start(page.getIntent());
        shadowOf(second).setIsTaskRoot(false);
        call(page, M, "intoTabbarInstance");
        assertTrue(second.isFinishing());
        assertFalse(page.isFinishing());
    }
}
