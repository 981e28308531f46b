/*
 * Runs the coloring screen. It loads the picture handed over in Constants.COLOR_BOOK into a
 * FreehandView, shows a horizontal palette strip, and drives a music header along with palette and
 * music dialogs. The picture's pixels are kept in static fields (pixels, width, height), which
 * saveImage turns back into a bitmap. saveCurrentStateOfImage runs SaveRalmeLor, which writes that
 * bitmap as a PNG into the cache directory, and the clickedOnBackPressed flag makes the screen
 * close only once that save has ended. MusicController calls back into the play/pause and
 * completion methods to keep icons and stored preferences in step, and ad-library callbacks add or
 * remove native ad rows in whichever dialog is open.
 */
package com.ralmelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralmelor.adapters.ColorsAdapter;
import com.ralmelor.customComponents.FreehandView;
import com.ralmelor.customComponents.MusicDialog;
import com.ralmelor.customComponents.PalettesDialog;
import com.ralmelor.helpers.Constants;
import com.ralmelor.helpers.LoadingManager;
import com.ralmelor.helpers.MusicController;
import com.ralmelor.helpers.PreferencesManager;
import com.ralmelor.models.MySong;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kpn.KPNMain;
import com.nononsenseapps.filepicker.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Registers itself with MusicController both as the MediaPlayer completion listener and as the
 * play/pause listener, so track changes and icon updates for the shared player arrive here.
 */
public class DrawActivity extends MasterActivity implements MediaPlayer.OnCompletionListener, MusicController.IPlayPauseListener {

    private RelativeLayout adView;
    private RelativeLayout container;
    private LinearLayout header;
    private ImageView back;
    private ImageView undo;
    private ImageView redo;
    private ImageView reset;
    private ImageView share;
    private LinearLayout musicHeader;
    private ImageView shuffle;
    private ImageView previous;
    private ImageView play;
    private ImageView next;
    private ImageView list;

    private RelativeLayout workAreaContainer;
    private RecyclerView paletteColors;
    private ImageView choosePalette;

    public FreehandView imageView;

    ColorsAdapter mColorsAdapter;


    /**
     * Only a temporary holder while the picture loads in onWindowFocusChanged, where it is
     * recycled and set back to null once its pixels have been read.
     */
    public static Bitmap mBitmap;
    /**
     * ARGB pixels of the loaded picture in row-major order, width * height long. saveImage reads
     * them, so width and height must describe this array.
     */
    public static int[] pixels;
    public static int[] myPixels;
    public static int width;
    public static int height;
    /**
     * Set while SaveRalmeLor runs. The click handler and onBackPressed ignore input while it is
     * true, so a second save cannot start until the first has finished.
     */
    public static boolean saveInProgress = false;
    public AVLoadingIndicatorView progressBar;

    public LinearLayoutManager layoutManager;
    /**
     * Setup waits for the first focus change rather than onCreate because the container has no
     * measured width before layout, and the image view is sized from that width.
     */
    boolean firstIn = true;

    PalettesDialog paletteDialog;
    MusicDialog musicDialog;
    /**
     * One flag is shared by the palette and music dialogs, so only one of them can be open at a
     * time. Each dialog's dismiss listener clears it, and while it is set, back goes to the
     * default handling.
     */
    boolean DIALOG_UP = false;

