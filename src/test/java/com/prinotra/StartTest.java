/*
 * Launches Game_Activity under Robolectric, checks the static screen size against the display
 * metrics, then finds the GameView as the content root's child and calls surfaceCreated and
 * surfaceDestroyed on it, as Android would, so the real loop thread runs. It polls frameCount for
 * up to ten seconds until three updates have run, stops and joins the thread, then checks that a
 * level is in play.
 */
package com.prinotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host, and the README's start command: Robolectric launches Game_Activity,
 * then the surface is created as Android would, and the loop thread plays.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchShowsGameViewWhoseLoopBuildsAndPlaysALevel() throws Exception {
        Game_Activity activity = Robolectric.buildActivity(Game_Activity.class).setup().get();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, Game_Activity.screenWidth);
        assertEquals(metrics.heightPixels, Game_Activity.screenHeight);
        GameView view = (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        // Starts the loop thread, which from here updates the GameView in the background.
        view.surfaceCreated(view.getHolder());
        long deadline = System.currentTimeMillis() + 10_000;
        while (view.frameCount < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        view.surfaceDestroyed(view.getHolder());
        // gameThread is private, so it is read by reflection; the join waits up to 5 s for the
        // thread to end before the checks.
        Field thread = GameView.class.getDeclaredField("gameThread");
        thread.setAccessible(true);
        ((Thread) thread.get(view)).join(5_000);

        assertEquals(2, view.gameState);
        assertFalse(view.monsters.isEmpty());
        // The line printed for the README's start command.
        System.out.println("Game_Activity started: " + Game_Activity.screenWidth + "x" + Game_Activity.screenHeight
                + ", level " + view.nowdata_level + " playing with " + view.monsters.size()
                + " monsters after " + view.frameCount + " updates");
    }
}
