// Stand-in for the Alibaba Baichuan trade SDK's AlibcTrade (not served by any registry): opens a
// trade page's URL in the given WebView, or in whatever app handles an ACTION_VIEW of it.
// The trade itself is not rebuilt, so the callback is never told of a purchase.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {

    public static void openByUrl(Activity activity, String bizCode, String url, WebView webView,
                                 WebViewClient webViewClient, WebChromeClient webChromeClient,
                                 AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                                 Map<String, String> exParams, AlibcTradeCallback callback) {
        if (webView != null) {
            // Only the clients given replace the WebView's own: a caller passing null keeps the
            // client it already set on the WebView.
            if (webViewClient != null) {
                webView.setWebViewClient(webViewClient);
            }
            if (webChromeClient != null) {
                webView.setWebChromeClient(webChromeClient);
            }
            webView.loadUrl(url);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static void openByBizCode(Activity activity, AlibcBasePage page, WebView webView,
                                     WebViewClient webViewClient, WebChromeClient webChromeClient,
                                     String bizCode, AlibcShowParams showParams,
                                     AlibcTaokeParams taokeParams, Map<String, String> exParams,
                                     AlibcTradeCallback callback) {
        openByUrl(activity, bizCode, page.getUrl(), webView, webViewClient, webChromeClient,
                showParams, taokeParams, exParams, callback);
    }
}
