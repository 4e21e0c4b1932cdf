package com.telvaren.xindijia.commons.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private final Context context;
    private final String text;

    public ToastUtil(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    /**
     * Android offers two lengths only: up to 2 s gives the short toast, longer the long one.
     */
    public void show(int millis) {
        Toast.makeText(context, text, millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
