/*
 * Checks how a page screen reports a script it cannot render: the error text it shows, the file it
 * writes under errorLogs and the local broadcast it sends. It also covers a screen started with
 * extras but no address. The errors field counts the broadcasts received, so each wait can tell
 * the second failure's broadcast from the first.
 */
package com.telvaren.xindijia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PageErrorTest extends AppTestBase {
    private int errors;

    @Test
    public void failedPageShowsErrorWritesLogAndBroadcastsJsError() throws Exception {
        launchMainPage();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors++;
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
                new IntentFilter("com.telvaren.xindijia.JS_ERROR_BROADCAST"));
        File logs = new File(app.getFilesDir(), "errorLogs");
        // A script missing on the server gives error code -1002, and the code is written together
        // with its URL into the first file under errorLogs.
        Activity missing = page("http://127.0.0.1:8080/dist/missing.js");
        waitUntil(() -> texts(missing).contains("小强走丢了~~") && errors == 1);
        String log = new String(Files.readAllBytes(logs.listFiles()[0].toPath()), "UTF-8");
        assertTrue(log, log.contains("error code:::-1002") && log.contains("url :http://127.0.0.1:8080/dist/missing.js"));

        // An empty local file gives code -1003 instead, and the broadcast count must then reach 2.
        File empty = File.createTempFile("empty", ".js");
        Activity blank = page(Uri.fromFile(empty).toString());
        waitUntil(() -> texts(blank).contains("小强发烧了: -1003") && errors == 2);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        empty.delete();
    }

    @Test
    public void pageWithExtrasButNoAddressShowsErrorThroughPauseAndResume() {
        launchMainPage();
        ActivityController<WXPageActivity> lost = Robolectric.buildActivity(WXPageActivity.class,
                new Intent(Intent.ACTION_VIEW).setPackage(app.getPackageName()).putExtra("is_root", true)).setup();
        assertTrue(texts(lost.get()).contains("小强迷路了，告诉我往哪走"));
        // Drives the screen through the rest of its lifecycle, including a second pause and
        // resume, which must not throw while the error text is shown.
        lost.pause().resume().pause().stop().destroy();
    }

    /** The intent SplashActivity builds for a page. */
    private Activity page(String url) {
        // The returned activity is the one that start builds from exactly this intent.
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(app.getPackageName())
                .addCategory("com.telvaren.xindijia.android.intent.WEEX").putExtra("is_root", true));
    }
}
