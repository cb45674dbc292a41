/*
 * Shows a large spinner centred in a given container and removes it again, tracking in active
 * whether it is currently shown.
 */
package com.lornetix.Goodwin.Support;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class LoadingIndicator {

    private Activity activity;
    private ProgressBar progressBar;
    public boolean active = false;

    public LoadingIndicator(Activity activity) {
        this.activity = activity;
        this.progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
    }

    public void showInView(ViewGroup view) {
        // A view that already has a parent cannot be added again, so repeat calls while the
        // spinner is shown do nothing.
        if(progressBar.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER;

            view.addView(progressBar, params);
            active = true;
        }

    }

    public void onResume() {
        // Raises the spinner above any siblings added after it.
        progressBar.bringToFront();
    }

    public void hideFromView(ViewGroup view) {
        view.removeView(progressBar);
        active = false;
    }
}
