/*
 * Each showLoading call builds a full-size FrameLayout overlay on the activity's content view,
 * with a centred LoadingView inside that carries the caller's sid, and records the view in
 * showing. dismissLoading removes every recorded overlay, or only those whose sid matches,
 * reaching each overlay as its view's parent. Several loadings may show at once, including several
 * with the same sid.
 */
package com.telvaren.xindijia.commons.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows LoadingView in a full-size overlay on the activity's content. As LoadingManager documents,
 * a non-zero cancelable blocks the user's touches while it shows; 0 lets them through.
 */
public class LoadingViewManager implements LoadingManager.ILoadingViewManager {

    private final List<LoadingView> showing = new ArrayList<>();

    @Override
    public void showLoading(Context context, String sid, String textContent, int cancelable) {
        // For a context that is not an activity, the front activity from MyActivityManager is
        // used; it is null until an activity has been created.
        Activity activity = context instanceof Activity ? (Activity) context : MyActivityManager.getCurrentActivity();
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setClickable(cancelable != 0);
        LoadingView loadingView = new LoadingView(activity);
        loadingView.setSid(sid);
        loadingView.setText(textContent);
        overlay.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing.add(loadingView);
    }

    @Override
    public void dismissLoading() {
        // Iterating over a copy lets remove drop entries from showing during the loop without a
        // ConcurrentModificationException.
        for (LoadingView loadingView : new ArrayList<>(showing)) {
            remove(loadingView);
        }
    }

    @Override
    public void dismissLoading(String sid) {
        for (LoadingView loadingView : new ArrayList<>(showing)) {
            if (loadingView.getSid().equals(sid)) {
                remove(loadingView);
            }
        }
    }

    private void remove(LoadingView loadingView) {
        // The overlay has no parent any more if the activity replaced its content meanwhile.
        ViewGroup overlay = (ViewGroup) loadingView.getParent();
        if (overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        showing.remove(loadingView);
    }
}