    private void findViews() {

        adView = (RelativeLayout) findViewById(R.id.adView);
        container = (RelativeLayout) findViewById(R.id.container);
        header = (LinearLayout) findViewById(R.id.header);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(onClick);
        undo = (ImageView) findViewById(R.id.undo);
        undo.setOnClickListener(onClick);
        redo = (ImageView) findViewById(R.id.redo);
        redo.setOnClickListener(onClick);
        reset = (ImageView) findViewById(R.id.reset);
        reset.setOnClickListener(onClick);
        share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(onClick);
        musicHeader = (LinearLayout) findViewById(R.id.music_header);
        shuffle = (ImageView) findViewById(R.id.shuffle);
        shuffle.setOnClickListener(onClick);
        previous = (ImageView) findViewById(R.id.previous);
        previous.setOnClickListener(onClick);
        play = (ImageView) findViewById(R.id.play);
        play.setOnClickListener(onClick);
        next = (ImageView) findViewById(R.id.next);
        next.setOnClickListener(onClick);
        list = (ImageView) findViewById(R.id.list);
        list.setOnClickListener(onClick);

        workAreaContainer = (RelativeLayout) findViewById(R.id.workAreaContainer);
        paletteColors = (RecyclerView) findViewById(R.id.paletteColors);
        choosePalette = (ImageView) findViewById(R.id.choosePalette);
        choosePalette.setOnClickListener(onClick);
        imageView = (FreehandView) findViewById(R.id.imageView);
        imageView.setMinimumDpi(50);

        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar);

    }


    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every button, music controls included, does nothing while a save is running.
            if (!saveInProgress) {
                switch (v.getId()) {
                    case R.id.back:
                        MusicController.isPause = false;
                        // Back does not close the screen here. It marks a close as pending, and
                        // saveCurrentStateOfImage then closes at once when there are no moves, or
                        // SaveRalmeLor.onPostExecute closes after the save.
                        clickedOnBackPressed = true;
                        saveCurrentStateOfImage();
                        break;
                    case R.id.undo:
                        imageView.onClickUndo();
                        break;
                    case R.id.redo:
                        imageView.onClickRedo();
                        break;
                    case R.id.reset:
                        AlertDialog.Builder builder = new AlertDialog.Builder(DrawActivity.this);
                        builder.setMessage(getString(R.string.resetPopupMessage))
                                .setPositiveButton(getString(R.string.resetYes), dialogClickListener)
                                .setNegativeButton(getString(R.string.resetNo), dialogClickListener).show();
                        break;
                    case R.id.share:
                        // saveImage puts a fresh bitmap of the current pixels into
                        // Constants.COLOR_BOOK before ShareActivity starts, and this activity
                        // stores itself in Constants so it can be reached from there.
                        saveImage();
                        saveCurrentStateOfImage();

                        Intent i = new Intent(DrawActivity.this, ShareActivity.class);
                        startActivity(i);
                        Constants.getInstance().instanceOfDrawActivity = DrawActivity.this;
                        MusicController.isPause = false;
                        break;
                    case R.id.shuffle:
                        // onShuffleClicked returns the new shuffle state, and the icon is set to
                        // match it.
                        if (MusicController.getInstance().onShuffleClicked(getApplicationContext()))
                            shuffle.setImageResource(R.drawable.shuffle_btn);
                        else
                            shuffle.setImageResource(R.drawable.shuffle_off_btn);
                        break;
                    case R.id.previous:
                        MusicController.getInstance().playPrevious();
                        break;
                    case R.id.play:

                        // With an empty song list, play opens the music dialog so songs can be
                        // picked, and the break skips playOrPause.
                        if (MusicController.getInstance().getSongsList().size() == 0) {
                            openMusicDialog();
                            break;
                        }

                        MusicController.getInstance().playOrPauseCurrentMusic();
                        break;

                    case R.id.next:
                        MusicController.getInstance().playNext();
                        break;
                    case R.id.list:
                        openMusicDialog();
                        break;
                    case R.id.choosePalette:
                        if (!DIALOG_UP) {
                            paletteDialog = new PalettesDialog(DrawActivity.this);
                            paletteDialog.show();
                            DIALOG_UP = true;
                            // Setting the size and fullscreen flag after show() makes the dialog
                            // cover the whole screen.
                            paletteDialog.getWindow().setLayout(android.app.ActionBar.LayoutParams.MATCH_PARENT, android.app.ActionBar.LayoutParams.MATCH_PARENT);
                            paletteDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                            paletteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // The palette strip is rebuilt on dismiss so a palette chosen
                                    // in the dialog shows at once.
                                    refreshColors();
                                    DIALOG_UP = false;
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Handles the reset confirmation. Yes shows the progress bar and asks the view to reset, and
     * No leaves the picture unchanged.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    progressBar.setVisibility(View.VISIBLE);
                    imageView.onClickReset();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * The save runs on a background thread. onPreExecute and onPostExecute run on the UI thread,
     * set and clear saveInProgress, and show and hide the progress bar, and onCancelled clears the
     * same state.
     */
    public class SaveRalmeLor extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            saveInProgress = true;
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            saveImage();
            // The file name comes from the current category and book, both counted from 1. For
            // category 0 and book 2 it is ".group_1_puzzle_3" in the cache directory.
            getUriFromSavedBitmap(getApplicationContext(), Constants.getInstance().COLOR_BOOK);

            Log.i("TAG", "Sacuvano na uredjaju");

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Boolean success) {
            saveInProgress = false;
            progressBar.setVisibility(View.GONE);
            // A back press that started this save finishes the screen only now, after the file has
            // been written.
            if (clickedOnBackPressed) {
                MusicController.isPause = false;
                finish();
                Constants.isDrawActivityOpen = false;
                clickedOnBackPressed = false;
            }
        }

        @Override
        protected void onCancelled() {
            saveInProgress = false;
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMusicPlayed() {
        // With songs loaded, play is recorded as on, and the current index is stored so it can be
        // restored later. With none, the icon stays on play and the stored flag is cleared.
        if (MusicController.getInstance().getSongsList().size() > 0) {
            PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("playMusicOnResumeValue", true);
            play.setImageResource(R.drawable.pause_btn);
            PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("isMusicPlayedValue", true);
            PreferencesManager.getInstance(getApplicationContext()).setIntValue("lastSongIndexValue", MusicController.getInstance().getCurrentSongIndex());
        } else {
            play.setImageResource(R.drawable.play_btn);
            PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("isMusicPlayedValue", false);
        }

        if (musicDialog != null && musicDialog.isShowing()) {
            if (MusicController.getInstance().getSongsList().size() > 0) {
                musicDialog.playButton.setImageResource(R.drawable.pause_btn_footer);
            } else
                musicDialog.playButton.setImageResource(R.drawable.play_btn_futter);

            // The adapter's item type is 2 when the ad library has a native ad for the configured
            // action and 0 otherwise, and the list is then redrawn.
            musicDialog.adapter.getItemsTypes(CMSMain.getNativeAdForActionID(this, getString(R.string.cms_native)) != null ? 2 : 0);
            musicDialog.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMusicPaused() {

        // A pause clears both the played flag and the resume flag, so music is not restarted when
        // the screen resumes.
        play.setImageResource(R.drawable.play_btn);
        PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("isMusicPlayedValue", false);
        PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("playMusicOnResumeValue", false);

        if (musicDialog != null && musicDialog.isShowing()) {
            musicDialog.playButton.setImageResource(R.drawable.play_btn_futter);
            musicDialog.adapter.getItemsTypes(CMSMain.getNativeAdForActionID(this, getString(R.string.cms_native)) != null ? 2 : 0);
            musicDialog.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void noMusicFound() {
        openMusicDialog();
    }

    @Override
    public void updateTimeTask(String songTotalDuration, String songCurrentDuration, int mProgress) {

        if (musicDialog != null && musicDialog.isShowing()) {
            // The time text reads as current over total, for example "1:05/3:20", using the
            // strings the controller passes in.
            musicDialog.durationText.setText(songCurrentDuration + "/" + songTotalDuration);
            musicDialog.seekBar.setProgress(mProgress);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The open flag is set before layout and cleared on each path that finishes this activity.
        Constants.isDrawActivityOpen = true;
        setContentView(R.layout.activity_draw);
        findViews();

        // INVISIBLE rather than GONE keeps the header's space in the layout when the audio player
        // is turned off by config.
        if (Constants.getInstance().getValue("hasAudioPlayer").equals("YES"))
            musicHeader.setVisibility(View.VISIBLE);
        else
            musicHeader.setVisibility(View.INVISIBLE);

        layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);

        paletteColors.setLayoutManager(layoutManager);
        paletteColors.setOverScrollMode(View.OVER_SCROLL_NEVER);

        MusicController.getInstance().setOnCompletionListener(this);

        MusicController.getInstance().setPlayPauseListener(DrawActivity.this);

        // Shuffle state is restored from preferences and the icon is set to match before any click
        // can toggle it.
        MusicController.getInstance().setIsShuffle(PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("shuffleValue", false));
        if (MusicController.getInstance().isShuffle())
            shuffle.setImageResource(R.drawable.shuffle_btn);
        else
            shuffle.setImageResource(R.drawable.shuffle_off_btn);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstIn) {
            refreshColors();
            firstIn = false;
            // The image view is made square, with both sides equal to the container width.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(container.getWidth(), container.getWidth());
            imageView.setLayoutParams(params);

            if (Constants.getInstance().COLOR_BOOK != null) {
                // Two copies are made: one goes to the view and the other is read into pixels. The
                // shared COLOR_BOOK is then recycled and set to null, so a later saveImage sets a
                // new one.
                mBitmap = Constants.getInstance().COLOR_BOOK.copy(Constants.getInstance().COLOR_BOOK.getConfig(), true);
                imageView.setImage(ImageSource.bitmap(mBitmap.copy(mBitmap.getConfig(), true)));

                Constants.getInstance().COLOR_BOOK.recycle();
                Constants.getInstance().COLOR_BOOK = null;
                // For a 600x600 picture both arrays hold 360000 ints.
                pixels = new int[mBitmap.getWidth() * mBitmap.getHeight()];
                myPixels = new int[mBitmap.getWidth() * mBitmap.getHeight()];
                mBitmap.getPixels(pixels, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                width = mBitmap.getWidth();
                height = mBitmap.getHeight();

                mBitmap.recycle();
                mBitmap = null;

            } else {
                // Without a picture to color, the screen closes straight away.
                finish();
                Constants.isDrawActivityOpen = false;
            }
        }
    }

    private void refreshColors() {
        // A new adapter is built on each call, and the strip scrolls to its current selection.
        // Tapping a color asks the ad library for an interstitial under the choose-color action.
        mColorsAdapter = new ColorsAdapter(DrawActivity.this, new ColorsAdapter.myInterface() {
            @Override
            public void onClick() {
                CMSMain.showInterstitialForActionID(DrawActivity.this, getString(R.string.cms_choose_color));
            }
        });
        paletteColors.setAdapter(mColorsAdapter);
        paletteColors.scrollToPosition(mColorsAdapter.currentSelected);
    }

    private void openMusicDialog() {
        if (!DIALOG_UP) {
            DIALOG_UP = true;
            musicDialog = new MusicDialog(DrawActivity.this);
            musicDialog.show();
            musicDialog.getWindow().setLayout(android.app.ActionBar.LayoutParams.MATCH_PARENT, android.app.ActionBar.LayoutParams.MATCH_PARENT);
            musicDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Closing the music dialog saves the song list through Constants and frees the
            // single-dialog flag.
            musicDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Constants.getInstance().saveMySongs(getApplicationContext());
                    DIALOG_UP = false;
                }
            });
        }
    }


    // OnCompletionListener
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Shuffle leaves the choice to playNext. Otherwise the next index is played, wrapping
        // after the last: with 3 songs and index 2, song 0 plays and the index is reset to 0.
        if (MusicController.getInstance().isShuffle())
            MusicController.getInstance().playNext();
        else {
            int currentSongIndex = MusicController.getInstance().getCurrentSongIndex();
            if (currentSongIndex < (MusicController.getInstance().getSongsList().size() - 1)) {
                MusicController.getInstance().playSong(currentSongIndex + 1);
            } else {
                MusicController.getInstance().playSong(0);
                MusicController.getInstance().setCurrentSongIndex(0);
            }
        }
    }


    @Override
    protected void onStop() {
        // The picture is saved each time the screen stops, and this runs before super.onStop.
        saveCurrentStateOfImage();
        super.onStop();

        if (!DrawActivity.this.isFinishing()) {
            // Native ad rows are cleared only when the screen is stopping without finishing and
            // the ad library asks for it.
            if (CMSMain.shouldRemoveNativeAd()) {
                removeNativeAds();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // While a dialog is up, back goes to the default handling. Otherwise it saves and closes,
        // the same as the back button, which is also ignored while a save is running.
        if (saveInProgress)
            return;
        if (!DIALOG_UP) {
            MusicController.isPause = false;
            clickedOnBackPressed = true;
            saveCurrentStateOfImage();
        } else
            super.onBackPressed();
    }

    private void saveImage() {
        // ARGB_4444 stores 4 bits per channel, half the memory of ARGB_8888, at the cost of colour
        // depth. width, height and pixels must already be set by onWindowFocusChanged.
        Constants.getInstance().COLOR_BOOK = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Constants.getInstance().COLOR_BOOK.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Marks a close requested by the back button or by back that waits for the save to end.
     */
    boolean clickedOnBackPressed = false;

    /**
     * A background save runs only when the view has recorded moves. With no moves and a pending
     * back press, the screen closes at once. In the save case, SaveRalmeLor.onPostExecute does the
     * closing instead.
     */
    private void saveCurrentStateOfImage() {
        if (imageView.myMoves.size() > 0)
            new SaveRalmeLor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else if (clickedOnBackPressed) {
            MusicController.isPause = false;
            finish();
            Constants.isDrawActivityOpen = false;
            clickedOnBackPressed = false;
        }
    }

    /**
     * Writes the bitmap as PNG, where the quality value 100 has no effect because PNG is lossless.
     * The stream is closed in finally, I/O errors are printed and not rethrown, and the method
     * returns null on every path.
     */
    private Uri getUriFromSavedBitmap(Context inContext, Bitmap inImage) {
        try {
            File f = new File(inContext.getCacheDir()+"/" , ".group_" + (Constants.getInstance().currentCategory + 1) + "_puzzle_" + (Constants.getInstance().currentColorBook + 1));
            FileOutputStream fos = new FileOutputStream(f);
            try {
                inImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Request code matched in onActivityResult for the file picker result.
     */
    private static final int FILE_CODE = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FILE_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Files are added only when the result's EXTRA_ALLOW_MULTIPLE is true or
                    // missing, since true is the default passed here.
                    if (data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)) {
                        for (Uri uri : Utils.getSelectedFilesFromResult(data)) {
                            populateList(uri);
                        }

                        // The open music dialog is redrawn so the new songs appear, with ad rows
                        // set the same way as in onMusicPlayed.
                        if (musicDialog != null && musicDialog.isShowing()) {
                            musicDialog.adapter.getItemsTypes(CMSMain.getNativeAdForActionID(this, getString(R.string.cms_native)) != null ? 2 : 0);
                            musicDialog.adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Adds one picked file to the controller's song list, and only for names ending in ".mp3" or
     * ".MP3".
     */
    private void populateList(Uri uri) {
        File f = Utils.getFileForUri(uri);
        boolean shouldStart = false;
        // Playback starts from song 0 only if the list was empty before this call. When several
        // files are picked, only the first added one triggers it, because the list is no longer
        // empty for the later calls.
        if (MusicController.getInstance().getSongsList().size() == 0)
            shouldStart = true;

        if (f.getName().endsWith(".mp3") || f.getName().endsWith(".MP3")) {
            MySong song = new MySong();
            // The last four characters, the extension, are dropped: "song.mp3" becomes "song".
            song.name = f.getName().substring(0, f.getName().length() - 4);
            song.path = f.getPath();
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(f.getPath());
            // A file without duration metadata is added with a duration of 0.
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            song.duration = duration != null ? Long.parseLong(duration) : 0;
            song.artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            try {
                metaRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }

            MusicController.getInstance().getSongsList().add(song);
        }

        if (shouldStart && MusicController.getInstance().getSongsList().size() > 0) {
            MusicController.getInstance().playSong(0);
        }
    }

    /**
     * For content URIs the "_data" column of the first row is returned. Any failure, including a
     * null cursor, gives null. File URIs return their path, and every other scheme returns null.
     */
    public String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {"_data"};
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }


    @Override
    public void onResume() {
        // The music handling for resume runs before the superclass resume.
        musicOnResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        musicOnPause();
        super.onPause();
    }


    @Override
    public void cmsStarted() {
        super.cmsStarted();

        // Whether a loading screen shows after a CMS restart depends on the
        // "showLoadingAfterCMSRestart" config value. Any open dialog is then dismissed.
        LoadingManager.getInstance().cmsStarted(this, getString(R.string.cms_app_start), Constants.getInstance().getValue("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));

        if (paletteDialog != null && paletteDialog.isShowing())
            paletteDialog.dismiss();
        if (musicDialog != null && musicDialog.isShowing())
            musicDialog.dismiss();
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        super.startInterstitialAvaiableForActionID(actionID);
        LoadingManager.getInstance().startInterstitialAvaiableForActionID();

        // Both interstitial callbacks, available and unavailable, end by starting KPNMain with
        // this activity.
        KPNMain.INSTANCE.start(DrawActivity.this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
        super.startInterstitialUnavaiableForActionID(actionID);
        LoadingManager.getInstance().startInterstitialUnavaiableForActionID();

        // Same as the available case apart from which LoadingManager method is called.
        KPNMain.INSTANCE.start(DrawActivity.this);
    }

    @Override
    public void changePlayButtonsIcons(int resource) {
        play.setImageResource(resource);
    }

    private void refreshNativeAds() {
        // Both flags are set at once, before the delayed run, so repeated native-ad callbacks do
        // not schedule it again. They are set even when neither dialog is open.
        paletteNativeAdsAdded = true;
        musicNativeAdded = true;
        // After 100 ms, each open dialog's adapter is switched to item type 2 and redrawn.
        // Exceptions are swallowed so a dialog closing in between cannot crash the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (paletteDialog != null && paletteDialog.isShowing() && paletteDialog.paletteAdapter != null) {
                    try {
                        paletteDialog.paletteAdapter.getItemsTypes(2);
                        paletteDialog.paletteAdapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }
                if (musicDialog != null && musicDialog.isShowing() && musicDialog.adapter != null) {
                    try {
                        musicDialog.adapter.getItemsTypes(2);
                        musicDialog.adapter.notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                }
            }
        }, 100);
    }

    private void removeNativeAds() {
        // The reverse of refreshNativeAds: after 100 ms, open adapters go back to item type 0, and
        // a flag is cleared only for a dialog that was showing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (paletteDialog != null && paletteDialog.isShowing() && paletteDialog.paletteAdapter != null) {
                        paletteDialog.paletteAdapter.getItemsTypes(0);
                        paletteDialog.paletteAdapter.notifyDataSetChanged();
                        paletteNativeAdsAdded = false;
                    }
                    if (musicDialog != null && musicDialog.isShowing() && musicDialog.adapter != null) {
                        musicDialog.adapter.getItemsTypes(0);
                        musicDialog.adapter.notifyDataSetChanged();
                        musicNativeAdded = false;
                    }
                } catch (Exception e) {

                }
            }
        }, 100);
    }

    boolean paletteNativeAdsAdded = false;
    boolean musicNativeAdded = false;

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        // If both config keys are "YES" and neither flag is set, the first call sets both flags
        // right away, so the second line does not schedule a second refresh.
        if (Constants.getInstance().getValue("nativesPalettes") != null && Constants.getInstance().getValue("nativesPalettes").equals("YES") && !paletteNativeAdsAdded) refreshNativeAds();
        if (Constants.getInstance().getValue("nativesPlaylist") != null && Constants.getInstance().getValue("nativesPlaylist").equals("YES") && !musicNativeAdded) refreshNativeAds();
    }

    @Override
    public void nativeUnavaiableForActionID(String actionID) {
        super.nativeUnavaiableForActionID(actionID);
    }

    @Override
    public void nativeDidClick(String nativeID) {
        super.nativeDidClick(nativeID);
        // After a native ad is clicked, the dialog lists are refreshed to show ad rows again.
        refreshNativeAds();
    }
}
