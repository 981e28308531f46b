/*
 * Robolectric tests of the drawing screen, each run against a freshly launched home screen with a
 * picture opened from it. Taps must fill only the connected region, and undo, redo and reset must
 * bring back the expected colours. The palette strip and palette dialog must set and remember the
 * current colour and palette, and back must save the picture so home offers continue or new game.
 * Fills are checked through DrawActivity's static arrays: the tests expect myPixels to hold 0
 * wherever no fill has landed.
 */
package com.ralmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ralmelor.adapters.ColorsAdapter;
import com.ralmelor.helpers.Constants;
import com.ralmelor.helpers.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

    /**
     * ARGB ints with full alpha: RED is the colour the first tap is expected to use, and ORANGE is
     * the strip's second entry.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int RED = 0xFFFF0000;
    private static final int ORANGE = 0xFFFF8800;

    private MainActivity home;
    private DrawActivity draw;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        home = TestApp.launchHome();
        draw = TestApp.openPicture(home).get();
    }

    /**
     * Converts source pixel coordinates to view coordinates first, so a tap hits the same source
     * pixel whatever the view's scale; the event goes straight to the single-tap handler.
     */
    private void tap(int x, int y) {
        PointF point = draw.imageView.sourceToViewCoord(x, y);
        draw.imageView.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point.x, point.y, 0));
    }

    /**
     * pixels is row-major, so (x, y) sits at x + y * width; for example, (120, 120) on the
     * 240-wide picture is index 120 + 28800 = 28920.
     */
    private static int pixel(int x, int y) {
        return DrawActivity.pixels[x + y * DrawActivity.width];
    }

    /**
     * Paints a 7 by 7 square centred on (x, y); x and y must lie at least 3 pixels from every
     * edge, or the index runs into another row or out of the array.
     */
    private static void paintAround(int x, int y, int color) {
        for (int dy = -3; dy <= 3; dy++) {
            for (int dx = -3; dx <= 3; dx++) {
                DrawActivity.pixels[x + dx + (y + dy) * DrawActivity.width] = color;
            }
        }
    }

    /**
     * Clicks a button and waits for the fill it starts to give the centre the expected colour.
     */
    private void clickAndWait(int id, int centreColor) throws Exception {
        TestApp.click(draw.findViewById(id));
        TestApp.await(() -> pixel(120, 120) == centreColor);
    }

    @Test
    public void colourBookOpensThePictureSquare() {
        assertEquals(240, DrawActivity.width);
        assertEquals(240, DrawActivity.height);
        assertEquals(WHITE, pixel(120, 120));
        assertTrue(draw.imageView.isReady());
        assertEquals(draw.imageView.getWidth(), draw.imageView.getHeight());
    }

    @Test
    public void tapFillsTheConnectedRegionOnly() throws Exception {
        tap(120, 120);
        TestApp.await(() -> pixel(120, 120) == RED);
        assertEquals(RED, DrawActivity.myPixels[120 + 120 * 240]);
        // (20, 20) lies outside the circle that encloses the centre, so the fill must stop at the
        // outline; that pixel stays white and its myPixels entry stays 0.
        assertEquals("the region outside the circle", WHITE, pixel(20, 20));
        assertEquals("the outline", 0xFF000000, pixel(1, 1));
        assertEquals(0, DrawActivity.myPixels[20 + 20 * 240]);
    }

    @Test
    public void outlinesAndColoursOutsideThePalettesAreNotFilled() {
        // All three taps must be refused: one on the outline at (1, 1), then two on patches
        // painted with colours the test expects to be rejected, so no move is recorded.
        tap(1, 1);
        paintAround(20, 20, 0xFF123456);
        tap(20, 20);
        paintAround(20, 20, 0xFF101010);
        tap(20, 20);
        assertEquals(0, draw.imageView.myMoves.size());
    }

    @Test
    public void undoAndRedo() throws Exception {
        tap(120, 120);
        TestApp.await(() -> pixel(120, 120) == RED);
        clickAndWait(R.id.undo, WHITE);
        clickAndWait(R.id.redo, RED);
    }

    @Test
    public void undoRestoresThePreviousColourAndANewFillDropsRedo() throws Exception {
        tap(120, 120);
        TestApp.await(() -> pixel(120, 120) == RED);
        // Setting currentColor directly changes the next fill, so the second fill records ORANGE
        // over RED; undo must then bring back RED, not white.
        Constants.getInstance().currentColor = ORANGE;
        tap(120, 120);
        TestApp.await(() -> pixel(120, 120) == ORANGE);
        clickAndWait(R.id.undo, RED);
        assertEquals(1, draw.imageView.myUndoneMoves.size());
        // Any new fill, here on the white region outside the circle, empties the redo list.
        tap(20, 20);
        assertEquals(0, draw.imageView.myUndoneMoves.size());
    }

    @Test
    public void resetAsksAndYesRestoresTheOriginal() throws Exception {
        tap(120, 120);
        TestApp.await(() -> pixel(120, 120) == RED);
        TestApp.click(draw.findViewById(R.id.reset));
        // The negative button keeps the picture, so the red centre and its single move survive.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle(100);
        assertEquals(RED, pixel(120, 120));
        assertEquals(1, draw.imageView.myMoves.size());

        TestApp.click(draw.findViewById(R.id.reset));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button restores the original picture: the test waits for the white centre
        // and the hidden progress bar, then expects myPixels, moves and undone moves all cleared.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        TestApp.await(() -> pixel(120, 120) == WHITE && draw.progressBar.getVisibility() == View.GONE);
        assertEquals(0, DrawActivity.myPixels[120 + 120 * 240]);
        assertEquals(0, draw.imageView.myMoves.size());
        assertEquals(0, draw.imageView.myUndoneMoves.size());
    }

    @Test
    public void pickedColourIsCurrentUnderlinedAndRemembered() {
        RecyclerView strip = (RecyclerView) draw.findViewById(R.id.paletteColors);
        TestApp.click(strip.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(ORANGE, Constants.getInstance().currentColor);
        assertEquals(1, ((ColorsAdapter) strip.getAdapter()).currentSelected);
        assertEquals(View.VISIBLE, strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.underlineContainer).getVisibility());
        assertEquals(View.INVISIBLE, strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.underlineContainer).getVisibility());

        // Clearing currentColor and relaunching home must bring ORANGE back, so the chosen colour
        // is restored from storage rather than taken from the value left in memory.
        Constants.getInstance().currentColor = 0;
        TestApp.launchHome();
        assertEquals(ORANGE, Constants.getInstance().currentColor);
    }

    @Test
    public void chosenPaletteFillsTheStripAndIsRemembered() throws Exception {
        TestApp.click(draw.findViewById(R.id.choosePalette));
        assertTrue(draw.paletteDialog.isShowing());
        TestApp.click(draw.paletteDialog.findViewById(R.id.close));
        assertFalse(draw.paletteDialog.isShowing());
        assertSame(Constants.getInstance().palettes.get(0), Constants.getInstance().currentPalette);

        TestApp.click(draw.findViewById(R.id.choosePalette));
        RecyclerView palettes = (RecyclerView) draw.paletteDialog.findViewById(R.id.palettesList);
        // Dialog position 2 selects palettes index 1; its six colours fill the strip, and its
        // index is saved under paletteValue and chosen again after a full reset.
        TestApp.click(palettes.findViewHolderForAdapterPosition(2).itemView);
        assertFalse(draw.paletteDialog.isShowing());
        assertSame(Constants.getInstance().palettes.get(1), Constants.getInstance().currentPalette);
        assertEquals(6, ((RecyclerView) draw.findViewById(R.id.paletteColors)).getAdapter().getItemCount());
        assertEquals(1, PreferencesManager.getInstance(draw).getIntValue("paletteValue", 0));

        TestApp.reset();
        TestApp.launchHome();
        assertSame(Constants.getInstance().palettes.get(1), Constants.getInstance().currentPalette);
    }

    @Test
    public void backSavesAndHomeOffersContinueOrNewGame() throws Exception {
        tap(120, 120);
        TestApp.await(() -> pixel(120, 120) == RED);
        // Back writes the picture to the cache file .group_1_puzzle_1 and finishes the screen.
        draw.onBackPressed();
        TestApp.await(() -> draw.isFinishing());
        File saved = new File(draw.getCacheDir(), ".group_1_puzzle_1");
        assertTrue(saved.exists());

        // Handing the draw result back to home makes page 0 show the container with continue and
        // new game.
        shadowOf(home).receiveResult(draw.getIntent(), Activity.RESULT_OK, null);
        TestApp.idle(100);
        RecyclerView pager = TestApp.pager(home);
        View page = pager.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, page.findViewById(R.id.container).getVisibility());

        TestApp.click(page.findViewById(R.id.continueBtn));
        openStarted();
        assertEquals(RED, pixel(120, 120));
        TestApp.click(page.findViewById(R.id.newGame));
        openStarted();
        assertEquals(WHITE, pixel(120, 120));

        // After back on home and a second of idling, page 0's preview must show the red fill at
        // its centre.
        home.onBackPressed();
        TestApp.idle(1000);
        Bitmap preview = ((BitmapDrawable) ((android.widget.ImageView) pager.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iconPreview)).getDrawable()).getBitmap();
        assertEquals(RED, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
    }

    /**
     * Waits for the start request from home, builds that activity and gives it window focus before
     * idling; callers then read the static pixel arrays for the picture it opened.
     */
    private DrawActivity openStarted() throws Exception {
        TestApp.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        ActivityController<DrawActivity> controller = Robolectric.buildActivity(DrawActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        controller.windowFocusChanged(true);
        TestApp.idle(100);
        return controller.get();
    }
}
