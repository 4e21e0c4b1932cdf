/*
 * Loads Weex image URLs into ImageViews with Picasso, posting the work to the UI thread,
 * normalizing protocol-relative URLs and skipping views without a positive size. When the strategy
 * names a placeholder, it is shown first through a separate Picasso instance, and that request is
 * cancelled once the real image arrives. Results go to the strategy's image listener. The two
 * private cache helpers share one file-naming scheme in the external cache's imageCache directory:
 * a name from MD5.doFinal of the query-free URL plus a short extension.
 */
package com.telvaren.xindijia.commons.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.telvaren.xindijia.R;
import com.telvaren.xindijia.commons.util.LangUtils;
import com.telvaren.xindijia.commons.util.LogUtil;
import com.telvaren.xindijia.commons.util.MD5;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageAdapter implements IWXImgLoaderAdapter {

    private ExecutorService cacheOperateThreadPool;
    /**
     * Built on first placeholder use and reused by every later call; it is touched only inside the
     * runnable posted to the UI thread.
     */
    private Picasso placeHolderPicasso;

    public ImageAdapter() {
        cacheOperateThreadPool = Executors.newFixedThreadPool(10);
        LogUtil.d("===========create thread pool");
    }

    @Override
    public void setImage(String url, final ImageView view, WXImageQuality quality, final WXImageStrategy _strategy) {

        WXSDKManager.getInstance().postOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A view with no layout params is ignored, and a null or empty URL clears the
                // image.
                if (view == null || view.getLayoutParams() == null) {return;}
                if (TextUtils.isEmpty(url)) { view.setImageBitmap(null); return; }

                String requestUrl = url;
                if (url.startsWith("//")) {requestUrl = "http:" + url;}

                // A view whose width or height is zero or negative, such as MATCH_PARENT (-1) or
                // WRAP_CONTENT (-2) in its layout params, gets no load at all.
                if (view.getLayoutParams().width <= 0 || view.getLayoutParams().height <= 0) {return;}

                int lc_seconds = LangUtils.optInt(Uri.parse(requestUrl).getQueryParameter("lc"), 0);

                // The placeholder loads through a Picasso instance of its own, built once. That
                // instance is stored on the view under R.id.place_holder_picasso, so onSuccess can
                // fetch it with the same key.
                if (!TextUtils.isEmpty(_strategy.placeHolder)) {
                    if (placeHolderPicasso == null) {
                        placeHolderPicasso = new Picasso.Builder(WXEnvironment.getApplication()).build();
                    }
                    placeHolderPicasso.load(Uri.parse(_strategy.placeHolder)).into(view);
                    view.setTag(R.id.place_holder_picasso, placeHolderPicasso);
                }

                // The real image uses the shared Picasso.with instance, which is separate from
                // placeHolderPicasso, so starting this load doesn't cancel the placeholder
                // request. onSuccess cancels it explicitly, so a late placeholder can't cover the
                // image.
                Picasso picasso = Picasso.with(WXEnvironment.getApplication());

                // noFade shows the image at once, without Picasso's fade-in.
                picasso.load(requestUrl).noFade().into(view, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (_strategy.getImageListener() != null) {
                                    _strategy.getImageListener().onImageFinish(url, view, true, null);
                                }
                                if (!TextUtils.isEmpty(_strategy.placeHolder)) {
                                    Picasso phPicasso = (Picasso) view.getTag(R.id.place_holder_picasso);
                                    phPicasso.cancelRequest(view);
                                }
                            }
                            @Override
                            public void onError() {
                                if (_strategy.getImageListener() != null) {
                                    _strategy.getImageListener().onImageFinish(url, view, false, null);
                                }
                            }
                        });

            }
        }, 0);

    }

    /**
     * Writes the bitmap as a PNG into imageCache and returns its path, or null when the URL or
     * bitmap is null, external storage isn't mounted or the write throws. The query is stripped
     * before hashing, so URLs that differ only in their query share one file.
     */
    private String saveToLocalCache(final String url, Bitmap bitmap) {

        if (url == null || bitmap == null)
            return null;

        String url_prefix = url;
        if (url_prefix.indexOf("?") > 0)
            url_prefix = url_prefix.split("\\?")[0];

        String fileName = MD5.doFinal(url_prefix);
        String fileSuffix = "";
        if (url_prefix.contains(".")) {
            int idx = url_prefix.lastIndexOf(".");
            if (idx > 0 && (idx > url_prefix.length() - 5)) {
                fileSuffix = url_prefix.substring(idx);
            }
        }

        String sdcardState = Environment.getExternalStorageState();
        if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            LogUtil.d("weex > save image to local cache failed: sdcard not found");
            return null;
        }

        String rootPath = WXEnvironment.getApplication().getExternalCacheDir().getPath() + "/imageCache/";
        File rootDir = new File(rootPath);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        String filePath = rootPath + fileName + fileSuffix;
        LogUtil.d("weex > save image to local cache: " + filePath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return filePath;
    }

    /**
     * Returns the path saveToLocalCache would write for this URL if that file exists, is readable
     * and was modified less than lc_seconds ago. It returns null for a null URL, a non-positive
     * lifetime, unmounted storage or a missing directory.
     */
    private String loadFromLocalCache(final String url, int lc_seconds) {

        if (url == null || lc_seconds <= 0) return null;

        String url_prefix = url;
        if (url_prefix.indexOf("?") > 0) {
            url_prefix = url_prefix.split("\\?")[0];
        }

        String fileName = MD5.doFinal(url_prefix);
        String fileSuffix = "";
        if (url_prefix.contains(".")) {
            int idx = url_prefix.lastIndexOf(".");
            if (idx > 0 && (idx > url_prefix.length() - 5)) {
                fileSuffix = url_prefix.substring(idx);
            }
        }

        String sdcardState = Environment.getExternalStorageState();
        if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        String rootPath = WXEnvironment.getApplication().getExternalCacheDir().getPath() + "/imageCache/";
        File rootDir = new File(rootPath);
        if (!rootDir.exists()) {
            return null;
        }
        String filePath = rootPath + fileName + fileSuffix;

        File imgFile = new File(filePath);
        if (!imgFile.exists() || !imgFile.canRead()){
            return null;
        }

        long ts = System.currentTimeMillis();

        // With lc_seconds = 604800 the limit is 604,800,000 ms, so a file written eight days ago
        // is rejected.
        if (ts - imgFile.lastModified() < lc_seconds * 1000) {
            LogUtil.d("weex > load image from local cache: " + filePath);
            return filePath;
        }

        return null;
    }
}
