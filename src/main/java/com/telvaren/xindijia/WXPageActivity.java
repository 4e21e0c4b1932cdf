/*
 * Hosts a Weex page whose bundle URL comes from the launching intent's data URI, and connects the
 * surrounding Android events to it. onCreate relaunches the app from its launcher entry when the
 * splash flag is unset. Otherwise it records this activity in a static slot and loads the URL. On
 * a task root it also registers a local receiver that turns broadcasts into popup and
 * picture-viewer activities. Render callbacks either hide the tip view and loading indicator, or
 * show an error page and write a log file. Activity results are split between the QR scanner, the
 * share SDK and two image pickers, and onDestroy removes the float views and the receiver.
 */
package com.telvaren.xindijia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.luck.picture.lib.config.PictureConfig;
import com.lzy.imagepicker.ImagePicker;
import com.telvaren.xindijia.commons.AbsWeexActivity;
import com.telvaren.xindijia.commons.imagepicker.ImagePickerManager;
import com.telvaren.xindijia.commons.pictureselector.PictureSelectManager;
import com.telvaren.xindijia.commons.util.AppConfig;
import com.telvaren.xindijia.commons.util.CommonUtils;
import com.telvaren.xindijia.commons.util.DateUtils;
import com.telvaren.xindijia.commons.util.FileUtil;
import com.telvaren.xindijia.commons.util.KeyInterceptor;
import com.telvaren.xindijia.commons.util.LogUtil;
import com.telvaren.xindijia.commons.util.SharedPreferencesUtil;
import com.telvaren.xindijia.commons.util.StatusBarColorManager;
import com.telvaren.xindijia.commons.view.LoadingManager;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXErrorCode;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.utils.WXSoInstallMgrSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Also receives a callback for each nested Weex instance, which it only logs.
 */
public class WXPageActivity extends AbsWeexActivity implements WXSDKInstance.NestedInstanceInterceptor {
  private static final String TAG = "WXPageActivity";
  /**
   * Set from the is_root extra; when true, the back key asks for a second press instead of
   * leaving.
   */
  private boolean isRoot = false;
  /**
   * Time in ms of the last back press that showed the exit toast; a second press within 1200 ms of
   * it sends the task to the back.
   */
  private long mExitTime = 0;
  private TextView mTipView;
  private SharedPreferencesUtil sharedPreferences;
  private int hiddenButtonClickCount = 0;
  /**
   * Shared by both float windows, and onDestroy uses windowManager to remove both views; each show
   * method replaces layoutParams with its own new instance.
   */
  private WindowManager windowManager;
  private WindowManager.LayoutParams layoutParams;
  private View floatView;
  private View jsFloatView;
  private HashMap mConfigMap = new HashMap<>();

  /**
   * Holds the most recent instance that passed the splash check in onCreate.
   */
  public static Activity wxPageActivityInstance;

  public static Activity getCurrentWxPageActivity() {
    return wxPageActivityInstance;
  }

  public static void setCurrentWxPageActivity(Activity wxPageActivityInstance) {
    WXPageActivity.wxPageActivityInstance = wxPageActivityInstance;
  }

  @Override
  public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {
    Log.d(TAG, "Nested Instance created.");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wxpage);
    sharedPreferences = new SharedPreferencesUtil(this);

    StatusBarColorManager manager = new StatusBarColorManager(this);
    manager.setStatusBarColor(Color.BLACK, true, false);
    // If the application never went through the splash screen, relaunch the package's launcher
    // intent with CLEAR_TOP and finish, so nothing below runs.
    if (!WXApplication.hasLoadSplashActivity) {
      LogUtil.d("异常启动，从头开始");
      Intent i = getBaseContext().getPackageManager()
              .getLaunchIntentForPackage(getBaseContext().getPackageName());
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(i);
      finish();
      return;
    }

    // Recorded only after the splash check, so the static slot never points at an activity that
    // finished straight away.
    setCurrentWxPageActivity(this);
    Bundle bundle = getIntent().getExtras();
    if (bundle != null && bundle.getBoolean("is_root")) {
      isRoot = true;
    }

