// Stand-in for lzy ImagePicker's ImageLoader (not served by any registry): the interface an app
// implements so the picker can show an image file in an ImageView.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
