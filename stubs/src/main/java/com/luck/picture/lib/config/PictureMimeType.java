// Stand-in for LuckSiege PictureSelector's PictureMimeType (not served by any registry).
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }
}
