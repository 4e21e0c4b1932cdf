/*
 * Checks the splash screen's consent dialog for the yingyongbao channel over three launches:
 * declining finishes the splash and starts nothing, the policy link opens the privacy statement
 * bundle in WXPageActivity, and agreeing stores a flag and moves on to the main page. The last
 * launch shows no new dialog.
 */
package com.telvaren.xindijia;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Window;
import android.widget.TextView;

import com.telvaren.xindijia.commons.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConsentDialogTest extends AppTestBase {

    @Test
    public void yingyongbaoConsentExitPolicyLinkAndAgreeRemembered() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("APP_CHANNEL", "yingyongbao");
        SplashActivity splash = splash();
        Window dialog = ShadowDialog.getLatestDialog().getWindow();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        splash = splash();
        dialog = ShadowDialog.getLatestDialog().getWindow();
        TextView text = dialog.findViewById(R.id.tv_1);
        Spanned spanned = (Spanned) text.getText();
        // The first ClickableSpan in the dialog's text is the policy link; clicking it only queues
        // an intent, so the intent's data and the screen it resolves to are checked.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        Intent policy = shadowOf(app).getNextStartedActivity();
        assertEquals("https://api.example/dist/pages/user/user_privacy_statement.js", policy.getDataString());
        assertEquals(WXPageActivity.class.getName(),
                app.getPackageManager().resolveActivity(policy, 0).activityInfo.name);
        dialog.findViewById(R.id.tv_agree).performClick();
        assertTrue(splash.isFinishing());
        // Agreement is kept as the string "true", which reads back through the String branch of
        // getValue with a "" default.
        assertEquals("true", new SharedPreferencesUtil(app).getValue("IS_YINGYONGBAO_FIRST_STATUS", ""));
        assertTrue(startNext() instanceof WXPageActivity);

        Dialog last = ShadowDialog.getLatestDialog();
        splash();
        // The latest dialog is still the one from before, so the third launch showed none.
        assertEquals(last, ShadowDialog.getLatestDialog());
        assertTrue(startNext() instanceof WXPageActivity);
    }

    /** Launches the app and waits until the splash shows a dialog or starts a screen. */
    private SplashActivity splash() {
        // Taking the latest dialog before launching lets the wait tell a new dialog from one an
        // earlier launch left behind.
        final Dialog before = ShadowDialog.getLatestDialog();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Two seconds of idle time let the splash's delayed steps run; the wait then also covers
        // work finishing on background threads.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> ShadowDialog.getLatestDialog() != before || shadowOf(app).peekNextStartedActivity() != null);
        return splash;
    }
}
