/*
 * Runs the launch screen: it waits two seconds, then either opens an environment selector or
 * starts the Weex engine, checks the Weex resources and hands off to the main Weex page. During
 * the delay, more than five taps on a hidden button choose the selector path instead of normal
 * startup. Normal startup runs initScreenInfo, initWeexConfig and startSplash in that order.
 * startSplash registers the "core-service" script from the local cache or the network and always
 * ends in checkFirstOpen. checkFirstOpen either goes straight to gotoMainPage or first shows a
 * consent dialog whose agree and exit buttons share the dialog field.
 */
package com.telvaren.xindijia;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.bindingx.plugin.weex.BindingX;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.alibaba.weex.pluginmanager.PluginManager;
import com.baidu.mobstat.StatService;
import com.telvaren.xindijia.commons.WeexCacheManager;
import com.telvaren.xindijia.commons.adapter.GlideImageAdapter;
import com.telvaren.xindijia.commons.util.AppConfig;
import com.telvaren.xindijia.commons.util.CommonUtils;
import com.telvaren.xindijia.commons.util.HttpClientHelper;
import com.telvaren.xindijia.commons.util.ScreenUtil;
import com.telvaren.xindijia.commons.util.SharedPreferencesUtil;
import com.telvaren.xindijia.commons.util.StatusBarColorManager;
import com.telvaren.xindijia.commons.view.MyActivityManager;
import com.telvaren.xindijia.extend.component.BqWeb;
import com.telvaren.xindijia.extend.module.BqWebViewModule;
import com.telvaren.xindijia.extend.module.CameraModule;
import com.telvaren.xindijia.extend.module.MyModule;
import com.telvaren.xindijia.extend.module.RenderModule;
import com.telvaren.xindijia.extend.module.SecurityModule;
import com.telvaren.xindijia.extend.module.WXEventModule;
import com.telvaren.xindijia.view.ViewHelper;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends AndroidPopupActivity {
    /**
     * Set only by startDialog; enterApp and exitApp cancel it, and they are reachable only from
     * that dialog's buttons, so it is never null when they run.
     */
    private AlertDialog dialog;
    /**
     * Created in onCreate before initView, so it exists by the time checkFirstOpen and enterApp
     * read or write the first-open flag.
     */
    private SharedPreferencesUtil sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the task already has activities under this one and the intent is a plain launcher
        // start (MAIN action plus LAUNCHER category), the splash closes at once so the running
        // task is resumed instead of being restarted on top of itself.
        if (!isTaskRoot()) {
            if (getIntent() != null) {
                String action = getIntent().getAction();
                if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    if (Intent.ACTION_MAIN.equals(action)) {
                        finish();
                        return;
                    }
                }
            }
        }
        setContentView(R.layout.activity_splash);
        sharedPreferences=new SharedPreferencesUtil(SplashActivity.this);
        initView();
    }

    /**
     * Counts taps on the hidden button during the two-second delay; the delayed runnable reads it
     * once to choose between the selector and normal startup.
     */
    int hiddenButtonClickCount = 0;
    private void initView() {
        Button button = findViewById(R.id.hiddenButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenButtonClickCount++;
                // Taps three, four and five show the running count; tap six or later shows nothing
                // but makes the count exceed 5, which selects the environment selector.
                if (hiddenButtonClickCount > 2 && hiddenButtonClickCount < 6) {
                    Toast toast = Toast.makeText(SplashActivity.this, "" + hiddenButtonClickCount, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        // 延迟运行的Runnable，开始启动需要的服务
        new Handler().postDelayed(new Runnable() {
            // Runs on the handler of the thread that called initView, the UI thread here, so the
            // counter and views are touched from one thread.
            public void run() {
                // Back during the delay finishes the splash, and nothing starts after that.
                if (isFinishing()) {
                    return;
                }
                //当按下次数多于5次时，显示环境选择器
                if (hiddenButtonClickCount > 5) {
                    AppConfig.showEnvSelector(SplashActivity.this,0);
                } else {
                    //当次数不多于5次时，开始进行各项初始化工作
                    initScreenInfo();
                    initWeexConfig();
                    startSplash();
                }
            }
        }, 2000);//启动后延时2s后运行
        // The button is shown only after the delayed task is posted, so every tap it can receive
        // falls inside the delay window.
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Remote debug flags and custom options are set before WXSDKEngine.initialize, and modules,
     * the component and BindingX are registered after it. Plugins and the resource cache are set
     * up last.
     */
    public void initWeexConfig() {
        if (AppConfig.getRemoteDebug()) {
            initDebugEnvironment(AppConfig.getRemoteDebugMode(), AppConfig.getRemoteDebugProxyUrl());
        }
        MyActivityManager.init(WXApplication.getInstance());
        WXSDKEngine.addCustomOptions("appName", "Qiang100Xdj");
        WXSDKEngine.addCustomOptions("appGroup", "Qiang100");
        WXSDKEngine.initialize(WXApplication.getInstance(),
                new InitConfig.Builder()
                        .setImgAdapter(new GlideImageAdapter())
                        .build()
        );
        // A WXException from any registration skips the registrations after it in this block, but
        // setup still goes on to PluginManager and WeexCacheManager.
        try {
            WXSDKEngine.registerModule("event", WXEventModule.class);
            WXSDKEngine.registerModule("myModule", MyModule.class);
            WXSDKEngine.registerModule("cameraModule", CameraModule.class);
            WXSDKEngine.registerModule("securityModule", SecurityModule.class);
            WXSDKEngine.registerModule("bqWebViewModule", BqWebViewModule.class);
            WXSDKEngine.registerModule("renderModule", RenderModule.class);
            WXSDKEngine.registerComponent("bq-web", BqWeb.class);
            BindingX.register();
        } catch (WXException e) {
            e.printStackTrace();
        }
        PluginManager.init(this);
        WeexCacheManager.setup(this);
    }

    /**
     * Sets up the launch screen's look and statistics, then builds the native data handed to the
     * core service and starts the resource update check.
     */
    private void startSplash() {
        StatusBarColorManager statusBarColorManager = new StatusBarColorManager(this);
        statusBarColorManager.setStatusBarColor(Color.BLACK, true, false);
        ((ImageView) findViewById(R.id.splash_bottom)).setImageResource(
                ViewHelper.getLaunchBottomImage(this));
        WXApplication.hasLoadSplashActivity = true;
        StatService.setDebugOn(false);
        StatService.start(this);
        ProgressBar downloadWeexResourceProgress = findViewById(R.id.download_weex_resource_progress);

        // Becomes the "nativeData" option of the core service; it is declared final because the
        // callback reads it later.
        final Map<String, Object> optionDatas = new HashMap<>();
        Map<String, Object> cookieMap = new HashMap<>();

        // Example: an env param of "x" makes apiEnvParam the JSON string {"cookie":"brunch=x;"}.
        cookieMap.put("cookie", "brunch=" + AppConfig.getJSEnvParam(this) + ";");
        optionDatas.put("apiEnvName", AppConfig.getJSEnvName(this));
        optionDatas.put("apiBaseUrl", AppConfig.getJSEnvUrl(this));
        optionDatas.put("apiEnvParam", JSON.toJSONString(cookieMap));
        optionDatas.put("codeEnvName",CommonUtils.getSharedPreference(this, "env", ""));
        WeexCacheManager.checkWeexResourceUpdate(downloadWeexResourceProgress,
                new WeexCacheManager.CheckWeexResourceUpdateCallback() {
                    @Override
                    public void onResult(boolean serviceUpdated) {
                        final String coreServiceUrl = AppConfig.getCoreServiceUrl();
                        if (!TextUtils.isEmpty(coreServiceUrl)) {
                            final HashMap<String, Object> options = new HashMap<String, Object>();
                            options.put("nativeData", JSONObject.toJSON(optionDatas));
                            String coreServiceLocalData = WeexCacheManager.readLocalWeexResource(coreServiceUrl, getAssets());
                            if (!TextUtils.isEmpty(coreServiceLocalData)) { //如果有本地缓存文件，则优先使用本地缓存文件初始化公共业务模块
                                WXSDKEngine.registerService("core-service", coreServiceLocalData, options);
                                checkFirstOpen();
                            } else { //如果本地缓存文件为空，则再从网络上获取
                                // The handler binds to the looper of the thread running this
                                // callback, so the registration and checkFirstOpen go back to that
                                // thread after the fetch on the worker thread.
                                final Handler mainHandler = new Handler();
                                Thread thread = new Thread() {
                                    public void run() {
                                        final String coreServiceNetData =
                                                HttpClientHelper.get(coreServiceUrl + "?random=" + System.currentTimeMillis(), null);
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                //如果无法获取网络文件，则不注册服务
                                                if (!TextUtils.isEmpty(coreServiceNetData)) {
                                                    WXSDKEngine.registerService("core-service", coreServiceNetData, options);
                                                }
                                                // checkFirstOpen runs even when the fetch returns
                                                // nothing, so startup always continues.
                                                checkFirstOpen();
                                            }
                                        });
                                    }
                                };
                                thread.start();
                            }

                        } else {
                            checkFirstOpen();
                        }
                    }
                });
    }

    //判断是否是应用宝首次进入
    private void checkFirstOpen() {
        // 应用宝首次进入提示弹层(首次启动)
        String channel = CommonUtils.getAppChannel(SplashActivity.this);
        // The dialog appears only for the "yingyongbao" channel while the stored flag is not
        // "true"; any other channel, or a flag already set by enterApp, goes straight on.
        if ("true".equals(sharedPreferences.getValue("IS_YINGYONGBAO_FIRST_STATUS", "")) || !"yingyongbao".equals(channel)) {
            gotoMainPage();

        } else {
            startDialog();

        }

    }

    //点击”同意并继续“
    private void enterApp() {
        // 走正常流程，初始化页面
        dialog.cancel();
        // Writing the flag before leaving means checkFirstOpen takes the direct path on every
        // later launch.
        sharedPreferences.putValue("IS_YINGYONGBAO_FIRST_STATUS", "true");
        gotoMainPage();
    }

    //点击 退出应用
    private void exitApp() {
        // 退出应用
        dialog.cancel();
        // Only this activity is finished; gotoMainPage is never called, so nothing opens.
        SplashActivity.this.finish();
    }

    /**
     * Builds the consent dialog from a custom layout and makes the two bracketed titles in its
     * text tappable links to the policy pages.
     */
    private void startDialog() {
        dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced, and cancelling is turned off
        // so back or an outside tap cannot close it; only the two buttons can.
        dialog.show();
        // 防止用户手动关闭
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_intimate);

            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning the flags replaces any earlier window flags with dim-behind alone, and the
            // 0.5 dim amount needs that flag to take effect.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
            TextView tv_content = window.findViewById(R.id.tv_1);

            TextView tv_cancel = window.findViewById(R.id.tv_cancel);
            TextView tv_agree = window.findViewById(R.id.tv_agree);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitApp();
                }
            });
            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterApp();
                }
            });

            String text = "\u3000\u3000感谢您选择历史新低价APP!我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，尤其是:\n" +
                    "1、我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款; \n" +
                    "2、约定我们的限制责任、免责条款; \n" +
                    "3、其他以颜色或加粗进行标识的重要条款。\n" +
                    "\u3000\u3000您点击\"同意并继续”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您同意以上协议内容，请点击\"同意并继续”，开始使用我们的产品和服务!";
            tv_content.setText(text);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(text);

            // The text contains exactly two 《 marks: indexOf finds the privacy policy title and
            // lastIndexOf finds the user agreement title.
            int policyStartIndex = text.indexOf("《");
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ((TextView) widget).setHighlightColor(getResources().getColor(android.R.color.transparent));
                    Toast.makeText(SplashActivity.this, " 隐私政策", Toast.LENGTH_SHORT).show();
                    openPolicyPage("https://api.example/dist/pages/user/user_privacy_statement.js");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // 去除下划线
                    ds.setUnderlineText(false);
                }
            };

            // Six characters cover the whole bracketed title: 《 plus four characters plus 》. The
            // same length holds for the second title.
            ssb.setSpan(clickableSpan, policyStartIndex, policyStartIndex + 6, 0);

            int agreementStartIndex = text.lastIndexOf("《");
            clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ((TextView) widget).setHighlightColor(getResources().getColor(android.R.color.transparent));
                    Toast.makeText(SplashActivity.this, " 用户协议", Toast.LENGTH_SHORT).show();
                    openPolicyPage("https://api.example/dist/pages/user/user_agreement.js");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // 去除下划线
                    ds.setUnderlineText(false);
                }
            };
            ssb.setSpan(clickableSpan, agreementStartIndex, agreementStartIndex + 6, 0);
            // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans,
            // so the titles would not respond.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            // This replaces the plain text set earlier with the spannable copy that carries the
            // two clickable spans.
            tv_content.setText(ssb, TextView.BufferType.SPANNABLE);

        }
    }
    /**
     * Opens a URL in this app's own activity that handles the MIDDLE category, leaving the splash
     * and its dialog underneath.
     */
    private void openPolicyPage(String url) {
        Intent intent=new Intent(Intent.ACTION_VIEW);
        Uri uri=Uri.parse(url);
        String scheme=uri.getScheme();
        StringBuilder sb=new StringBuilder();
        if(TextUtils.equals("file",scheme)){
            intent.putExtra("isLocal",true);
        }else {
            if(!TextUtils.equals("http",scheme)&&!TextUtils.equals("https",scheme)){
                sb.append("http:");
            }
        }
        sb.append(url);
        intent.setData(Uri.parse(sb.toString()));
        intent.addCategory("com.telvaren.xindijia.android.intent.MIDDLE");
        intent.setPackage(getPackageName());
        intent.putExtra("show_splash", true);
        intent.putExtra("is_root", true);
        startActivity(intent);

    }


    /**
     * Uses the same URL rules as openPolicyPage but targets the WEEX category and then closes the
     * splash without a transition animation.
     */
    private void gotoMainPage() {
        String launchUrl = AppConfig.getLaunchUrl();
        // With no launch URL the method returns and the splash stays on screen, since nothing else
        // moves on from here.
        if(TextUtils.isEmpty(launchUrl)){
            return;
        }
        Intent intent=new Intent(Intent.ACTION_VIEW);
        Uri uri=Uri.parse(launchUrl);
        String scheme=uri.getScheme();
        StringBuilder sb=new StringBuilder();
        if(TextUtils.equals("file",scheme)){
            intent.putExtra("isLocal",true);
        }else {
            if(!TextUtils.equals("http",scheme)&&!TextUtils.equals("https",scheme)){
                sb.append("http:");
            }
        }
        sb.append(launchUrl);
        intent.setData(Uri.parse(sb.toString()));
        intent.addCategory("com.telvaren.xindijia.android.intent.WEEX");
        intent.setPackage(getPackageName());
        intent.putExtra("show_splash", true);
        intent.putExtra("is_root", true);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * The flags change only when a proxy host is given; an empty host leaves both WXEnvironment
     * values as they were, even when debug mode is on.
     */
    private void initDebugEnvironment(boolean isDebug, String host) {
        if (!TextUtils.isEmpty(host)) {
            WXEnvironment.sRemoteDebugMode = isDebug;
            WXEnvironment.sRemoteDebugProxyUrl = host;
        }
    }

    /**
     * Called from the delayed startup runnable before the Weex setup; this class does not store
     * the three results.
     */
    public void initScreenInfo() {
        ScreenUtil.isNavigationBarShown(this);
        ScreenUtil.getNavigationBarHeight(this);
        ScreenUtil.getRealScreenHeight(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent.onPause pairs with the onResume call below, so the analytics session
        // covers exactly the time the splash is in the foreground.
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 阿里云推送的Popup
     *
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        // The push extras are serialized to JSON once, then both stored in shared preferences with
        // PUSHSTATUS set to true and sent as a local broadcast. The stored copy stays readable
        // after the broadcast has been delivered.
        Intent intent = new Intent("com.telvaren.xindijia.PUSH_OPEN_BROADCAST");
        String push = JSON.toJSONString(extraMap);
        intent.putExtra("push", push);
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(this);
        sharedPreferencesUtil.putValue("PUSH",push);
        sharedPreferencesUtil.putValue("PUSHSTATUS",true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
