// Stand-in for the Weex SDK's WXSDKEngine (not served by any registry): initialization and the registries of modules, components and services.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.utils.WXLogUtils;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final String TAG = "WXSDKEngine";

    private static final Map<String, String> sCustomOptions = new HashMap<>();
    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();
    private static final Map<String, String> sServices = new HashMap<>();

    public static void addCustomOptions(String key, String value) {
        sCustomOptions.put(key, value);
    }

    /**
     * Unlike Weex, which loads its JS framework here, this stub only keeps the application and the
     * config and logs the custom options.
     */
    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
        WXSDKManager.getInstance().setInitConfig(config);
        WXLogUtils.d(TAG, "initialized with options " + sCustomOptions);
    }

    public static void registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        sModules.put(moduleName, moduleClass);
    }

    public static void registerComponent(String type, Class<? extends WXComponent> componentClass) throws WXException {
        sComponents.put(type, componentClass);
    }

    /**
     * Keeps the service script under its name; with no JS engine here it is not run.
     */
    public static void registerService(String name, String serviceScript, Map<String, Object> options) {
        sServices.put(name, serviceScript);
        WXLogUtils.d(TAG, "registerService " + name + " options " + options);
    }

    public static String getService(String name) {
        return sServices.get(name);
    }

    public static Class<? extends WXComponent> getComponentClass(String type) {
        return sComponents.get(type);
    }

    static Class<? extends WXModule> getModuleClass(String moduleName) {
        return sModules.get(moduleName);
    }

    /**
     * Only logs; Weex's reload restarts its JS framework, which this stub does not have.
     */
    public static void reload() {
        WXLogUtils.d(TAG, "reload (debug server " + WXEnvironment.sRemoteDebugProxyUrl + ")");
    }
}
