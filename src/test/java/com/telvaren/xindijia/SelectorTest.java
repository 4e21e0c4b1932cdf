/*
 * Tests AppConfig's hidden environment selectors. Six taps on the splash's hidden button show the
 * code-source list, and its choice lands in the env preference. showJSEnvSelector lists built-in
 * API entries plus one per named branch in its JSON, storing jsEnvName, jsEnvParam and jsEnvUrl.
 * AppConfig.init then derives the launch and service URLs from env.
 */
package com.telvaren.xindijia;

import android.app.AlertDialog;
import android.widget.Button;

import com.telvaren.xindijia.commons.util.AppConfig;
import com.telvaren.xindijia.commons.util.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SelectorTest extends AppTestBase {
    /**
     * This is Arrays.toString of the seven built-in items with the closing bracket left off. Each
     * case appends its branch items and the bracket itself.
     */
    private static final String BUILT_IN = "[production, ptest, api-a, api-b, api-c, api-d, api-e";

    @Test
    public void sixSplashTapsShowCodeSourceSelectorThenApiSelectorStoresChoices() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        for (int i = 0; i < 6; i++) {
            splash.findViewById(R.id.hiddenButton).performClick();
        }
        // The dialog is asserted only after the main looper has run two seconds of posted work.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选择代码源", shadowOf(dialog).getTitle());
        // Item 4 stores env as test and starts no screen.
        shadowOf(dialog).clickOnItem(4);
        assertEquals("test", env("env"));
        assertNull(shadowOf(app).getNextStartedActivity());

        AppConfig.showJSEnvSelector(splash, "[{\"name\":\"feat\"}]", 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选择Api接口", shadowOf(dialog).getTitle());
        // Indexes 0 to 6 are the built-ins, so 7 is the first branch: feat, shown as test-feat,
        // which stores the dev API host as its URL.
        shadowOf(dialog).clickOnItem(7);
        assertEquals("test feat https://dev-app-api.example",
                env("jsEnvName") + " " + env("jsEnvParam") + " " + env("jsEnvUrl"));
    }

    @Test
    public void knownEnvOverridesSettingsOthersKeepThem() {
        CommonUtils.setSharedPreference(app, "env", "test");
        AppConfig.init(app);
        assertEquals("https://dev-app-api.example/dist/index.js", AppConfig.getLaunchUrl());
        assertEquals("https://dev-app-api.example/dist/core-service.js", AppConfig.getCoreServiceUrl());
        assertFalse(AppConfig.isLaunchLocally());
        CommonUtils.setSharedPreference(app, "env", "现网正式");
        AppConfig.init(app);
        assertEquals("http://127.0.0.1:8080/dist/index.js", AppConfig.getLaunchUrl());
        assertEquals("http://127.0.0.1:8080/dist/index.json", AppConfig.getResourceIndex());
    }

    @Test
    public void apiSelectorListsBuiltInsPlusBranchesAndPreselectsStoredOne() {
        CommonUtils.setSharedPreference(app, "jsEnvName", "test");
        CommonUtils.setSharedPreference(app, "jsEnvParam", "b");
        assertEquals(BUILT_IN + ", test-a, test-b]", items("[{\"name\":\"a\"},{\"name\":\"b\"}]"));
        // Seven built-ins plus branch b at branch index 1 gives position 8, matching the stored
        // jsEnvParam.
        assertEquals(8, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        // A branch object without a name adds no item. Text that is not JSON, or null, leaves only
        // the built-ins.
        assertEquals(BUILT_IN + ", test-a]", items("[{\"name\":\"a\"},{}]"));
        assertEquals(BUILT_IN + "]", items("not json"));
        assertEquals(BUILT_IN + "]", items(null));
    }

    private String items(String data) {
        AppConfig.showJSEnvSelector(app, data, 0);
        return Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    private String env(String key) {
        return CommonUtils.getSharedPreference(app, key, "");
    }
}
