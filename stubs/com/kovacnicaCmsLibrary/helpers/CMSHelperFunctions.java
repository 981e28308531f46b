package com.kovacnicaCmsLibrary.helpers;

import android.content.Context;

/**
 * Stand-in for the CMS library's helpers, which are not served: only the installer check.
 */
public class CMSHelperFunctions {

    /**
     * True when the app was installed by the Play Store.
     */
    public static boolean checkFromGooglePlay(Context context) {
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }
}
