package com.kovacnicaCmsLibrary.models.ads;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the CMS library's native ad, which is not served. The stand-in CMSMain hands out
 * none, so this only gives the members that the app reads.
 */
public interface CMSAd {

    String getAdID();

    String getName();

    String getCallToAction();

    String iconLink();

    String splashHorizontalLink();

    View mustIncludeView(Activity activity);

    void registerViewForInteraction(Activity activity, View root, List<View> views);
}
