// Stand-in for lzy ImagePicker's CropImageView (not served by any registry): only its crop frame
// Style is used here; the stand-in picker does not crop.
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        RECTANGLE
    }
}