    // Binds mContainer and mTipView before anything below uses them, including the posted
    // float-window task.
    initUIAndData();
    if (!WXSoInstallMgrSdk.isCPUSupport()) {
      LoadingManager.dismissLoading("activity");
      showErrorPage("这手机太先进，小强不认识了~~");
      return;
    }

    Uri uri = getIntent().getData();
    if (null == uri) {
      LoadingManager.dismissLoading("activity");
      showErrorPage("小强迷路了，告诉我往哪走");
      return;
    }
    // mUri is kept for the page-statistics calls in onResume and onPause; getUrl only turns it
    // into a string.
    mUri = uri;
    LogUtil.e(mUri.toString());
    loadUrl(getUrl(mUri));
    // Posted to the tip view so it runs after the view is attached and the decor window has a
    // token, which the float windows need as their parent token.
    mTipView.post(new Runnable() {
      @Override
      public void run() {
        // Float windows appear only when the saved environment name is neither empty nor 现网正式; the
        // empty default shows nothing.
        final String envName = CommonUtils.getSharedPreference(WXPageActivity.this, "env", "");
        if (!"现网正式".equals(envName)) {
          if (!"".equals(envName)) {
            showFloatWindows(envName);
            showJSFloatWindows(AppConfig.getJSEnvName(WXPageActivity.this));
          }
        }
      }
    });
    // Only a task-root instance registers, so the popup and viewer broadcasts are handled once per
    // task rather than once per open page.
    if (isTaskRoot()) {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("com.telvaren.xindijia.PICTURE_VIEWER_BROADCAST");
      intentFilter.addAction("com.telvaren.xindijia.POPUP_WINDOW");
      intentFilter.addAction("com.telvaren.xindijia.POPUP_WINDOW_DISMISS");
      LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver, intentFilter);
    }
  }


  /**
   * Adds a non-focusable overlay labelled with the environment name, anchored bottom-left 400 px
   * up and attached to this activity's window. A tap opens the environment selector; a long press
   * opens the simulated network dialog.
   */
  private void showFloatWindows(final String envName) {
    floatView = LayoutInflater.from(this).inflate(R.layout.float_view, null);
    final TextView textView = floatView.findViewById(R.id.show_context);
    textView.setText(envName);
    // 获取WindowManager
    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    layoutParams = new WindowManager.LayoutParams();
    layoutParams.format = PixelFormat.RGBA_8888;
    // NOT_FOCUSABLE plus NOT_TOUCH_MODAL let key input and touches outside the small label reach
    // the page underneath.
    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.y = 400;
    // An attached-dialog type needs a parent window token, which is why the decor view token is
    // copied in and why this must wait until the window is attached.
    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
    layoutParams.token = getWindow().getDecorView().getWindowToken();
    windowManager.addView(floatView, layoutParams);
    textView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        showSingleChoiceDialog();
        return true;
      }
    });
    textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppConfig.showEnvSelector(WXPageActivity.this, "WXPage",0);
      }
    });
  }

  /**
   * Second overlay, 200 px up so it sits below the environment label, showing the JS environment
   * name; tapping it calls AppConfig.getSVNBranch.
   */
  private void showJSFloatWindows(final String envName) {
    jsFloatView = LayoutInflater.from(this).inflate(R.layout.float_view, null);
    final TextView textView = jsFloatView.findViewById(R.id.show_context);
    // Names longer than 10 characters are cut to their first 9; a 12-character name shows
    // characters 0 to 8, while a name of exactly 10 is shown whole.
    if (envName.length() > 10) {
      textView.setText(envName.substring(0, 9));
    } else {
      textView.setText(envName);
    }
    // 获取WindowManager
    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    layoutParams = new WindowManager.LayoutParams();
    layoutParams.format = PixelFormat.RGBA_8888;
    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.y = 200;
    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
    layoutParams.token = getWindow().getDecorView().getWindowToken();
    windowManager.addView(jsFloatView, layoutParams);
    textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppConfig.getSVNBranch(WXPageActivity.this);
      }
    });

  }

  private String getUrl(Uri uri) {
    return uri.toString();
  }

  private void initUIAndData() {
    mContainer = findViewById(R.id.container);
    mTipView = findViewById(R.id.index_tip);
    // Stored in the inherited isLocalUrl; an absent extra means false.
    isLocalUrl = getIntent().getBooleanExtra("isLocal", false);
  }

  /**
   * Overridden with no body, so this page adds no step before rendering.
   */
  @Override
  protected void preRenderPage() {

  }

  /**
   * Re-broadcasts every permission result locally under the action requestPermission, with the
   * code, permission names and grant results as extras, so components listening for that action
   * can react to requests made through this activity.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Intent intent = new Intent();
    intent.setAction("requestPermission");
    intent.putExtra("REQUEST_PERMISSION_CODE", requestCode);
    intent.putExtra("permissions", permissions);
    intent.putExtra("grantResults", grantResults);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  @Override
  public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    // The tip view is hidden only once a render succeeds, so it stays visible while loading and
    // after a failure.
    mTipView.setVisibility(View.GONE);
    LoadingManager.dismissLoading("activity");
  }

  @Override
  public void onException(WXSDKInstance instance, String errCode, String msg) {
    LogUtil.e("error url :" + getUrl());
    // A failed bundle download gets its own message; every other error shows the raw code.
    if (TextUtils.equals(errCode, WXErrorCode.WX_DEGRAD_ERR_NETWORK_BUNDLE_DOWNLOAD_FAILED.getErrorCode())) {
      showErrorPage("小强走丢了~~");
    } else {
      showErrorPage("小强发烧了: " + errCode);
    }
    // One log file per error, named by the current timestamp; both writes target the same path, so
    // whether the URL text is appended or replaces the first text depends on FileUtil.writeString.
    String currentDateTime = DateUtils.format(new Date(), DateUtils.FORMAT_FULL_SUM);
    String autoErrorLogsFile = FileUtil.getErrorLogFolder(instance.getContext()) + "android_" + currentDateTime+ ".log";
    String errorMsgStr = "WXPageActivity error code:::" + errCode + "\n,instanceId:::" + instance.getInstanceId() + "error Message:::" + "\n error function:" + msg;
    FileUtil.writeString(autoErrorLogsFile, errorMsgStr, "utf-8");
    String errorUrl = "WXPageActivity error url :" + getUrl() + "\ndataTime:" + currentDateTime;
    FileUtil.writeString(autoErrorLogsFile, errorUrl, "utf-8");
    LoadingManager.dismissLoading("activity");
    // The JS error broadcast carries no extras, so listeners learn only that some page failed.
    Intent intent = new Intent("com.telvaren.xindijia.JS_ERROR_BROADCAST");
    LocalBroadcastManager.getInstance(instance.getContext()).sendBroadcast(intent);
  }

  private void degradeAlert(String url) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Downgrade success")
            .setMessage(url)
            .setPositiveButton("OK", null)
            .show();
  }

  /**
   * 单选框
   */
  private void showSingleChoiceDialog() {
    // Positions 0, 1 and 2 are the values stored under NETWORK, so this order must not change.
    final String[] items = {"NO", "WIFI", "MOBLIE"};
    AlertDialog.Builder singleChoiceDialog =
            new AlertDialog.Builder(this);
    singleChoiceDialog.setTitle("模拟网络状态");
    // 第二个参数是默认选项，取已保存的值，缺省为0
    singleChoiceDialog.setSingleChoiceItems(items, (int) sharedPreferences.getValue("NETWORK", 0),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                  dialog.dismiss();
                }
                // The chosen index is saved as soon as it is tapped; there is no confirm button.
                sharedPreferences.putValue("NETWORK", which);
              }
            }
    );
    AlertDialog alertDialog = singleChoiceDialog.create();
    alertDialog.show();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Refresh creates a new Weex instance and renders into it. Scan starts the ZXing scanner
    // restricted to QR codes, and its answer arrives in onActivityResult; the second setPrompt
    // replaces the first.
    switch (id) {
      case android.R.id.home:
        finish();
        break;
      case R.id.action_refresh: {
        createWeexInstance();
        renderPage();
        break;
      }
      case R.id.action_scan:{
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.setPrompt("Scan a barcode");
        integrator.setBeepEnabled(true);
        integrator.setOrientationLocked(false);//设置自动横竖屏
        integrator.setBarcodeImageEnabled(true);
        integrator.setPrompt(getString(R.string.capture_qrcode_prompt));
        integrator.initiateScan();
        break;
      }
    }
    // Every case still reaches super, so home is also passed on after finish().
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void restartApp() {
    Intent intent = new Intent(this, SplashActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    android.os.Process.killProcess(android.os.Process.myPid());
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // parseActivityResult returns null for requests that are not the scanner's, so only those go
    // on to super; null contents means the user backed out of the scan.
    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
    if (null != result) {
      if (result.getContents() == null) {
        Toast.makeText(WXPageActivity.this, "Cancelled", Toast.LENGTH_LONG).show();
      } else {
        handleDecodeInternally(result.getContents());
      }
    } else {
      super.onActivityResult(requestCode, resultCode, intent);
    }

    // Runs for every result, scan or not, so the share SDK can complete its own requests.
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
      /**
       * 处理Activity返回结果
       */
    if (resultCode == RESULT_OK) {
      // Picture selector results count only with RESULT_OK, while the image picker reports through
      // its own result code, so both checks run independently.
      switch (requestCode) {
        case PictureConfig.CHOOSE_REQUEST:
          // 图片选择结果回调
          PictureSelectManager.onActivityResult(requestCode, resultCode, intent);
          break;
      }
    }

    if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
      ImagePickerManager.onActivityResult(requestCode, resultCode, intent);
    }
  }


  /**
   * Interprets scanned text. A bundle parameter switches Weex dynamic mode and closes the page,
   * and _wx_devtool points the SDK at a remote debug proxy and reloads. Text containing _wx_debug
   * only closes the page, and anything else is opened through the openurl action inside this
   * package. Example: text with bundle=X&debug=true sets sDynamicMode true and sDynamicUrl to X.
   */
  private void handleDecodeInternally(String uriStr) {
    if (TextUtils.isEmpty(uriStr)) {
      return;
    }
    Uri uri = Uri.parse(uriStr);
    if (uri.getQueryParameterNames().contains("bundle")) {
      // A debug value of false or 0, or no debug parameter, gives false, which the toast reports
      // as Normal Mode.
      WXEnvironment.sDynamicMode = uri.getBooleanQueryParameter("debug", false);
      WXEnvironment.sDynamicUrl = uri.getQueryParameter("bundle");
      Toast.makeText(this, WXEnvironment.sDynamicMode ? "Has switched to Dynamic Mode" : "Has switched to Normal Mode", Toast.LENGTH_SHORT).show();
      finish();
    } else if (uri.getQueryParameterNames().contains("_wx_devtool")) {
      WXEnvironment.sRemoteDebugProxyUrl = uri.getQueryParameter("_wx_devtool");
      WXEnvironment.sDebugServerConnectable = true;
      WXSDKEngine.reload();
      Toast.makeText(this, "devtool", Toast.LENGTH_SHORT).show();
    }  else {
      // Matched on the raw string, not on a parameter name, so _wx_debug anywhere in the text
      // takes this branch.
      if (uriStr.contains("_wx_debug")) {
        Uri debugUri = Uri.parse(uriStr);
        String debug_url = debugUri.getQueryParameter("_wx_debug");
        finish();
      } else {
        Toast.makeText(this, uriStr, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent("com.alibaba.weex.protocol.openurl");
        // setPackage keeps the openurl intent inside this app rather than letting other apps
        // handle it.
        intent.setPackage(getPackageName());
        intent.setData(Uri.parse(uriStr));
        startActivity(intent);
      }
    }

  }


  /**
   * onPause 统计
   */
  public void onPause() {
    super.onPause();
    StatService.onPause(this);
    //end页面统计
    if (mUri != null) {
      // Page end is logged by path only, so query parameters do not split the statistics.
      StatService.onPageEnd(this, mUri.getPath());
    }
    MobclickAgent.onPause(this);
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    // A failed removal is ignored, so the receiver below is still unregistered.
    try {
      if (windowManager != null) {
        windowManager.removeViewImmediate(floatView);
        windowManager.removeViewImmediate(jsFloatView);
      }
    } catch (Exception ex) {
    }
    if (null != mBroadcastReceiver) {
      LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
      // Nulled so a repeated destroy does not unregister again.
      mBroadcastReceiver = null;
    }
  }

  /**
   * Turns local broadcasts into activity starts. POPUP_WINDOW opens PopupWindowActivity on JS_URL
   * with ALPHA defaulting to 0.3. POPUP_WINDOW_DISMISS starts the same activity with no data and a
   * fade transition. PICTURE_VIEWER_BROADCAST opens PictureViewerActivity with the PICTURES list
   * under the extra name Picture and POSITION defaulting to 0.
   */
  public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // A switch on a null String throws, so intents without an action are dropped first.
      if (action == null) return;
      Intent intent2Popup;
      switch (action) {
        case "com.telvaren.xindijia.POPUP_WINDOW":
          String popupUrl = intent.getStringExtra("JS_URL");
          float alpha = intent.getFloatExtra("ALPHA", 0.3f);
          intent2Popup = new Intent(context, PopupWindowActivity.class);
          intent2Popup.setData(Uri.parse(popupUrl));
          intent2Popup.putExtra("ALPHA", alpha);
          startActivity(intent2Popup);
          break;
        case "com.telvaren.xindijia.POPUP_WINDOW_DISMISS":
          intent2Popup = new Intent(context, PopupWindowActivity.class);
          startActivity(intent2Popup);
          overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
          break;
        case "com.telvaren.xindijia.PICTURE_VIEWER_BROADCAST":
          // 预览图片
          ArrayList<String> pictures = intent.getStringArrayListExtra("PICTURES");
          int position = intent.getIntExtra("POSITION", 0);
          Intent intent2PictureViewer = new Intent(context, PictureViewerActivity.class);
          intent2PictureViewer.putStringArrayListExtra("Picture", pictures);
          intent2PictureViewer.putExtra("POSITION", position);
          startActivity(intent2PictureViewer);
          break;
      }
    }
  };

  @Override
  public void onResume() {
    super.onResume();
    StatService.onResume(this);
    //页面统计
    if (mUri != null) {
      // Paired with onPageEnd in onPause, using the same path.
      StatService.onPageStart(this, mUri.getPath());
    }
    MobclickAgent.onResume(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // A page can claim the back key through KeyInterceptor, and then nothing else happens.
      if (KeyInterceptor.isIntercepted(pageId, keyCode)) {
        return true;
      }

      if (isRoot) {
        // Example: a first press at 5000 ms shows the toast and records 5000; a second press at
        // 5900 is within 1200 ms and sends the task back, while one at 6500 shows the toast again.
        // Because mExitTime starts at 0, the first press always shows the toast.
        if ((System.currentTimeMillis() - mExitTime) > 1200) {
          Toast toast = Toast.makeText(this, "再按一次离开历史新低价", Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          mExitTime = System.currentTimeMillis();

        } else {
          // moveTaskToBack(true) keeps the activity alive instead of finishing it.
          moveTaskToBack(true);
        }
        return true;
      }
    }
    // Non-root pages and other keys get the default handling.
    return super.onKeyDown(keyCode, event);
  }

}
