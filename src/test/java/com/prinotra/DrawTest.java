/*
 * Builds Game_Activity under Robolectric with native graphics, runs one update to reach play, then
 * draws GameView.onDraw onto a screen-sized bitmap and checks chosen pixels: the top strip, the
 * bomb button, the health bar, the hero's blinking overlay and the game-over picture. Each check
 * redraws into the same bitmap through pixelAfterDraw, so later raw getPixel reads see that last
 * draw.
 */
package com.prinotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * What onDraw puts on a screen-sized canvas, read back as pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTest {
    GameView view;
    Bitmap screen;

    @Before
    public void play() {
        view = Robolectric.buildActivity(Game_Activity.class).setup().get().gameView;
        // One update leaves gameState at 2, the play state PlayTest checks, so the draws below
        // show the play screen.
        view.update();
        screen = Bitmap.createBitmap(Game_Activity.screenWidth, Game_Activity.screenHeight, Bitmap.Config.ARGB_8888);
    }

    int pixelAfterDraw(int x, int y) {
        // Cleared first so no pixel left by an earlier draw can pass a check.
        screen.eraseColor(Color.TRANSPARENT);
        view.onDraw(new Canvas(screen));
        return screen.getPixel(x, y);
    }

    @Test
    public void playScreenHasBannerStripMapButtonAndHealthBar() {
        int w = Game_Activity.screenWidth;
        int h = Game_Activity.screenHeight;
        // With a fill of 50 the test expects green at offset 49 from w - 106 and none at offset
        // 51, pinning where the bar's fill ends.
        view.healthBarFill = 50;
        assertEquals(Color.BLACK, pixelAfterDraw(w / 2, GameView.topOffset / 2));
        assertNotEquals(Color.BLACK, screen.getPixel(w / 2, GameView.topOffset + 2));
        assertEquals(Color.rgb(200, 40, 40), screen.getPixel(w - 120, h - 110));
        assertEquals(Color.rgb(40, 220, 60), screen.getPixel(w - 106 + 49, h - 11));
        assertNotEquals(Color.rgb(40, 220, 60), screen.getPixel(w - 106 + 51, h - 11));

        // With netAvailable false the strip is no longer drawn black; topOffset keeps its launch
        // value, so the same point is read.
        Game_Activity.netAvailable = false;
        assertNotEquals(Color.BLACK, pixelAfterDraw(w / 2, GameView.topOffset / 2));
    }

    @Test
    public void heroOverlayBlinksOutOverTheLastTenUpdatesOfInvulnerability() {
        int x = 20;
        int y = GameView.topOffset + 4;
        int plain = pixelAfterDraw(x, y);
        // Values 30 and 5 both draw the overlay at this point and 4 does not; that is the boundary
        // this test pins.
        view.hero_flash = 30;
        int covered = pixelAfterDraw(x, y);
        assertNotEquals(plain, covered);
        view.hero_flash = 5;
        assertEquals(covered, pixelAfterDraw(x, y));
        view.hero_flash = 4;
        assertEquals(plain, pixelAfterDraw(x, y));
    }

    @Test
    public void gameOverShowsItsPicture() {
        // 3 is the game-over state, as SaveTest's zero-health case shows; the centre pixel must be
        // the picture's dark red.
        view.gameState = 3;
        assertEquals(Color.rgb(120, 0, 0), pixelAfterDraw(Game_Activity.screenWidth / 2, Game_Activity.screenHeight / 2));
    }
}
