/*
 * Shows the finished picture from the shared Constants COLOR_BOOK bitmap in a square frame and
 * lets the user tint it with a tiled pattern picked from a horizontal filter list. The tinted
 * copy, bitmapWithFilter, is what every action uses: it is saved to storage on a background
 * AsyncTask, or badged and handed to ShareManager for a chosen target app. Sizes are set in
 * onWindowFocusChanged, once views have been measured. When the CMS library reports a native ad
 * and the "nativesShare" setting is YES, the screen re-weights its rows to fit the ad;
 * removeNativeAd puts the earlier layout back. Leaving through home or back recycles COLOR_BOOK.
 */
package com.ralmelor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmelor.adapters.FiltersAdapter;
import com.ralmelor.helpers.AndroidFileIO;
import com.ralmelor.helpers.Constants;
import com.ralmelor.helpers.FileIO;
import com.ralmelor.helpers.LoadingManager;
import com.ralmelor.helpers.MusicController;
import com.ralmelor.helpers.ShareManager;
import com.ralmelor.helpers.SingleMediaScanner;
import com.ralmelor.helpers.Utilities;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.kpn.KPNMain;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Activity for the share screen; it also receives ShareManager's task-status callback, which it
 * answers with an interstitial.
 */
public class ShareActivity extends MasterActivity implements ShareManager.IShareTaskStatus {

    //----------------------------------- variables
    private RelativeLayout adView;
    private RelativeLayout container;
    private RelativeLayout header;
    private ImageView back;
    private TextView shareText;
    private ImageView home;
    private RelativeLayout imageContainer;
    private ImageView image;
    private RecyclerView filterContainer;
    private ImageView facebook;
    private ImageView twitter;
    private ImageView instagram;
    private ImageView gallery;
    private ImageView sms;
    private ImageView viber;
    private ImageView messenger;
    private ImageView customShare;
    private ImageView whatsApp;
    private ProgressBar progressBar;
    /**
     * Built on first window focus rather than in onCreate, because it needs the measured height of
     * filterContainer.
     */
    FiltersAdapter filtersAdapter;
    /**
     * Mutable copy of COLOR_BOOK with the chosen pattern multiplied in; it is the image shown,
     * saved to the gallery and used as the base of every shared image.
     */
    Bitmap bitmapWithFilter;
    Bitmap finalBitmap;
    private LinearLayout upperContainer;


    private ImageView imgNativeAd;
    private TextView txtNativeAdTitle;
    private LinearLayout llMustViewAdTextHolder;

    private TextView txtNativeAdButtonTitle;
    private RelativeLayout rlNativeItemRoot;
    private RelativeLayout rlNativeItemHolder;
    private RelativeLayout rlMustViewHolder;
    private ProgressBar pbLoading;

    /**
     * Stops a second ad from being inserted while one is showing; removeNativeAd resets it.
     */
    private boolean nativeAdAdded = false;

