/*
 * Opens the intent's data URL in a WebView through AlibcTrade.openByUrl, using this activity's own
 * WebViewClient, and waits for the page to navigate to an auth-code callback URL. When that URL is
 * intercepted, AuthCodeThread fetches it off the main thread, fills the shared dataMap with the
 * result and posts onBackPressed back to the main thread. onBackPressed hands dataMap to
 * MyModule.mJSCallback and then clears it, so the caller receives status "false" unless a
 * successful fetch came first. A chrome client restyles the authorization page with injected
 * script once its progress reaches 100.
 */
package com.telvaren.xindijia;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.telvaren.xindijia.commons.util.DeviceUtils;
import com.telvaren.xindijia.commons.util.HttpClientHelper;
import com.telvaren.xindijia.extend.component.BqWeb;
import com.telvaren.xindijia.extend.module.MyModule;
import com.taobao.weex.ui.view.IWebView;
import com.taobao.weex.utils.WXLogUtils;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends AppCompatActivity   {
    private WebView webView;
    /**
     * Only read by showProgressBar, which does nothing after this check.
     */
    private boolean mShowLoading = false;
    private ImageView imgBack;
    private TextView tvTitle;
    /**
     * Kept as a field because the same instance is installed on the WebView in initWebView and
     * also passed to AlibcTrade.openByUrl.
     */
    private MyWebViewClient myWebViewClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        imgBack = findViewById(R.id.img_back);
        tvTitle = findViewById(R.id.tv_title);
        webView = findViewById(R.id.webview);

        DeviceUtils.changeStatusBarColor(this, "black");
        // Must be created before initWebView runs, since initWebView installs this instance and
        // would otherwise pass null to setWebViewClient.
        myWebViewClient = new MyWebViewClient();
        initWebView(webView);

        // getExtras returns null when the intent carried no extras, so the caller has to supply a
        // "title" extra for the next line to work.
        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("title");
        tvTitle.setText(title);

        // The intent's data URI is required as well, and its string form is the page that opens.
        // Both trade callbacks are empty, so the outcome reaches the caller only through dataMap
        // and onBackPressed.
        AlibcTrade.openByUrl(this, "", getIntent().getData().toString(), webView, myWebViewClient, null, null, null, null, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
            }
            @Override
            public void onFailure(int code, String msg) {
            }
        });
        // Sets the default outcome: if the user leaves with the back button or the callback fetch
        // fails, the JS callback gets only status "false".
        dataMap.put("status","false");
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }
    /**
     * Shared between the main thread and AuthCodeThread. The thread fills it before posting
     * onBackPressed, and onBackPressed then sends the whole map. Later puts of "status" overwrite
     * the default.
     */
    final Map<String, Object> dataMap = new HashMap<>();
    @Override
    protected void onResume() {
        super.onResume();
        // resumeTimers acts on JavaScript timers for every WebView in the process, not just this
        // one.
        webView.resumeTimers();
    }

    /**
     * Configures the webView field rather than a parameter, so it must run after onCreate has
     * assigned that field.
     */
    private void initWebViewSettings() {
        WXLogUtils.v("999:","shouldOverrideUrlLoading2");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // With this mode every load goes to the network, even though app cache and DOM storage are
        // enabled above.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Settings are applied to the field, while the clients go on the parameter; when called from
     * onCreate these are the same object.
     */
    private void initWebView(WebView webView) {
        initWebViewSettings();

        webView.setWebViewClient(myWebViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            // Per-client latch, so the script is injected on at most one page load for the life of
            // this activity.
            boolean runScript = false;
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Restyle the Taobao authorization page once it has fully loaded
                if (webView.getUrl() != null && webView.getUrl().contains("oauth.taobao.com/authorize") && newProgress == 100 && !runScript) {
                    runScript = true;
                    insertScript(view);
                    // Injects the same styles again 1000 ms later, so elements that appear after
                    // progress reaches 100 are restyled too.
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            insertScript(view);
                        }
                    }, 1000);
                }
                WXLogUtils.v("999:", "onProgressChanged" +  newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
            // The first javascript: URL defines startHide globally and the second calls it, so the
            // order of the two loadUrl calls matters. If any selector matches nothing, the
            // statement that uses it throws inside the page, and the style changes after it are
            // skipped for that run.
            private void insertScript(WebView view){
                String script = "function startHide() {";
                script += "document.querySelector(\"#content .authorize\").style.marginTop='-2px';\n" +
                        "document.querySelector(\"#content .authorize .login-form div.user\").style.padding='15% 10%';\n" +
                        "document.querySelector(\"#content .authorize .login-form div.login-option\").style.opacity=0;\n" +
                        "document.querySelector(\"#J_Submit\").style.height='46px';\n" +
                        "document.querySelector(\"#J_Submit\").style.borderRadius='23px';\n" +
                        "document.querySelectorAll(\"#content .authorize .login-form div.user .img img\")[0].style.borderRadius='5px';\n" +
                        "document.querySelectorAll(\"#content .authorize .login-form div.user .img img\")[1].style.borderRadius='5px';\n" +
                        "document.querySelectorAll(\"#content .authorize .login-form div.user .img .name\")[0].style.marginTop='5px';\n" +
                        "document.querySelectorAll(\"#content .authorize .login-form div.user .img .name\")[1].style.marginTop='5px';\n" +
                        "document.querySelector(\"#J_Submit\").style.marginTop='10px';";
                script += "}";
                view.loadUrl("javascript:" + script);
                view.loadUrl("javascript:startHide();");
            }
        });
    }


    /**
     * Apart from URL interception, every override only calls super.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            WXLogUtils.v("999:","shouldOverrideUrlLoading " + url);

            // Any URL containing the callback path is taken over. Returning true stops the WebView
            // from loading it, and AuthCodeThread fetches it instead, so the app parses the
            // response rather than displaying it.
            if (url.contains("ali/aliTopCallbackForGetAuthCode")){
                AuthCodeThread authCodeThread = new AuthCodeThread(url);
                authCodeThread.start();
                return  true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }
    /**
     * These navigation helpers return silently while getWebView is null, that is, before onCreate
     * has assigned the field.
     */
    public void loadUrl(String url) {
        if (getWebView() == null) {
            return;
        }
        getWebView().loadUrl(url);
    }
    public void postMessage(Object data) {
    }
    public void loadDataWithBaseURL(String data) {
    }
    public void setOnMessageListener(IWebView.OnMessageListener listener) {
    }
    public void setmOnSpecialUrlProcessedListener(BqWeb.OnSpecialUrlProcessedListener mOnSpecialUrlProcessedListener) {
    }
    public void reload() {
        if (getWebView() == null) {
            return;
        }
        getWebView().reload();
    }

    public void goBack() {
        if (getWebView() == null) {
            return;
        }
        getWebView().goBack();
    }

    public void goForward() {
        if (getWebView() == null) {
            return;
        }
        getWebView().goForward();
    }
    public void setShowLoading(boolean isShowLoading) {
        this.mShowLoading = isShowLoading;
    }
    /**
     * 是否显示进度条(自定义进度条
     *
     * @param isShow
     */
    private void showProgressBar(boolean isShow) {
        if (!mShowLoading) {
            return;
        }
    }
    @Override
    public void onBackPressed() {
        // Invoking the static callback and then nulling it delivers the result at most once,
        // although both the back button and AuthCodeThread lead here.
        if (MyModule.mJSCallback != null){
            MyModule.mJSCallback.invoke(dataMap);
            MyModule.mJSCallback = null;
        }
        super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            // The client is detached before destroy, so intercepted URLs can no longer start
            // AuthCodeThread for this activity.
            webView.setWebViewClient(null);
            webView.destroy();
        }
    }
    @Nullable
    private WebView getWebView() {
        return webView;
    }

    private void showWebView(boolean isShow) {
    }

    /**
     * Performs the HTTP fetch of the intercepted callback URL on its own thread, because
     * HttpClientHelper.get is called synchronously here.
     */
    private class AuthCodeThread extends Thread{
        private final String mUrl;
        public  AuthCodeThread(String url){
            mUrl = url;
        }
        @Override
        public void run() {
            HashMap<String,String> params = new HashMap<>();
            String data = HttpClientHelper.get(mUrl,params);
            // With no response body or no pending callback, dataMap is left as it is, but the
            // activity is still closed below.
            if(data != null && MyModule.mJSCallback != null){
                try {
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    // Success means a code of exactly 100. A missing code yields null, which
                    // Integer.valueOf(100).equals rejects without any unboxing.
                    if (jsonObject != null && Integer.valueOf(100).equals(jsonObject.getInteger("code"))){
                        String  openId = AlibcLogin.getInstance().getSession().openId;

                        // Overwrites the default "false". authInfo holds the response's data
                        // object unchanged.
                        dataMap.put("status","true");
                        dataMap.put("isBcAuth", "false");
                        dataMap.put("bcAppkey", AlibcTradeCommon.getAppKey());
                        dataMap.put("bcOpenId", openId);
                        dataMap.put("authInfo", jsonObject.getJSONObject("data"));

                    }
                } catch (JSONException e) {
                    // A malformed body is only logged; run then falls through and closes the
                    // activity with status "false".
                    e.printStackTrace();
                }
            }
            // onBackPressed drives the activity lifecycle, so it is posted to the main looper
            // instead of being called here. Every path through run reaches this post.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }
    }

}
