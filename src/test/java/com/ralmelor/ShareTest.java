/*
 * Drives the share screen the way a user reaches it. setUp opens a picture and fills its centre
 * with red. openShare taps share on the drawing screen and builds ShareActivity from the intent
 * that screen started. The tests then check what is shown, the tiled filters, the home and back
 * buttons, saving to the gallery, the native ad callback and the send intents. The draw,
 * controller and share fields are set anew for each test. openShare must run before shown, filter
 * or sharedPicture, which read share.
 */
package com.ralmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralmelor.helpers.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private DrawActivity draw;
    private ActivityController<ShareActivity> controller;
    private ShareActivity share;

    @Before
    public void setUp() throws Exception {
        // Singletons and static flags are cleared before the home screen starts, since they would
        // otherwise carry over from the previous test.
        TestApp.reset();
        draw = TestApp.openPicture(TestApp.launchHome()).get();
        // Converts the source pixel (120, 120) into view coordinates, so the tap lands on that
        // pixel whatever the zoom or offset.
        PointF centre = draw.imageView.sourceToViewCoord(120, 120);
        draw.imageView.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, centre.x, centre.y, 0));
        // pixels is read row by row with a width of 240, so (120, 120) is index 120 + 120 * 240 =
        // 28920. The fill finishes off the main thread, so the test waits until that pixel is
        // opaque red.
        TestApp.await(() -> DrawActivity.pixels[120 + 120 * 240] == 0xFFFF0000);
    }

    private void openShare() {
        TestApp.click(draw.findViewById(R.id.share));
        // The drawing screen's started intent is reused, so any extras it carries reach
        // ShareActivity unchanged.
        controller = Robolectric.buildActivity(ShareActivity.class, shadowOf(draw).getNextStartedActivity()).setup();
        // Gives the window focus as the system would once the screen is shown. The idle then runs
        // posted work and 100 ms of delayed posts.
        controller.windowFocusChanged(true);
        TestApp.idle(100);
        share = controller.get();
    }

    private Bitmap shown() {
        // Assumes the image view holds a BitmapDrawable. Any other drawable makes the cast throw.
        return ((BitmapDrawable) ((ImageView) share.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    private void filter(int index) {
        RecyclerView filters = (RecyclerView) share.findViewById(R.id.filterContainer);
        // findViewHolderForAdapterPosition returns null for a position that has no bound view, so
        // the list is scrolled there and laid out first.
        filters.scrollToPosition(index);
        TestApp.idle(100);
        TestApp.click(filters.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.filterMsk));
    }

    @Test
    public void shareScreenShowsThePictureAndTilesEachFilter() {
        openShare();
        // Before any filter, the red pixel filled in setUp is shown unchanged.
        assertEquals(0xFFFF0000, shown().getPixel(120, 120));
        filter(0);
        // (20, 20) lies in an unfilled part of the picture and stays white under filter 0.
        assertEquals("white changes nothing", 0xFFFFFFFF, shown().getPixel(20, 20));
        filter(3);
        int tiled = shown().getPixel(20, 20);
        assertNotEquals(0xFFFFFFFF, tiled);
        // Tiles are 64 pixels wide, so (20, 20) and (212, 212) lie three tiles apart on both axes,
        // at the same spot within their tiles.
        assertEquals("the tile repeats across the picture", tiled, shown().getPixel(20 + 64 * 3, 20 + 64 * 3));

        TestApp.click(share.findViewById(R.id.back));
        assertTrue(share.isFinishing());
    }

    @Test
    public void filterCoversAPictureSmallerThanATile() {
        openShare();
        // Swaps in a 30 by 30 white picture after the screen is open, so the filter is laid over a
        // picture smaller than one tile.
        Constants.getInstance().COLOR_BOOK = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        Constants.getInstance().COLOR_BOOK.eraseColor(0xFFFFFFFF);
        filter(3);
        // On white, the result at the far corner (29, 29) must equal the filter drawable's own
        // pixel there. That holds only if the tile is laid from the top-left at its own size.
        assertEquals(BitmapFactory.decodeResource(share.getResources(), share.getResources().getIdentifier("filter_3", "drawable", share.getPackageName())).getPixel(29, 29), shown().getPixel(29, 29));
    }

    @Test
    public void homeClosesBothScreens() {
        openShare();
        TestApp.click(share.findViewById(R.id.home));
        assertTrue(share.isFinishing());
        assertTrue(draw.isFinishing());
        // The image view keeps drawing its bitmap while the closing screen animates out, and
        // drawing a recycled bitmap throws.
        assertFalse("what the closing screen shows is not recycled", shown().isRecycled());
    }

    @Test
    public void gallerySavesAPngScansItAndSaysSo() throws Exception {
        openShare();
        TestApp.click(share.findViewById(R.id.gallery));
        // The gallery folder is the public Pictures folder plus a subfolder named after the app.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), share.getString(R.string.app_name));
        // The save runs in the background, and its toast marks that it is done.
        TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        assertEquals(0xFFFF0000, BitmapFactory.decodeFile(files[0].getPath()).getPixel(120, 120));
        // The saved path must have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getPath()));
        assertEquals(share.getString(R.string.gallerySuccessfulMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryThatCannotWriteDoesNotSaySaved() throws Exception {
        openShare();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), share.getString(R.string.app_name));
        // A plain file is created where the folder belongs, so the folder cannot be made and the
        // write fails.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        TestApp.click(share.findViewById(R.id.gallery));
        // The progress bar going away marks the end of the failed save, since no toast comes.
        TestApp.await(() -> share.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nativeAdReportedWithoutAnAdKeepsThePictureAndNoAdPanel() {
        openShare();
        // This settings key turns on native ads for the share screen.
        Constants.getInstance().settings.put("nativesShare", "YES");
        // The callback is invoked directly with the share screen's native action id, although no
        // native ad is available.
        share.nativeAvaiableForActionID(share.getString(R.string.cms_native));
        TestApp.idle(1000);
        assertEquals(View.GONE, share.findViewById(R.id.rlNativeItemRoot).getVisibility());
        // The picture area must still be laid out with a width, not squeezed out by an empty ad
        // panel.
        assertTrue(share.findViewById(R.id.imageContainer).getWidth() > 0);
    }

    private Bitmap sharedPicture(Intent intent) throws Exception {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture must come through the app's own content provider, whose authority is the
        // package name plus ".share".
        assertEquals(share.getPackageName() + ".share", uri.getAuthority());
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void shareGoesToTheInstalledAppWithTheBadgedPicture() throws Exception {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Registers a package under that name, so the app treats the target app as installed.
        shadowOf(draw.getPackageManager()).installPackage(facebook);
        openShare();

        TestApp.click(share.findViewById(R.id.facebook));
        Intent intent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.facebook.katana", intent.getPackage());
        assertEquals(share.getString(R.string.message) + " " + share.getString(R.string.link), intent.getStringExtra(Intent.EXTRA_TEXT));
        Bitmap picture = sharedPicture(intent);
        assertEquals(240, picture.getWidth());
        // The badge is added below the picture: 240 * 1.14 = 273.6, kept as 273.
        assertEquals("the badge adds 14%", 273, picture.getHeight());

        // Coming back from the other app must ask for an interstitial under the share action id.
        // The CMSMain log line for that request names the id after "for".
        controller.pause().resume();
        assertTrue(ShadowLog.getLogsForTag("CMSMain").stream().anyMatch(log -> log.msg.contains("for " + share.getString(R.string.cms_share))));
    }

    @Test
    public void shareToAnAppThatIsNotInstalledOrCustomOffersAChooser() throws Exception {
        openShare();
        TestApp.click(share.findViewById(R.id.instagram));
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The picture rides in the chooser's inner intent. Its height of 240 shows that no badge
        // is added on this path.
        Bitmap picture = sharedPicture(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals(240, picture.getHeight());

        TestApp.click(share.findViewById(R.id.customShare));
        // The custom share button also goes through a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
    }
}
