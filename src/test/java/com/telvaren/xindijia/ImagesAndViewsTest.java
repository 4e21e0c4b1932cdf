/*
 * Tests the image loader adapter that the app hands the Weex engine, and two custom views.
 * launchServing starts the main page, then points the bundle server at a temp folder of small
 * PNGs; load drives the adapter and reports the first url and success flag its listener hears;
 * cacheFile names where the adapter keeps a copy, as the MD5 of the url with its lc query, plus an
 * extension, under imageCache in the external cache dir. The image tests serve stubs/server again
 * in finally so later tests see the usual bundles.
 */
package com.telvaren.xindijia;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.telvaren.xindijia.commons.util.MD5;
import com.telvaren.xindijia.commons.view.DoubleWaveView;
import com.telvaren.xindijia.commons.view.LoadingView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas.LinePaintHistoryEvent;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import bundleserver.BundleServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ImagesAndViewsTest extends AppTestBase {
    private static final String U = "http://127.0.0.1:8080/";
    private File folder;

    /** Starts the app with storage mounted, serving a PNG under each name; stubs/server is served again after. */
    private WXPageActivity launchServing(String... names) throws Exception {
        // Tearing Glide down drops its singleton and memory cache, so an image loaded by an
        // earlier test cannot answer this one.
        Glide.tearDown();
        // cacheFile expects the adapter's copies under the external cache dir, so storage is
        // reported as mounted before the app starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WXPageActivity page = launchMainPage();
        folder = Files.createTempDirectory("img").toFile();
        for (String name : names) {
            // Names with folders, such as c.dir/photo, need their parent directories made first.
            new File(folder, name).getParentFile().mkdirs();
            // Every file holds PNG bytes whatever its name, so b.jpeg is a PNG too.
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", new File(folder, name));
        }
        // From here the server answers from the temp folder, until stubs/server is served again.
        BundleServer.serve(folder);
        return page;
    }

    /** Loads through the image adapter the engine was given; answers what its listener heard first. */
    private static String load(Context context, String url) {
        // Clearing the log first makes log() hold only this load's messages.
        ShadowLog.clear();
        ImageView view = new ImageView(context);
        // A fixed 10x10 size lets Glide take its target size from the layout params without a
        // layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
        WXImageStrategy strategy = new WXImageStrategy();
        String[] done = new String[1];
        // Only the first report is kept, as the url, a space and the success flag.
        strategy.setImageListener((u, v, ok, extra) -> done[0] = done[0] != null ? done[0] : u + " " + ok);
        WXSDKManager.getInstance().getIWXImgLoaderAdapter().setImage(url, view, WXImageQuality.NORMAL, strategy);
        waitUntil(() -> done[0] != null);
        return done[0];
    }

    private static String log() {
        return ShadowLog.getLogsForTag("xindijia").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    private File cacheFile(String url, String suffix) {
        return new File(app.getExternalCacheDir(), "imageCache/" + MD5.doFinal(url) + suffix);
    }

    @Test
    public void glideAdapterUsesAssetThenFreshCacheElseRemoteSavedToCache() throws Exception {
        WXPageActivity page = launchServing("a.png");
        try {
            // The url carries no lc, so the adapter appends lc=604800, and both the listener and
            // the cache name use that longer url.
            File cached = cacheFile(U + "a.png?lc=604800", ".png");
            assertEquals(U + "a.png?lc=604800 true", load(page, U + "a.png"));
            // The copy may appear only after the listener has reported, so the test waits for it
            // before loading again.
            waitUntil(cached::exists);
            assertEquals(U + "a.png?lc=604800 true", load(page, U + "a.png"));
            // The second load is served from that fresh copy, as the log line naming the file
            // shows.
            assertTrue(log().contains("load image from local cache: " + cached));
            // a bundled asset is used before anything else, reported without the query
            File apk = new File(folder, "assets.apk");
            // A zip with one empty entry under assets/ acts as an extra APK whose assets hold
            // dist/asset/b.png.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
                out.putNextEntry(new ZipEntry("assets/dist/asset/b.png"));
            }
            // AssetManager has no public constructor, so reflection builds one and adds the zip as
            // its asset path.
            AssetManager assets = ReflectionHelpers.callConstructor(AssetManager.class);
            ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
            // Only getAssets is overridden; everything else still goes to the page.
            Context bundled = new ContextWrapper(page) {
                @Override
                public AssetManager getAssets() {
                    return assets;
                }
            };
            assertEquals(U + "dist/asset/b.png true", load(bundled, U + "dist/asset/b.png"));
            // The whole log is this one line, so the asset load neither read the cache nor reached
            // the server.
            assertEquals("load image from asset: dist/asset/b.png", log());
        } finally {
            BundleServer.serve(new File("stubs/server"));
        }
    }

    @Test
    public void glideCacheNamesAndAges() throws Exception {
        WXPageActivity page = launchServing("b.jpeg", "c.dir/photo");
        try {
            // Two minutes back, older than the 60 s that lc=60 allows.
            long old = System.currentTimeMillis() - 120_000;
            // the caller's lc is kept in the name, a short extension too; a stale file is fetched again
            File jpeg = cacheFile(U + "b.jpeg?lc=60", ".jpeg");
            jpeg.getParentFile().mkdirs();
            Files.copy(new File(folder, "b.jpeg").toPath(), jpeg.toPath());
            jpeg.setLastModified(old);
            load(page, U + "b.jpeg?lc=60");
            // The 120 s old copy is past lc=60, so the log shows no cache hit.
            assertFalse(log().contains("from local cache"));
            // Fetching again rewrites the file, which moves its time well past the planted one.
            waitUntil(() -> jpeg.lastModified() > old + 60_000);
            // Now 30 s old, inside the 60 s limit, so the next load reads the copy.
            jpeg.setLastModified(old + 90_000);
            load(page, U + "b.jpeg?lc=60");
            assertTrue(log().contains("load image from local cache: " + jpeg));
            // no extension when the last dot is further back; lc=0 turns the cache off
            File bare = cacheFile(U + "c.dir/photo?lc=0", "");
            load(page, U + "c.dir/photo?lc=0");
            // With lc=0 the copy is still written, yet the second load does not read it.
            waitUntil(bare::exists);
            load(page, U + "c.dir/photo?lc=0");
            assertFalse(log().contains("from local cache"));
            // when the remote load fails, a cached copy of any age is used
            File gone = cacheFile(U + "gone.png?lc=60", ".png");
            // gone.png is not in the served folder, so the remote load fails; the planted copy is
            // 120 s old, past lc=60.
            Files.copy(jpeg.toPath(), gone.toPath());
            gone.setLastModified(old);
            assertEquals(U + "gone.png?lc=60 true", load(page, U + "gone.png?lc=60"));
            // (?s) lets .* cross the newlines that join log lines, and the order shows the failure
            // was logged before the cache hit.
            assertTrue(log().matches("(?s).*remote failed.*from local cache: " + gone + ".*"));
        } finally {
            BundleServer.serve(new File("stubs/server"));
        }
    }

    @Test
    public void glideAdapterCancelsEarlierLoadWhenViewGetsNewUrl() throws Exception {
        WXPageActivity page = launchServing("new.png");
        // hold keeps the slow server from answering until the new url has been heard; served marks
        // that it has answered.
        CountDownLatch hold = new CountDownLatch(1), served = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
            served.countDown();
        });
        slow.start();
        try {
            ImageView view = new ImageView(page);
            view.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            List<String> heard = new ArrayList<>();
            WXImageStrategy strategy = new WXImageStrategy();
            strategy.setImageListener((u, v, ok, extra) -> heard.add(u + " " + ok));
            IWXImgLoaderAdapter adapter = WXSDKManager.getInstance().getIWXImgLoaderAdapter();
            // Both loads target the same view with the same strategy, the second issued before the
            // first can finish.
            adapter.setImage("http://127.0.0.1:" + slow.getAddress().getPort() + "/old.png", view, WXImageQuality.NORMAL, strategy);
            adapter.setImage(U + "new.png", view, WXImageQuality.NORMAL, strategy);
            waitUntil(() -> !heard.isEmpty());
            hold.countDown();
            served.await(2, TimeUnit.SECONDS); // a cancelled load may never have asked
            // Fifty rounds of idling with short sleeps give any late result from the old load time
            // to reach the listener before the check.
            for (int i = 0; i < 50; i++) {
                waitUntil(() -> true);
                Thread.sleep(10);
            }
            // Only the new url's success was heard; the old load reported neither success nor
            // failure.
            assertEquals("[" + U + "new.png?lc=604800 true]", heard.toString());
        } finally {
            hold.countDown();
            slow.stop(0);
            BundleServer.serve(new File("stubs/server"));
        }
    }

    @Test
    public void doubleWaveAndLoadingViewsDrawnFromAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attributes set a 10px peak, a 20px wave height and a speed of 25 for the second
        // wave.
        DoubleWaveView wave = new DoubleWaveView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.peakValue, "10px").addAttribute(R.attr.waveColor, "#ff00ff00")
                .addAttribute(R.attr.waveHeight, "20px").addAttribute(R.attr.speedTwo, "25").build());
        wave.layout(0, 0, 100, 50);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        wave.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // A 100 px wide layout gives 100 columns, each drawn as two lines, so 200 in all.
        assertEquals(200, drawn.getLinePaintHistoryCount());
        // lines 2x and 2x+1: wave one and two at column x, A·sin above the wave height
        LinePaintHistoryEvent one = drawn.getDrawnLine(50), two = drawn.getDrawnLine(51);
        // Wave one's line at column 25 starts at y 40 and wave two's at 20, each 10px, the peak,
        // from y 30, which is the 50px height less the 20px wave height.
        assertEquals("25.0 40.0 25.0 50.0 20.0", one.startX + " " + one.startY + " " + one.stopX + " " + one.stopY + " " + two.startY);
        assertEquals(0xff00ff00, two.paint.getColor());
        // a view built later without attributes draws with the defaults (A 30dp, height 100dp), and each keeps its own
        DoubleWaveView plain = new DoubleWaveView(activity);
        drawn.resetCanvasHistory();
        wave.draw(canvas);
        assertEquals(20.0f, drawn.getDrawnLine(1).startY, 0.01f);
        plain.layout(0, 0, 100, 200);
        drawn.resetCanvasHistory();
        plain.draw(canvas);
        // Wave two at column 25 lands at 70: the 200 px height less the 100dp wave height is 100,
        // less the 30dp peak, with one dp equal to one px at the default test density.
        assertEquals(70.0f, drawn.getDrawnLine(51).startY, 0.01f);
        assertEquals(0x881E90FF, drawn.getDrawnLine(51).paint.getColor());

        LoadingView loading = new LoadingView(activity, Robolectric.buildAttributeSet().build());
        // measure(0, 0) passes unspecified specs, so the view chooses its own size, 54 px high.
        loading.measure(0, 0);
        loading.layout(0, 0, loading.getMeasuredWidth(), loading.getMeasuredHeight());
        assertEquals(54, loading.getMeasuredHeight());
        drawn.resetCanvasHistory();
        loading.draw(canvas);
        assertEquals(12.0f, drawn.getDrawnCircle(0).radius, 0.01f);
        assertEquals(Color.WHITE, drawn.getDrawnCircle(0).paint.getColor());
    }
}
