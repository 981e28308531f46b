package com.ralmelor.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.TextView;

import com.ralmelor.R;

public class Utilities {

    /**
     * Gives a call-to-action text a rounded background with a stroke, and its text colour, from
     * the settings under the given keys. A missing or malformed radius or stroke width falls back
     * to defaultRadius or defaultStroke (dp); a missing colour leaves the background and stroke
     * clear and the text colour as it is.
     */
    public static void setRadiusCTAShape(TextView view, String textColorKey, String backgroundColorKey, String strokeKey, String strokeColorKey, String radiusKey, int defaultRadius, int defaultStroke) {
        Constants constants = Constants.getInstance();
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dipToPixels(view.getContext(), parseNumber(constants.getValue(radiusKey), defaultRadius)));
        shape.setColor(parseColor(constants.getValue(backgroundColorKey), Color.TRANSPARENT));
        shape.setStroke(dipToPixels(view.getContext(), parseNumber(constants.getValue(strokeKey), defaultStroke)), parseColor(constants.getValue(strokeColorKey), Color.TRANSPARENT));
        view.setTextColor(parseColor(constants.getValue(textColorKey), view.getCurrentTextColor()));
        view.setBackground(shape);
    }

    private static float parseNumber(String value, int fallback) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static int parseColor(String hex, int fallback) {
        try {
            return Color.parseColor("#" + hex);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * A native ad's title with surrounding spaces dropped and its first letter in upper case.
     */
    public static String formatTitleText(String title) {
        if (title == null || title.trim().isEmpty()) {
            return "";
        }
        String text = title.trim();
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static int dipToPixels(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Opens the store's list of the developer's apps.
     */
    public static void moreApps(Activity activity) {
        openStore(activity, "market://search?q=pub:" + activity.getString(R.string.developerName), "https://play.google.com/store/apps/developer?id=" + activity.getString(R.string.developerName));
    }

    /**
     * Opens this app's store page.
     */
    public static void rateApp(Activity activity) {
        openStore(activity, "market://details?id=" + activity.getPackageName(), "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }

    /**
     * The store app's link, or the web page when no store app is installed.
     */
    private static void openStore(Activity activity, String storeLink, String webLink) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)));
        }
    }
}
