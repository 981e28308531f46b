package com.ralmelor.helpers;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import com.ralmelor.models.MySong;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Plays the songs list through one MediaPlayer and reports playing, pausing and the elapsed time
 * to its listener.
 */
public class MusicController {

    /**
     * While true, leaving a screen pauses the music; an in-app move sets it false first, so that
     * the next pause is skipped once.
     */
    public static boolean isPause = true;

    private static MusicController instance;

    private final ArrayList<MySong> songsList = new ArrayList<>();
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private IPlayPauseListener listener;
    private int currentSongIndex = 0;
    /**
     * The path of the song loaded in the player, null before the first one.
     */
    private String currentSongPath;
    private boolean isShuffle = false;

    public interface IPlayPauseListener {
        void onMusicPlayed();

        void onMusicPaused();

        void noMusicFound();

        void updateTimeTask(String songTotalDuration, String songCurrentDuration, int mProgress);
    }

    public static MusicController getInstance() {
        if (instance == null) {
            instance = new MusicController();
        }
        return instance;
    }

    public ArrayList<MySong> getSongsList() {
        return songsList;
    }

    public void setPlayPauseListener(IPlayPauseListener listener) {
        this.listener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        mediaPlayer.setOnCompletionListener(completionListener);
    }

    public void playSong(int index) {
        if (index < 0 || index >= songsList.size()) {
            return;
        }
        currentSongIndex = index;
        currentSongPath = songsList.get(index).path;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(currentSongPath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        start();
    }

    /**
     * Pauses a playing song, or plays the current one; with no songs the listener is told.
     */
    public void playOrPauseCurrentMusic() {
        if (songsList.isEmpty()) {
            if (listener != null) {
                listener.noMusicFound();
            }
        } else if (mediaPlayer.isPlaying()) {
            pauseMusic();
        } else if (!resumeMusic()) {
            playSong(currentSongIndex);
        }
    }

    public void pauseMusic() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            removeCallbacks();
            if (listener != null) {
                listener.onMusicPaused();
            }
        }
    }

    /**
     * Plays on from where the current song was paused; false when no current song is loaded.
     */
    public boolean resumeMusic() {
        if (currentSongIndex >= songsList.size() || !songsList.get(currentSongIndex).path.equals(currentSongPath)) {
            return false;
        }
        if (!mediaPlayer.isPlaying()) {
            start();
        }
        return true;
    }

    public void playNext() {
        if (!songsList.isEmpty()) {
            playSong(isShuffle ? randomIndex() : (currentSongIndex + 1) % songsList.size());
        }
    }

    public void playPrevious() {
        if (!songsList.isEmpty()) {
            playSong(isShuffle ? randomIndex() : (currentSongIndex - 1 + songsList.size()) % songsList.size());
        }
    }

    /**
     * Another song than the current one, when there is another.
     */
    private int randomIndex() {
        if (songsList.size() < 2) {
            return 0;
        }
        int index = random.nextInt(songsList.size() - 1);
        return index >= currentSongIndex ? index + 1 : index;
    }

    private void start() {
        mediaPlayer.start();
        if (listener != null) {
            listener.onMusicPlayed();
        }
        handler.removeCallbacks(updateTimeTask);
        handler.post(updateTimeTask);
    }

    public int getCurrentSongIndex() {
        return currentSongIndex;
    }

    public void setCurrentSongIndex(int index) {
        currentSongIndex = index;
    }

    public String getCurrentSongPath() {
        return currentSongPath;
    }

    /**
     * Keeps the current index inside the list after songs were removed or moved.
     */
    public void refreshCurrentPosition() {
        if (currentSongIndex >= songsList.size()) {
            currentSongIndex = Math.max(songsList.size() - 1, 0);
        }
    }

    public boolean isShuffle() {
        return isShuffle;
    }

    public void setIsShuffle(boolean shuffle) {
        isShuffle = shuffle;
    }

    /**
     * Turns shuffle over, remembers it under "shuffleValue" and returns the new state.
     */
    public boolean onShuffleClicked(Context context) {
        isShuffle = !isShuffle;
        PreferencesManager.getInstance(context).setBooleanValue("shuffleValue", isShuffle);
        return isShuffle;
    }

    public void removeCallbacks() {
        handler.removeCallbacks(updateTimeTask);
    }

    /**
     * Seeks to the bar's percentage of the song and reports the time again.
     */
    public void handleStopTrackingTouch(SeekBar seekBar) {
        removeCallbacks();
        if (currentSongPath != null) {
            mediaPlayer.seekTo((int) ((long) mediaPlayer.getDuration() * seekBar.getProgress() / seekBar.getMax()));
            handler.post(updateTimeTask);
        }
    }

    /**
     * Reports the total and elapsed time and the progress (0-100), every second while a song plays.
     */
    private final Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            long total = mediaPlayer.getDuration();
            long current = mediaPlayer.getCurrentPosition();
            if (listener != null) {
                listener.updateTimeTask(convertMini(total), convertMini(current), total > 0 ? (int) (current * 100 / total) : 0);
            }
            if (mediaPlayer.isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Milliseconds as minutes and seconds: 185000 gives "3:05".
     */
    public static String convertMini(long milliseconds) {
        long seconds = milliseconds / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
