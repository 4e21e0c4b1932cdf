/*
 * Loads Weex image URLs into ImageViews with Glide, trying app assets first, then a fresh file in
 * the external image cache, then the network. setImage posts the work to the UI thread, normalizes
 * the URL and adds a default lc cache lifetime. It then calls tryAssets, tryLocal and tryRemote in
 * turn until one starts a load. Each Glide target it starts is stored on the view under
 * R.id.glide_image_target, so a later call for the same view can cancel it. A network success is
 * written to the cache on a background pool, and a network failure falls back to any cached copy
 * whatever its age, then to assets.
 */
package com.telvaren.xindijia.commons.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.telvaren.xindijia.R;
import com.telvaren.xindijia.commons.util.LangUtils;
import com.telvaren.xindijia.commons.util.LogUtil;
import com.telvaren.xindijia.commons.util.MD5;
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

public class GlideImageAdapter implements IWXImgLoaderAdapter {

    /**
     * Ten-thread pool used only for writing downloaded bitmaps to the cache, so the PNG encoding
     * and the file write stay off the UI thread.
     */
    private ExecutorService cacheOperateThreadPool;

    public GlideImageAdapter() {
        cacheOperateThreadPool = Executors.newFixedThreadPool(10);
    }

    @Override
    public void setImage(String url, final ImageView view, WXImageQuality quality, final WXImageStrategy _strategy) {

        // Every view access and Glide call below runs inside this runnable on the UI thread, with
        // no delay, whatever thread calls setImage.
        WXSDKManager.getInstance().postOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A view without layout params is skipped before the cancel, so any earlier load
                // for it keeps running.
                if (view == null || view.getLayoutParams() == null) {return;}
                // A load still running for the view's earlier URL is cancelled, so it can't
                // replace the image asked for now.
                Target<?> pending = (Target<?>) view.getTag(R.id.glide_image_target);
                if (pending != null && pending.getRequest() != null && pending.getRequest().isRunning()) {
                    Glide.with(view.getContext()).clear(pending);
                }
                // A null or empty URL clears the image after the cancel above, leaving the view
                // blank.
                if (TextUtils.isEmpty(url)) { view.setImageBitmap(null); return; }

                String requestUrl = url;
                if (url.startsWith("//")) {requestUrl = "http:" + url;}

                // A view whose width or height is zero or negative, such as MATCH_PARENT (-1) or
                // WRAP_CONTENT (-2) in its layout params, loads nothing. This check comes after
                // the cancel and the empty-URL step.
                if (view.getLayoutParams().width <= 0 || view.getLayoutParams().height <= 0) {return;}

                String lc = "604800"; // 本地缓存7天
                if (requestUrl.contains("lc=") == false) {
                    if (requestUrl.indexOf("?") > 0) {
                        requestUrl = requestUrl + "&lc=" + lc;
                    } else {
                        requestUrl = requestUrl + "?lc=" + lc;
                    }
                }
                // lc_seconds is the cache lifetime passed to tryLocal; a value of 0 there turns
                // off the cached-file read.
                int lc_seconds = LangUtils.optInt(Uri.parse(requestUrl).getQueryParameter("lc"), 0);

                // Order matters: a bundled asset wins over a cached file, which wins over the
                // network. Each helper returns true once it has started a load, and tryRemote
                // always does.
                if (tryAssets(requestUrl, view, quality, _strategy)) {
                    return;
                }
                if (tryLocal(requestUrl, view, quality, _strategy, lc_seconds)) {
                    return;
                }
                if (tryRemote(requestUrl, view, quality, _strategy)) {
                    return;
                }

            }
        }, 0);

    }


    /**
     * Serves URLs containing /dist/asset/ from the APK assets, unless ignore_assets=1 opts out. It
     * returns false when the asset can't be opened, so setImage tries the cache next. The listener
     * is told of success as soon as the load starts, and it gets the URL without its query.
     */
    private boolean tryAssets(final String url, final ImageView view, final WXImageQuality quality, final WXImageStrategy _strategy){

        if (url == null) return false;
        if (!url.contains("/dist/asset/")) return false;
        if (url.contains("ignore_assets=1")) return false;

        String checkUrl = url;
        if (checkUrl.indexOf("?") > 0) checkUrl = checkUrl.substring(0, checkUrl.indexOf("?"));

        String rpath = checkUrl.substring(checkUrl.lastIndexOf("/dist/") + 1);
        try {
            // only checks that the asset exists
            view.getContext().getAssets().open(rpath).close();

            String imgUrl = "file:///android_asset/" + rpath;
            // DiskCacheStrategy.DATA keeps Glide's disk copy of the source data, and HIGH priority
            // puts this load ahead of normal requests.
            RequestOptions options = new RequestOptions().priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.DATA);
            view.setTag(R.id.glide_image_target, Glide.with(view.getContext()).load(imgUrl).apply(options).into(view));
            LogUtil.d("load image from asset: " + rpath);
            if(_strategy.getImageListener() != null) {
                _strategy.getImageListener().onImageFinish(checkUrl, view, true, null);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only http and https URLs with a positive lc_seconds are served here, and only when
     * loadFromLocalCache finds a file younger than that. Otherwise it returns false and tryRemote
     * runs. ignore_cache=1 in the URL skips this step.
     */
    private boolean tryLocal(final String url, final ImageView view, final WXImageQuality quality, final WXImageStrategy _strategy, int lc_seconds) {

        if (url.contains("ignore_cache=1")) return false;

        if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")){
            if (lc_seconds > 0) { // 开启缓存
                String imgUrl = loadFromLocalCache(url, lc_seconds); // 从本地缓存读取
                if (imgUrl == null) return false;
                RequestOptions options = new RequestOptions();
                // The image is set by the listener, because the target's onResourceReady is empty.
                // Returning false from both callbacks leaves Glide's own handling in place.
                view.setTag(R.id.glide_image_target, Glide.with(view.getContext()).load(imgUrl).apply(options).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if(_strategy.getImageListener() != null) {
                            _strategy.getImageListener().onImageFinish(url, view, false, null);
                        }
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        view.setImageDrawable(resource);
                        if(_strategy.getImageListener() != null) {
                            _strategy.getImageListener().onImageFinish(url, view, true, null);
                        }
                        return false;
                    }
                }).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    }
                }));
                return true;
            }
        }
        return false;
    }

    /**
     * Downloads the URL as a Bitmap and always returns true, so it is the last step in setImage.
     * Success or failure is reported through the listener, not through the return value.
     */
    private boolean tryRemote(final String url, final ImageView view, final WXImageQuality quality, final WXImageStrategy _strategy) {

        RequestOptions options = new RequestOptions();
        view.setTag(R.id.glide_image_target, Glide.with(view.getContext()).asBitmap().load(url).apply(options).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                LogUtil.d("load image from remote failed, try local: " + url);
                // Renaming ignore_cache=1 gets past the opt-out check in tryLocal. 99999999
                // seconds is about 1157 days, so practically any cached file qualifies.
                // tryLocal's and tryAssets' own loads report to the listener.
                if(tryLocal(url.replace("ignore_cache=1", "ignore_cachex=1"), view, quality, _strategy, 99999999)) {
                    return false;
                }
                // With no usable cached file, an asset copy is tried, its opt-out disabled by the
                // same renaming trick. Failure is reported only when both fallbacks miss.
                if (tryAssets(url.replace("ignore_assets=1", "ignore_assetsx=1"), view, quality, _strategy)) {
                    return false;
                }

                if(_strategy.getImageListener() != null) {
                    _strategy.getImageListener().onImageFinish(url, view, false, null);
                }
                return false;
            };

            @Override
            public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                // The bitmap is displayed here because the SimpleTarget below does nothing.
                view.setImageBitmap(resource);
                if(_strategy.getImageListener() != null) {
                    _strategy.getImageListener().onImageFinish(url, view, true, null);
                }
                // Only network results are cached. The save hashes the same URL string, lc query
                // included, that loadFromLocalCache hashes later.
                if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {

                    cacheOperateThreadPool.submit(new Runnable() {
                        @Override
                        public void run() {
                            saveToLocalCache(url, resource);
                        }});
                }
                return false;
            }
        }).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            }
        }));

        return true;
    }

    /**
     * Save and load share this directory: imageCache/ under the app's external cache directory.
     */
    private String getLocalCacheRootPath(){
        return WXEnvironment.getApplication().getExternalCacheDir().getPath() + "/imageCache/";
    }

    /**
     * Writes the bitmap as a PNG named from MD5.doFinal of the full URL, query included, plus a
     * short extension taken from the query-free path. Returns the file path, or null when the URL
     * or bitmap is null, external storage isn't mounted or the write throws.
     */
    private String saveToLocalCache(final String url, Bitmap bitmap) {

        if (url == null || bitmap == null)
            return null;

        String url_prefix = url;
        if (url_prefix.indexOf("?") > 0)
            url_prefix = url_prefix.split("\\?")[0];

        String fileName = MD5.doFinal(url);
        String fileSuffix = "";
        if (url_prefix.contains(".")) {
            int idx = url_prefix.lastIndexOf(".");
            if (idx > 0 && (idx >= url_prefix.length() - 5)) {
                fileSuffix = url_prefix.substring(idx);
            }
        }

        String sdcardState = Environment.getExternalStorageState();
        if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            LogUtil.d("save image to local cache failed: sdcard not found");
            return null;
        }

        String rootPath = getLocalCacheRootPath();
        File rootDir = new File(rootPath);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        String filePath = rootPath + fileName + fileSuffix;
        LogUtil.d("save image to local cache: " + filePath + "   " + url);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            // Quality 100 is passed, but PNG is lossless, so the file keeps the full bitmap.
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
     * Returns the path saveToLocalCache would produce for this URL when that file exists, is
     * readable and is fresh; otherwise null. Unlike the save, it never creates the directory.
     */
    private String loadFromLocalCache(final String url, int lc_seconds) {

        if (url == null || lc_seconds <= 0) return null;

        String url_prefix = url;
        if (url_prefix.indexOf("?") > 0) {
            url_prefix = url_prefix.split("\\?")[0];
        }

        String fileName = MD5.doFinal(url);
        String fileSuffix = "";
        if (url_prefix.contains(".")) {
            int idx = url_prefix.lastIndexOf(".");
            if (idx > 0 && (idx >= url_prefix.length() - 5)) {
                fileSuffix = url_prefix.substring(idx);
            }
        }

        String sdcardState = Environment.getExternalStorageState();
        if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        String rootPath = getLocalCacheRootPath();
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

        // Freshness is judged by file age. With lc=604800 the limit is 604,800,000 ms, so a file
        // written eight days ago is rejected. The 1000L keeps the product in long, so the 99999999
        // fallback becomes about 10^11 ms without int overflow.
        if (ts - imgFile.lastModified() < lc_seconds * 1000L) {
            LogUtil.d("load image from local cache: " + filePath);
            return filePath;
        }

        return null;
    }

}
