/*
 * Reads the window and layout state of an activity so callers can decide how to treat the status
 * bar area; each check only reads flags or view properties and changes nothing.
 */
package com.telvaren.xindijia.commons.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ViewUtil {
	private static final String TAG = "ViewUtil";

	public static boolean isFullScreen(Activity activity) {
		return (activity.getWindow().getAttributes().flags &
				WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isTranslucentStatus(Activity activity) {
		// The translucent status flag does not exist below KitKat, so false is returned there.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return (activity.getWindow().getAttributes().flags &
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
		} else {
			return false;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	static boolean isFitsSystemWindows(Activity activity) {
		// Reads the first child of the content frame, which is the root of the layout set with
		// setContentView.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return ((ViewGroup) activity.findViewById(android.R.id.content))
					.getChildAt(0).getFitsSystemWindows();
		} else {
			return false;
		}
	}

}
