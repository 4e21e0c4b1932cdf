/*
 * Callback that receives the images chosen in the picker, or null.
 */
package com.telvaren.xindijia.commons.imagepicker;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.List;

public interface ImagePickerCallback {
    void onResult(List<ImageItem> result);
}
