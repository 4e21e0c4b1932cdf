/*
 * Opens the PictureSelector gallery for one or more images, with optional cropping and
 * compression, and returns the chosen media through a static callback. getPicture first asks for
 * the external storage write permission and opens the gallery only when it is granted. The
 * selector returns its result to the host activity under PictureConfig.CHOOSE_REQUEST, and that
 * activity must forward it to onActivityResult here. Unlike the callback in ImagePickerManager,
 * this one is never cleared after it fires.
 */
package com.telvaren.xindijia.commons.pictureselector;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.telvaren.xindijia.appframework.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class PictureSelectManager {


    private static boolean isFlag = false;
    /**
     * Callback of the latest openPictureSelector call. It stays set after use, so each later
     * forwarded CHOOSE_REQUEST result fires it again.
     */
    private static PictureSelectorCallback _callback = null;

    public static void setCallback(PictureSelectorCallback callback) {
        _callback = callback;
    }


    /**
     * The result code is not checked. Any forwarded CHOOSE_REQUEST result that has data and a
     * non-empty list reaches the callback. A result with no data or an empty list gives the
     * callback null.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            if (data != null) {
                List<LocalMedia> imageItems = PictureSelector.obtainMultipleResult(data);
                if (_callback != null && imageItems != null && imageItems.size() > 0) {
                    _callback.onResult(imageItems);
                    return;
                }
            }
            if (_callback != null) {
                _callback.onResult(null);
            }
        }
    }

    public static void getMostPicture(Context context, int sum) {

    }

    public static void getSinglePicture(Context context, int width, int height, boolean isCrop) {

    }

    /**
     * The gallery opens only when RxPermissions emits true. If the permission is denied or the
     * request errors, nothing happens, and pictureSelectorCallback is never called.
     */
    public static void getPicture(final Activity activity, final int width, final int height, final boolean isCrop, final int sum, final PictureSelectorCallback pictureSelectorCallback) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            openPictureSelector(activity, width, height, isCrop, sum, pictureSelectorCallback);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * isCrop turns cropping on. width and height set both the crop aspect ratio and the crop output
     * size. sum above 1 gives multiple selection, otherwise single.
     */
    private static void openPictureSelector(Activity activity, final int width, final int height, final boolean isCrop, final int sum, final PictureSelectorCallback pictureSelectorCallback) {
        // Cropping uses width:height both as the aspect ratio and as the output size (for example
        // 400 and 300 give a 4:3 crop of 400x300). The crop frame, grid, free-style crop and
        // rotation are turned off. Cropped output is saved at quality 30, and compression is
        // enabled with a 300 minimum size.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_green_style)
                .maxSelectNum(sum)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(sum > 1 ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(isCrop)
                .compress(true)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .withAspectRatio(width, height)
                .isGif(false)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(false)
                .showCropGrid(false)
                .cropCompressQuality(30)
                .minimumCompressSize(300)
                .cropWH(width, height)
                .rotateEnabled(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);//result Callback onActivityResult code
        // The callback is stored after forResult. This still works because the result reaches
        // onActivityResult only later, after this method has returned.
        setCallback(pictureSelectorCallback);
    }


}
