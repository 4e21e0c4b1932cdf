/*
 * Tests myModule's Taobao authorization flow. openTaobaoPage starts a WebViewActivity on the given
 * URL. When that WebView is sent to the auth-code callback path, the page's callback gets a status
 * and authInfo taken from the JSON the bundle server returns for that path. The server is pointed
 * at a temp folder for the reply and put back afterwards. The authorization queries are then
 * checked with and without callbacks.
 */
package com.telvaren.xindijia;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import bundleserver.BundleServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaobaoPageTest extends AppTestBase {

    @Test
    public void taobaoPageFetchesAuthCallbackAndHandsResultOnBack() throws Exception {
        WXPageActivity page = launchMainPage();
        File dir = Files.createTempDirectory("auth").toFile();
        File answer = new File(dir, "ali/aliTopCallbackForGetAuthCode");
        answer.getParentFile().mkdirs();
        // BundleServer maps a request path onto the served folder, so a GET of
        // /ali/aliTopCallbackForGetAuthCode returns this JSON with code 100 and token t1.
        Files.write(answer.toPath(), "{\"code\":100,\"data\":{\"token\":\"t1\"}}".getBytes("UTF-8"));
        BundleServer.serve(dir);
        try {
            Callback js = new Callback();
            call(page, "myModule", "openTaobaoPage", "http://127.0.0.1:8080/authorize", "授权", js);
            WebViewActivity web = (WebViewActivity) startNext();
            assertEquals("授权", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
            WebView view = web.findViewById(R.id.webview);
            assertEquals("http://127.0.0.1:8080/authorize", shadowOf(view).getLastLoadedUrl());
            WebViewClient client = shadowOf(view).getWebViewClient();
            // Returning false lets the WebView load ordinary URLs itself; only the callback path
            // below is taken over.
            assertFalse(client.shouldOverrideUrlLoading(view, "http://127.0.0.1:8080/next"));
            assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1:8080/ali/aliTopCallbackForGetAuthCode?code=c"));
            Map<?, ?> result = (Map<?, ?>) js.last();
            assertEquals("true", result.get("status"));
            assertEquals("t1", ((JSONObject) result.get("authInfo")).getString("token"));
            // Handling the callback URL also ends the web screen.
            assertTrue(web.isFinishing());
            // A reply lacking the expected fields and a reply that is not JSON both give status
            // false.
            for (String reply : new String[]{"{}", "not json"}) {
                Files.write(answer.toPath(), reply.getBytes("UTF-8"));
                Callback refused = new Callback();
                call(page, "myModule", "openTaobaoPage", "http://127.0.0.1:8080/authorize", "授权", refused);
                WebView again = startNext().findViewById(R.id.webview);
                assertTrue(shadowOf(again).getWebViewClient().shouldOverrideUrlLoading(again, "http://127.0.0.1:8080/ali/aliTopCallbackForGetAuthCode?code=c"));
                assertEquals(reply, "false", ((Map<?, ?>) refused.last()).get("status"));
            }
        } finally {
            // The server is started only once, so this call just swaps the served folder back for
            // the tests that follow.
            BundleServer.serve(new File("stubs/server"));
        }
        Callback authorized = new Callback();
        Callback login = new Callback();
        Callback cancel = new Callback();
        call(page, "myModule", "isTaobaoAuthorizedCallback", authorized);
        call(page, "myModule", "taobaoAuthorizedCallback", login);
        call(page, "myModule", "cancelTaobaoAuthorizedCallback", cancel);
        // After the flows above, both queries report status false, and the cancel call answers
        // with a plain string rather than a map.
        assertEquals("false", ((Map<?, ?>) authorized.last()).get("status"));
        assertEquals("false", ((Map<?, ?>) login.last()).get("status"));
        assertEquals("尚未授权", cancel.last());
        // a page may ask without a callback
        call(page, "myModule", "isTaobaoAuthorizedCallback");
        call(page, "myModule", "taobaoAuthorizedCallback");
        call(page, "myModule", "cancelTaobaoAuthorizedCallback");
    }
}
