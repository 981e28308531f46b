/*
 * Robolectric tests of the music player as used from the drawing screen and from the standalone
 * playlist screen. They cover the header's play, pause, next, previous and shuffle buttons, and
 * pausing and resuming along with the activity. They also cover the playlist dialog's listing,
 * seeking, reordering and removal, adding picked files, and saving the playlist. setUp registers
 * fake media for four paths, so the shadow player and the metadata retriever report a 185-second
 * duration and an artist for each. addSongs puts songs straight into the shared list.
 */
package com.ralmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralmelor.helpers.Constants;
import com.ralmelor.helpers.DragAndDrop.SimpleItemTouchHelperCallback;
import com.ralmelor.helpers.MusicController;
import com.ralmelor.helpers.PreferencesManager;
import com.ralmelor.models.MySong;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * Four is registered with an upper-case .MP3 extension, the form a picker result uses;
     * addSongs builds .mp3 paths, and the tests call it with at most three songs.
     */
    private static final String[] NAMES = {"One", "Two", "Three", "Four"};

    private MusicController music;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        for (String name : NAMES) {
            String path = "/music/" + name + (name.equals("Four") ? ".MP3" : ".mp3");
            // 185000 ms is 185 s, which the list shows as 3:05.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(185000, 0));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "185000");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist " + name);
        }
        music = MusicController.getInstance();
    }

    private void addSongs(int count) {
        for (int i = 0; i < count; i++) {
            MySong song = new MySong();
            song.name = NAMES[i];
            song.path = "/music/" + NAMES[i] + ".mp3";
            song.duration = 185000;
            song.artist = "Artist " + NAMES[i];
            music.getSongsList().add(song);
        }
    }

    /**
     * Returns the resource id the ImageView's drawable was built from, so a test can tell which
     * icon is showing.
     */
    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * What the picker hands back: content URIs of its FileProvider, as a list and as clip data.
     */
    private static Intent pickerResult(Activity activity, String... paths) {
        ArrayList<String> uris = new ArrayList<>();
        Intent result = new Intent().putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true).putStringArrayListExtra("nononsense.intent.PATHS", uris);
        for (String path : paths) {
            Uri uri = Uri.parse("content://" + activity.getPackageName() + ".provider/root" + path);
            uris.add(uri.toString());
            if (result.getClipData() == null) {
                result.setClipData(ClipData.newRawUri(null, uri));
            } else {
                result.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        return result;
    }

    @Test
    public void headerPlaysPausesMovesAndWraps() throws Exception {
        DrawActivity draw = TestApp.openPicture(TestApp.launchHome()).get();
        addSongs(3);
        TestApp.click(draw.findViewById(R.id.play));
        // Play with songs in the list but none loaded starts the first song and shows the pause
        // icon; a second click pauses.
        assertEquals("/music/One.mp3", music.getCurrentSongPath());
        assertEquals(R.drawable.pause_btn, icon(draw, R.id.play));
        TestApp.click(draw.findViewById(R.id.play));
        assertEquals(R.drawable.play_btn, icon(draw, R.id.play));

        TestApp.click(draw.findViewById(R.id.next));
        assertEquals(1, music.getCurrentSongIndex());
        TestApp.click(draw.findViewById(R.id.previous));
        // From index 1, two previous steps reach 0 and then wrap to the last song, index 2;
        // completion at 2 wraps to 0 and keeps playing.
        TestApp.click(draw.findViewById(R.id.previous));
        assertEquals("previous wraps to the last", 2, music.getCurrentSongIndex());
        draw.onCompletion(null);
        assertEquals("the end wraps to the first", 0, music.getCurrentSongIndex());
        assertEquals(R.drawable.pause_btn, icon(draw, R.id.play));
    }

    @Test
    public void shuffleIsRememberedAndNeverRepeatsTheCurrentSong() throws Exception {
        DrawActivity draw = TestApp.openPicture(TestApp.launchHome()).get();
        addSongs(3);
        // Shuffle is stored under shuffleValue; each of 20 completions must move to an index
        // different from the current one, and the setting survives a reset and relaunch.
        TestApp.click(draw.findViewById(R.id.shuffle));
        assertEquals(R.drawable.shuffle_btn, icon(draw, R.id.shuffle));
        assertTrue(PreferencesManager.getInstance(draw).getBooleanValue("shuffleValue", false));
        for (int i = 0; i < 20; i++) {
            int before = music.getCurrentSongIndex();
            draw.onCompletion(null);
            assertNotEquals(before, music.getCurrentSongIndex());
        }

        TestApp.reset();
        DrawActivity again = TestApp.openPicture(TestApp.launchHome()).get();
        assertTrue(MusicController.getInstance().isShuffle());
        assertEquals(R.drawable.shuffle_btn, icon(again, R.id.shuffle));
    }

    @Test
    public void playWithNoSongsOpensThePlaylist() throws Exception {
        DrawActivity draw = TestApp.openPicture(TestApp.launchHome()).get();
        // With an empty list, play opens the playlist dialog instead of playing.
        TestApp.click(draw.findViewById(R.id.play));
        assertTrue(draw.musicDialog.isShowing());
    }

    @Test
    public void musicPausesWhenTheAppLeavesAndResumesOnReturn() throws Exception {
        ActivityController<DrawActivity> controller = TestApp.openPicture(TestApp.launchHome());
        addSongs(2);
        TestApp.click(controller.get().findViewById(R.id.play));
        // Pausing and stopping the activity shows the play icon but keeps the loaded song;
        // restarting and resuming shows the pause icon again.
        controller.pause().stop();
        assertEquals(R.drawable.play_btn, icon(controller.get(), R.id.play));
        assertFalse(music.getCurrentSongPath() == null);
        controller.restart().start().resume();
        assertEquals(R.drawable.pause_btn, icon(controller.get(), R.id.play));
    }

    @Test
    public void playlistDialogListsPlaysSeeksRemovesAndMoves() throws Exception {
        DrawActivity draw = TestApp.openPicture(TestApp.launchHome()).get();
        addSongs(3);
        TestApp.click(draw.findViewById(R.id.list));
        RecyclerView list = (RecyclerView) draw.musicDialog.findViewById(R.id.musicList);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("One", ((TextView) first.findViewById(R.id.musicName)).getText().toString());
        assertEquals("Artist One", ((TextView) first.findViewById(R.id.artist)).getText().toString());
        assertEquals("3:05", ((TextView) first.findViewById(R.id.duration)).getText().toString());

        // Row 2 holds the second song because the ad slot sits at position 1; clicking it plays
        // index 1 and gives the row the currentSongPlayedBackground colour.
        TestApp.click(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.root));
        assertEquals("the ad slot stands at position 1", 1, music.getCurrentSongIndex());
        int played = android.graphics.Color.parseColor("#" + Constants.getInstance().getValue("currentSongPlayedBackground"));
        assertEquals(played, ((ColorDrawable) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.root).getBackground()).getColor());

        TestApp.click(draw.musicDialog.playButton);
        // Progress 50 puts the 185 s song at 92.5 s, which is shown as 1:32.
        draw.musicDialog.seekBar.setProgress(50);
        draw.musicDialog.onStopTrackingTouch(draw.musicDialog.seekBar);
        TestApp.idle(100);
        assertEquals("1:32/3:05", draw.musicDialog.durationText.getText().toString());

        // Dragging the playing row onto the ad slot is refused; dragging it onto row 3 swaps songs
        // 1 and 2, and the current index follows the moved song to 2.
        SimpleItemTouchHelperCallback drag = new SimpleItemTouchHelperCallback(draw.musicDialog.adapter);
        assertFalse("the ad slot does not move", drag.onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(1)));
        assertTrue(drag.onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(3)));
        assertEquals("Three", music.getSongsList().get(1).name);
        assertEquals("the playing song keeps its highlight", 2, music.getCurrentSongIndex());
        TestApp.idle(100);

        // Removing the playing song in row 3 leaves two songs, loads a different one and shows the
        // play icon.
        TestApp.click(list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.removeBtn));
        assertEquals(2, music.getSongsList().size());
        assertNotEquals("another song is loaded", "/music/Two.mp3", music.getCurrentSongPath());
        assertEquals(R.drawable.play_btn, icon(draw, R.id.play));
    }

    @Test
    public void addedMp3FilesJoinTheListAndThePlaylistIsSavedOnClose() throws Exception {
        DrawActivity draw = TestApp.openPicture(TestApp.launchHome()).get();
        TestApp.click(draw.findViewById(R.id.list));
        TestApp.click(draw.musicDialog.findViewById(R.id.addContainer));
        Intent picker = shadowOf(draw).getNextStartedActivity();
        assertEquals(MusicPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertFalse("the picker screen opens", Robolectric.buildActivity(MusicPickerActivity.class, picker).setup().get().isFinishing());

        // Of the four picked files, notes.txt is dropped and three join the list, including the
        // upper-case .MP3. Three and Four get their artist and duration from the retriever, while
        // Untagged.mp3, which has no registered metadata, gets duration 0.
        shadowOf(draw).receiveResult(picker, Activity.RESULT_OK, pickerResult(draw, "/music/Three.mp3", "/music/notes.txt", "/music/Four.MP3", "/music/Untagged.mp3"));
        assertEquals(3, music.getSongsList().size());
        assertEquals("a file without duration metadata", 0, music.getSongsList().get(2).duration);
        MySong added = music.getSongsList().get(0);
        assertEquals("Three", added.name);
        assertEquals("Artist Three", added.artist);
        assertEquals(185000, added.duration);
        // The first add to an empty list starts playing the first added song.
        assertEquals("the first add to an empty list plays", "/music/Three.mp3", music.getCurrentSongPath());

        // Check closes the dialog and saves the playlist, which loadMySongs reads back in the same
        // order.
        TestApp.click(draw.musicDialog.findViewById(R.id.check));
        assertFalse(draw.musicDialog.isShowing());
        music.getSongsList().clear();
        Constants.getInstance().loadMySongs(draw);
        assertEquals("Four", music.getSongsList().get(1).name);
    }

    @Test
    public void playlistScreenStartedOnItsOwnShowsAndKeepsTheSavedSongs() throws Exception {
        // The songs are saved and then cleared from memory, so the standalone screen must load
        // them itself: two songs plus the ad slot.
        addSongs(2);
        Constants.getInstance().saveMySongs(RuntimeEnvironment.getApplication());
        music.getSongsList().clear();
        ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class).setup();
        MusicActivity screen = controller.get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.musicList);
        assertEquals("two songs and the ad slot", 3, list.getAdapter().getItemCount());
        TestApp.click(screen.playButton);
        assertEquals("/music/One.mp3", music.getCurrentSongPath());
        TestApp.click(screen.findViewById(R.id.addContainer));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, pickerResult(screen, "/music/Untagged.mp3"));
        assertEquals("a file without duration metadata", 0, music.getSongsList().get(2).duration);

        // Check finishes the standalone screen; after it stops, loading the saved list again must
        // give Two at index 1.
        TestApp.click(screen.findViewById(R.id.check));
        assertTrue(screen.isFinishing());
        controller.pause().stop();
        music.getSongsList().clear();
        Constants.getInstance().loadMySongs(screen);
        assertEquals("Two", music.getSongsList().get(1).name);
    }
}
