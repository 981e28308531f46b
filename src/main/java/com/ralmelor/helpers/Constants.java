package com.ralmelor.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.ralmelor.DrawActivity;
import com.ralmelor.R;
import com.ralmelor.models.MySong;
import com.ralmelor.models.Palette;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The app's shared state: settings, categories and their picture counts, palettes, the current
 * colour, category and picture, and the picture in hand.
 */
public class Constants {

    private static Constants instance;

    /**
     * True while the drawing screen is open; MainActivity then leaves the music playing.
     */
    public static boolean isDrawActivityOpen = false;

    public HashMap<String, String> settings = new HashMap<>();
    public ArrayList<String> categories = new ArrayList<>();
    /**
     * One picture count per category found among the drawables, indexed by category.
     */
    public ArrayList<Integer> colorBooks = new ArrayList<>();
    public ArrayList<Palette> palettes = new ArrayList<>();
    public Palette currentPalette;
    public int currentColor;
    public int currentCategory;
    public int currentColorBook;
    public Bitmap COLOR_BOOK;
    public DrawActivity instanceOfDrawActivity;

    public static Constants getInstance() {
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }

    /**
     * The setting under key, or null when the settings have none.
     */
    public String getValue(String key) {
        return settings.get(key);
    }

    /**
     * Category names come from the shipped string array; the picture counts from the drawables
     * group_C_puzzle_1, _2, ... of each category C that has a first picture.
     */
    public void getColorBooksAndCategories(Context context) {
        categories.clear();
        categories.addAll(Arrays.asList(context.getResources().getStringArray(R.array.categories)));
        colorBooks.clear();
        int count;
        for (int category = 1; (count = countPictures(context, category)) > 0; category++) {
            colorBooks.add(count);
        }
    }

    private int countPictures(Context context, int category) {
        int count = 0;
        while (context.getResources().getIdentifier("group_" + category + "_puzzle_" + (count + 1), "drawable", context.getPackageName()) != 0) {
            count++;
        }
        return count;
    }

    public void loadMySongs(Context context) {
        ArrayList<MySong> songs = MusicController.getInstance().getSongsList();
        songs.clear();
        try {
            JSONArray array = new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString("mySongsValue", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                MySong song = new MySong();
                song.name = object.getString("name");
                song.path = object.getString("path");
                song.duration = object.getLong("duration");
                song.artist = object.optString("artist", null);
                songs.add(song);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveMySongs(Context context) {
        JSONArray array = new JSONArray();
        try {
            for (MySong song : MusicController.getInstance().getSongsList()) {
                array.put(new JSONObject().put("name", song.name).put("path", song.path).put("duration", song.duration).put("artist", song.artist));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mySongsValue", array.toString()).apply();
    }
}
