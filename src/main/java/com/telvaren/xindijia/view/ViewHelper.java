package com.telvaren.xindijia.view;

import android.content.Context;

import com.telvaren.xindijia.R;

public class ViewHelper {

    /**
     * The drawable shown at the bottom of the splash screen.
     */
    public static int getLaunchBottomImage(Context context) {
        return R.drawable.launch_bottom;
    }
}
