// Stand-in for the Weex SDK's WXSDKInstance (not served by any registry): one page; fetches its bundle, gives the page a plain root view, and is the JS bridge to the modules.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXErrorCode;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.utils.WXLogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    private static final String TAG = "WXSDKInstance";
    private static final String ASSET_PREFIX = "/android_asset/";
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final Context mContext;
    private final String mInstanceId;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WXModule> mModules = new HashMap<>();
    private IWXRenderListener mRenderListener;
    private boolean mDestroyed;

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sNextId.getAndIncrement());
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    /**
     * Fetches the bundle off the main thread (http, https, file:// on disk or in the assets,
     * file:///android_asset/) and reports to the render listener on the main looper.
     */
    public void renderByUrl(String pageName, final String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        // pageName is only logged, and options, jsonInitData and flag are ignored, while Weex
        // passes them to the page; the download uses HttpURLConnection directly, not a Weex http
        // adapter.
        WXLogUtils.d(TAG, "renderByUrl " + pageName + " " + url);
        new Thread() {
            @Override
            public void run() {
                String bundle;
                try {
                    bundle = fetchBundle(url);
                } catch (IOException e) {
                    WXLogUtils.e(TAG, "bundle download failed: " + url + " " + e);
                    reportException(WXErrorCode.WX_DEGRAD_ERR_NETWORK_BUNDLE_DOWNLOAD_FAILED, url + " " + e);
                    return;
                }
                if (bundle.trim().isEmpty()) {
                    reportException(WXErrorCode.WX_DEGRAD_ERR_NETWORK_CHECK_CONTENT_LENGTH_FAILED, url);
                    return;
                }
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDestroyed || mRenderListener == null) {
                            return;
                        }
                        TextView root = new TextView(mContext);
                        root.setText(url);
                        mRenderListener.onViewCreated(WXSDKInstance.this, root);
                        // The reported size is the whole screen in pixels, not the laid-out size
                        // of a rendered root as in Weex, since the root here is only a TextView
                        // showing the URL.
                        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                        mRenderListener.onRenderSuccess(WXSDKInstance.this, metrics.widthPixels, metrics.heightPixels);
                    }
                });
            }
        }.start();
    }

    private void reportException(final WXErrorCode code, final String detail) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mRenderListener == null) {
                    return;
                }
                mRenderListener.onException(WXSDKInstance.this, code.getErrorCode(), code.getErrorMsg() + ": " + detail);
            }
        });
    }

    private String fetchBundle(String url) throws IOException {
        InputStream in;
        Uri uri = Uri.parse(url);
        if ("file".equals(uri.getScheme())) {
            String path = uri.getPath();
            if (new File(path).exists()) {
                in = new FileInputStream(path);
            } else if (path.startsWith(ASSET_PREFIX)) {
                in = mContext.getAssets().open(path.substring(ASSET_PREFIX.length()));
            } else {
                in = mContext.getAssets().open(path.substring(1));
            }
        } else {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + status);
            }
            in = connection.getInputStream();
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The JS bridge: calls the @JSMethod (or @WXModuleAnno) method of that name on this page's
     * object of the module registered under that name, the arguments converted to the parameter
     * types. Methods marked to run on the UI thread are posted to the main looper and null is
     * returned; the others run at once and their result is returned.
     */
    public Object callModuleMethod(String moduleName, String methodName, Object... args) {
        final WXModule module = getModule(moduleName);
        if (module == null) {
            WXLogUtils.e(TAG, "no module registered as " + moduleName);
            return null;
        }
        Method found = null;
        boolean uiThread = false;
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName)) {
                continue;
            }
            JSMethod jsMethod = method.getAnnotation(JSMethod.class);
            WXModuleAnno moduleAnno = method.getAnnotation(WXModuleAnno.class);
            if (jsMethod != null) {
                uiThread = jsMethod.uiThread();
            } else if (moduleAnno != null) {
                uiThread = moduleAnno.runOnUIThread();
            } else {
                continue;
            }
            found = method;
            break;
        }
        if (found == null) {
            WXLogUtils.e(TAG, "no method " + methodName + " exposed by module " + moduleName);
            return null;
        }
        final Method method = found;
        final Object[] params = convertArguments(method, args == null ? new Object[0] : args);
        if (uiThread) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    invoke(module, method, params);
                }
            });
            return null;
        }
        return invoke(module, method, params);
    }

    private WXModule getModule(String moduleName) {
        WXModule module = mModules.get(moduleName);
        if (module == null) {
            Class<? extends WXModule> moduleClass = WXSDKEngine.getModuleClass(moduleName);
            if (moduleClass == null) {
                return null;
            }
            try {
                module = moduleClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new RuntimeException("cannot create module " + moduleName, e);
            }
            module.mWXSDKInstance = this;
            mModules.put(moduleName, module);
        }
        return module;
    }

    private static Object invoke(WXModule module, Method method, Object[] params) {
        try {
            return method.invoke(module, params);
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new RuntimeException("module method " + method.getName() + " failed", cause);
        }
    }

    private static Object[] convertArguments(Method method, Object[] args) {
        Class<?>[] types = method.getParameterTypes();
        Type[] genericTypes = method.getGenericParameterTypes();
        Object[] params = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = i < args.length ? args[i] : null;
            Class<?> type = types[i];
            if (arg == null) {
                params[i] = type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
            } else if (type == String.class) {
                params[i] = arg instanceof String ? arg : JSON.toJSONString(arg);
            } else if (type.isInstance(arg)) {
                params[i] = arg;
            } else if (arg instanceof String && !type.isPrimitive() && !Number.class.isAssignableFrom(type) && type != Boolean.class) {
                params[i] = JSON.parseObject((String) arg, genericTypes[i]);
            } else {
                params[i] = TypeUtils.cast(arg, genericTypes[i], ParserConfig.getGlobalInstance());
            }
        }
        return params;
    }

    /**
     * Hands a global event to the page; with no JS engine here it is logged.
     */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        WXLogUtils.d(TAG, "fireGlobalEventCallback " + eventName + " " + params);
    }

    /**
     * This and the other lifecycle calls up to onActivityStop only log; Weex passes each of them
     * on to the page's modules and components.
     */
    public void onActivityCreate() {
        WXLogUtils.d(TAG, "onActivityCreate " + mInstanceId);
    }

    public void onActivityStart() {
        WXLogUtils.d(TAG, "onActivityStart " + mInstanceId);
    }

    public void onActivityResume() {
        WXLogUtils.d(TAG, "onActivityResume " + mInstanceId);
    }

    public void onActivityPause() {
        WXLogUtils.d(TAG, "onActivityPause " + mInstanceId);
    }

    public void onActivityStop() {
        WXLogUtils.d(TAG, "onActivityStop " + mInstanceId);
    }

    /**
     * Only logs: Weex hands the result on to the page's modules, so none of them gets it here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WXLogUtils.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onActivityDestroy() {
        destroy();
    }

    /**
     * Drops the page: no more render reports, its modules and components are let go.
     */
    public void destroy() {
        // Unlike Weex, no JS engine is told to drop the instance; only the local module map and
        // the render statement are released.
        mDestroyed = true;
        mRenderListener = null;
        mModules.clear();
        WXSDKManager.getInstance().getWXRenderManager().removeRenderStatement(mInstanceId);
    }
}
