/*
 * Application class that measures the screen once at startup, starts the CMS library with two
 * switches read from string resources, and registers test devices with the ad SDK.
 * getScreenSizeInInches also fills the static WIDTH, HEIGHT and scale fields as a side effect, so
 * those fields hold values only after onCreate has run.
 */
package com.ralmelor;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.ads.AdSettings;
import com.kovacnicaCmsLibrary.CMSMain;

public class UIApplication extends MultiDexApplication {


    public static float HEIGHT;
    public static float WIDTH;
    public static float scale;
    public static double screenInches;

    @Override
    public void onCreate() {
        super.onCreate();
        screenInches=getScreenSizeInInches(getApplicationContext());
        // Each switch is on only when its string resource equals YES, ignoring case.
        CMSMain.startCMS(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"),getString(R.string.crossPromotion).equalsIgnoreCase("YES"));


        // Facebook Audience Network test devices

        AdSettings.addTestDevice("a302a2748dcefebce1d62e1a840a4bca");
        AdSettings.addTestDevice("eca12d540a2116eb962fcc28091cbef5");
        AdSettings.addTestDevice("410280d2fe58bdb324d418d17bdab050");
        AdSettings.addTestDevice("537DB7B75D936D3B9309FC171CF732C6");
        AdSettings.addTestDevice("fbbc6bef1e400b99fdaf3d1c206f7dae");
        AdSettings.addTestDevice("cb5f3cd797ff5887313100d20203cd6b");
        AdSettings.addTestDevice("0EAB152358A5F1232120F3EFB1A0841E");
        AdSettings.addTestDevice("80608fe8c3da50845a0e08546055d102");
        AdSettings.addTestDevice("39563592f187877aa63ce28e45d6117b");
        AdSettings.addTestDevice("359746c9dfa1876653770890d5b0570b");
        AdSettings.addTestDevice("a9b19d8b7cfeec38285c70b0ea7c0cd8");

    }

    public static double getScreenSizeInInches(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens = dm.densityDpi;
        // Pixels divided by dpi give inches per side. For example, 1080x1920 at 480 dpi gives 2.25
        // and 4.0, and the returned diagonal is sqrt(5.0625 + 16), about 4.59.
        double wi = (double) width/ (double) dens;
        double hi = (double) height/ (double) dens;
        double x = Math.pow(wi,2);
        double y = Math.pow(hi,2);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // This diagonal is taken from the resource metrics and serves only to choose scale; the
        // returned value comes from the display metrics above.
        double inches = Math.sqrt(metrics.widthPixels*metrics.widthPixels + metrics.heightPixels*metrics.heightPixels)/metrics.densityDpi;
        scale= metrics.density;

        // For example, 1600x2560 at 320 dpi gives about 9.43 inches, so a density of 2.0 becomes
        // 4.0; a diagonal over 6 and up to 9 multiplies it by 1.5, and anything smaller keeps the
        // plain density.
        if(inches>9)
            scale*=2f;
        else if (inches>6) {
            scale*=1.5;
        }

        Display display = windowManager.getDefaultDisplay();
        // WIDTH and HEIGHT hold the default display's size in pixels as reported by getWidth and
        // getHeight.
        WIDTH=display.getWidth();
        HEIGHT=display.getHeight();
        return Math.sqrt(x+y);
    }
}
