/*
 * Callback that receives the PictureSelector media list, or null when nothing is chosen.
 */
package com.telvaren.xindijia.commons.pictureselector;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public interface PictureSelectorCallback {
    void onResult(List<LocalMedia> result);
}
