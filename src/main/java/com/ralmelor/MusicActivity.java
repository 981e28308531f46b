/*
 * Screen for managing the song list. It shows MusicController's songs in a RecyclerView whose rows
 * can be dragged to reorder, lets the user add MP3 files through a file picker, and offers a
 * play/pause button and a seek bar. Picked files come back through onActivityResult and are turned
 * into MySong entries by populateList, which appends them to MusicController's shared list.
 * Constants writes the list out on every onStop. CMS callbacks are forwarded to LoadingManager,
 * and KPNMain is started as soon as interstitial availability is known either way.
 */
package com.ralmelor;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmelor.adapters.MusicAdapter;
import com.ralmelor.customComponents.AutoResizeTextView;
import com.ralmelor.helpers.Constants;
import com.ralmelor.helpers.DragAndDrop.OnStartDragListener;
import com.ralmelor.helpers.DragAndDrop.SimpleItemTouchHelperCallback;
import com.ralmelor.helpers.LoadingManager;
import com.ralmelor.helpers.MusicController;
import com.ralmelor.models.MySong;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.kpn.KPNMain;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.nononsenseapps.filepicker.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MusicActivity extends MasterActivity implements OnStartDragListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * One request code for both the picker and showFileChooser, so onActivityResult handles their
	 * results in the same branch.
	 */
	public static final int FILE_SELECT_CODE = 0;
	public ArrayList<CMSAd> nativeAds;
	private LinearLayout root;
	public ImageView playButton;
	public SeekBar seekBar;
	public AutoResizeTextView durationText;
	private AutoResizeTextView addSongtext;
	private RelativeLayout header;
	private TextView musicText;
	private ImageView check;
	private ImageView addImage;
	private RecyclerView musicList;
	private RelativeLayout addContainer;
	private RelativeLayout footer;
	public MusicAdapter adapter;
	private ItemTouchHelper mItemTouchHelper;
	private RelativeLayout head;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The inherited onCreate calls the overridden parseData, so saved songs are loaded before
		// the layout is set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_music);
		findViews();

		// findViews must run first, because seekBar and playButton are null until it has looked
		// them up.
		seekBar.setOnSeekBarChangeListener(this);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicController.getInstance().playOrPauseCurrentMusic();
			}
		});
	}

	@Override
	public void parseData() {
		super.parseData();
		// Started on its own, nothing has loaded the saved songs yet.
		if (MusicController.getInstance().getSongsList().size() == 0)
			Constants.getInstance().loadMySongs(getApplicationContext());
	}

	@Override
	public void cmsStarted() {
		super.cmsStarted();
		// The loading screen is told to reappear after a CMS restart only when the setting
		// showLoadingAfterCMSRestart equals YES, ignoring case.
		LoadingManager.getInstance().cmsStarted(this, getString(R.string.cms_app_start), Constants.getInstance().getValue("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
	}

	@Override
	public void startInterstitialAvaiableForActionID(String actionID){
		super.startInterstitialAvaiableForActionID(actionID);
		LoadingManager.getInstance().startInterstitialAvaiableForActionID();
		// KPNMain is started whether or not an interstitial is available, so it runs on either
		// path.
		KPNMain.INSTANCE.start(this);


	}

	@Override
	public void startInterstitialUnavaiableForActionID(String actionID){
		super.startInterstitialUnavaiableForActionID(actionID);
		LoadingManager.getInstance().startInterstitialUnavaiableForActionID();
		KPNMain.INSTANCE.start(this);
	}

	@Override
	public void nativeAvaiableForActionID(String actionID) {
	}

	private void findViews() {
		root = (LinearLayout) findViewById(R.id.root);

		playButton = (ImageView) findViewById(R.id.playButton);
		
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// The bar spans 0 to 100 whatever the song length.
		seekBar.setMax(100);
		durationText = (AutoResizeTextView) findViewById(R.id.durationText);
		head = (RelativeLayout) findViewById(R.id.head);
		header = (RelativeLayout) findViewById(R.id.header);
		musicText = (TextView) findViewById(R.id.musicText);
		check = (ImageView) findViewById(R.id.check);
		addContainer= (RelativeLayout) findViewById(R.id.addContainer);
		addContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is opened in multi-select file mode, without folder creation,
				// starting at the external storage root.
				Intent i = new Intent(getApplicationContext(), MusicPickerActivity.class);
				i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
				i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
				i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);
				i.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());

				startActivityForResult(i, FILE_SELECT_CODE);
				// Clearing isPause makes the next musicOnPause skip pausing once, so leaving for
				// the picker does not stop the music.
				MusicController.isPause=false;
			}
		});

		addImage= (ImageView) findViewById(R.id.addImage);
		addSongtext = (AutoResizeTextView) findViewById(R.id.addSongtext);


		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		musicList = (RecyclerView) findViewById(R.id.musicList);
		footer = (RelativeLayout) findViewById(R.id.footer);

		// The adapter gets this activity as its drag listener, and the touch helper uses the
		// adapter's callback, so long drags reach onStartDrag and reorder the list.
		adapter = new MusicAdapter(this, this);
		musicList.setHasFixedSize(true);
		musicList.setAdapter(adapter);
		musicList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(musicList);

	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		mItemTouchHelper.startDrag(viewHolder);
	}

	private void showFileChooser() {
		// The system content chooser is limited to audio types; if no app can handle it, a toast
		// is shown instead of a crash.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("audio/*"); 
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		try {
			startActivityForResult(
					Intent.createChooser(intent, "Select a File to Upload"),
					FILE_SELECT_CODE);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getApplicationContext(), "Please install a File Manager.", 
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Drag start removes MusicController's pending callbacks and drag end hands the bar back
		// to it, so the two calls must stay paired.
		MusicController.getInstance().removeCallbacks();

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		MusicController.getInstance().handleStopTrackingTouch(seekBar);
	}

	@Override
	protected void onStop() {
		// Saving on every stop keeps added and reordered songs even if the process is later
		// killed.
		Constants.getInstance().saveMySongs(this.getApplicationContext());
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case FILE_SELECT_CODE:
				if (resultCode == RESULT_OK) {
					// The default of true means a result without this extra is still processed.
					if (data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE,true)) {
						// From Jelly Bean on, the picked URIs come from ClipData, and before that
						// from the EXTRA_PATHS string list. A missing clip or list
						// adds nothing.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							ClipData clip = data.getClipData();
							if (clip != null) {
								for (int i = 0; i < clip.getItemCount(); i++) {
									populateList(clip.getItemAt(i).getUri());
								}
							}
						} else {
							ArrayList<String> paths = data.getStringArrayListExtra(FilePickerActivity.EXTRA_PATHS);
							if (paths != null) {
								for (String path: paths) {
									populateList(Uri.parse(path));
								}
							}
						}
						if(adapter!=null){
							// After any songs are added, the adapter is refreshed once for the
							// whole batch rather than per file.
							adapter.getItemsTypes(2);
							adapter.notifyDataSetChanged();
						}
					}

				}
				break;
		}
	}


	private void populateList(Uri uri){
		// The picker returns content URIs of its own FileProvider; Utils maps them back to files.
		File f = Utils.getFileForUri(uri);

        // start playback automatically when the first songs are added to an empty list
        boolean isEmpty = MusicController.getInstance().getSongsList().size()==0;
        // Only names ending in .mp3 or .MP3 are accepted, so mixed-case endings such as .Mp3 are
        // skipped, although the autoplay check below still runs.
        if (f.getName().endsWith(".mp3") || f.getName().endsWith(".MP3")) {
            MySong mySong = new MySong();
            // The last four characters are dropped, so "song.mp3" becomes "song".
            mySong.name = f.getName().substring(0, f.getName().length() - 4);
            mySong.path = f.getPath();
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(f.getPath());

            // Duration is in milliseconds. A file without duration metadata gets 0.
            String duration = metaRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // For example, "215000" becomes 215000 ms.
            mySong.duration = duration != null ? Long.parseLong(duration) : 0;
            // The artist may be null when the file has no such tag.
            mySong.artist = metaRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            try {
                metaRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }


            MusicController.getInstance().getSongsList().add(mySong);
        }
		if(isEmpty && MusicController.getInstance().getSongsList().size()>0){
			MusicController.getInstance().playSong(0);
		}
	}

}
