package com.ralmelor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a picture with a message and a link. A share aimed at apps goes to the first of them
 * that is installed; when none is, the user picks an app from the chooser instead.
 */
public class ShareManager {

    /**
     * The messaging apps that the sms button tries, in turn.
     */
    public final String[] MMS = {"com.google.android.apps.messaging", "com.android.mms", "com.samsung.android.messaging", "com.sonyericsson.conversations", "com.motorola.messaging"};

    private static ShareManager instance;

    private Activity activity;
    private Bitmap bitmap;
    private String link;
    private String message;
    private String title;
    private boolean shareStarted = false;

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean status, String message);
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * What the next share sends; bitmap may be null for a text-only share.
     */
    public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.link = link;
        this.message = message;
        this.title = title;
    }

    public void shareViaSocialNetworks(String[] packages) {
        Intent intent = createShareIntent();
        for (String packageName : packages) {
            if (isInstalled(packageName)) {
                intent.setPackage(packageName);
                start(intent);
                return;
            }
        }
        start(Intent.createChooser(intent, title));
    }

    public void shareViaSocialNetworks() {
        start(Intent.createChooser(createShareIntent(), title));
    }

    /**
     * Once after a share was started, tells the activity that it has finished.
     */
    public void onResume() {
        if (shareStarted) {
            shareStarted = false;
            if (activity instanceof IShareTaskStatus) {
                ((IShareTaskStatus) activity).onShareTaskFinished(true, message);
            }
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void start(Intent intent) {
        shareStarted = true;
        activity.startActivity(intent);
    }

    private Intent createShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, (message + " " + link).trim());
        Uri picture = savePicture();
        if (picture != null) {
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, picture);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        return intent;
    }

    /**
     * Writes the picture to the cache and hands it out through ShareFileProvider; null when there
     * is no picture or it cannot be written.
     */
    private Uri savePicture() {
        if (bitmap == null) {
            return null;
        }
        File folder = new File(activity.getCacheDir(), "share");
        File file = new File(folder, "share.png");
        try {
            folder.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".share", file);
    }
}
