/*
 * Keeps a downloadable page bundle in the app's files directory and resolves page URLs against it.
 * setup must run first to set the root path. checkWeexResourceUpdate then fetches an index JSON on
 * a background thread, and downloadWeexResource downloads, verifies and unzips the archive,
 * storing its MD5 so that an unchanged bundle is skipped next time. Progress and results are
 * posted back through a Handler created on the calling thread. When AppConfig.isLaunchLocally is
 * false, the update check reports false and both lookups return null.
 */
package com.telvaren.xindijia.commons;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telvaren.xindijia.commons.util.AppConfig;
import com.telvaren.xindijia.commons.util.FileUtil;
import com.telvaren.xindijia.commons.util.HttpClientHelper;
import com.telvaren.xindijia.commons.util.LogUtil;
import com.telvaren.xindijia.commons.util.MD5;

import java.io.File;
import java.util.Random;

public class WeexCacheManager {
    /**
     * Empty until setup runs, so every path built from getAppDataPath relies on setup having been
     * called first.
     */
    private static String filePathRoot = "";


    public static void setup(Context context) {
        // The root is assigned before the launch-locally check, so it is set even when local
        // launch is off.
        filePathRoot = context.getFilesDir().getAbsolutePath();
        if (!AppConfig.isLaunchLocally()) {
            return;
        }


    }

    public interface CheckWeexResourceUpdateCallback {
        void onResult(boolean success);
    }

