/*
 * Gives Weex JavaScript photo picking, camera capture and picture-list viewing, and returns images
 * as Base64 in a map passed to the JS callback. Each public photo call first checks camera and
 * storage permissions. When any is missing, it requests all three and parks the operation and
 * sizes in a PermissionReceiver, which resumes selectPhoto0 or takePhoto0 once a local broadcast
 * reports the grant. Single-image paths run through ImagePickerManager and processResult, and the
 * multi-image path through PictureSelectManager and processData. Every map sent to a callback
 * carries a "result" key of success, cancel or permission deny.
 */
package com.telvaren.xindijia.extend.module;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.imagepicker.bean.ImageItem;
import com.telvaren.xindijia.commons.imagepicker.ImagePickerCallback;
import com.telvaren.xindijia.commons.imagepicker.ImagePickerManager;
import com.telvaren.xindijia.commons.pictureselector.PictureSelectManager;
import com.telvaren.xindijia.commons.pictureselector.PictureSelectorCallback;
import com.telvaren.xindijia.commons.util.FileUtil;
import com.telvaren.xindijia.commons.util.LogUtil;
import com.telvaren.xindijia.commons.view.MyActivityManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraModule extends WXModule {

    /**
     * Tags the request; PermissionReceiver ignores broadcasts whose REQUEST_PERMISSION_CODE extra
     * differs, though it still unregisters itself.
     */
    private static final int REQUEST_PERMISSION_CODE = 19852;
    /**
     * Stored in PermissionReceiver to choose which operation resumes after the grant.
     */
    private static final int OPERATION_SELECT_PHOTO = 0x0;
    private static final int OPERATION_TAKE_PHOTO = 0x1;

    private void requestPermission(int operation, int width, int height, JSCallback callback) {
        // The order CAMERA, READ, WRITE must match the grantResults indexes checked in
        // PermissionReceiver.
        ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_PERMISSION_CODE);
        // The receiver waits for a local broadcast with action requestPermission carrying the
        // request code and grantResults extras. Until one arrives, the parked operation does not
        // resume and the callback is not invoked.
        LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).registerReceiver(new PermissionReceiver(operation, width, height, callback), new IntentFilter("requestPermission"));
    }

    /**
     * True only when all three permissions are already granted; if any one is missing, all three
     * are requested.
     */
    private boolean checkPermission() {
        return ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @JSMethod(uiThread = true)
    public void selectPhoto(int size, @Nullable JSCallback callback) {
        // size is passed as both width and height.
        if (!checkPermission()) {
            requestPermission(OPERATION_SELECT_PHOTO, size, size, callback);
            return;
        }
        selectPhoto0(size, size, callback);
    }

    @JSMethod(uiThread = true)
    public void selectPhoto2(int width, int height, @Nullable JSCallback callback) {
        if (!checkPermission()) {
            requestPermission(OPERATION_SELECT_PHOTO, width, height, callback);
            return;
        }
        selectPhoto0(width, height, callback);
    }


    @JSMethod(uiThread = true)
    public void takePhoto(int size, @Nullable JSCallback callback) {
        if (!checkPermission()) {
            requestPermission(OPERATION_TAKE_PHOTO, size, size, callback);
            return;
        }
        takePhoto0(size, size, callback);
    }

    @JSMethod(uiThread = true)
    public void takePhoto2(int width, int height, @Nullable JSCallback callback) {
        if (!checkPermission()) {
            requestPermission(OPERATION_TAKE_PHOTO, width, height, callback);
            return;
        }
        takePhoto0(width, height, callback);
    }

    /**
     * Each non-positive dimension defaults to 480 on its own, so width 0 and height 300 become 480
     * by 300.
     */
    private void selectPhoto0(int width, int height, JSCallback callback) {
        if (width <= 0) {
            width = 480;
        }
        if (height <= 0) {
            height = 480;
        }
        ImagePickerManager.startSelectPhoto(MyActivityManager.getCurrentActivity(), width, height, new ImagePickerCallback() {
            @Override
            public void onResult(List<ImageItem> data) {
                processResult(data, callback);
            }
        });
    }

    /**
     * Same per-dimension defaulting as selectPhoto0, applied before the camera is opened.
     */
    private void takePhoto0(int width, int height, JSCallback callback) {
        if (width <= 0) {
            width = 480;
        }
        if (height <= 0) {
            height = 480;
        }
        ImagePickerManager.startTakePhoto(MyActivityManager.getCurrentActivity(), width, height, new ImagePickerCallback() {
            @Override
            public void onResult(List<ImageItem> data) {
                processResult(data, callback);
            }
        });
    }


    /**
     * Only maxSize up to 9 opens a picker. Both branches report through processData, so the
     * callback gets the list form (file and base64arr) even for a single image.
     */
    @JSMethod(uiThread = true)
    public void selectPhoto3(int width, int height, boolean isCrop, int maxSize, @Nullable final JSCallback jsCallback) {
        if (maxSize <= 1) {
            // Unlike selectPhoto0, one non-positive dimension resets both, so 600 by 0 becomes 480
            // by 480.
            if (width <= 0 || height <= 0) {
                width = 480;
                height = 480;
            }
            PictureSelectManager.getPicture(MyActivityManager.getCurrentActivity(), width, height, isCrop, maxSize, new PictureSelectorCallback() {
                @Override
                public void onResult(List<LocalMedia> list) {
                    processData(list, jsCallback);
                }
            });
        } else if (maxSize <= 9) {
            // Multi-select never crops and passes width and height unchanged, even when they are
            // non-positive.
            PictureSelectManager.getPicture(MyActivityManager.getCurrentActivity(), width, height, false, maxSize, new PictureSelectorCallback() {
                @Override
                public void onResult(List<LocalMedia> list) {
                    processData(list, jsCallback);
                }
            });
        }
    }

    private void processData(List<LocalMedia> data, JSCallback callback) {
        Map<String, Object> resultMap = new HashMap<>();
        List<String> resultFiles = new ArrayList<>();
        List<String> resultArrays = new ArrayList<>();
        if (data != null && data.size() > 0) {
            int position = 0;
            for (LocalMedia localMedia : data) {
                // The Base64 comes from the compressed file while the reported path is the
                // original one. Entries in file and base64arr pair up by index, and only for items
                // whose compressed file could be read.
                byte[] buffer = FileUtil.readStream(localMedia.getCompressPath());
                if (buffer != null) {
                    resultFiles.add(localMedia.getPath());
                    resultArrays.add(Base64.encodeToString(buffer, Base64.DEFAULT));
                }
                // position counts every item, readable or not, so the callback still fires after
                // the last one. With three items and the second unreadable, each list holds two
                // entries and the result is success.
                position++;
                // report once the last item has been processed
                if (position == data.size() && callback != null) {
                    resultMap.put("result", "success");
                    resultMap.put("file", resultFiles);
                    resultMap.put("base64arr", resultArrays);
                    callback.invoke(resultMap);
                    return;
                }
            }
        }

        // Reached with a callback only for null or empty data, because a non-empty list returns
        // inside the loop whenever callback is set.
        if (callback != null) {
            resultMap.put("result", "cancel");
            callback.invoke(resultMap);
        }
    }

    /**
     * Only the first item is used. If its file cannot be read, the callback gets cancel rather
     * than an error.
     */
    private void processResult(List<ImageItem> data, JSCallback callback) {
        LogUtil.d(JSON.toJSONString(data));
        if (data != null && data.size() > 0) {
            ImageItem imageItem = data.get(0);
            if (callback != null) {
                byte[] buffer = FileUtil.readStream(imageItem.path);
                if (buffer != null) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("result", "success");
                    resultMap.put("file", imageItem.path);
                    resultMap.put("base64str", Base64.encodeToString(buffer, Base64.DEFAULT));
                    callback.invoke(resultMap);
                    return;
                }
            }
        }

        if (callback != null) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("result", "cancel");
            callback.invoke(resultMap);
        }
    }


    @JSMethod(uiThread = true)
    public void showBigPicList(ArrayList<String> images, int position) {
        // Sends the list under PICTURES and the start index under POSITION; no callback reports
        // whether any receiver displayed them.
        Intent intent = new Intent("com.telvaren.xindijia.PICTURE_VIEWER_BROADCAST");
        intent.putStringArrayListExtra("PICTURES", images);
        intent.putExtra("POSITION", position);
        LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).sendBroadcast(intent);
    }


    // Receives the permission request result and resumes the pending operation
    class PermissionReceiver extends BroadcastReceiver {
        /**
         * Snapshot of the parked request, replayed unchanged once permissions arrive.
         */
        int operation, width, height;
        JSCallback callback;

        PermissionReceiver(int operation, int width, int height, JSCallback callback) {
            this.operation = operation;
            this.width = width;
            this.height = height;
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("REQUEST_PERMISSION_CODE", 0);
            int[] grantResults = intent.getIntArrayExtra("grantResults");
            if (code == REQUEST_PERMISSION_CODE) {
                // Requires at least three results, all granted, in the CAMERA, READ, WRITE order
                // they were requested.
                if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    if (operation == OPERATION_SELECT_PHOTO) {
                        selectPhoto0(width, height, callback);
                    } else if (operation == OPERATION_TAKE_PHOTO) {
                        takePhoto0(width, height, callback);
                    }
                } else if (callback != null) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("result", "permission deny");
                    callback.invoke(resultMap);
                }
            }
            // Unregisters after any broadcast on this action, so each receiver handles one result;
            // a broadcast carrying another code still removes it.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }

}
