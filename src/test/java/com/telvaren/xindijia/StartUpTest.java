/*
 * Checks the launch path. The splash leads to the main page with the launch URL, and that page
 * renders its local copy and registers the core service with the engine. Pressing back on the
 * splash before its delay ends starts nothing.
 */
package com.telvaren.xindijia;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends AppTestBase {

    @Test
    public void splashSetsUpEngineRegistersCoreServiceAndRendersLaunchUrlsLocalCopy() {
        WXPageActivity page = launchMainPage();
        assertEquals("http://127.0.0.1:8080/dist/index.js", page.getIntent().getDataString());
        assertTrue(texts(page).contains(localCopy("dist/index.js")));
        assertTrue(ShadowLog.getLogsForTag("WXSDKEngine").stream()
                .anyMatch(log -> log.msg.startsWith("registerService core-service")));
    }

    @Test
    public void backOnSplashBeforeDelayStartsNothing() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        splash.onBackPressed();
        // Two seconds cover the splash delay, so an empty result means nothing ran, not that it is
        // still pending.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(((ImageView) splash.findViewById(R.id.splash_bottom)).getDrawable());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
