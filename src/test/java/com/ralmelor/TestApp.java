package com.ralmelor;

import android.support.v4.content.FileProvider;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.ralmelor.helpers.Constants;
import com.ralmelor.helpers.LoadingManager;
import com.ralmelor.helpers.MusicController;
import com.ralmelor.helpers.PreferencesManager;
import com.ralmelor.helpers.ShareManager;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * What the tests share: the app's singletons are dropped before each test (Robolectric keeps
 * static state between tests), and the screens are reached as a user reaches them.
 */
final class TestApp {

    static void reset() throws Exception {
        for (Class<?> type : new Class<?>[]{Constants.class, MusicController.class, ShareManager.class, LoadingManager.class, PreferencesManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // FileProvider keeps each authority's paths, under the previous test's folders.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        MusicController.isPause = true;
        Constants.isDrawActivityOpen = false;
        DrawActivity.saveInProgress = false;
        MainActivity.lastCategory = 0;
        MainActivity.lastColorBook = 0;
    }

    /**
     * Runs the main looper, and lets background work (fills, saves) finish, until done is true.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        if (!done.call()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Runs the main looper while the clock moves on by millis (animations, delayed posts).
     */
    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static ActivityController<MainActivity> homeController;

    static MainActivity launchHome() {
        homeController = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        return homeController.get();
    }

    static RecyclerView pager(MainActivity home) {
        return (RecyclerView) home.findViewById(R.id.coloringBook);
    }

    /**
     * Taps the home pager's current page: a category opens its colour books, a colour book opens
     * the drawing screen, which is returned, focused and laid out.
     */
    static ActivityController<DrawActivity> openPicture(MainActivity home) throws Exception {
        pager(home).getChildAt(0).performClick();
        idle(1000);
        pager(home).getChildAt(0).performClick();
        await(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        // As the system does: home pauses, the drawing screen starts, then home stops.
        homeController.pause();
        ActivityController<DrawActivity> draw = Robolectric.buildActivity(DrawActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup();
        homeController.stop();
        draw.windowFocusChanged(true);
        idle(100);
        return draw;
    }

    static void click(View view) {
        view.performClick();
        idle(100);
    }
}
