/*
 * Shows a Weex page as a popup over a black backdrop whose opacity comes from the ALPHA intent
 * extra, and passes foreground and background changes on to that page. onCreate makes the status
 * bar transparent, tints it and the container, fades the container in, loads the intent's data URI
 * and registers a local receiver. onDestroy unregisters that receiver. The receiver fires events
 * on mInstance, which the base activity provides.
 */
package com.telvaren.xindijia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.telvaren.xindijia.commons.AbsWeexActivity;
import com.telvaren.xindijia.commons.util.DeviceUtils;
import com.telvaren.xindijia.commons.util.LogUtil;
import com.telvaren.xindijia.commons.util.NotificationUtil;
import com.telvaren.xindijia.commons.util.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

public class PopupWindowActivity extends AbsWeexActivity {

    /**
     * Set from the intent data in onCreate; its string form is the URL that gets loaded.
     */
    private Uri mUri;
    private boolean isLocalUrl;
    /**
     * Lives from onCreate until onDestroy and turns a POPUP_WINDOW broadcast into a global event
     * on the loaded page.
     */
    public BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String event = intent.getAction();
            // Any other action does nothing.
            switch (event) {
                case "com.telvaren.xindijia.POPUP_WINDOW":
                    Map<String, Object> params = new HashMap<>();
                    // The extra defaults to false, so a broadcast without TASK_STATUS sends
                    // appWillResignActiveEvent.
                    boolean taskStatus = intent.getBooleanExtra("TASK_STATUS", false);
                    if (taskStatus) {
                        // All notifications are cleared before the page is told the app became
                        // active.
                        NotificationUtil.cancelAll(context);
                        params.put("info", "goInto");
                        PopupWindowActivity.this.mInstance.fireGlobalEventCallback("appDidBecomeActiveEvent", params);
                    } else {
                        params.put("info", "goOut");
                        PopupWindowActivity.this.mInstance.fireGlobalEventCallback("appWillResignActiveEvent", params);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_window);
        //设置沉浸式
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //如果版本大于5.0，则使用
            window.addFlags(
                    WindowManager.LayoutParams
                            .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            //如果版本低于5.0，则使用
            window.addFlags(
                    WindowManager.LayoutParams
                            .FLAG_TRANSLUCENT_STATUS);
            //得到根视图
            ViewGroup contentView = this.findViewById(Window.ID_ANDROID_CONTENT);
            //创建自定义的状态栏
            View statusBarView = new View(this);
            //重新设置参数
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            // The height matches the system status bar, so the inserted view covers exactly that
            // strip; index 0 places it before the existing root child.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            //设置为透明
            statusBarView.setBackgroundColor(getResources().getColor(R.color.transparent));
            //activity根视图的第一个子视图
            View rootView = contentView.getChildAt(0);
            // Pads the root child so its content does not sit under the translucent status bar.
            rootView.setFitsSystemWindows(true);
            //加入自定义的透明状态栏
            contentView.addView(statusBarView, 0, lp);
        }

        mContainer = findViewById(R.id.container);

        isLocalUrl = getIntent().getBooleanExtra("isLocal", false);
        Uri uri = getIntent().getData();

        // Used as a 0 to 1 fraction; with 0.5 the int form is (int) 127.5 = 127, a half-opaque
        // black.
        float alpha = getIntent().getFloatExtra("ALPHA", 0f);

        // The exact comparison means only a missing or zero ALPHA selects "black"; any other value
        // selects "white".
        if (alpha == 0f) {
            //透明度为0时使用黑色状态栏
            DeviceUtils.changeStatusBarColor(this, "black");
        } else {
            DeviceUtils.changeStatusBarColor(this, "white");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.argb((int) (255 * alpha), 0, 0, 0));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 adds the float argb overload, which takes 0 to 1 components directly; older
            // levels need the 0 to 255 int form computed below.
            mContainer.setBackgroundColor(Color.argb(alpha, 0f, 0f, 0f));
        } else {
            mContainer.setBackgroundColor(Color.argb((int) (255 * alpha), 0, 0, 0));
        }

        //渐显动画
        Animation openAnimation = new AlphaAnimation(0.0f, 1.0f);
        openAnimation.setDuration(300);
        // Fades the container from invisible to opaque over 300 ms once it is drawn.
        mContainer.setAnimation(openAnimation);

        mUri = uri;
        LogUtil.e(mUri.toString());
        loadUrl(getUrl(mUri));

        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.telvaren.xindijia.POPUP_WINDOW");
        // Registered through the application context, the same one onDestroy uses to unregister.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mLocalReceiver, localIntentFilter);
    }

    private String getUrl(Uri uri){
        return uri.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocalReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mLocalReceiver);
            // Nulling the field makes any later onDestroy skip the unregister call.
            mLocalReceiver = null;
        }
    }

    /**
     * Does nothing in this activity.
     */
    @Override
    protected void restartApp() {
    }

    /**
     * The body is empty and does not call super, so the back key leaves the popup open.
     */
    @Override
    public void onBackPressed() {
    }
}
