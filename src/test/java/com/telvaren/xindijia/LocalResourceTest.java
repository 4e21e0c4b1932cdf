/*
 * Exercises the start-up resource update against the local bundle server. serve writes a zip of
 * two scripts, plus a dist/index.json naming the zip's URL, MD5 and size, into a temporary folder
 * and points BundleServer at that folder. The first test runs the whole path from SplashActivity
 * and checks that the page then runs the unpacked copy. The second serves a script with no index,
 * and the third calls WeexCacheManager.checkWeexResourceUpdate directly and reads the boolean its
 * callback reports. The @After method points the server back at stubs/server, because serve leaves
 * it on the temporary folder.
 */
package com.telvaren.xindijia;

import android.widget.ProgressBar;

import com.taobao.weex.WXSDKEngine;
import com.telvaren.xindijia.commons.WeexCacheManager;
import com.telvaren.xindijia.commons.util.MD5;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import bundleserver.BundleServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start-up resource update, run as the shipped settings have it (launch_locally true). */
public class LocalResourceTest extends AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void serveBundles() throws Exception {
        BundleServer.serve(new File("stubs/server"));
    }

    @Test
    public void updateDownloadsWithProgressChecksUnzipsAndLocalCopyIsUsed() throws Exception {
        String md5 = serve(zip(), null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Runs the tasks the splash screen posted to the main looper within the next two seconds,
        // so the next activity has been started before startNext reads it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        WXPageActivity page = (WXPageActivity) startNext();
        waitUntil(() -> texts(page).contains("file://"));
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.download_weex_resource_progress)).getProgress());
        assertTrue(texts(page).contains(localCopy("dist/index.js")));
        // The zip's core-service.js holds the text "local service", so this answer shows the
        // service was taken from the unpacked file.
        assertEquals("local service", WXSDKEngine.getService("core-service"));
        // The stored version is the MD5 of the zip just applied; the third test shows that a
        // matching value here makes the next check skip the update.
        assertEquals(md5, new String(Files.readAllBytes(new File(app.getFilesDir(), "weex-resource-version.txt").toPath())));
    }

    @Test
    public void startFallsBackToRemotePagesWithoutIndex() throws Exception {
        // Only the script is served, with no dist/index.json, so there is nothing to unpack and
        // the page has to load from the server address.
        new File(tmp.getRoot(), "dist").mkdirs();
        Files.copy(new File("stubs/server/dist/index.js").toPath(), new File(tmp.getRoot(), "dist/index.js").toPath());
        BundleServer.serve(tmp.getRoot());
        WXPageActivity page = launchMainPage();
        assertTrue(texts(page).contains("http://127.0.0.1:8080/dist/index.js"));
        assertFalse(new File(app.getFilesDir(), "dist").exists());
    }

    @Test
    public void updateFailsOnBadIndexAndMd5MismatchAndSkipsSameVersion() throws Exception {
        WeexCacheManager.setup(app);
        File zip = zip();
        // Each of the next three cases reports false: a body that is not JSON, JSON without url,
        // md5 and size, and an MD5 that does not match the downloaded zip.
        serve(zip, "not json");
        assertEquals("[false]", check());
        serve(zip, "{}");
        assertEquals("[false]", check());
        serve(zip, "{\"url\":\"http://127.0.0.1:8080/res.zip\",\"md5\":\"0\",\"size\":1}");
        assertEquals("[false]", check());
        assertFalse(new File(app.getFilesDir(), "dist").exists());
        // With the version file already holding the served MD5, the check reports true yet unpacks
        // nothing.
        String md5 = serve(zip, null);
        Files.write(new File(app.getFilesDir(), "weex-resource-version.txt").toPath(), md5.getBytes());
        assertEquals("[true]", check());
        assertFalse(new File(app.getFilesDir(), "dist").exists());
    }

    /**
     * Collects the callback's value and waits until one arrives, so the answer reads as "[true]"
     * or "[false]"; the first argument is passed as null.
     */
    private String check() {
        List<Boolean> results = new ArrayList<>();
        WeexCacheManager.checkWeexResourceUpdate(null, results::add);
        waitUntil(() -> !results.isEmpty());
        return results.toString();
    }

    /** Serves the zip and an index naming it (or the given index); returns the zip's MD5. */
    private String serve(File zip, String index) throws Exception {
        String md5 = MD5.getFileMd5(zip);
        File root = tmp.getRoot();
        new File(root, "dist").mkdirs();
        // When index is null, the generated entry points at /res.zip on the server and takes its
        // size from the zip, so a 300-byte zip gives "size":300.
        Files.write(new File(root, "dist/index.json").toPath(), (index != null ? index
                : "{\"url\":\"http://127.0.0.1:8080/res.zip\",\"md5\":\"" + md5 + "\",\"size\":" + zip.length() + "}").getBytes());
        // REPLACE_EXISTING matters because the third test calls serve several times on the same
        // folder, and a plain copy would fail once res.zip exists.
        Files.copy(zip.toPath(), new File(root, "res.zip").toPath(), StandardCopyOption.REPLACE_EXISTING);
        BundleServer.serve(root);
        return md5;
    }

    /**
     * Builds a zip holding dist/index.js with the text "local page" and dist/core-service.js with
     * "local service"; tmp.newFile gives each call a fresh file.
     */
    private File zip() throws Exception {
        File zip = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"dist/index.js", "dist/core-service.js"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write((name.endsWith("index.js") ? "local page" : "local service").getBytes());
            }
        }
        return zip;
    }
}
