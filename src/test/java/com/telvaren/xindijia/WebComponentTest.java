/*
 * Tests the bq-web component through its WebView. The bqWebViewModule methods find the component
 * by ref and drive its WebView. The component's WebView client either opens special shopping and
 * app URLs in another screen, often rewritten, or lets the WebView load them. Components are built
 * by reflection from the class the engine registered, bound to the page's instance.
 */
package com.telvaren.xindijia;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.telvaren.xindijia.commons.util.UrlProcessor;
import com.telvaren.xindijia.extend.component.BqWeb;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class WebComponentTest extends AppTestBase {

    /** Creates the page's "bq-web" component as the engine would. */
    private BqWeb bqWeb(WXPageActivity page, String ref) throws Exception {
        // Relies on the registered class having a (WXSDKInstance, String) constructor; changing
        // that signature breaks this helper.
        return (BqWeb) WXSDKEngine.getComponentClass("bq-web")
                .getConstructor(WXSDKInstance.class, String.class).newInstance(instanceOf(page), ref);
    }

    @Test
    public void webViewModuleReachesBqWebByRef() throws Exception {
        WXPageActivity page = launchMainPage();
        ShadowWebView web = shadowOf(bqWeb(page, "w").getHostView());
        // Two history entries give the WebView a step back and forward to take.
        web.pushEntryToHistory("http://127.0.0.1:8080/1");
        web.pushEntryToHistory("http://127.0.0.1:8080/2");
        call(page, "bqWebViewModule", "goBack", "w");
        call(page, "bqWebViewModule", "goForward", "w");
        call(page, "bqWebViewModule", "reload", "w");
        // A ref that names no component reaches no WebView, so reload is still counted only once.
        call(page, "bqWebViewModule", "reload", "unknown");
        call(page, "bqWebViewModule", "executeScript", "w", "f()");
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getGoForwardInvocations());
        assertEquals(1, web.getReloadInvocations());
        assertEquals("f()", web.getLastEvaluatedJavascript());
    }

    @Test
    public void specialUrlsOpenOutsideOthersLoadInPlace() throws Exception {
        WXPageActivity page = launchMainPage();
        BqWeb component = bqWeb(page, "w");
        List<String> heard = new ArrayList<>();
        component.setmOnSpecialUrlProcessedListener(heard::add);
        WebView view = component.getHostView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Rewritten search and coupon URLs are expected to carry this pid.
        String pid = "pid=" + UrlProcessor.taokePid;
        // url, the URL the started screen views (null: handled, nothing started); no second: loads in place
        String[][] cases = {
                {"https://detail.tmall.com/item.htm?id=12", "https://item.taobao.com/item.htm?id=12"},
                {"https://item.taobao.com/item.htm?spm=a&id=34", "https://item.taobao.com/item.htm?id=34"},
                {"//item.taobao.com/item.htm?id=78", "https://item.taobao.com/item.htm?id=78"},
                {"https://www.tmall.com/shop-for-bq/?sellerId=1&shopId=56", "https://shop56.taobao.com"},
                {"https://s.taobao.com/search?pid=mm_1_2", "https://s.taobao.com/search?" + pid},
                {"https://uland.taobao.com/coupon/edetail?e=x", "https://uland.taobao.com/coupon/edetail?e=x&" + pid},
                {"https://shop.m.taobao.com/shop/coupon.htm?pid=mm_9", "https://shop.m.taobao.com/shop/coupon.htm?pid=mm_9"},
                {"https://item.m.jd.com/product/78.html", "https://item.jd.com/78.html"},
                {"https://so.m.jd.com/list?k=1", "https://so.m.jd.com/list?k=1"},
                {"bq-custom://weixin://dl", "weixin://dl"},
                {"mailto:a@b.c", "mailto:a@b.c"},
                {"bq-nothing://x", null},
                {"http://127.0.0.1:8080/p.html"}};
        // Worked examples: detail.tmall.com with id=12 opens item.taobao.com with id=12, and the
        // spm parameter is dropped. A shop URL with shopId=56 opens shop56.taobao.com, and a
        // search pid of mm_1_2 is replaced by taokePid.
        for (String[] c : cases) {
            // The case URL is the assert message, so a failure names the row.
            assertEquals(c[0], c.length > 1, client.shouldOverrideUrlLoading(view, c[0]));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(c[0], c.length > 1 ? c[1] : null, started == null ? null : started.getDataString());
        }
        // Every handled URL is reported to the listener, bq-nothing included; the single in-place
        // URL is not.
        assertEquals(cases.length - 1, heard.size());
        // an app link that no installed app takes loads in place
        shadowOf(app).checkActivities(true);
        assertFalse(client.shouldOverrideUrlLoading(view, "bq-custom://nohandler://x"));
    }
}