    /**
     * Image-frame size recorded just before the ad layout is applied, so removeNativeAd can
     * restore it.
     */
    int previousImageContainerWidth;
    int previousImageContainerHeight;
    //----------------------------------- variables
    //----------------------------------- methods
    private void findViews() {
        adView = (RelativeLayout) findViewById(R.id.adView);
        container = (RelativeLayout) findViewById(R.id.container);
        header = (RelativeLayout) findViewById(R.id.header);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(onClick);
        shareText = (TextView) findViewById(R.id.shareText);
        home = (ImageView) findViewById(R.id.home);
        home.setOnClickListener(onClick);
        imageContainer = (RelativeLayout) findViewById(R.id.imageContainer);
        image = (ImageView) findViewById(R.id.image);
        filterContainer = (RecyclerView) findViewById(R.id.filterContainer);
        facebook = (ImageView) findViewById(R.id.facebook);
        facebook.setOnClickListener(onClick);
        twitter = (ImageView) findViewById(R.id.twitter);
        twitter.setOnClickListener(onClick);
        instagram = (ImageView) findViewById(R.id.instagram);
        instagram.setOnClickListener(onClick);
        gallery = (ImageView) findViewById(R.id.gallery);
        gallery.setOnClickListener(onClick);
        sms = (ImageView) findViewById(R.id.sms);
        sms.setOnClickListener(onClick);
        viber = (ImageView) findViewById(R.id.viber);
        viber.setOnClickListener(onClick);
        messenger = (ImageView) findViewById(R.id.messenger);
        messenger.setOnClickListener(onClick);
        customShare = (ImageView) findViewById(R.id.customShare);
        customShare.setOnClickListener(onClick);
        whatsApp = (ImageView) findViewById(R.id.whatsApp);
        whatsApp.setOnClickListener(onClick);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        upperContainer = (LinearLayout) findViewById(R.id.upperContainer);


        // Horizontal, so the filter thumbnails scroll sideways in one row.
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        filterContainer.setLayoutManager(llm);
        // The ad views are looked up and styled here but stay hidden until an ad arrives.
        setupNativeAd();
        initColors();


    }

    private void setupNativeAd() {
        imgNativeAd = (ImageView) findViewById(R.id.imgNativeAd);
        txtNativeAdButtonTitle = (TextView) findViewById(R.id.txtNativeAdButtonTitle);
        txtNativeAdTitle = (TextView) findViewById(R.id.txtNativeAdTitle);
        llMustViewAdTextHolder = (LinearLayout) findViewById(R.id.llMustViewAdTextHolder);
        rlNativeItemRoot = (RelativeLayout) findViewById(R.id.rlNativeItemRoot);
        rlNativeItemHolder = (RelativeLayout) findViewById(R.id.rlNativeItemHolder);
        rlMustViewHolder = (RelativeLayout) findViewById(R.id.rlMustViewHolder);
        pbLoading=(ProgressBar)findViewById(R.id.pgLoading);

        //set colors and round corners for the ad views
          /* Cta button */
        Utilities.setRadiusCTAShape(txtNativeAdButtonTitle, "nativesShareCtaTextColor", "nativesShareCtaBgdColor", "nativesShareCtaStroke", "nativesShareCtaStrokeColor", "nativesShareCtaRadius", 5, 3);
        // Colour settings are stored as hex without the leading '#'; a missing or malformed value
        // makes Color.parseColor throw and onCreate fail.
        txtNativeAdTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativesShareTitleColor")));
        rlNativeItemRoot.setBackgroundColor(Color.parseColor("#" + Constants.getInstance().getValue("nativesShareBgdColor")));

        // Hidden at start, so the screen first lays out as if no ad exists.
        rlNativeItemRoot.setVisibility(View.GONE);
    }

