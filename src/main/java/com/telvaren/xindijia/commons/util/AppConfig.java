/*
 * Holds the app's launch settings and lets the user switch between code sources and API
 * environments. init parses the XML settings into sPreferences and then overrides the launch and
 * service URLs according to the "env" value stored in shared preferences. The getters read either
 * those parsed settings or the JS environment values kept in shared preferences. showEnvSelector
 * stores a new env and then either restarts the process or opens the API picker. The API picker
 * lists fixed endpoints plus branch names fetched by getSVNBranch, stores the chosen name, URL and
 * parameter, and exits the process. The new values take effect on the next launch, when init runs
 * again.
 */
package com.telvaren.xindijia.commons.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {

    private static final String TAG = "AppConfig";

    /**
     * Holds an empty AppPreferences until init replaces it with the parsed XML settings. Getters
     * called before init therefore fall back to their defaults.
     */
    private static AppPreferences sPreferences = new AppPreferences();

    public static void init(Context context) {
        loadAppSetting(context);
    }

    /**
     * The keys read here are the same ones loadAppSetting overrides for a non-default env.
     */
    public static String getLaunchUrl() {
        return sPreferences.getString("launch_url", "http://127.0.0.1:8080/dist/index.js");
    }


    public static String getCoreServiceUrl() {
        return sPreferences.getString("core_service_url", "http://127.0.0.1:8080/dist/core-service.js");
    }

    public static String getServiceUrl() {
        return sPreferences.getString("service_url", "https://dev-web.example/app");
    }


    public static String getResourceIndex() {
        return sPreferences.getString("resource_index", "");
    }

    public static Boolean isLaunchLocally() {
        return sPreferences.getBoolean("launch_locally", false);
    }

    public static Boolean getRemoteDebug() {
        return sPreferences.getBoolean("remote_debug", false);
    }

    public static Boolean getRemoteDebugMode() {
        return sPreferences.getBoolean("remote_debug_mode", false);
    }


    public static String getRemoteDebugProxyUrl() {
        return sPreferences.getString("remote_debug_proxy_url", "ws://127.0.0.1:8088/debugProxy/native");
    }


    public static Boolean isDebug() {
        return sPreferences.getBoolean("debug", false);
    }


    /**
     * The three jsEnv values live in shared preferences, not in sPreferences. They are written by
     * showJSEnvSelector, and reset by showEnvSelector when the first item is chosen.
     */
    public static String getJSEnvName(Context context) {
        return CommonUtils.getSharedPreference(context, "jsEnvName", "production");
    }

    public static String getJSEnvUrl(Context context) {
        return CommonUtils.getSharedPreference(context, "jsEnvUrl", "https://app-api.example");
    }

    public static String getJSEnvParam(Context context) {
        return CommonUtils.getSharedPreference(context, "jsEnvParam", "{}");
    }

    /**
     * XML settings are parsed first, and then the stored env overwrites launch_locally and the
     * three URLs. An env that matches no branch, such as "现网正式" or the empty default, keeps the
     * XML values unchanged.
     */
    private static void loadAppSetting(Context context) {
        AppConfigXmlParser parser = new AppConfigXmlParser();

        parser.parse(context);

        sPreferences = parser.getPreferences();


        String env = CommonUtils.getSharedPreference(context, "env", "");

        if ("现网测试".equals(env)) {
            sPreferences.set("launch_locally", false);
            sPreferences.set("launch_url", "http://app-api-test.example/dist/index.js");
            sPreferences.set("core_service_url", "http://app-api-test.example/dist/core-service.js");
            sPreferences.set("service_url", "https://dev-web.example/app");

        } else if ("133".equals(env)) {
            sPreferences.set("launch_locally", false);
            sPreferences.set("launch_url", "http://192.168.1.133:9091/dist/index.js");
            sPreferences.set("core_service_url", "http://192.168.1.133:9091/dist/core-service.js");
            sPreferences.set("service_url", "https://dev-web.example/app");

        } else if ("dev-a".equals(env)) {
            sPreferences.set("launch_locally", false);
            sPreferences.set("launch_url", "http://192.168.1.185:9091/dist/index.js");
            sPreferences.set("core_service_url", "http://192.168.1.185:9091/dist/core-service.js");
            sPreferences.set("service_url", "https://dev-web.example/app");

        } else if ("test".equals(env)) {
            sPreferences.set("launch_locally", false);
            sPreferences.set("launch_url", "https://dev-app-api.example/dist/index.js");
            sPreferences.set("core_service_url", "https://dev-app-api.example/dist/core-service.js");
            sPreferences.set("service_url", "https://dev-web.example/app");

        } else if ("133-2".equals(env)) {
            sPreferences.set("launch_locally", false);
            sPreferences.set("launch_url", "http://192.168.18.55:9091/dist/index.js");
            sPreferences.set("core_service_url", "http://192.168.18.55:9091/dist/core-service.js");
            sPreferences.set("service_url", "https://dev-web.example/app");

        } else if ("dev-b".equals(env)) {
            sPreferences.set("launch_locally", false);
            sPreferences.set("launch_url", "http://192.168.1.193:9091/dist/index.js");
            sPreferences.set("core_service_url", "http://192.168.1.193:9091/dist/core-service.js");
            sPreferences.set("service_url", "https://dev-web.example/app");

        } else if ("dev-c".equals(env)) {
            sPreferences.set("launch_locally", false);
            sPreferences.set("launch_url", "http://192.168.1.194:9091/dist/index.js");
            sPreferences.set("core_service_url", "http://192.168.1.194:9091/dist/core-service.js");
            sPreferences.set("service_url", "https://dev-web.example/app");

        }


    }


    /**
     * The stored env sets the checked item, and index 0 is used when nothing matches. A click
     * saves the env, closes the dialog and waits 50 ms. With an empty flag it then fetches
     * branches and shows the API picker. Otherwise it exits the process, first resetting the jsEnv
     * values to production if item 0 was chosen. A positive delay hides the dialog after that many
     * milliseconds.
     */
    public static void showEnvSelector(final Context context, final String flag, int delay) {

        final String[] items = {"现网正式", "现网测试", "133", "dev-a", "test", "133-2", "dev-b", "dev-c"};

        String env = CommonUtils.getSharedPreference(context, "env", "");


        int select = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(env)) {
                select = i;
                break;
            }
        }

        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("选择代码源").setSingleChoiceItems(items, select, new DialogInterface.OnClickListener() { // 设置默认选中的选项
            public void onClick(final DialogInterface dialog, final int which) {

                CommonUtils.setSharedPreference(context, "env", items[which]);

                dialog.dismiss();

                // This Handler is created in the click listener on the main thread, so the posted
                // work runs on the main looper after the dialog has gone.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if ("".equals(flag)) {
                            getSVNBranch(context);
                        } else {
                            if (which == 0) {
                                CommonUtils.setSharedPreference(context, "jsEnvName", "production");
                                CommonUtils.setSharedPreference(context, "jsEnvUrl", "https://app-api.example");
                                CommonUtils.setSharedPreference(context, "jsEnvParam", "{}");
                            }
                            System.exit(0);
                        }

                    }
                }, 50);


            }
        }).create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        if (delay > 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    dialog.hide();
                }
            }, delay);
        }


    }

    /**
     * Always passes an empty flag and zero delay, so a choice leads to the branch fetch and the
     * API picker, whatever delay is given.
     */
    public static void showEnvSelector(final Context context, int delay) {

        showEnvSelector(context, "", 0);

    }

    /**
     * Shows the API environment list built by GetApiData. Item i on screen maps to nativeList
     * entry i.
     */
    public static void showJSEnvSelector(final Context context, final String data, int delay) {


        final GetApiData getApiData = new GetApiData(data).invoke();
        List<String> apiNameList = getApiData.getApiNameList();
        final List<Map<String, String>> nativeList = getApiData.getNativeList();

        final String[] items = apiNameList.toArray(new String[apiNameList.size()]);

        String jsEnvName = CommonUtils.getSharedPreference(context, "jsEnvName", "");

        int select = 0;
        for (int i = 0; i < items.length; i++) {
            // Fetched branch items are named "test-" plus the param. For example, jsEnvName "test"
            // with jsEnvParam "feature" matches "test-feature". Fixed items match by name alone,
            // and the first match wins.
            if (items[i].equals(jsEnvName + "-" + AppConfig.getJSEnvParam(context)) || items[i].equals(jsEnvName)) {
                select = i;
                break;
            }
        }

        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("选择Api接口").setSingleChoiceItems(items, select, new DialogInterface.OnClickListener() { // 设置默认选中的选项
            public void onClick(DialogInterface dialog, final int which) {

                // All three values come from the same index, so the saved name, URL and parameter
                // always belong to one entry.
                CommonUtils.setSharedPreference(context, "jsEnvName", nativeList.get(which).get("apiName"));
                CommonUtils.setSharedPreference(context, "jsEnvUrl", nativeList.get(which).get("apiUrl"));
                CommonUtils.setSharedPreference(context, "jsEnvParam", nativeList.get(which).get("apiParam"));

                // The dialog is dismissed after 300 ms and the process exits at 500 ms. The new
                // jsEnv values are read on the next start.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                    }
                }, 300);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        System.exit(0);
                    }
                }, 500);


            }
        }).create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


    }


    /**
     * Builds two parallel lists: display names and maps of apiName, apiUrl and apiParam. They stay
     * the same length and index-aligned. Both are null until invoke runs.
     */
    private static class GetApiData {
        private String data;
        private List<String> apiNameList;
        private List<Map<String, String>> nativeList;

        public GetApiData(String data) {
            this.data = data;
        }

        public List<String> getApiNameList() {
            return apiNameList;
        }

        public List<Map<String, String>> getNativeList() {
            return nativeList;
        }

        public GetApiData invoke() {
            // Each fixed name is paired with the URL at the same index in params, and every fixed
            // entry gets the parameter "{}".
            String[] items = {"production", "ptest", "api-a", "api-b", "api-c", "api-d", "api-e",};
            String[] params = {
                    "https://app-api.example",
                    "https://app-api-test.example",
                    "http://133.xxx",
                    "http://dev-host-a.example:8000/AppApiV2",
                    "http://192.168.1.223/index.php",
                    "http://dev-host-b.example",
                    "http://192.168.1.159"


            };

            apiNameList = new ArrayList<>();
            nativeList = new ArrayList<>();
            for (int i = 0; i < items.length; i++) {
                apiNameList.add(items[i]);

                Map<String, String> map = new HashMap<>();
                map.put("apiName", items[i]);
                map.put("apiUrl", params[i]);
                map.put("apiParam", "{}");

                nativeList.add(map);
            }


            try {
                // Each JSON object adds one entry with apiName "test", the fixed test URL, and its
                // "name" as the parameter. With null data only the fixed entries remain.
                if (data != null) {
                    JSONArray jsonArray = new JSONArray(data);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);

                        Map<String, String> map = new HashMap<>();
                        map.put("apiName", "test");
                        map.put("apiUrl", "https://dev-app-api.example");
                        // The name is read before either list is added to, so an object without a
                        // name throws before it can leave the lists unequal.
                        map.put("apiParam", jo.getString("name"));

                        apiNameList.add("test-" + jo.getString("name"));
                        nativeList.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return this;
        }
    }

    /**
     * Fetches the branch list off the main thread, then shows showJSEnvSelector on the main
     * looper, since dialogs must be built there. If the response is null, only the fixed entries
     * are shown; if it is not a JSON array, the parse error is caught and the same happens.
     */
    public static void getSVNBranch(final Context context) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpClientHelper.get("https://dev-app-api.example/brunches.json?v=12121212121", null);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        showJSEnvSelector(context, result, 0);
                    }
                });

            }
        }).start();


    }

}
