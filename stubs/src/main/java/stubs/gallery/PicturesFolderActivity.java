// Stand-in gallery shared by the picker stand-ins (lzy ImagePicker's ImageGridActivity and
// LuckSiege PictureSelector's PictureSelectorActivity; the gallery and camera are a device): lists
// the image files in the device's pictures folder by name and hands the tapped one to onPicked;
// Back finishes with RESULT_CANCELED.
package stubs.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public abstract class PicturesFolderActivity extends Activity {
    private static final FileFilter IMAGE_FILES = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|webp|bmp)");
        }
    };

    private File[] images;

    /** Finishes with the picked file as the library's result. */
    protected abstract void onPicked(String path);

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
                onPicked(images[position].getAbsolutePath());
            }
        });
        setContentView(listView);
    }
}
