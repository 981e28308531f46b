package com.kovacnicaCmsLibrary;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the CMS library's fragment activity, which is not served. It has the callbacks that
 * the app overrides; once the activity is up it reports the start interstitial as unavailable, as
 * the library does when it has no ad.
 */
public class CMSFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                startInterstitialUnavaiableForActionID(CMSActivity.START_ACTION_ID);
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