    private void initColors() {
        shareText.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("shareHeaderTextColor")));
    }

    //----------------------------------- methods
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can change many times, for example around an interstitial, so firstIn limits this
        // setup to the first time, when view sizes are known.
        if (firstIn) {
            // Passes the list's measured height and routes each thumbnail tap to
            // usePatternToFilter with the tapped position.
            filtersAdapter = new FiltersAdapter(getApplicationContext(), filterContainer.getHeight(), 0, new FiltersAdapter.IlistenerForFilters() {
                @Override
                public void onClick(int position) {
                    usePatternToFilter(position);
                }
            });
            filterContainer.setAdapter(filtersAdapter);
            // Shows the interstitial tied to the finish action on first display only.
            CMSMain.showInterstitialForActionID(this, getString(R.string.cms_finish));
            firstIn = false;


            // p is 10 dp in pixels, rounded: at density 2.0, 10 × 2 + 0.5 = 20.5, which truncates
            // to 20 px, so the padding below is 40 px.
            float scale = getResources().getDisplayMetrics().density;
            int p = (int) (10 * scale + 0.5f);
            // Width is set to the current height, making the frame square and centred; a 600 px
            // high container becomes 600 × 600.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageContainer.getHeight(), imageContainer.getHeight());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageContainer.setLayoutParams(params);
            imageContainer.setPadding(p * 2, p * 2, p * 2, p * 2);
            imageContainer.invalidate();
            // Mutable copy so filters and saving never draw on COLOR_BOOK itself; it also lets
            // gallery and share work before any filter is picked. The copy is what shows, so
            // COLOR_BOOK can be recycled when the screen closes.
            bitmapWithFilter = Constants.getInstance().COLOR_BOOK.copy(Constants.getInstance().COLOR_BOOK.getConfig(), true);
            image.setImageBitmap(bitmapWithFilter);




        }
    }

    /**
     * True until the first window focus has run the one-time setup.
     */
    boolean firstIn = true;
    /**
     * MULTIPLY multiplies each channel of the pattern with the picture, so white pattern pixels
     * leave the picture unchanged and darker ones shade it.
     */
    Xfermode multiply = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);

    /**
     * Starts again from a fresh copy of COLOR_BOOK each time, so choosing a new filter replaces
     * the old one instead of stacking on it.
     */
    private void usePatternToFilter(int position) {
        bitmapWithFilter = Constants.getInstance().COLOR_BOOK.copy(Constants.getInstance().COLOR_BOOK.getConfig(), true);
        // The pattern is looked up by the name filter_ plus the list position; the null check
        // below covers a position with no usable pattern, which leaves the plain copy on screen.
        Bitmap filter = BitmapFactory.decodeResource(this.getResources(), getResources().getIdentifier("filter_" + position, "drawable", getPackageName()));
        if (filter != null) {
            Canvas canvas = new Canvas(bitmapWithFilter);
            // Tile counts round up by always adding one: a 1000 px wide picture with a 300 px
            // pattern gives 1000 / 300 + 1 = 4 columns, covering 1200 px; tiles past the edge are
            // clipped by the canvas.
            int hMultip = bitmapWithFilter.getWidth() / filter.getWidth() + 1;
            int vMultip = bitmapWithFilter.getHeight() / filter.getHeight() + 1;
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(false);
            paint.setXfermode(multiply);
            for (int x = 0; x < hMultip; x++) {
                for (int y = 0; y < vMultip; y++) {
                    canvas.drawBitmap(filter, filter.getWidth() * x, filter.getHeight() * y, paint);
                }
            }
        }
        image.setImageBitmap(bitmapWithFilter);
    }

    /**
     * Builds a new bitmap 14% taller than the picture, for example 1000 × 1140 for a 1000 × 1000
     * picture, draws the picture at the top, then draws the badge scaled to the picture's width
     * with its top 140 px down.
     */
    private Bitmap generateImageForShareViaSocial() {
        Bitmap finalBitmap = Bitmap.createBitmap(bitmapWithFilter.getWidth(), (int) (bitmapWithFilter.getHeight() * 1.14f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawBitmap(bitmapWithFilter, 0.0f, 0.0f, new Paint());
        // The translate shifts only the badge drawing; the picture has already been drawn at the
        // origin.
        canvas.translate(0.0f, bitmapWithFilter.getHeight() * 0.14f);
        Matrix matrix = new Matrix();
        Bitmap badge = BitmapFactory.decodeResource(getResources(), R.drawable.badge);
        float scale = (float) bitmapWithFilter.getWidth() / (float) badge.getWidth();
        matrix.setScale(scale, scale);
        canvas.drawBitmap(badge, matrix, new Paint());
        return finalBitmap;
    }

    /**
     * Same as the social version but keeps the picture's own size and draws the scaled badge from
     * the top-left corner over the picture.
     */
    private Bitmap generateImageForShareViaInstagram() {
        Bitmap finalBitmap = Bitmap.createBitmap(bitmapWithFilter.getWidth(), bitmapWithFilter.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawBitmap(bitmapWithFilter, 0.0f, 0.0f, new Paint());
        Matrix matrix = new Matrix();
        Bitmap badge = BitmapFactory.decodeResource(getResources(), R.drawable.badge);
        float scale = (float) bitmapWithFilter.getWidth() / (float) badge.getWidth();
        matrix.setScale(scale, scale);
        canvas.drawBitmap(badge, matrix, new Paint());
        return finalBitmap;
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every share button builds a new badged bitmap on each tap and re-initialises the
            // ShareManager singleton before sharing, so the manager always holds the current
            // filter and this activity.
            switch (v.getId()) {
                // Home closes both this screen and the drawing screen held in Constants;
                // COLOR_BOOK can be recycled because the screen shows bitmapWithFilter, a separate
                // copy.
                case R.id.home:
                    MusicController.isPause = false;
                    Constants.getInstance().instanceOfDrawActivity.finish();
                    finish();
                    if (Constants.getInstance().COLOR_BOOK != null) {
                        Constants.getInstance().COLOR_BOOK.recycle();
                    }
                    Constants.getInstance().COLOR_BOOK = null;
                    break;
                // Back closes only this screen, returning to the drawing screen, yet still
                // recycles and clears COLOR_BOOK, so a new one has to be set before the next share
                // screen opens.
                case R.id.back:
                    if (Constants.getInstance().COLOR_BOOK != null) {
                        Constants.getInstance().COLOR_BOOK.recycle();
                    }
                    Constants.getInstance().COLOR_BOOK = null;
                    finish();
                    MusicController.isPause = false;
                    break;
                case R.id.facebook:
                    ShareManager.getInstance().initShareManager(ShareActivity.this, generateImageForShareViaSocial(), getString(R.string.link), getString(R.string.message), getString(R.string.title));
                    // The package-name array limits the share to that one target app.
                    ShareManager.getInstance().shareViaSocialNetworks(new String[]{"com.facebook.katana"});
                    break;
                case R.id.twitter:
                    ShareManager.getInstance().initShareManager(ShareActivity.this, generateImageForShareViaSocial(), getString(R.string.link), getString(R.string.message), getString(R.string.title));
                    ShareManager.getInstance().shareViaSocialNetworks(new String[]{"com.twitter.android"});
                    break;
                case R.id.instagram:
                    ShareManager.getInstance().initShareManager(ShareActivity.this, generateImageForShareViaInstagram(), getString(R.string.link), getString(R.string.message), getString(R.string.title));
                    ShareManager.getInstance().shareViaSocialNetworks(new String[]{"com.instagram.android"});
                    break;
                // The gallery path uses the unbadged bitmapWithFilter and writes it through
                // SaveImageTask instead of opening a share.
                case R.id.gallery:
                    ShareManager.getInstance().initShareManager(ShareActivity.this, bitmapWithFilter, getString(R.string.link), getString(R.string.message), getString(R.string.title));
                    saveImage(false);
                    break;
                case R.id.sms:
                    ShareManager.getInstance().initShareManager(ShareActivity.this, generateImageForShareViaSocial(), getString(R.string.link), getString(R.string.message), getString(R.string.title));
                    // The SMS button passes the manager's own MMS package list rather than a
                    // single name.
                    ShareManager.getInstance().shareViaSocialNetworks(ShareManager.getInstance().MMS);
                    break;
                case R.id.viber:
                    ShareManager.getInstance().initShareManager(ShareActivity.this, generateImageForShareViaSocial(), getString(R.string.link), getString(R.string.message), getString(R.string.title));
                    ShareManager.getInstance().shareViaSocialNetworks(new String[]{"com.viber.voip"});
                    break;
                case R.id.messenger:
                    ShareManager.getInstance().initShareManager(ShareActivity.this, generateImageForShareViaSocial(), getString(R.string.link), getString(R.string.message), getString(R.string.title));
                    ShareManager.getInstance().shareViaSocialNetworks(new String[]{"com.facebook.orca"});
                    break;
                case R.id.customShare:
                    ShareManager.getInstance().initShareManager(ShareActivity.this, generateImageForShareViaSocial(), getString(R.string.link), getString(R.string.message), getString(R.string.title));
                    // With no package list, the share is left to the system chooser.
                    ShareManager.getInstance().shareViaSocialNetworks();
                    break;
                case R.id.whatsApp:
                    ShareManager.getInstance().initShareManager(ShareActivity.this, generateImageForShareViaSocial(), getString(R.string.link), getString(R.string.message), getString(R.string.title));
                    ShareManager.getInstance().shareViaSocialNetworks(new String[]{"com.whatsapp"});
                    break;
            }
        }
    };

    public File saveImage(boolean share) {
        SaveImageTask saveImageTask = new SaveImageTask();
        // Runs on the thread pool rather than the default serial executor, so the save does not
        // queue behind other AsyncTasks.
        saveImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return null;
    }

    /**
     * Writes bitmapWithFilter as a PNG to storage while the progress bar shows, and reports
     * success with a toast.
     */
    public class SaveImageTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the spinner appears at once.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Asks for a collection before compressing, since the PNG encode of a large bitmap
            // needs extra memory.
            System.gc();
            FileIO files = new AndroidFileIO(ShareActivity.this);
            OutputStream outStream;
            try {
                // The current time in milliseconds gives each save its own name; two saves in the
                // same millisecond would share a name.
                String filename = String.valueOf(System.currentTimeMillis()) + ".png";
                outStream = files.writeFile(filename);
                try {
                    // PNG is lossless, so the quality value of 100 has no effect; the finally
                    // block closes the stream even when compress or flush throws.
                    bitmapWithFilter.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    outStream.flush();
                } finally {
                    outStream.close();
                }

                //Add image to user's gallery
                new SingleMediaScanner(ShareActivity.this, files.returnFile(filename));
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Boolean fileExist) {
            // The success message shows only when the picture was written.
            if (fileExist)
                Toast.makeText(ShareActivity.this, getString(R.string.gallerySuccessfulMessage), Toast.LENGTH_SHORT).show();
            // Hidden whatever the result, so a failed save does not leave the spinner running.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task never reaches onPostExecute, so the spinner is hidden here instead.
            progressBar.setVisibility(View.GONE);
        }
    }
    //----------------------------------- methods

    //-----------------------------------life


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Views are only looked up here; sizing waits for onWindowFocusChanged because nothing is
        // measured yet.
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        musicOnResume();
        ShareManager.getInstance().onResume();

    }

    @Override
    public void onShareTaskFinished(boolean status, String message) {
        // Shows the share interstitial whatever the status, so a failed share triggers it too.
        CMSMain.showInterstitialForActionID(ShareActivity.this, getString(R.string.cms_share));
    }

    @Override
    public void onPause() {
        // Music is paused before the superclass pause runs.
        musicOnPause();
        super.onPause();
    }

    @Override
    public void takeoverADdisplayedForActionID(String action) {
        super.takeoverADdisplayedForActionID(action);
        // Music is paused while a full-screen ad covers the screen and resumed in
        // takeoverADhiddenForActionID when it closes.
        musicOnPause();
    }

    @Override
    public void takeoverADhiddenForActionID(String action) {
        musicOnResume();
        super.takeoverADhiddenForActionID(action);
    }

    //-----------------------------------native ad methods
    private void refreshNativeAd() {
        // Requests the native ad for the native action; only an ad with a horizontal image link is
        // shown, anything else collapses the ad area through removeNativeAd.
        CMSAd cmsAd = CMSMain.getNativeAdForActionID(ShareActivity.this, getString(R.string.cms_native));

        if (cmsAd != null && cmsAd.splashHorizontalLink() != null) {


            txtNativeAdTitle.setText(cmsAd.getName());
            txtNativeAdButtonTitle.setText(cmsAd.getCallToAction());
            // The ad body stays invisible behind a spinner until its image has loaded, so a
            // half-filled ad is never seen.
            rlNativeItemHolder.setVisibility(View.INVISIBLE);
            pbLoading.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(cmsAd.splashHorizontalLink(), imgNativeAd, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    pbLoading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Reveals the ad body once its image is in place.
                    if (pbLoading != null && rlNativeItemRoot != null) {
                        pbLoading.setVisibility(View.INVISIBLE);
                        rlNativeItemHolder.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            // The image, title and call-to-action text all respond to taps as part of the ad.
            ArrayList<View> listOfViewsToRegister = new ArrayList<>();
            listOfViewsToRegister.add(imgNativeAd);
            listOfViewsToRegister.add(txtNativeAdTitle);
            listOfViewsToRegister.add(txtNativeAdButtonTitle);

            /** Register ad views for interaction*/
            cmsAd.registerViewForInteraction(ShareActivity.this, rlNativeItemRoot, listOfViewsToRegister);
            /** Check if "Must include view" is available*/
            llMustViewAdTextHolder.setVisibility(View.GONE);
            View mustViewFromAd = cmsAd.mustIncludeView(ShareActivity.this);
            // Clears a must-include view from an earlier ad so repeated refreshes, such as after
            // nativeDidClick, do not stack them.
            if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
                rlMustViewHolder.removeAllViews();
            }
            // The text holder is shown only when the ad supplies a must-include view.
            if (mustViewFromAd != null) {
                rlMustViewHolder.addView(mustViewFromAd);
                llMustViewAdTextHolder.setVisibility(View.VISIBLE);
            }


            // Reports the ad as used to the CMS library, then marks it added so
            // nativeAvaiableForActionID skips further inserts.
            CMSMain.nativeAdUsed(ShareActivity.this, cmsAd.getAdID());

            nativeAdAdded = true;
        } else {
           removeNativeAd();
        }
    }

    /**
     * Gives the picture area its no-ad weights, 5 for the upper area against 2 for the filter and
     * social holder, and restores the frame size recorded before the ad layout with 10 dp padding
     * instead of 20.
     */
    private void removeNativeAd() {
        nativeAdAdded = false;
        rlNativeItemRoot.setVisibility(View.GONE);
        findViewById(R.id.nativeHolderEmptyTop).setVisibility(View.GONE);
        ((LinearLayout.LayoutParams) upperContainer.getLayoutParams()).weight = 5.0f;
        ((LinearLayout.LayoutParams) findViewById(R.id.llFilterSocialHolder).getLayoutParams()).weight = 2.0f;
        ((LinearLayout.LayoutParams) findViewById(R.id.filterContainer).getLayoutParams()).weight = 1.0f;
        ((LinearLayout.LayoutParams) findViewById(R.id.horizontalSocialList).getLayoutParams()).weight = 1.0f;
        ((LinearLayout.LayoutParams) findViewById(R.id.nativeHolderEmptyTop).getLayoutParams()).weight = 0.10f;
        ((LinearLayout.LayoutParams) findViewById(R.id.nativeHolderEmptyBottom).getLayoutParams()).weight = 0.10f;
        rlNativeItemRoot.setVisibility(View.GONE);
        findViewById(R.id.nativeHolderEmptyTop).setVisibility(View.VISIBLE);
        findViewById(R.id.nativeHolderEmptyBottom).setVisibility(View.GONE);
        float scale = getResources().getDisplayMetrics().density;
        int p = (int) (10 * scale + 0.5f);
        // The saved width and height are those read in nativeAvaiableForActionID just before the
        // ad weights were applied.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(previousImageContainerWidth, previousImageContainerHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageContainer.setLayoutParams(params);
        imageContainer.setPadding(p, p, p, p);
        imageContainer.invalidate();
    }

    @Override
    public void nativeAvaiableForActionID(String action) {
        // Needs the "nativesShare" setting to equal YES exactly, case included, and no ad already
        // showing.
        if (Constants.getInstance().getValue("nativesShare") != null && Constants.getInstance().getValue("nativesShare").equals("YES") && !nativeAdAdded) {
            // Records the container size before the new weights take effect, for removeNativeAd to
            // restore, also when refreshNativeAd finds no ad to show.
            previousImageContainerWidth = imageContainer.getWidth();
            previousImageContainerHeight = imageContainer.getHeight();
            refreshNativeAd();
            // Without a usable ad, refreshNativeAd has laid the screen out with no ad already.
            if (!nativeAdAdded)
                return;
            ((LinearLayout.LayoutParams) upperContainer.getLayoutParams()).weight = 3.3f;
            ((LinearLayout.LayoutParams) findViewById(R.id.llFilterSocialHolder).getLayoutParams()).weight = 3.7f;
            ((LinearLayout.LayoutParams) findViewById(R.id.filterContainer).getLayoutParams()).weight = 0.45f;
            ((LinearLayout.LayoutParams) findViewById(R.id.horizontalSocialList).getLayoutParams()).weight = 0.45f;
            ((LinearLayout.LayoutParams) findViewById(R.id.nativeHolderEmptyTop).getLayoutParams()).weight = 0.05f;
            ((LinearLayout.LayoutParams) findViewById(R.id.nativeHolderEmptyBottom).getLayoutParams()).weight = 0.05f;
            rlNativeItemRoot.setVisibility(View.VISIBLE);
            findViewById(R.id.nativeHolderEmptyTop).setVisibility(View.VISIBLE);
            findViewById(R.id.nativeHolderEmptyBottom).setVisibility(View.VISIBLE);
            upperContainer.invalidate();
            // Waits 500 ms so the layout pass can apply the new weights; only then does getHeight
            // return the smaller height used to square the frame again with 20 dp padding.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    float scale = getResources().getDisplayMetrics().density;
                    int p = (int) (10 * scale + 0.5f);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageContainer.getHeight(), imageContainer.getHeight());
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    imageContainer.setLayoutParams(params);
                    imageContainer.setPadding(p * 2, p * 2, p * 2, p * 2);
                    imageContainer.invalidate();
                }
            }, 500);
        }
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
        // Tells LoadingManager whether to show the loading screen after a CMS restart, true when
        // the setting reads YES in any letter case.
        LoadingManager.getInstance().cmsStarted(this, getString(R.string.cms_app_start), Constants.getInstance().getValue("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
    }

    @Override
    public void startInterstitialAvaiableForActionID(String action) {
        super.startInterstitialAvaiableForActionID(action);
        LoadingManager.getInstance().startInterstitialAvaiableForActionID();
        // Both the available and the unavailable start-interstitial callbacks start KPNMain, so it
        // runs whether or not an interstitial is shown.
        KPNMain.INSTANCE.start(ShareActivity.this);

    }

    @Override
    public void startInterstitialUnavaiableForActionID(String action) {
        super.startInterstitialUnavaiableForActionID(action);
        LoadingManager.getInstance().startInterstitialUnavaiableForActionID();
        KPNMain.INSTANCE.start(ShareActivity.this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when the screen is going to the background rather than closing, and only if the CMS
        // library asks, is the ad removed and the layout restored.
        if(!this.isFinishing()) {
            if (CMSMain.shouldRemoveNativeAd()) {
                removeNativeAd();
            }
        }
    }

    @Override
    public void nativeDidClick(String id) {
        super.nativeDidClick(id);
        // After a click the ad content is reloaded, replacing the clicked ad in the same views.
        refreshNativeAd();
    }
}
