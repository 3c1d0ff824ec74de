/*
 * Drives the save dialog and game over through a real Game_Activity under Robolectric, reading the
 * "GAME" SharedPreferences it writes. The dialog only shows after the level-building update, the
 * next play update and an idle of the main looper that runs the handler's message. Its buttons are
 * then clicked and the looper idled again before the prefs and the activity's finishing flag are
 * checked.
 */
package com.prinotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The save dialog at each level's start, and game over, as Game_Activity runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    Game_Activity activity;
    GameView view;
    SharedPreferences saved;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Game_Activity.class).setup().get();
        view = activity.gameView;
        // Mode 0 is Context.MODE_PRIVATE; a later launch reads the level and hero stats back from
        // this same file.
        saved = activity.getSharedPreferences("GAME", 0);
    }

    /** The level is built, then its first play update sends message 1 to the activity's handler. */
    AlertDialog dialogAtFirstPlayUpdate() {
        view.update();
        // The build update alone shows no dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        view.update();
        // The update posts message 1 to the main looper; idling runs handleMessage, which shows
        // the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("是否保存游戏？", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void yesSavesLevelAndHeroStatsThatTheNextStartBuildsFrom() {
        AlertDialog dialog = dialogAtFirstPlayUpdate();
        // These are set after the dialog shows and still end up saved, so 是 reads the fields at
        // click time.
        view.nowdata_level = 2;
        view.hero_power = 5;
        view.hero_allbomb = 3;
        view.hero_moveSpeed = 8;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The keys nowstage, hero_bombpower, hero_maxbomb and hero_speed hold the level, power,
        // bomb count and speed.
        assertEquals(2, saved.getInt("nowstage", 0));
        assertEquals(5, saved.getInt("hero_bombpower", 0));
        assertEquals(3, saved.getInt("hero_maxbomb", 0));
        assertEquals(8, saved.getInt("hero_speed", 0));

        // A new launch has the saved stats before any update; its first update builds level 2 with
        // level 2's tileset.
        GameView next = Robolectric.buildActivity(Game_Activity.class).setup().get().gameView;
        assertEquals(5, next.hero_power);
        assertEquals(3, next.hero_allbomb);
        assertEquals(8, next.hero_moveSpeed);
        next.update();
        assertEquals(2, next.nowdata_level);
        assertEquals(R.drawable.zangai02, shadowOf(next.bg_res).getCreatedFromResId());
    }

    @Test
    public void noLeavesTheGameScreenWithoutSaving() {
        AlertDialog dialog = dialogAtFirstPlayUpdate();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // 否 writes nothing: the prefs stay empty.
        assertTrue(saved.getAll().isEmpty());
    }

    @Test
    public void zeroHealthEndsTheGameThenClearsTheSaveAndLeaves() {
        // Saving level 4 first shows that game over clears an existing save.
        view.nowdata_level = 4;
        view.saveGame();
        view.update();
        view.healthBarFill = 2;
        view.monsters.clear();
        // Contact costs 2, taking healthBarFill from 2 to zero, so this update sets state 3 and
        // nothing else yet.
        view.monsters.addElement(new short[]{10, 10, 2, 0, 0});
        view.update();
        assertEquals(3, view.gameState);
        assertFalse(activity.isFinishing());
        // The next update empties the prefs and finishes the activity, and a new launch then
        // starts at level 1.
        view.update();
        assertTrue(saved.getAll().isEmpty());
        assertTrue(activity.isFinishing());
        assertEquals(1, Robolectric.buildActivity(Game_Activity.class).setup().get().gameView.nowdata_level);
    }
}
