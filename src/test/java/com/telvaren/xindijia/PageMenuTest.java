/*
 * Exercises the page screen's menu and key handling: refresh, the four outcomes of a scan result,
 * and back-key interception set up by myModule's interceptKey2 and cancelInterceptKey2. Scans go
 * through scan, which clicks the menu item and feeds a result back to the page. Back presses go
 * through back, which returns whether the page consumed the key.
 */
package com.telvaren.xindijia;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PageMenuTest extends AppTestBase {
    private static final String URL = "http://127.0.0.1:8080/dist/index.js";

    @Test
    public void refreshRerendersAndScanResultsAreHandled() {
        WXPageActivity page = launchMainPage();
        WXSDKInstance first = instanceOf(page);
        ViewGroup container = page.findViewById(R.id.container);
        // The last child of the container is the rendered view; a refresh must put a different
        // view there and create a new instance.
        View shown = container.getChildAt(container.getChildCount() - 1);
        shadowOf(page).clickMenuItem(R.id.action_refresh);
        waitUntil(() -> container.getChildAt(container.getChildCount() - 1) != shown && texts(page).contains(localCopy("dist/index.js")));
        assertNotSame(first, instanceOf(page));

        scan(page, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        scan(page, "http://127.0.0.1:8080/dist/other.js");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("com.alibaba.weex.protocol.openurl http://127.0.0.1:8080/dist/other.js",
                open.getAction() + " " + open.getDataString());
        // A _wx_devtool parameter sets the remote debug proxy and keeps the page open. A bundle
        // parameter with debug=true instead switches on dynamic mode for that URL and finishes the
        // page.
        scan(page, "http://127.0.0.1:8080/?_wx_devtool=ws://127.0.0.1:8088/x");
        assertEquals("ws://127.0.0.1:8088/x", WXEnvironment.sRemoteDebugProxyUrl);
        assertTrue(WXEnvironment.sDebugServerConnectable);
        assertFalse(page.isFinishing());
        scan(page, "http://127.0.0.1:8080/?bundle=" + URL + "&debug=true");
        assertTrue(WXEnvironment.sDynamicMode && URL.equals(WXEnvironment.sDynamicUrl) && page.isFinishing());
        // Dynamic mode is a static flag, so it is switched off again for later tests.
        WXEnvironment.sDynamicMode = false;
    }

    @Test
    public void backKeyInterceptedByPageElseDoubleBackLeavesRootPage() {
        WXPageActivity page = launchMainPage();
        String pageId = instanceOf(page).getInstanceId();
        Callback callback = new Callback();
        // Interception is keyed by page id and key code; while it is set, a back press is consumed
        // and the callback gets a map holding the key code.
        call(page, "myModule", "interceptKey2", pageId, KeyEvent.KEYCODE_BACK, callback);
        assertTrue(back(page));
        assertEquals(Collections.singletonMap("keyCode", KeyEvent.KEYCODE_BACK), callback.last());
        call(page, "myModule", "cancelInterceptKey2", pageId, KeyEvent.KEYCODE_BACK);
        // Once interception is cancelled, the first back press only shows the leave prompt and the
        // second moves the task to the back.
        back(page);
        assertEquals(1, callback.results.size());
        assertEquals("再按一次离开历史新低价", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(page).isTaskMovedToBack());
        back(page);
        assertTrue(shadowOf(page).isTaskMovedToBack());
    }

    @Test
    public void interceptionIsPerPageAndKeyAndStaysUntilCancelled() {
        WXPageActivity page = launchMainPage();
        String pageId = instanceOf(page).getInstanceId();
        Callback other = new Callback();
        // Neither a different page id nor the MENU key intercepts back for this page, so the first
        // back press below shows the prompt.
        call(page, "myModule", "interceptKey2", "other-page", KeyEvent.KEYCODE_BACK, other);
        call(page, "myModule", "interceptKey2", pageId, KeyEvent.KEYCODE_MENU, other);
        back(page);
        assertEquals(1, ShadowToast.shownToastCount());
        // Interception with a null callback still consumes back on two presses in a row, so no
        // second toast appears and the task stays in front. Cancelling MENU leaves the BACK entry
        // in place.
        call(page, "myModule", "interceptKey2", pageId, KeyEvent.KEYCODE_BACK, null);
        call(page, "myModule", "cancelInterceptKey2", pageId, KeyEvent.KEYCODE_MENU);
        assertTrue(back(page) && back(page));
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(shadowOf(page).isTaskMovedToBack());
        assertTrue(other.results.isEmpty());
    }

    private static boolean back(Activity page) {
        // Calls onKeyDown directly, with the same key-down event the system would deliver for
        // back.
        return page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Scans from the menu; the scanner hands back these contents (null: cancelled). */
    private void scan(Activity page, String contents) {
        // The result is delivered against the scanner intent the menu item started, as if that
        // screen had just finished.
        shadowOf(page).clickMenuItem(R.id.action_scan);
        Intent scanner = shadowOf(app).getNextStartedActivity();
        shadowOf(page).receiveResult(scanner, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", contents));
    }
}
