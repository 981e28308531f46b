/*
 * Robolectric tests of the home screen. They cover loading settings, palettes, categories and
 * saved songs at start, and the pager of categories and pictures with its ad slots. They also
 * check the buttons row shown in an empty ad slot, and the fallbacks when a setting or a saved
 * palette is missing. The assertions rely on the shipped assets holding two palettes and two
 * categories of two pictures each.
 */
package com.ralmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralmelor.adapters.CategoriesAdapter;
import com.ralmelor.adapters.ColorBooksAdapter;
import com.ralmelor.helpers.Constants;
import com.ralmelor.helpers.MusicController;
import com.ralmelor.models.MySong;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void startLoadsDataShowsCategoriesAndDropsTheLoadingView() throws Exception {
        // Saving the song and then resetting means the launch is expected to read the song back
        // from what was saved.
        MySong song = new MySong();
        song.name = "Song";
        song.path = "/sdcard/Music/Song.mp3";
        song.duration = 1000;
        MusicController.getInstance().getSongsList().add(song);
        Constants.getInstance().saveMySongs(RuntimeEnvironment.getApplication());
        TestApp.reset();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        ViewGroup content = (ViewGroup) controller.get().findViewById(android.R.id.content);
        // Right after create, the content holds the screen and a loading view; once the activity
        // is started and idled, only one child remains.
        assertEquals("the loading view covers the screen", 2, content.getChildCount());
        MainActivity home = controller.start().resume().visible().get();
        TestApp.idle(100);
        assertEquals(1, content.getChildCount());

        Constants constants = Constants.getInstance();
        assertEquals("YES", constants.getValue("hasAudioPlayer"));
        assertEquals(2, constants.palettes.size());
        assertEquals(Arrays.asList("Shapes", "Lines"), constants.categories);
        assertEquals(Arrays.asList(2, 2), constants.colorBooks);
        assertEquals("/sdcard/Music/Song.mp3", MusicController.getInstance().getSongsList().get(0).path);

        RecyclerView pager = TestApp.pager(home);
        assertTrue(pager.getAdapter() instanceof CategoriesAdapter);
        assertEquals("two categories and an ad slot", 3, pager.getAdapter().getItemCount());
        assertEquals("Shapes", home.categoryName.getText().toString());
    }

    @Test
    public void privacyPolicyOpensTheSettingsUrl() {
        MainActivity home = TestApp.launchHome();
        TestApp.click(home.findViewById(R.id.txtPrivacyPolicy));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(Constants.getInstance().getValue("privacyPolicyUrl")), intent.getData());
    }

    @Test
    public void categoryOpensItsColorBooksAndBackReturns() {
        MainActivity home = TestApp.launchHome();
        RecyclerView pager = TestApp.pager(home);
        View back = home.findViewById(R.id.back);

        // Tapping the first page swaps the pager to that category's pictures and shows back; the
        // first back returns to categories and hides it, and the second back finishes the
        // activity.
        TestApp.click(pager.getChildAt(0));
        TestApp.idle(1000);
        assertTrue(pager.getAdapter() instanceof ColorBooksAdapter);
        assertEquals("two pictures and an ad slot", 3, pager.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, back.getVisibility());

        home.onBackPressed();
        TestApp.idle(1000);
        assertTrue(pager.getAdapter() instanceof CategoriesAdapter);
        assertEquals(View.INVISIBLE, back.getVisibility());

        home.onBackPressed();
        assertTrue("no exit interstitial, so back leaves the app", home.isFinishing());
    }

    @Test
    public void adSlotWithoutAnAdBecomesTheButtonsRow() {
        MainActivity home = TestApp.launchHome();
        RecyclerView pager = TestApp.pager(home);
        // Page 2 is the ad slot, where the category name is blank; with no ad loaded it shows the
        // more apps, rate and share buttons.
        pager.smoothScrollToPosition(2);
        TestApp.idle(2000);
        assertEquals("", home.categoryName.getText().toString());

        View row = pager.findViewHolderForAdapterPosition(2).itemView;
        ShadowActivity shadow = shadowOf(home);
        TestApp.click(row.findViewById(R.id.txtMoreApps));
        assertEquals("market://search?q=pub:" + home.getString(R.string.developerName), shadow.getNextStartedActivity().getDataString());
        TestApp.click(row.findViewById(R.id.txtRate));
        assertEquals("market://details?id=" + home.getPackageName(), shadow.getNextStartedActivity().getDataString());
        TestApp.click(row.findViewById(R.id.txtShare));
        // Share goes through a chooser, so the send intent is the chooser's EXTRA_INTENT; it
        // carries only the store link as text and no picture stream.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void adSlotsStandEveryPagesToNativeThPageAndMapBackToCategories() {
        MainActivity home = TestApp.launchHome();
        Constants constants = Constants.getInstance();
        constants.categories.addAll(Arrays.asList("Three", "Four", "Five"));
        CategoriesAdapter categories = new CategoriesAdapter(home);
        // Type 1 is a page and type 2 an ad slot. With five categories and the shipped setting, a
        // slot follows every two pages. getRealPosition maps a slot to -1 and a page to its
        // category index, for example position 4 to 3.
        assertEquals(Arrays.asList(1, 1, 2, 1, 1, 2, 1), categories.types);
        int[] realPositions = {0, 1, -1, 2, 3, -1, 4};
        for (int position = 0; position < realPositions.length; position++) {
            assertEquals(realPositions[position], categories.getRealPosition(position));
        }

        // Four pictures in category 0 use the same spacing and end on a slot after the fourth
        // picture.
        constants.colorBooks.set(0, 4);
        assertEquals(Arrays.asList(1, 1, 2, 1, 1, 2), new ColorBooksAdapter(home).types);

        // A serial number of 1 is raised to 2, so five categories give ten entries that alternate
        // page and slot.
        constants.settings.put("nativesColorbookListSerialNumber", "1");
        assertEquals("pagesToNative is at least 2", Arrays.asList(1, 2, 1, 2, 1, 2, 1, 2, 1, 2), new CategoriesAdapter(home).types);
    }

    @Test
    public void missingSettingOrSavedPaletteFallsBack() throws Exception {
        MainActivity home = TestApp.launchHome();
        // Without the native list setting no slots are added, so a position equals its page;
        // binding position 3 tags the view with 3.
        Constants.getInstance().settings.remove("nativesColorbookList");
        assertNull(Constants.getInstance().getValue("nativesColorbookList"));
        assertEquals("no ad slots", Arrays.asList(1, 1), new CategoriesAdapter(home).types);
        Constants.getInstance().colorBooks.set(0, 4);
        ColorBooksAdapter books = new ColorBooksAdapter(home);
        RecyclerView.ViewHolder fourth = books.onCreateViewHolder(TestApp.pager(home), 1);
        books.onBindViewHolder((ColorBooksAdapter.UniversalHolder) fourth, 3);
        assertEquals("without ad slots a position is its page", 3, fourth.itemView.getTag());

        TestApp.reset();
        // Saved palette index 7 matches no shipped palette, so after relaunch none is current,
        // while the shipped palettes still load.
        com.ralmelor.helpers.PreferencesManager.getInstance(home).setIntValue("paletteValue", 7);
        TestApp.launchHome();
        assertNull("a saved palette that is not shipped leaves none chosen", Constants.getInstance().currentPalette);
        assertNotNull(Constants.getInstance().palettes.get(1));
    }
}
