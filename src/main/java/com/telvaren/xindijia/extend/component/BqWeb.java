package com.telvaren.xindijia.extend.component;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvaren.xindijia.commons.util.UrlProcessor;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

/**
 * The page's web component: a WebView. Each link it is about to load is first offered to
 * UrlProcessor; the ones it handles (shops, app schemes) are not loaded here and the listener
 * hears of them.
 */
public class BqWeb extends WXComponent<WebView> {

    public interface OnSpecialUrlProcessedListener {
        void onSpecialUrlProcessed(String url);
    }

    private OnSpecialUrlProcessedListener mOnSpecialUrlProcessedListener;

    public BqWeb(WXSDKInstance instance, String ref) {
        super(instance, ref);
    }

    @Override
    protected WebView initComponentHostView(Context context) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (UrlProcessor.processSpecialUrl(view.getContext(), url)) {
                    if (mOnSpecialUrlProcessedListener != null) {
                        mOnSpecialUrlProcessedListener.onSpecialUrlProcessed(url);
                    }
                    return true;
                }
                return false;
            }
        });
        return webView;
    }

    public void setmOnSpecialUrlProcessedListener(OnSpecialUrlProcessedListener listener) {
        mOnSpecialUrlProcessedListener = listener;
    }

    public void setUrl(String url) {
        getHostView().loadUrl(url);
    }

    /**
     * Takes the action names BqWebViewModule sends: "reload", "goBack", "goForward".
     */
    public void setAction(String action) {
        WebView webView = getHostView();
        switch (action) {
            case "reload":
                webView.reload();
                break;
            case "goBack":
                webView.goBack();
                break;
            case "goForward":
                webView.goForward();
                break;
            default:
                break;
        }
    }

    public void executeScript(String script) {
        getHostView().evaluateJavascript(script, null);
    }
}
