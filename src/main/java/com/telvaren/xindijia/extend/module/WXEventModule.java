package com.telvaren.xindijia.extend.module;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvaren.xindijia.commons.util.UrlProcessor;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

/**
 * Registered as "event": lets a page open a URL. A Weex bundle (.js) opens in a new page screen,
 * built like SplashActivity.gotoMainPage builds its intent; anything else goes through
 * UrlProcessor, and what UrlProcessor doesn't take opens in the app's web screen.
 */
public class WXEventModule extends WXModule {

    private static final String WEEX_CATEGORY = "com.telvaren.xindijia.android.intent.WEEX";
    private static final String WEBVIEW_CATEGORY = "com.telvaren.xindijia.android.intent.WEEX_WEBVIEW";

    @JSMethod(uiThread = true)
    public void openURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path == null || !path.endsWith(".js")) {
            if (!UrlProcessor.processSpecialUrl(mWXSDKInstance.getContext(), url)) {
                Intent web = new Intent(Intent.ACTION_VIEW, uri);
                // WebViewActivity reads its title from the extras; a plain link brings none.
                web.putExtra("title", "");
                web.addCategory(WEBVIEW_CATEGORY);
                web.setPackage(mWXSDKInstance.getContext().getPackageName());
                mWXSDKInstance.getContext().startActivity(web);
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String scheme = uri.getScheme();
        StringBuilder sb = new StringBuilder();
        if (TextUtils.equals("file", scheme)) {
            intent.putExtra("isLocal", true);
        } else {
            if (!TextUtils.equals("http", scheme) && !TextUtils.equals("https", scheme)) {
                sb.append("http:");
            }
        }
        sb.append(url);
        intent.setData(Uri.parse(sb.toString()));
        intent.addCategory(WEEX_CATEGORY);
        intent.setPackage(mWXSDKInstance.getContext().getPackageName());
        mWXSDKInstance.getContext().startActivity(intent);
    }
}
