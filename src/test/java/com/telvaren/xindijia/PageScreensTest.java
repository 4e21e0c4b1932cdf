/*
 * Each test launches the main page, calls one module method, then inspects the activity it started
 * or the value it returned. content reads back the root view of a started screen.
 */
package com.telvaren.xindijia;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import org.junit.Test;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens and answers a page reaches through its modules: pictures, video, URLs, sign, loading. */
public class PageScreensTest extends AppTestBase {

    /**
     * The first child of android.R.id.content is the view the screen passed to setContentView.
     */
    private static View content(Activity a) {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void showBigPicListOpensViewerAtPosition() {
        WXPageActivity page = launchMainPage();
        // A JSON array of two addresses with start index 1 must give a two-page pager opened on
        // the second picture.
        call(page, "cameraModule", "showBigPicList", "[\"http://127.0.0.1:8080/a.png\",\"http://127.0.0.1:8080/b.png\"]", 1);
        ViewPager pager = (ViewPager) content((PictureViewerActivity) startNext());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void fullScreenVideoPlaysDataOrUrlExtra() {
        WXPageActivity page = launchMainPage();
        call(page, "myModule", "openFullScreenVideo", "http://127.0.0.1:8080/v.mp4");
        VideoView video = (VideoView) content((VideoPlayerActivity) startNext());
        assertEquals("http://127.0.0.1:8080/v.mp4", shadowOf(video).getVideoURIString());
        // The two-argument form also takes the screen title from its second argument.
        call(page, "myModule", "openFullScreenVideo2", "http://127.0.0.1:8080/w.mp4", "Clip");
        Activity screen = startNext();
        assertEquals("Clip", screen.getTitle());
        assertEquals("http://127.0.0.1:8080/w.mp4", shadowOf((VideoView) content(screen)).getVideoURIString());
    }

    @Test
    public void eventOpenUrlOpensBundlesInPageScreenOthersThroughUrlProcessorOrWebScreen() {
        WXPageActivity page = launchMainPage();
        // An address starting with // is given the http: scheme.
        call(page, "event", "openURL", "//127.0.0.1/dist/a.js");
        assertEquals("http://127.0.0.1/dist/a.js", shadowOf(app).getNextStartedActivity().getDataString());
        // A .js bundle on the bundle server opens a page screen, which renders the local copy.
        call(page, "event", "openURL", "http://127.0.0.1:8080/dist/index.js");
        Activity next = startNext();
        waitUntil(() -> texts(next).contains(localCopy("dist/index.js")));
        // A file address is passed on with the isLocal extra set.
        call(page, "event", "openURL", "file:///sdcard/a.js");
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("isLocal", false));
        call(page, "event", "openURL", "bq-custom://weixin://dl");
        assertEquals("weixin://dl", shadowOf(app).getNextStartedActivity().getDataString());
        // Any other web address opens the web screen, which loads it unchanged.
        call(page, "event", "openURL", "https://shop.example/about.html");
        WebView web = ((WebViewActivity) startNext()).findViewById(R.id.webview);
        assertEquals("https://shop.example/about.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void signIsMd5OfSortedParamsThenSalt() throws Exception {
        WXPageActivity page = launchMainPage();
        Properties props = new Properties();
        props.load(new FileInputStream("src/main/assets/app.properties"));
        // The salt is kept Base64-encoded in app.properties, so it is decoded here before building
        // the expected sign.
        String salt = new String(Base64.getDecoder().decode(props.getProperty("salt")), "UTF-8");
        // Expected input: the keys sorted to a, b, c, a null value written as empty, pairs joined
        // with &, and the salt appended.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("a=1&b=&c=3" + salt).getBytes("UTF-8"));
        Map<String, String> params = new HashMap<>();
        params.put("c", "3");
        params.put("b", null);
        params.put("a", "1");
        // %032x keeps the leading zeros that BigInteger drops, so the expected value always has 32
        // hex digits.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), call(page, "securityModule", "sign", params));
    }

    @Test
    public void loadingShownThenHidden() {
        WXPageActivity page = launchMainPage();
        // The loading text is looked for among the page's views, and it must be gone again after
        // hideLoading.
        call(page, "myModule", "showLoading", "请稍候", 1);
        assertTrue(texts(page).contains("请稍候"));
        call(page, "myModule", "hideLoading");
        assertFalse(texts(page).contains("请稍候"));
    }
}
