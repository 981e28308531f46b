package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Stand-in for the CMS library's activity, which is not served. It has the callbacks that the app
 * overrides; once the activity is up it reports the start interstitial and the banner as
 * unavailable, as the library does when it has no ad.
 */
public class CMSActivity extends Activity {

    public static final String START_ACTION_ID = "app_start";
    public static final String BANNER_ACTION_ID = "banner";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                startInterstitialUnavaiableForActionID(START_ACTION_ID);
                bannerUnavaibleForActionID(BANNER_ACTION_ID);
            }
        });
    }

    public void cmsStarted() {
    }

    public void startInterstitialAvaiableForActionID(String actionID) {
    }

    public void startInterstitialUnavaiableForActionID(String actionID) {
    }

    public void bannerAvaiableForActionID(String actionID) {
    }

    public void bannerUnavaibleForActionID(String actionID) {
    }

    public void takeoverADdisplayedForActionID(String actionID) {
    }

    public void takeoverADhiddenForActionID(String actionID) {
    }

    public void nativeAvaiableForActionID(String actionID) {
    }

    public void nativeUnavaiableForActionID(String actionID) {
    }

    public void nativeDidClick(String adID) {
    }
}
