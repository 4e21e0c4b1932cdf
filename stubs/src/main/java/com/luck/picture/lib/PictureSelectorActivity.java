// Stand-in for LuckSiege PictureSelector's PictureSelectorActivity (not served by any registry): a
// plain gallery listing the image files in the device's pictures folder by name. Tapping one
// finishes with RESULT_OK and that file as a one-item list of LocalMedia (read it with
// PictureSelector.obtainMultipleResult); Back finishes with RESULT_CANCELED. Nothing is
// compressed, so the compress path is the file's own path.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class PictureSelectorActivity extends Activity {
    private static final FileFilter IMAGE_FILES = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|webp|bmp)");
        }
    };

    private File[] images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        images = dir.listFiles(IMAGE_FILES);
        // listFiles gives null when the folder does not exist yet: nothing to pick then.
        if (images == null) {
            images = new File[0];
        }
        Arrays.sort(images);
        String[] names = new String[images.length];
        for (int i = 0; i < images.length; i++) {
            names[i] = images[i].getName();
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images[position].getAbsolutePath();
                ArrayList<LocalMedia> media = new ArrayList<>();
                media.add(new LocalMedia(path, path));
                Intent data = new Intent();
                data.putExtra(PictureSelector.EXTRA_RESULT_SELECTION, media);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
    }
}
