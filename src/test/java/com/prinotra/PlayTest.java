/*
 * Each test builds Game_Activity under Robolectric, runs one GameView.update to build level 1,
 * then sets fields directly and calls update, onDraw and onTouchEvent as the loop thread and the
 * UI would, checking map_data, boom_What, the monsters Vector and the hero fields afterwards.
 * Monster entries are short arrays whose first two values act as pixel x and y, divided by 40 to
 * get column and row; map_data and boom_What are indexed [row][column] on a 30 by 30 grid.
 */
package com.prinotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The play jobs, driven through the GameView that Game_Activity shows, as its loop thread drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    GameView view;

    @Before
    public void buildLevel() {
        view = Robolectric.buildActivity(Game_Activity.class).setup().get().gameView;
        view.update();
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // onTouchEvent must report each of these touches as handled, so every helper checks that
        // too.
        assertTrue(view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0)));
    }

    void touchBombButton() {
        touch(MotionEvent.ACTION_DOWN, Game_Activity.screenWidth - 120, Game_Activity.screenHeight - 80);
    }

    /** A right-band touch on the joystick: a third of the way between the dead zone and the rim. */
    void touchJoystickRight() {
        touch(MotionEvent.ACTION_DOWN, Game_Activity.screenWidth / 4 + 75, Game_Activity.screenHeight - 120);
    }

    /** Leaves one monster, in the far corner, so the level neither ends nor reaches the test's cells. */
    void oneFarMonster() {
        view.monsters.clear();
        // 1170 / 40 = 29, the last cell of the map in both directions, far from the open start
        // cells at the top left.
        view.monsters.addElement(new short[]{1170, 1170, 0, 0, 0});
    }

    int createdFrom(Bitmap bitmap) {
        // Reads back which drawable resource Robolectric recorded for the bitmap, so tileset
        // checks compare resource ids, not pixels.
        return shadowOf(bitmap).getCreatedFromResId();
    }

    @Test
    public void levelBuildPlacesWallsOpenRowStartCornerAndMonsters() {
        assertEquals(2, view.gameState);
        for (int i = 0; i < 30; i++) {
            for (int j = 0; j < 30; j++) {
                // Walls (7) stand on odd columns only: on odd rows up to 13 and on even rows from
                // 16 on, so row 1 column 1 is a wall, row 16 column 3 is a wall, and rows 14 and
                // 15 hold none.
                boolean wall = j % 2 == 1 && (i % 2 == 1 ? i <= 13 : i >= 16);
                assertEquals("cell " + i + "," + j, wall, view.map_data[i][j] == 7);
            }
            assertEquals(0, view.map_data[14][i]);
        }
        // The start corner and its two neighbours must be 0 whatever else the build places.
        assertEquals(0, view.map_data[0][0]);
        assertEquals(0, view.map_data[0][1]);
        assertEquals(0, view.map_data[1][0]);
        assertFalse(view.monsters.isEmpty());
        for (Object o : view.monsters) {
            short[] monster = (short[]) o;
            // No monster may start in columns and rows 0 to 4 together; one at 170,170 (cell 4,4)
            // would fail.
            assertFalse(monster[0] / 40 <= 4 && monster[1] / 40 <= 4);
            // At build index 4 is only 0 or 1; the ghost test sets 2 by hand.
            assertTrue(monster[4] == 0 || monster[4] == 1);
            // Each monster starts on a 0 cell.
            assertEquals(0, view.map_data[monster[1] / 40][monster[0] / 40]);
        }
    }

    @Test
    public void levelNumberSelectsTilesetAndMonsterPair() {
        // Each row is level, bg tileset, ground tileset, then the two monster types. Levels 1 and
        // 4 share zangai01 and dibiao01, so the tileset repeats every three levels; the monster
        // pair is pinned only at these levels, ending at 4 and 3 for level 24.
        int[][] cases = {
                {1, R.drawable.zangai01, R.drawable.dibiao01, 0, 1},
                {2, R.drawable.zangai02, R.drawable.dibiao02, 0, 1},
                {3, R.drawable.zangai03, R.drawable.dibiao03, 1, 2},
                {4, R.drawable.zangai01, R.drawable.dibiao01, 1, 2},
                {6, R.drawable.zangai03, R.drawable.dibiao03, 2, 3},
                {12, R.drawable.zangai03, R.drawable.dibiao03, 3, 4},
                {24, R.drawable.zangai03, R.drawable.dibiao03, 4, 3}};
        for (int[] c : cases) {
            view.nowdata_level = c[0];
            // State 1 makes the next update build a level for nowdata_level, as
            // clearedLevelBuildsTheNext shows.
            view.gameState = 1;
            view.update();
            assertEquals(c[1], createdFrom(view.bg_res));
            assertEquals(c[2], createdFrom(view.ground_res));
            assertEquals(c[3], view.monsterTypeA);
            assertEquals(c[4], view.monsterTypeB);
            // Only the two chosen types get a bitmap in monster_res; the other three slots stay
            // null.
            for (int type = 0; type < 5; type++) {
                assertEquals(type == c[3] || type == c[4], view.monster_res[type] != null);
            }
        }
    }

    @Test
    public void joystickMovesHeroUntilABlockAndReleaseStops() {
        oneFarMonster();
        // A block (1) in row 0, column 2, whose left edge is x = 2 * 40 = 80.
        view.map_data[0][2] = 1;
        touchJoystickRight();
        // The right-band touch only records a pending move of -4; the hero moves on the following
        // update.
        assertEquals(-4, view.pendingMove);
        view.update();
        assertEquals(16, view.hero_x);
        for (int i = 0; i < 20; i++) {
            view.update();
            // Twenty more updates never carry hero_x to 80, so the block stops the hero before
            // column 2.
            assertTrue(view.hero_x < 80);
        }
        // Releasing anywhere stops the hero: the next update clears pendingMove to 0 and hero_x
        // keeps its value.
        touch(MotionEvent.ACTION_UP, 0, 0);
        short stopped = view.hero_x;
        view.update();
        assertEquals(0, view.pendingMove);
        assertEquals(stopped, view.hero_x);
    }

    @Test
    public void cameraFollowsHeroAndStaysClampedToTheMap() {
        oneFarMonster();
        view.hero_x = 610;
        view.hero_y = 570;
        touchJoystickRight();
        view.update();
        // One 6 px step takes 610 to 616, so the camera centres the hero: 616 - screenWidth / 2.
        assertEquals(616 - Game_Activity.screenWidth / 2, view.scr_drawX);
        // Vertically the hero is centred in the height left below topOffset.
        assertEquals(570 - (Game_Activity.screenHeight - GameView.topOffset) / 2, view.scr_drawY);
        view.hero_x = 1150;
        view.update();
        // Near the right edge the camera clamps to 1200 - screenWidth, 1200 being 30 cells of 40
        // px.
        assertEquals(1200 - Game_Activity.screenWidth, view.scr_drawX);
        view.pendingMove = -3;
        view.hero_x = 50;
        view.update();
        // At hero_x 50 the centred value would be negative, so it clamps to 0.
        assertEquals(0, view.scr_drawX);
    }

    @Test
    public void bombButtonPlacesBombWithinAllowanceWithSoundAndPressedLook() {
        touchBombButton();
        // The bomb lands in cell 0,0 with a count of 70.
        assertEquals(70, view.boom_What[0][0]);
        assertEquals(1, view.nowbomb);
        assertTrue(shadowOf(view.soundManager.soundPool).wasResourcePlayed(R.raw.bomb_placed));
        // The press sets show_bombButton and the next onDraw clears it, so the pressed look lasts
        // one frame.
        assertTrue(view.show_bombButton);
        view.onDraw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
        assertFalse(view.show_bombButton);

        // From column 1 (50 / 40) a second press while the first bomb is still lit adds nothing:
        // cell 0,1 stays 0 and nowbomb stays 1.
        view.hero_x = 50;
        touchBombButton();
        assertEquals(0, view.boom_What[0][1]);
        assertEquals(1, view.nowbomb);
    }

    @Test
    public void placedBombExplodesAfterItsFuseWithSound() {
        touchBombButton();
        // The count drops once per update: 70 is not yet at the blast after 49 updates and
        // explodes on the 50th, the same point the flame test's 21 reaches in one update.
        for (int i = 0; i < 49; i++) {
            view.update();
        }
        assertFalse(shadowOf(view.soundManager.soundPool).wasResourcePlayed(R.raw.explosion));
        view.update();
        assertTrue(shadowOf(view.soundManager.soundPool).wasResourcePlayed(R.raw.explosion));
        // After the blast the cell holds flame of at most 6 and nowbomb is back to 0.
        assertTrue(view.boom_What[0][0] <= 6);
        assertEquals(0, view.nowbomb);
    }

    @Test
    public void flameCrossStopsAtWallsAndBlocksChainsBombsAndDestroysWhatItHits() {
        oneFarMonster();
        // Power 3 from cell 14,5, whose 21 explodes on this update. Left: the block at 14,4 takes
        // flame and stops it, so 14,3 stays 0. Right: the bomb at 14,7 (60) is set off, and flame
        // reaches 14,8 and the block 3 at 14,9 but not 14,10. Up: 13,5 is a wall and takes none.
        // Down: 15,5 is opened and burns, while 16,5 is a wall.
        view.hero_power = 3;
        view.boom_What[14][5] = 21;
        view.boom_What[14][7] = 60;
        view.map_data[14][4] = 1;
        view.map_data[14][9] = 3;
        view.map_data[15][5] = 0;
        view.update();
        assertTrue(view.boom_What[14][4] > 0);
        assertEquals(0, view.boom_What[14][3]);
        assertTrue(view.boom_What[14][6] > 0);
        assertTrue(view.boom_What[14][7] <= 6);
        assertTrue(view.boom_What[14][8] > 0);
        assertTrue(view.boom_What[14][9] > 0);
        assertEquals(0, view.boom_What[14][10]);
        assertEquals(0, view.boom_What[13][5]);
        assertTrue(view.boom_What[15][5] > 0);
        assertEquals(0, view.boom_What[16][5]);
        for (int i = 0; i < 10; i++) {
            view.update();
        }
        // Ten updates later the struck 1 is 0, the struck 3 is 6, the wall keeps 7, and no flame
        // is left along row 14.
        assertEquals(0, view.map_data[14][4]);
        assertEquals(6, view.map_data[14][9]);
        assertEquals(7, view.map_data[13][5]);
        for (int col = 3; col <= 10; col++) {
            assertEquals(0, view.boom_What[14][col]);
        }
    }

    @Test
    public void longBlastReachesFarCellsAsFlameAndSetsOffNoBombThere() {
        oneFarMonster();
        // Power 20 from column 0 runs along the open row 14 past column 19.
        view.hero_power = 20;
        view.boom_What[14][0] = 21;
        // 15,16 is opened beside the path; it staying 0 shows that a far cell of the blast starts
        // no cross of its own.
        view.map_data[15][16] = 0;
        view.update();
        assertTrue(view.boom_What[14][19] > 0);
        assertEquals(0, view.boom_What[15][16]);
    }

    @Test
    public void flameKillsMonsterInItsCellOnOrOffScreenAndHurtsHero() {
        oneFarMonster();
        // At 50,10 the monster is in cell 0,1; at 1010,570 the second is in cell 14,25, outside an
        // 800 by 480 view near the start.
        short[] monster = {50, 10, 3, 0, 0};
        short[] offScreen = {1010, 570, 3, 0, 0};
        view.monsters.addElement(monster);
        view.monsters.addElement(offScreen);
        view.map_data[0][1] = 0;
        view.boom_What[0][0] = 2;
        view.boom_What[0][1] = 2;
        view.boom_What[14][25] = 2;
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
        // Hits are found in onDraw: one draw takes 1 from healthBarFill, sets hero_flash to 30 and
        // starts both monsters' counters in index 3.
        view.onDraw(canvas);
        assertEquals(view.adjHpBar - 1, view.healthBarFill);
        assertEquals(30, view.hero_flash);
        assertTrue(monster[3] > 0);
        assertTrue(offScreen[3] > 0);
        view.update();
        // A dying monster keeps x 50 through an update.
        assertEquals(50, monster[0]);
        // Nine more draws remove both, leaving only the far monster from oneFarMonster.
        for (int i = 0; i < 9; i++) {
            view.onDraw(canvas);
        }
        assertFalse(view.monsters.contains(monster));
        assertFalse(view.monsters.contains(offScreen));
        assertEquals(1, view.monsters.size());
    }

    @Test
    public void pickupsRaiseTheirStatUpToItsCap() {
        oneFarMonster();
        view.pendingMove = -3;
        for (int code = -1; code >= -5; code--) {
            for (boolean atCap : new boolean[]{false, true}) {
                // For each code -1 to -5 the hero at 50,10 takes the item in cell 0,0, which is
                // cleared. -1 adds 1 to hero_allbomb, -2 adds 1 to hero_power, -3 adds 20 to
                // healthBarFill, -4 adds 1 to hero_moveSpeed, -5 sets hero_flash to 120. At the
                // caps 30, 30 and 9 nothing changes, and adjHpBar - 5 rises only to adjHpBar, not
                // past it.
                view.hero_allbomb = (byte) (atCap ? 30 : 1);
                view.hero_power = (byte) (atCap ? 30 : 4);
                view.healthBarFill = atCap ? view.adjHpBar - 5 : 50;
                view.hero_moveSpeed = (byte) (atCap ? 9 : 6);
                view.hero_flash = 0;
                view.hero_x = 50;
                view.hero_y = 10;
                view.map_data[0][0] = (byte) code;
                view.update();
                assertEquals(0, view.map_data[0][0]);
                assertEquals(code == -1 ? (atCap ? 30 : 2) : (atCap ? 30 : 1), view.hero_allbomb);
                assertEquals(code == -2 ? (atCap ? 30 : 5) : (atCap ? 30 : 4), view.hero_power);
                assertEquals(code == -3 ? (atCap ? view.adjHpBar : 70) : (atCap ? view.adjHpBar - 5 : 50), view.healthBarFill);
                assertEquals(code == -4 ? (atCap ? 9 : 7) : (atCap ? 9 : 6), view.hero_moveSpeed);
                assertEquals(code == -5 ? 120 : 0, view.hero_flash);
            }
        }
    }

    @Test
    public void monsterMovesAndTurnsAtABlockWhileAGhostPassesIt() {
        // A block at 14,12 sits two cells right of the monsters' cell 14,10 (410 / 40); 15,11 is
        // opened below the cell before it.
        view.map_data[14][12] = 1;
        view.map_data[15][11] = 0;
        short[] walker = {410, 570, 1, 0, 0};
        short[] ghost = {410, 570, 1, 0, 2};
        view.monsters.clear();
        view.monsters.addElement(walker);
        view.monsters.addElement(ghost);
        view.update();
        // Index 2 of 1 moves the walker 3 px right per update: 410 to 413.
        assertEquals(413, walker[0]);
        for (int i = 0; i < 60 && walker[2] == 1; i++) {
            view.update();
            // The walker never passes x 450 and changes index 2 within 60 updates.
            assertTrue(walker[0] <= 450);
        }
        assertTrue(walker[2] != 1);
        for (int i = 0; i < 30; i++) {
            view.update();
        }
        // The ghost, index 4 set to 2, goes past the block into a column beyond 12.
        assertTrue(ghost[0] / 40 > 12);
    }

    @Test
    public void monsterContactCostsHealthThenGivesInvulnerability() {
        // At 10,10 the monster touches the hero: one update takes 2 from healthBarFill and leaves
        // hero_flash at 29, and the next update costs nothing.
        short[] monster = {10, 10, 2, 0, 0};
        view.monsters.clear();
        view.monsters.addElement(monster);
        view.update();
        assertEquals(view.adjHpBar - 2, view.healthBarFill);
        assertEquals(29, view.hero_flash);
        view.update();
        assertEquals(view.adjHpBar - 2, view.healthBarFill);
    }

    @Test
    public void clearedLevelBuildsTheNext() {
        // An empty monsters Vector ends the level: the next update raises nowdata_level to 2 with
        // state 1, and the one after builds level 2, with zangai02 and state 2.
        view.monsters.clear();
        view.update();
        assertEquals(2, view.nowdata_level);
        assertEquals(1, view.gameState);
        view.update();
        assertEquals(2, view.gameState);
        assertFalse(view.monsters.isEmpty());
        assertEquals(R.drawable.zangai02, createdFrom(view.bg_res));
    }

    @Test
    public void levelOfMoreThan127MonstersStillPlaysAndDraws() {
        // 141 monsters, more than a byte's 127, must still update and draw.
        while (view.monsters.size() < 140) {
            view.monsters.addElement(new short[]{1170, 1170, 0, 0, 0});
        }
        view.monsters.addElement(new short[]{50, 10, 3, 0, 0});
        view.boom_What[0][1] = 3;
        view.update();
        view.onDraw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
        // The last one, in cell 0,1 under flame 3, has index 3 at 9 after one update and one draw.
        assertEquals(9, ((short[]) view.monsters.lastElement())[3]);
    }
}
