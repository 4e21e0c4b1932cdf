/*
 * Opens the image picker library's grid screen to get one rectangular cropped image, and hands the
 * result back through one static callback. Each start method first stores the callback. It then
 * sets up the shared ImagePicker singleton with the requested output size and starts the screen
 * under a fixed request code. The host activity must forward its onActivityResult here, and that
 * call fires the stored callback once and then clears it. Only one request can wait at a time,
 * because a new start call replaces any callback that is still pending.
 */
package com.telvaren.xindijia.commons.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.telvaren.xindijia.commons.util.DeviceUtils;

import java.util.ArrayList;

public class ImagePickerManager {


    /**
     * Ties the picker's result to onActivityResult; forwarded results carrying any other request
     * code are ignored.
     */
    private static final int REQUEST_CODE = 33301;
    /**
     * Pending callback shared by both start methods. It is reset to null after it fires, so
     * forwarding the same result a second time does nothing.
     */
    private static ImagePickerCallback _callback = null;

    public static void setCallback(ImagePickerCallback callback) {
        _callback = callback;
    }


    /**
     * Must be forwarded from the host activity's onActivityResult. Other request codes are
     * ignored. For this code the callback fires once: with the items, or with null on another
     * result code, missing data, or an empty list.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
                ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (_callback != null && imageItems != null && imageItems.size() > 0) {
                    _callback.onResult(imageItems);
                    _callback = null;
                    return;
                }
            }

            if (_callback != null) {
                _callback.onResult(null);
                _callback = null;
            }
        }
    }


    /**
     * Opens the picker grid to choose one image and crop it to width by height pixels. The
     * callback is stored before the activity starts so that it is in place when the result
     * arrives.
     */
    public static void startSelectPhoto(Activity activity, int width, int height, ImagePickerCallback callback) {
        setCallback(callback);

        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());
        imagePicker.setMultiMode(false);

        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        int screenWidth = DeviceUtils.getDisplayWidth(activity);
        imagePicker.setFocusWidth(screenWidth);
        // The crop frame spans the screen width and keeps the output aspect ratio. For example,
        // screen 1080, width 400, height 300: 1080*300 = 324000, and 324000 / 400 = 810. A width
        // of zero makes the float division give infinity or NaN, which the int cast turns into
        // Integer.MAX_VALUE or 0.
        int focusHeight = (int) ((float) (screenWidth * height) / width);
        imagePicker.setFocusHeight(focusHeight);
        imagePicker.setOutPutX(width);
        imagePicker.setOutPutY(height);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);


        Intent intent = new Intent(activity, ImageGridActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);


    }

    /**
     * Uses the same single-image crop setup as startSelectPhoto and reports through the same
     * callback and request code.
     */
    public static void startTakePhoto(Activity activity, int width, int height, ImagePickerCallback callback) {
        setCallback(callback);

        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());
        imagePicker.setMultiMode(false);

        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        int screenWidth = DeviceUtils.getDisplayWidth(activity);
        imagePicker.setFocusWidth(screenWidth);
        int focusHeight = (int) ((float) (screenWidth * height) / width);
        imagePicker.setFocusHeight(focusHeight);
        imagePicker.setOutPutX(width);
        imagePicker.setOutPutY(height);
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);


        Intent intent = new Intent(activity, ImageGridActivity.class);
        // This extra flag passed to the grid screen is the only difference from startSelectPhoto.
        intent.putExtra("TAKE", true);
        activity.startActivityForResult(intent, REQUEST_CODE);

    }
}