    public static void checkWeexResourceUpdate(final ProgressBar progressBar, final CheckWeexResourceUpdateCallback callback) {
        if (!AppConfig.isLaunchLocally()) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        // new Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one. Every callback and progress-bar update below runs on that thread.
        final Handler mainHandler = new Handler();
        Thread thread = new Thread() {
            @Override
            public void run() {

                // A random query value makes each index request a different URL, for example
                // index?random=12345 and then index?random=987.
                int rand = new Random().nextInt();
                rand = Math.abs(rand);
                String indexUrl = String.format("%s?random=%d", AppConfig.getResourceIndex(), rand);
                String content = HttpClientHelper.get(indexUrl, null);

                if (TextUtils.isEmpty(content)) {
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false);
                            }
                        });
                    }
                    return;
                }


                try {
                    JSONObject json = JSON.parseObject(content);
                    final String url = json.getString("url");
                    final String md5 = json.getString("md5");
                    final int size = json.getIntValue("size");

                    // All three fields are required. getIntValue turns a missing size into 0,
                    // which also fails this check.
                    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5) || size <= 0) {
                        if (callback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(false);
                                }
                            });
                        }
                        return;
                    }


                    downloadWeexResource(url, md5, new DownloadWeexResourceProgressCallback() {
                        private int lastUpdatePercentage = 0;

                        @Override
                        public void onProgress(int progress) {
                            // Example: with size 200000 and a reported 50000, percentage is 50000
                            // / 200000 * 100 = 25.
                            final int percentage = (int) ((double) progress / size * 100.0);
                            // The UI is updated only when the percentage has risen by more than 3
                            // since the last update; starting from 0, the first update needs at
                            // least 4. The bar is capped at 95, so 100 appears only through the
                            // result callback.
                            if (percentage - lastUpdatePercentage > 3) {
                                lastUpdatePercentage = percentage;
                                LogUtil.d(String.format("download weex resource progress: %d / %d = %d%%",
                                        progress, size, percentage));
                                if (progressBar != null) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.VISIBLE);
                                            progressBar.setProgress(percentage <= 95 ? percentage : 95);
                                        }
                                    });
                                }
                            }
                        }
                    }, new DownloadWeexResourceResultCallback() {
                        @Override
                        public void onResult(boolean success, boolean isNew) {
                            LogUtil.d(String.format("download weex resource result: %s  %s", String.valueOf(success), String.valueOf(isNew)));

                            // isNew is true only after the unzip and the version write have
                            // succeeded, so the bar fills to 100 only when a new bundle is
                            // installed.
                            if (isNew && progressBar != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.VISIBLE);
                                        progressBar.setProgress(100);
                                    }
                                });
                            }

                            if (callback != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(success);
                                    }
                                });
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();

                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false);
                            }
                        });
                    }

                }

            }
        };
        thread.start();


    }

    interface DownloadWeexResourceProgressCallback {
        void onProgress(int progress);
    }

    interface DownloadWeexResourceResultCallback {
        void onResult(boolean success, boolean isNew);
    }

    /**
     * Blocks on the caller's thread for the whole download, and both callbacks are invoked on that
     * same thread.
     */
    private static void downloadWeexResource(String downloadUrl, String downloadFileMd5,
                                             final DownloadWeexResourceProgressCallback progressCallback,
                                             DownloadWeexResourceResultCallback resultCallback) {

        // This file stores the MD5 of the last installed archive. If it equals the index MD5,
        // nothing is downloaded and the result is success with isNew false.
        final String versionPath = FileUtil.appendToPath(getAppDataPath(), "weex-resource-version.txt");
        String old = FileUtil.read(versionPath);
        if (old != null && old.equals(downloadFileMd5)) {
            if (resultCallback != null) {
                resultCallback.onResult(true, false);
            }
            return;
        }

        String tempFilePath = FileUtil.appendToPath(getAppDataPath(), "WeexResource.zip");

        boolean downloadSuccess = HttpClientHelper.download(
                downloadUrl,
                null,
                "UTF-8",
                null,
                tempFilePath,
                new HttpClientHelper.HttpProgressCallback() {
                    @Override
                    public void onReceived(int bytes) {
                        if (progressCallback != null) {
                            progressCallback.onProgress(bytes);
                        }
                    }
                }
        );

        if (!downloadSuccess || !new File(tempFilePath).exists()) {
            LogUtil.d("weex resource download failed");
            if (resultCallback != null) {
                resultCallback.onResult(false, false);
            }
            return;
        }

        // The computed hash is lowercased before the exact comparison, so the index must give its
        // MD5 in lowercase.
        String md5 = MD5.getFileMd5(new File(tempFilePath)).toLowerCase();
        if (!md5.equals(downloadFileMd5)) {
            LogUtil.d(String.format("weex resource md5 not matched : %s <> %s", md5, downloadFileMd5));
            if (resultCallback != null) {
                resultCallback.onResult(false, false);
            }
            return;
        }


        // Deletes the old dist/ tree before unzipping, so files dropped from the new bundle do not
        // remain. If the unzip then fails, the version file still holds the old MD5, and the next
        // check downloads again.
        FileUtil.deletePath(FileUtil.appendToPath(getAppDataPath(), "dist/"));

        String unzippedPath = FileUtil.appendToPath(getAppDataPath(), "");

        if (!FileUtil.unzipFileToPath(tempFilePath, unzippedPath)) {
            LogUtil.d("weex resource unzip failed");
            if (resultCallback != null) {
                resultCallback.onResult(false, false);
            }
            return;
        }


        // Written last, after a successful unzip, so a failure at any earlier step leaves the old
        // version marker in place.
        FileUtil.write(versionPath, downloadFileMd5);
        LogUtil.d("weex resource update success");
        if (resultCallback != null) {
            resultCallback.onResult(true, true);
        }


    }

    private static String getAppDataPath() {
        return filePathRoot;
    }


    /**
     * The URL's path, such as /dist/index.js, is appended to the files root. If that file is
     * missing or unreadable, the same path is read from the assets, and null means neither source
     * had it.
     */
    public static String readLocalWeexResource(String url, AssetManager assetManager) {
        if (!AppConfig.isLaunchLocally()) {
            return null;
        }

        Uri uri = Uri.parse(url);
        String localPath = FileUtil.appendToPath(getAppDataPath(), uri.getPath());
        if (new File(localPath).exists()) {
            String content = FileUtil.read(localPath);
            if (content != null) {
                return content;
            }
        }

        if (assetManager != null) {
            String content = FileUtil.readFromAssets(assetManager, uri.getPath());
            if (content != null) {
                return content;
            }
        }

        return null;
    }

    public static String getLocalWeexResourceUrl(String url, AssetManager assetManager) {
        if (!AppConfig.isLaunchLocally()) {
            return null;
        }

        Uri uri = Uri.parse(url);
        String localPath = FileUtil.appendToPath(getAppDataPath(), uri.getPath());
        if (new File(localPath).exists()) {
            // A file in the files directory takes precedence over an asset with the same path.
            return "file://" + localPath;
        }

        if (FileUtil.isAssetExists(assetManager, uri.getPath())) {
            return "file://" + uri.getPath();
        }

        return null;
    }
}
