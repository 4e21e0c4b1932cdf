package com.telvaren.xindijia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.telvaren.xindijia.commons.util.WeexInstances;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bundleserver.BundleServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as it joins itself: launched from the launcher intent, with the bundle server on
 * 127.0.0.1:8080 serving stubs/server, and pages calling modules through the engine's bridge.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void startBundleServer() throws Exception {
        BundleServer.serve(new File("stubs/server"));
        app = RuntimeEnvironment.getApplication();
    }

    /** Launches the app, lets the splash run out and returns the main page once rendered. */
    protected WXPageActivity launchMainPage() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        final WXPageActivity page = (WXPageActivity) startNext();
        waitUntil(() -> !texts(page).contains("加载中"));
        return page;
    }

    /** The local copy that a bundle server page renders from once the start-up update unzipped it. */
    protected String localCopy(String path) {
        return "file://" + new File(app.getFilesDir(), path);
    }

    /** Waits for the next activity the app starts, and creates it as the system would. */
    protected Activity startNext() {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    protected Activity start(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen handles " + intent, info);
        try {
            return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds, giving background threads time. */
    protected static void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400; i++) {
                shadowOf(getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    /** The Weex page shown by this screen. */
    protected static WXSDKInstance instanceOf(Activity page) {
        for (WXSDKInstance instance : WeexInstances.getInstanceList()) {
            if (instance.getContext() == page) {
                return instance;
            }
        }
        throw new AssertionError("no Weex instance for " + page);
    }

    /** A page calling a module method through the JS bridge; UI-thread methods are run too. */
    protected static Object call(Activity page, String module, String method, Object... args) {
        Object result = instanceOf(page).callModuleMethod(module, method, args);
        shadowOf(getMainLooper()).idle();
        return result;
    }

    /** The visible texts of a screen. */
    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.isShown() ? ((TextView) view).getText() + "\n" : "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** A page's callback that keeps what it is handed. */
    protected static class Callback implements JSCallback {
        public final List<Object> results = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            results.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            results.add(data);
        }

        public Object last() {
            waitUntil(() -> !results.isEmpty());
            return results.get(results.size() - 1);
        }
    }
}
