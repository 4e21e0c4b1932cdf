/*
 * Checks the popup screen a page opens through myModule: its dimmed background alpha, and the
 * active and resign events it hears by local broadcast. It also checks closing the popup from the
 * page, and that a destroyed page opens no popup when the broadcast arrives.
 */
package com.telvaren.xindijia;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PopupTest extends AppTestBase {
    private static final String URL = "http://127.0.0.1:8080/dist/index.js";

    @Test
    public void popupOpensWithItsAlphaHearsActiveResignAndCloses() {
        WXPageActivity page = launchMainPage();
        call(page, "myModule", "showPopViewControllerWithUrl", URL, 0.5f);
        PopupWindowActivity popup = (PopupWindowActivity) startNext();
        waitUntil(() -> texts(popup).contains(localCopy("dist/index.js")));
        // The status bar alpha is 0.5 × 255 = 127.5 cut down to 127. The float Color.argb below
        // rounds the same value to 128, so the two expected colours differ by one.
        assertEquals(Color.argb(127, 0, 0, 0), popup.getWindow().getStatusBarColor());
        assertEquals(Color.argb(0.5f, 0, 0, 0),
                ((ColorDrawable) popup.findViewById(R.id.container).getBackground()).getColor());

        // Clearing first leaves the log holding only what the two broadcasts below cause.
        ShadowLog.clear();
        event(true);
        event(false);
        String log = ShadowLog.getLogsForTag("WXSDKInstance").toString();
        // The resign entry must come after the goInto entry, matching the order of the two
        // broadcasts.
        assertTrue(log, log.contains("appDidBecomeActiveEvent {info=goInto}")
                && log.indexOf("appWillResignActiveEvent {info=goOut}") > log.indexOf("goInto"));

        assertFalse(popup.isFinishing());
        call(page, "myModule", "dismissPopViewController");
        assertTrue(popup.isFinishing());
    }

    @Test
    public void closedPageOpensNoMorePopups() {
        launchMainPage();
        // a page that is its task's root without the is_root extra
        Robolectric.buildActivity(WXPageActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(URL))).setup().destroy();
        event(true);
        assertNotNull(shadowOf(app).getNextStartedActivity()); // the main page's popup
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void event(boolean active) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.telvaren.xindijia.POPUP_WINDOW").putExtra("TASK_STATUS", active).putExtra("JS_URL", URL));
        waitUntil(() -> true);
    }
}
