package com.telvaren.xindijia.commons;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvaren.xindijia.commons.util.AppConfig;
import com.telvaren.xindijia.commons.util.LogUtil;
import com.telvaren.xindijia.commons.util.WeexInstances;
import com.telvaren.xindijia.commons.view.LoadingManager;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the screens that show a Weex page. The subclass sets mContainer and calls loadUrl; the
 * page's root view goes into mContainer. The "activity" loading shows while a page renders.
 */
public abstract class AbsWeexActivity extends AppCompatActivity implements IWXRenderListener {

    protected ViewGroup mContainer;
    protected WXSDKInstance mInstance;
    protected Uri mUri;
    protected boolean isLocalUrl;
    /**
     * The shown page's instance id, the identifier its key interceptions are kept under.
     */
    protected String pageId;

    private String mUrl;
    /**
     * What mContainer shows for the page: the rendered root or the error text.
     */
    private View mPageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createWeexInstance();
        mInstance.onActivityCreate();
    }

    protected void loadUrl(String url) {
        mUrl = url;
        renderPage();
    }

    /**
     * Replaces the current instance, if any, with a new one listening to this screen.
     */
    protected void createWeexInstance() {
        destroyWeexInstance();
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
        pageId = mInstance.getInstanceId();
        WeexInstances.addInstance(mInstance);
    }

    private void destroyWeexInstance() {
        if (mInstance != null) {
            WeexInstances.removeInstance(mInstance.getInstanceId());
            mInstance.onActivityDestroy();
            mInstance = null;
        }
    }

    /**
     * Renders mUrl, or its local copy when the app launches locally and one is there.
     */
    protected void renderPage() {
        preRenderPage();
        String renderUrl = mUrl;
        if (!isLocalUrl && AppConfig.isLaunchLocally()) {
            String localUrl = WeexCacheManager.getLocalWeexResourceUrl(mUrl, getAssets());
            if (localUrl != null) {
                renderUrl = localUrl;
            }
        }
        LogUtil.d("render weex page: " + renderUrl);
        LoadingManager.showLoading(this, "activity", "", 0);
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", mUrl);
        mInstance.renderByUrl(getClass().getSimpleName(), renderUrl, options, null, WXRenderStrategy.APPEND_ASYNC);
    }

    protected void preRenderPage() {
    }

    protected abstract void restartApp();

    public String getUrl() {
        return mUrl;
    }

    public void showErrorPage(String message) {
        TextView errorView = new TextView(this);
        errorView.setGravity(Gravity.CENTER);
        errorView.setText(message);
        showPageView(errorView);
    }

    private void showPageView(View view) {
        if (mPageView != null) {
            mContainer.removeView(mPageView);
        }
        mPageView = view;
        mContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        showPageView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        LoadingManager.dismissLoading("activity");
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        LogUtil.e("weex page error " + errCode + ": " + msg);
        LoadingManager.dismissLoading("activity");
        showErrorPage(msg);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mInstance.onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInstance.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInstance.onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mInstance.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyWeexInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mInstance.onActivityResult(requestCode, resultCode, data);
    }
}
