/*
 * Dialog with a drag-reorderable list driven by MusicAdapter, playback controls and a file picker
 * for adding songs. onCreate sets the layout, then findViews binds the views and attaches an
 * ItemTouchHelper to the list; the adapter starts row drags through onStartDrag. Playback goes
 * through the MusicController singleton: the play button toggles it, and the seek bar removes its
 * callbacks while dragged and hands the bar to it on release. Picker results come back to
 * DrawActivity under FILE_SELECT_CODE, so the owning activity must be a DrawActivity.
 */
package com.ralmelor.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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

import com.ralmelor.DrawActivity;
import com.ralmelor.MusicPickerActivity;
import com.ralmelor.R;
import com.ralmelor.adapters.MusicAdapter;
import com.ralmelor.helpers.DragAndDrop.OnStartDragListener;
import com.ralmelor.helpers.DragAndDrop.SimpleItemTouchHelperCallback;
import com.ralmelor.helpers.MusicController;
import com.nononsenseapps.filepicker.FilePickerActivity;

public class MusicDialog extends Dialog implements OnStartDragListener, SeekBar.OnSeekBarChangeListener {

    private RelativeLayout head;
    private LinearLayout root;

    private RelativeLayout header;
    private TextView musicText;
    private ImageView check;

    private RecyclerView musicList;
    /**
     * Null until onCreate has run findViews.
     */
    public MusicAdapter adapter;
    private RelativeLayout footer;


    Activity mContext;

    private ItemTouchHelper mItemTouchHelper;

    /**
     * Request code for both pickers; DrawActivity's result handler gets it back with the chosen
     * files.
     */
    public static final int FILE_SELECT_CODE = 0;

    /**
     * seekBar, playButton and durationText are public and stay null until findViews runs.
     */
    public SeekBar seekBar;
    public ImageView playButton;
    private RelativeLayout addContainer;
    private ImageView addImage;
    private AutoResizeTextView addSongtext;

    public AutoResizeTextView durationText;

    /**
     * Must run after setContentView, since findViewById only searches the set layout; before that
     * every lookup is null and the listener calls throw.
     */
    private void findViews() {
        root = (LinearLayout) findViewById(R.id.root);
        playButton = (ImageView) findViewById(R.id.playButton);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Progress is therefore a value from 0 to 100.
        seekBar.setMax(100);
        durationText = (AutoResizeTextView) findViewById(R.id.durationText);
        head  = (RelativeLayout) findViewById(R.id.head);
        header = (RelativeLayout) findViewById(R.id.header);
        musicText = (TextView) findViewById(R.id.musicText);
        check = (ImageView) findViewById(R.id.check);
        addContainer = (RelativeLayout) findViewById(R.id.addContainer);
        // Opens MusicPickerActivity for files only, several at once, with folder creation off,
        // starting at the external storage root.
        addContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), MusicPickerActivity.class);
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
                i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);
                i.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());
                ((DrawActivity) mContext).startActivityForResult(i, FILE_SELECT_CODE);
                MusicController.isPause = false;
            }
        });
        addImage = (ImageView) findViewById(R.id.addImage);
        addSongtext = (AutoResizeTextView) findViewById(R.id.addSongtext);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        musicList = (RecyclerView) findViewById(R.id.musicList);
        footer = (RelativeLayout) findViewById(R.id.footer);
        adapter = new MusicAdapter(mContext, this);
        // Tells RecyclerView that item changes don't change its own size, so it can skip a full
        // relayout.
        musicList.setHasFixedSize(true);

        musicList.setAdapter(adapter);
        musicList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The callback forwards drag gestures to the adapter; attaching binds it to musicList so
        // onStartDrag can start drags on its rows.
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(musicList);
    }

    /**
     * Stored as Activity, but the picker code casts it to DrawActivity, so any other activity
     * makes the cast throw ClassCastException.
     */
    public MusicDialog(Activity context) {
        super(context, R.style.Dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_music);
        findViews();
        // Set after findViews, which is what assigns seekBar.
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicController.getInstance().playOrPauseCurrentMusic();
            }
        });
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {mItemTouchHelper.startDrag(viewHolder);}

    /**
     * Shows the system chooser for any audio content; if no app handles it, the caught exception
     * becomes a short toast instead of a crash.
     */
    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            ((DrawActivity)mContext).startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Touch start and stop bracket a drag: MusicController's callbacks are removed on start, and
     * the released bar is handed to it on stop.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        MusicController.getInstance().removeCallbacks();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        MusicController.getInstance().handleStopTrackingTouch(seekBar);
    }
}
