package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.models.ads.CMSAd;

/**
 * Stand-in for the maker's ad and CMS library, which is not served: it has no ads. startCMS records
 * its flags, native ads and banner views are null, and every show call logs the action asked for
 * and answers false.
 */
public class CMSMain {

    public static boolean fromServer;
    public static boolean crossPromotion;

    public static void startCMS(boolean vFromServer, boolean vCrossPromotion) {
        fromServer = vFromServer;
        crossPromotion = vCrossPromotion;
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        return null;
    }

    public static CMSAd getNativeAdForActionID(Activity activity, String actionID) {
        return null;
    }

    public static void nativeAdUsed(Context context, String adID) {
    }

    public static boolean showInterstitialForActionID(Activity activity, String actionID) {
        Log.i("CMSMain", "interstitial asked for " + actionID + ": none to show");
        return false;
    }

    public static boolean showExitInterstitialForActionID(Activity activity, String actionID) {
        Log.i("CMSMain", "exit interstitial asked for " + actionID + ": none to show");
        return false;
    }

    public static boolean shouldRemoveNativeAd() {
        return false;
    }
}
