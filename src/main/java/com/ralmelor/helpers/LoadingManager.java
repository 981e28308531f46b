package com.ralmelor.helpers;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wang.avi.AVLoadingIndicatorView;

/**
 * Covers the screen with a loading view while the start interstitial is asked for, and takes it
 * away once the CMS reports it available or unavailable.
 */
public class LoadingManager {

    private static LoadingManager instance;

    private FrameLayout loadingView;

    public static LoadingManager getInstance() {
        if (instance == null) {
            instance = new LoadingManager();
        }
        return instance;
    }

    public void onCreate(Activity activity, String actionID) {
        showLoading(activity);
    }

    /**
     * After a CMS restart the start interstitial is asked for again; the loading view shows only
     * when showLoading is true.
     */
    public void cmsStarted(Activity activity, String actionID, boolean showLoading) {
        if (showLoading) {
            showLoading(activity);
        }
    }

    public void startInterstitialAvaiableForActionID() {
        hideLoading();
    }

    public void startInterstitialUnavaiableForActionID() {
        hideLoading();
    }

    private void showLoading(Activity activity) {
        hideLoading();
        loadingView = new FrameLayout(activity);
        loadingView.setBackgroundColor(Color.argb(200, 0, 0, 0));
        // Clickable, so that the screen below takes no taps while it loads.
        loadingView.setClickable(true);
        loadingView.addView(new AVLoadingIndicatorView(activity), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        activity.addContentView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void hideLoading() {
        if (loadingView != null && loadingView.getParent() != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        loadingView = null;
    }
}
