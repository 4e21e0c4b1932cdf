// Stand-in for LuckSiege PictureSelector's PictureSelectorActivity (not served by any registry): a
// plain gallery of the device's pictures folder (stubs.gallery.PicturesFolderActivity). Tapping a
// file finishes with RESULT_OK and that file as a one-item list of LocalMedia (read it with
// PictureSelector.obtainMultipleResult). Nothing is compressed, so the compress path is the file's
// own path.
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

import stubs.gallery.PicturesFolderActivity;

public class PictureSelectorActivity extends PicturesFolderActivity {

    @Override
    protected void onPicked(String path) {
        ArrayList<LocalMedia> media = new ArrayList<>();
        media.add(new LocalMedia(path, path));
        setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT_SELECTION, media));
        finish();
    }
}
