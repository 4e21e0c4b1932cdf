// Stand-in for LuckSiege PictureSelector's PictureSelector (not served by any registry): opens the
// stand-in gallery (PictureSelectorActivity) and reads the LocalMedia list it returns.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class PictureSelector {
    static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity);
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        return (List<LocalMedia>) data.getSerializableExtra(EXTRA_RESULT_SELECTION);
    }
}
