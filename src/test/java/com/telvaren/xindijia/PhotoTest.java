/*
 * Drives the page's cameraModule methods end to end. ask appends a Callback to each call. pick
 * writes a small file, opens the picker screen the page started for a result, and clicks the first
 * list entry. It then feeds the picker's result back to the page and returns what the callback
 * last received. The request field keeps the picker intent of the latest pick so a test can check
 * its extras. The tests cover base64 results, a file deleted after picking, an empty result list,
 * and partial versus full permission grants answered through answer.
 */
package com.telvaren.xindijia;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lzy.imagepicker.ImagePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PhotoTest extends AppTestBase {
    /**
     * Every successful pick here reports this path. Its content is just the three bytes of "png",
     * so the expected base64 is those bytes encoded, not an image.
     */
    private final File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.png");
    private Intent request;

    private static Callback ask(Activity page, String method, Object... args) {
        Callback js = new Callback();
        // The copy is one slot longer than args, with the last slot left null and then filled. The
        // module method therefore receives the callback after its own arguments.
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = js;
        call(page, "cameraModule", method, all);
        return js;
    }

    /** Picks the picture in the screen the page opened last and hands the result to the page. */
    private Map<?, ?> pick(WXPageActivity page, Callback js, boolean unreadable) throws Exception {
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), "png".getBytes());
        // Kept in the field so photosPickedReachPageAsBase64 can read the TAKE extra of the screen
        // this pick went through.
        request = shadowOf(page).getNextStartedActivityForResult().intent;
        ActivityController<? extends Activity> picker = Robolectric.buildActivity(
                Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request).setup();
        ((ListView) ((ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        // Deleting after the click but before the result reaches the page hands the page a path it
        // cannot read.
        if (unreadable) {
            picture.delete();
        }
        // Hands the picker's own result code and data to the page, as the system would when the
        // picker finishes.
        shadowOf(page).receiveResult(request, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        // Tears the picker down before the next round builds another from the page's next request.
        picker.pause().stop().destroy();
        return (Map<?, ?>) js.last();
    }

    @Test
    public void photosPickedReachPageAsBase64() throws Exception {
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        WXPageActivity page = launchMainPage();
        // Base64.DEFAULT ends the output with a line break, so the page must encode with the same
        // flags for the strings to be equal.
        String base64 = Base64.encodeToString("png".getBytes(), Base64.DEFAULT);
        // Each row is a method name followed by its arguments, and copyOfRange drops the name. For
        // example, {"selectPhoto2", 300, 200} is sent as (300, 200) plus the callback.
        for (Object[] c : new Object[][]{{"selectPhoto", 300}, {"selectPhoto2", 300, 200}, {"takePhoto", 0}, {"takePhoto2", 300, 200}}) {
            Map<?, ?> r = pick(page, ask(page, (String) c[0], Arrays.copyOfRange(c, 1, c.length)), false);
            assertEquals(((String) c[0]).startsWith("take"), request.getBooleanExtra("TAKE", false));
            assertEquals(Arrays.asList("success", picture.getPath(), base64), Arrays.asList(r.get("result"), r.get("file"), r.get("base64str")));
        }
        // Only one item is clicked each time, so with maxSize 1 or 3 the lists still hold just
        // that picture.
        for (int maxSize : new int[]{1, 3}) {
            Map<?, ?> r = pick(page, ask(page, "selectPhoto3", 300, 200, true, maxSize), false);
            assertEquals(Collections.singletonList(picture.getPath()), r.get("file"));
            assertEquals(Collections.singletonList(base64), r.get("base64arr"));
        }
    }

    @Test
    public void resultMapsForUnreadableFileAndEmptyList() throws Exception {
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        WXPageActivity page = launchMainPage();
        // With the file gone, takePhoto reports cancel, while selectPhoto3 below still reports
        // success with an empty file list.
        assertEquals("cancel", pick(page, ask(page, "takePhoto", 300), true).get("result"));
        Map<?, ?> r = pick(page, ask(page, "selectPhoto3", 0, 0, false, 1), true);
        assertEquals(Arrays.asList("success", Collections.emptyList()), Arrays.asList(r.get("result"), r.get("file")));
        Callback empty = ask(page, "selectPhoto2", 300, 200);
        // A picker answer of RESULT_CODE_ITEMS that carries no items is also reported as cancel.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>()));
        assertEquals("cancel", ((Map<?, ?>) empty.last()).get("result"));
    }

    /** Answers the page's last permission request as the system would. */
    private static void answer(WXPageActivity page, int... grants) {
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        // Taking it off the started list lets a later pick find the picker's request next.
        shadowOf(page).getNextStartedActivityForResult(); // the system's permission screen
        // Grants are matched to requestedPermissions by position.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, grants);
        // Runs the work the page posted in response before the test reads the callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void partialGrantDeniesFullGrantGoesOn() throws Exception {
        WXPageActivity page = launchMainPage();
        Callback partial = ask(page, "selectPhoto", 300);
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so a single denial among grants is
        // enough for the deny result.
        answer(page, 0, -1, 0);
        assertEquals("permission deny", ((Map<?, ?>) partial.last()).get("result"));
        Callback granted = ask(page, "takePhoto", 300);
        answer(page, 0, 0, 0);
        assertEquals("success", pick(page, granted, false).get("result"));
    }
}
