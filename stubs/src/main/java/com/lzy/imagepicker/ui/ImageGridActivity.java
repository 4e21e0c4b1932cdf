// Stand-in for lzy ImagePicker's ImageGridActivity (not served by any registry): a plain picker of
// the device's pictures folder (stubs.gallery.PicturesFolderActivity). Tapping a file finishes with
// ImagePicker.RESULT_CODE_ITEMS and that file as a one-item ArrayList<ImageItem> under
// ImagePicker.EXTRA_RESULT_ITEMS. A start asking for the camera ("TAKE") gets the same list.
package com.lzy.imagepicker.ui;

import android.content.Intent;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

import stubs.gallery.PicturesFolderActivity;

public class ImageGridActivity extends PicturesFolderActivity {

    @Override
    protected void onPicked(String path) {
        ImageItem item = new ImageItem();
        item.path = path;
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        finish();
    }
}
