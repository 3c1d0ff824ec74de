/*
 * Runs a bomb-laying game on a 30 by 30 tile grid: update advances play, onDraw renders it and
 * onTouchEvent turns a joystick and a bomb button into pendingMove and bomb timers. gameState 1
 * builds a level, then state 2 plays until health reaches 0 (state 3) or no monster is left (next
 * level, back to state 1). map_data holds cell contents, boom_What holds per-cell timers, and
 * monsters holds one short[5] per monster: x, y, facing, death countdown and type. onDraw also
 * applies flame hits and removes dead monsters. The level and hero stats persist in
 * SharedPreferences "GAME".
 */
package com.prinotra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;
import java.util.Vector;

/**
 * A GameLoopThread exists only between surfaceCreated and surfaceDestroyed. All game state lives
 * in the fields below, which update, onDraw and onTouchEvent all read and write.
 */
public final class GameView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Height of a top band. When Game_Activity.netAvailable is set, the map is drawn shifted down
     * by it, the camera's visible height shrinks by it, and onDraw paints a band of that height at
     * the top of the screen.
     */
    public static int topOffset;
    /**
     * Direction request from the joystick: 0 none, -1 up, -2 down, -3 left, -4 right. update steps
     * the hero once per call while it is set, and only ACTION_UP or a level build puts it back to
     * 0.
     */
    int pendingMove;
    /**
     * Indices into monster_res for the two monster kinds of the current level, picked from level /
     * 3 during the level build.
     */
    byte monsterTypeA;
    byte monsterTypeB;
    /**
     * Recreated at every level build and also used for monster turns and pickup drops during play.
     */
    Random random;
    /**
     * One short[5] per monster. [0] x and [1] y are in world pixels, and a cell's anchor is tile
     * size times index plus 10. [2] is the facing: 0 up, 1 right, 2 down, 3 left. [3] is the death
     * countdown (0 alive) and [4] the type index into monster_res. Entries leave only in onDraw,
     * or when a level build replaces the Vector.
     */
    Vector monsters;
    /**
     * Hero health in pixels of the health bar, from 0 to adjHpBar. onDraw clips the bar to this
     * width, and 0 switches update to the game-over state.
     */
    int healthBarFill;
    /**
     * Created anew in every surfaceCreated.
     */
    private GameLoopThread gameThread;
    long frameCount;
    /**
     * Width of one of the three frames in bg_res: frame 0 for walls (7), 1 for block 1 and 2 for
     * block 2.
     */
    int frameWidth;
    int frameHeight;
    /**
     * trees holds two side-by-side frames: the left one for cell value 3 and the right one for 6.
     */
    int treeHalfWidth;
    int treeHeight;
    Bitmap bg_res = null;
    Bitmap trees = null;
    Bitmap hero_res = null;
    Bitmap bomb_res = null;
    Bitmap baozha_res = null;
    Bitmap baozha02_res = null;
    Bitmap daoju_res = null;
    Bitmap shadow_res = null;
    Bitmap hp_res1 = null;
    Bitmap hp_res2 = null;
    Bitmap fengmian_res = null;
    Bitmap extra_res = null;
    /**
     * The ground bitmap repeats on its own grid of ground_wid by ground_hei, independent of the
     * tile size used for the map.
     */
    Bitmap ground_res = null;
    int ground_wid = 0;
    int ground_hei = 0;
    Bitmap gameover_res = null;
    /**
     * Sprite sheets by monster type. A level build loads the two types in use and sets the other
     * entries to null.
     */
    Bitmap[] monster_res = new Bitmap[5];
    Bitmap gamebutton_press_res = null;
    Bitmap gamebutton_res = null;
    /**
     * Set by a touch on the bomb button and cleared after onDraw has shown the pressed image once.
     */
    boolean show_bombButton = false;
    short game_data = 0;
    /**
     * Cell contents indexed [row][column]: 0 empty, 1 and 2 breakable blocks, 3 a tree that burns
     * to 6, 6 a burnt tree that burns to 0, 7 wall, -1 to -5 pickups. The hero may enter any value
     * of 0 or below, while non-ghost monsters need exactly 0.
     */
    byte[][] map_data = new byte[30][30];
    /**
     * 1 builds the next level, 2 plays and 3 is game over; update and onDraw both branch on it. It
     * starts at 1, so the first update builds a level.
     */
    byte gameState = 1;
    /**
     * Animation step 0 to 3, set from map_tick in each play draw. It bobs pickups and picks the
     * monster sprite column.
     */
    int map_ani = 0;
    /**
     * Counts update calls; onDraw derives map_ani from it.
     */
    int map_tick = 0;
    /**
     * Nonzero after a level build. The first play update then sends message 1 to parent.handler
     * and clears it, so that happens once per level.
     */
    short flag_wait = 1;
    /**
     * Hero position in world pixels. The start 10,10 is the anchor of cell (0,0), and a cell's
     * anchor is tile size times its index plus 10.
     */
    short hero_x = 10;
    short hero_y = 10;
    /**
     * Facing 0 up, 1 right, 2 down, 3 left; onDraw also uses it as the sprite-sheet row.
     */
    byte hero_dir = 1;
    /**
     * Walk frame 0 to 3, used as the sprite-sheet column. moveHero advances it and ACTION_UP
     * resets it.
     */
    byte hero_ico = 0;
    /**
     * Grace countdown in updates; monster contact hurts only at 0 or below. A hit sets it to 30
     * and pickup -5 sets 120, and onDraw overlays shadow_res while it is positive.
     */
    byte hero_flash = 0;
    /**
     * Blast reach: spreadBlast's arms run up to hero_power - 1 cells. Pickup -2 raises it, to at
     * most 30.
     */
    byte hero_power = 4;
    /**
     * Most bombs alive at once, compared with nowbomb when placing. Pickup -1 raises it, to at
     * most 30.
     */
    byte hero_allbomb = 1;
    /**
     * Pixels per hero step. Pickup -4 raises it, to at most 9.
     */
    byte hero_moveSpeed = 6;
    /**
     * Top-left of the view in world pixels. Only moveHero moves it, and a level build resets it to
     * 0.
     */
    short scr_drawX = 0;
    short scr_drawY = 0;
    /**
     * Level number. (level - 1) % 3 picks the art, level % 3 the wall layout and level / 3 the
     * monster kinds; it is saved as nowstage.
     */
    int nowdata_level = 1;
    /**
     * Per-cell timer indexed [row][column]. A bomb is placed at 70 and explodes at 20. spreadBlast
     * then writes 6 at the centre and d + 6, at most 19, along the arms. Values 1 to 6 are drawn as
     * flame. Anything above 19 blocks monsters and is treated as a bomb by spreadBlast.
     */
    byte[][] boom_What = new byte[30][30];
    /**
     * Bombs placed and not yet exploded. Placing adds 1, and each explosion in spreadBlast
     * subtracts 1, floored at 0.
     */
    byte nowbomb = 0;
    // Fixed wall layout for each of the three map styles (true = solid block)
    boolean[][][] wall_layouts = {
            new boolean[][]{
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30]},
            new boolean[][]{
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30]},
            new boolean[][]{
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30],
                    new boolean[]{false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true, false, true},
                    new boolean[30]}};
    /**
     * Owning activity, which supplies SharedPreferences, the dialog context, handler and
     * clearSave.
     */
    Game_Activity parent;
    SoundManager soundManager;
    /**
     * p is the default Paint for bitmaps and the top band. pBall is recoloured before each
     * joystick circle, and pRed fills the backing of the health bar.
     */
    Paint p;
    Paint pBall;
    Paint pRed;
    /**
     * Frame size in each sprite sheet, set in the constructor by dividing the sheet by its frame
     * count: hero 4 by 4, bomb 2, flame 6, block flame 5 and pickups 5.
     */
    int hero_wid;
    int hero_hei;
    int boom_wid;
    int boom_hei;
    int baozha_wid;
    int baozha_hei;
    int baozha02_wid;
    int baozha02_hei;
    int daoju_wid;
    int daoju_hei;
    /**
     * Tile size in pixels, taken from shadow_res. Every conversion from world pixels to a cell
     * divides by it.
     */
    int tile_wid;
    int tile_hei;
    /**
     * Vertical sprite offset, tile_hei - 10. A sprite of height h drawn at y - h + adjY ends on
     * the bottom edge of the tile whose anchor is y; with 40 px tiles, y 50 and h 60 it spans 20
     * to 80.
     */
    int adjY;
    /**
     * Full health, equal to the width of the health bar bitmap.
     */
    int adjHpBar;
    /**
     * Joystick geometry. ORG is the base centre and ORGRL its radius (screen width / 4, at most
     * 120). BALL is the knob centre and BALLRL the knob radius, which is also the half-width of
     * the direction bands and of the dead zone.
     */
    private int ORG_X;
    private float BALL_X;
    private int ORG_Y;
    private float BALL_Y;
    private int ORGRL;
    private float BALLRL;

    /**
     * Loads all fixed art, derives frame and tile sizes, lays out the joystick and restores saved
     * progress. Level art and the map are built later, by update in state 1.
     */
    public GameView(Context context, Game_Activity parent1) {
        super(context);
        Log.i("Game_View", "Game_View构造");
        setKeepScreenOn(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.parent = parent1;
        // Registers this view for surface callbacks, which start and stop the game loop thread.
        getHolder().addCallback(this);
        this.soundManager = new SoundManager(context);
        this.p = new Paint();
        this.pBall = new Paint();
        this.pBall.setAntiAlias(true);
        this.pRed = new Paint();
        this.pRed.setColor(Color.RED);
        this.hero_res = BitmapFactory.decodeResource(getResources(), R.drawable.renwu);
        this.hero_wid = this.hero_res.getWidth() / 4;
        this.hero_hei = this.hero_res.getHeight() / 4;
        this.bomb_res = BitmapFactory.decodeResource(getResources(), R.drawable.paopao);
        this.boom_wid = this.bomb_res.getWidth() / 2;
        this.boom_hei = this.bomb_res.getHeight();
        this.baozha_res = BitmapFactory.decodeResource(getResources(), R.drawable.baozha);
        this.baozha_wid = this.baozha_res.getWidth() / 6;
        this.baozha_hei = this.baozha_res.getHeight();
        this.baozha02_res = BitmapFactory.decodeResource(getResources(), R.drawable.baozha02);
        this.baozha02_wid = this.baozha02_res.getWidth() / 5;
        this.baozha02_hei = this.baozha02_res.getHeight();
        this.gameover_res = BitmapFactory.decodeResource(getResources(), R.drawable.gameover);
        this.daoju_res = BitmapFactory.decodeResource(getResources(), R.drawable.daoju);
        this.daoju_wid = this.daoju_res.getWidth() / 5;
        this.daoju_hei = this.daoju_res.getHeight();
        this.shadow_res = BitmapFactory.decodeResource(getResources(), R.drawable.zishang);
        this.tile_wid = this.shadow_res.getWidth();
        this.tile_hei = this.shadow_res.getHeight();
        // hero_y still holds its initial 10 here, so adjY becomes tile_hei - 10.
        this.adjY = this.tile_hei - this.hero_y;
        this.hp_res1 = BitmapFactory.decodeResource(getResources(), R.drawable.xuetiao1);
        this.hp_res2 = BitmapFactory.decodeResource(getResources(), R.drawable.xuetiao2);
        this.fengmian_res = BitmapFactory.decodeResource(getResources(), R.drawable.fengmian);
        this.gamebutton_press_res = BitmapFactory.decodeResource(getResources(), R.drawable.button_a_press);
        this.gamebutton_res = BitmapFactory.decodeResource(getResources(), R.drawable.button_a);
        this.adjHpBar = this.hp_res2.getWidth();
        // The joystick base sits a quarter of the width in and 120 px above the bottom. On an 800
        // by 480 screen the centre is (200, 360), and the radius of 200 is capped to 120.
        this.ORG_X = Game_Activity.screenWidth / 4;
        this.BALL_X = this.ORG_X;
        this.ORG_Y = Game_Activity.screenHeight - 120;
        this.BALL_Y = this.ORG_Y;
        this.ORGRL = this.ORG_X;
        if (this.ORGRL > 120) {
            this.ORGRL = 120;
        }
        this.BALLRL = 30.0f;
        // The keys must match saveGame. Each value is narrowed
        // to byte, so a stored 130 reads back as -126.
        SharedPreferences save_data = parent1.getSharedPreferences("GAME", Context.MODE_PRIVATE);
        this.nowdata_level = (byte) save_data.getInt("nowstage", 1);
        this.hero_power = (byte) save_data.getInt("hero_bombpower", 4);
        this.hero_allbomb = (byte) save_data.getInt("hero_maxbomb", 1);
        this.hero_moveSpeed = (byte) save_data.getInt("hero_speed", 6);
    }

    /**
     * Returns ~a for negative a, which is -a - 1: abs(-5) is 4 and abs(Integer.MIN_VALUE) is
     * Integer.MAX_VALUE, so the result is never negative. Distances measured with it come out one
     * short on the negative side.
     */
    private static int abs(int a) {
        if (a < 0) {
            return ~a;
        }
        return a;
    }

    /**
     * Moves monster mN speed px in dir and stores dir as its facing. When the step would reach or
     * pass the next anchor on the moving axis, canMonsterPass checks the point after the step; if
     * that point is blocked, the monster stops on the anchor instead. Example with 40 px tiles,
     * moving up at speed 4 from y 53: the offset 3 is below 4, so y 49 is checked, and if it is
     * blocked y becomes 50. Exceptions are printed and dropped.
     */
    private void moveMonster(short mN, short dir, byte speed, boolean isghost) {
        try {
            short[] monsterPos = (short[]) this.monsters.elementAt(mN);
            monsterPos[2] = dir;
            switch (dir) {
                case 0:
                    // (y - 10) % tile_hei is the distance past the last anchor. When it is below
                    // speed, the step reaches or crosses that anchor.
                    if ((monsterPos[1] - 10) % this.tile_hei < speed) {
                        if (!canMonsterPass(monsterPos[0], (short) (monsterPos[1] - speed), isghost)) {
                            monsterPos[1] = (short) (monsterPos[1] - ((monsterPos[1] - 10) % this.tile_hei));
                            break;
                        } else {
                            monsterPos[1] = (short) (monsterPos[1] - speed);
                            break;
                        }
                    } else {
                        monsterPos[1] = (short) (monsterPos[1] - speed);
                        break;
                    }
                case 1:
                    // tile_wid minus the offset is the distance to the next anchor on the right.
                    // On an anchor this is a full tile, so the step goes unchecked here, because
                    // canMonsterMove has already tested the next cell.
                    if (this.tile_wid - ((monsterPos[0] - 10) % this.tile_wid) < speed) {
                        if (!canMonsterPass((short) (monsterPos[0] + speed), monsterPos[1], isghost)) {
                            monsterPos[0] = (short) (monsterPos[0] + (this.tile_wid - ((monsterPos[0] - 10) % this.tile_wid)));
                            break;
                        } else {
                            monsterPos[0] = (short) (monsterPos[0] + speed);
                            break;
                        }
                    } else {
                        monsterPos[0] = (short) (monsterPos[0] + speed);
                        break;
                    }
                case 2:
                    if (this.tile_hei - ((monsterPos[1] - 10) % this.tile_hei) < speed) {
                        if (!canMonsterPass(monsterPos[0], (short) (monsterPos[1] + speed), isghost)) {
                            monsterPos[1] = (short) (monsterPos[1] + (this.tile_hei - ((monsterPos[1] - 10) % this.tile_hei)));
                            break;
                        } else {
                            monsterPos[1] = (short) (monsterPos[1] + speed);
                            break;
                        }
                    } else {
                        monsterPos[1] = (short) (monsterPos[1] + speed);
                        break;
                    }
                case 3:
                    if ((monsterPos[0] - 10) % this.tile_wid < speed) {
                        if (!canMonsterPass((short) (monsterPos[0] - speed), monsterPos[1], isghost)) {
                            monsterPos[0] = (short) (monsterPos[0] - ((monsterPos[0] - 10) % this.tile_wid));
                            break;
                        } else {
                            monsterPos[0] = (short) (monsterPos[0] - speed);
                            break;
                        }
                    } else {
                        monsterPos[0] = (short) (monsterPos[0] - speed);
                        break;
                    }
            }
            // Writes back the same array that was edited in place above.
            this.monsters.setElementAt(monsterPos, mN);
        } catch (Exception e) {
            System.out.println("movemonster2:" + e);
        }
    }

    /**
     * Tries to step hero_moveSpeed px in dir, probing the leading edge of the hero's tile-sized box
     * after the step with collectItem, which also picks up anything there. The box runs from the
     * anchor - 10 to the anchor + tile - 11. On success the other axis snaps to its tile's anchor,
     * keeping the hero in a lane. On failure the moving axis snaps to its anchor. The snap is
     * x + 10 - x % tile_wid, so 57 with 40 px tiles gives 50.
     */
    private void moveHero(short dir) {
        switch (dir) {
            case 0:
                if (collectItem(this.hero_x, (this.hero_y - this.hero_moveSpeed) - 10)) {
                    this.hero_x = (short) ((this.hero_x + 10) - (this.hero_x % this.tile_wid));
                    this.hero_y = (short) (this.hero_y - this.hero_moveSpeed);
                    break;
                } else {
                    this.hero_y = (short) ((this.hero_y + 10) - (this.hero_y % this.tile_hei));
                    break;
                }
            case 1:
                if (collectItem(((this.hero_x + this.hero_moveSpeed) + this.tile_wid) - 11, this.hero_y)) {
                    this.hero_y = (short) ((this.hero_y + 10) - (this.hero_y % this.tile_hei));
                    this.hero_x = (short) (this.hero_x + this.hero_moveSpeed);
                    break;
                } else {
                    this.hero_x = (short) ((this.hero_x + 10) - (this.hero_x % this.tile_wid));
                    break;
                }
            case 2:
                if (collectItem(this.hero_x, ((this.hero_y + this.hero_moveSpeed) + this.tile_hei) - 11)) {
                    this.hero_x = (short) ((this.hero_x + 10) - (this.hero_x % this.tile_wid));
                    this.hero_y = (short) (this.hero_y + this.hero_moveSpeed);
                    break;
                } else {
                    this.hero_y = (short) ((this.hero_y + 10) - (this.hero_y % this.tile_hei));
                    break;
                }
            case 3:
                if (collectItem((this.hero_x - this.hero_moveSpeed) - 10, this.hero_y)) {
                    this.hero_y = (short) ((this.hero_y + 10) - (this.hero_y % this.tile_hei));
                    this.hero_x = (short) (this.hero_x - this.hero_moveSpeed);
                    break;
                } else {
                    this.hero_x = (short) ((this.hero_x + 10) - (this.hero_x % this.tile_wid));
                    break;
                }
        }
        int screenWidth = Game_Activity.screenWidth;
        int screenHeight = Game_Activity.screenHeight;
        if (Game_Activity.netAvailable) {
            screenHeight -= topOffset;
        }
        this.scr_drawX = (short) (this.hero_x - (screenWidth / 2));
        if (this.scr_drawX < 0) {
            this.scr_drawX = 0;
        }
        if (this.scr_drawX + screenWidth > this.tile_wid * 30) {
            this.scr_drawX = (short) ((this.tile_wid * 30) - screenWidth);
        }
        this.scr_drawY = (short) (this.hero_y - (screenHeight / 2));
        if (this.scr_drawY < 0) {
            this.scr_drawY = 0;
        }
        if (this.scr_drawY + screenHeight > this.tile_hei * 30) {
            this.scr_drawY = (short) ((this.tile_hei * 30) - screenHeight);
        }
        this.hero_ico = (byte) ((this.hero_ico + 1) % 4);
    }

    /**
     * Says whether monster mN may head in dir. Off an anchor on the moving axis it answers true,
     * so the monster keeps going and changes direction only where it stands on an anchor. On an
     * anchor it requires the next cell to be inside the grid and, for non-ghosts, empty (0) and
     * free of bombs. A position outside the grid returns false; any exception returns true.
     */
    private boolean canMonsterMove(short mN, short dir, boolean isghost) {
        try {
            short[] monsterPos = (short[]) this.monsters.elementAt(mN);
            int mapX = monsterPos[0] / this.tile_wid;
            int mapY = monsterPos[1] / this.tile_hei;
            if (mapY > 29) {
                return false;
            }
            if (mapX > 29) {
                return false;
            }
            if (mapY < 0) {
                return false;
            }
            if (mapX < 0) {
                return false;
            }
            switch (dir) {
                case 0:
                    // On a row anchor, tile_hei * n + 10, the remainder is exactly 10.
                    if (monsterPos[1] % this.tile_hei == 10) {
                        if (mapY - 1 < 0) {
                            return false;
                        }
                        if (monsterPos[1] != 10) {
                            if (isghost) {
                                break;
                            } else if (this.map_data[mapY - 1][mapX] == 0 && this.boom_What[mapY - 1][mapX] <= 19) {
                                break;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                    break;
                case 1:
                    if (monsterPos[0] % this.tile_wid == 10) {
                        if (mapX + 1 > 29) {
                            return false;
                        }
                        if (isghost) {
                            break;
                        } else if (this.map_data[mapY][mapX + 1] == 0 && this.boom_What[mapY][mapX + 1] <= 19) {
                            break;
                        } else {
                            return false;
                        }
                    }
                    break;
                case 2:
                    if (monsterPos[1] % this.tile_hei == 10) {
                        if (mapY + 1 > 29) {
                            return false;
                        }
                        if (isghost) {
                            break;
                        } else if (this.map_data[mapY + 1][mapX] == 0 && this.boom_What[mapY + 1][mapX] <= 19) {
                            break;
                        } else {
                            return false;
                        }
                    }
                    break;
                case 3:
                    if (monsterPos[0] % this.tile_wid == 10) {
                        if (mapX - 1 < 0) {
                            return false;
                        }
                        if (monsterPos[0] != 10) {
                            if (isghost) {
                                break;
                            } else if (this.map_data[mapY][mapX - 1] == 0 && this.boom_What[mapY][mapX - 1] <= 19) {
                                break;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                    break;
            }
            return true;
        } catch (Exception e) {
            System.out.println("monstercango:" + e);
            return true;
        }
    }

    /**
     * Answers whether the hero may occupy pixel (x, y): the pixel must be inside the grid on a
     * cell of 0 or below. A pickup there takes effect and its cell is cleared at once, so probing
     * is also collecting. Bomb timers are not read, so bombs never stop the hero.
     */
    private boolean collectItem(int x, int y) {
        boolean goOn = false;
        // The x >= 0 and y >= 0 tests are needed because integer division rounds toward zero, so x
        // -5 would give column 0. The && chain reads map_data only after all bounds have passed.
        if (y / this.tile_hei <= 29 && x / this.tile_wid <= 29 && x >= 0 && y >= 0 && y / this.tile_hei >= 0 && x / this.tile_wid >= 0 && this.map_data[y / this.tile_hei][x / this.tile_wid] <= 0) {
            switch (this.map_data[y / this.tile_hei][x / this.tile_wid]) {
                case -5:
                    this.map_data[y / this.tile_hei][x / this.tile_wid] = 0;
                    this.hero_flash = 120;
                    break;
                case -4:
                    this.map_data[y / this.tile_hei][x / this.tile_wid] = 0;
                    this.hero_moveSpeed++;
                    if (this.hero_moveSpeed > 9) {
                        this.hero_moveSpeed = 9;
                    }
                    break;
                case -3:
                    this.map_data[y / this.tile_hei][x / this.tile_wid] = 0;
                    // Adds 20 px of health bar, capped at full.
                    this.healthBarFill += 20;
                    if (this.healthBarFill > this.adjHpBar) {
                        this.healthBarFill = this.adjHpBar;
                    }
                    break;
                case -2:
                    this.map_data[y / this.tile_hei][x / this.tile_wid] = 0;
                    this.hero_power++;
                    if (this.hero_power > 30) {
                        this.hero_power = 30;
                    }
                    break;
                case -1:
                    this.map_data[y / this.tile_hei][x / this.tile_wid] = 0;
                    this.hero_allbomb++;
                    if (this.hero_allbomb > 30) {
                        this.hero_allbomb = 30;
                    }
                    break;
            }
            goOn = true;
        }
        return goOn;
    }

    /**
     * Says whether a monster may stand at (x, y). The grid bounds apply to all monsters, and
     * ghosts skip every other test. Others need the cell clear, plus the neighbour their box
     * overlaps: an offset below 10 reaches into the left or upper cell and one above 10 into the
     * right or lower cell. Example with 40 px tiles: x 85 has offset 5, so column 1 must be clear
     * as well as column 2. An exception in the checks is printed and the point counts as passable.
     */
    private boolean canMonsterPass(short x, short y, boolean isghost) {
        boolean goOn = false;
        int mapX = x / this.tile_wid;
        int mapY = y / this.tile_hei;
        if (mapY <= 29 && mapX <= 29 && mapY >= 0 && mapX >= 0) {
            if (!isghost) {
                try {
                    if (this.map_data[mapY][mapX] != 0 || this.boom_What[mapY][mapX] > 19) {
                        return false;
                    }
                    if (x % this.tile_wid < 10) {
                        if (mapX - 1 < 0 || this.map_data[mapY][mapX - 1] != 0 || this.boom_What[mapY][mapX - 1] > 19) {
                            return false;
                        }
                    } else if (x % this.tile_wid > 10 && (mapX + 1 > 29 || this.map_data[mapY][mapX + 1] != 0 || this.boom_What[mapY][mapX + 1] > 19)) {
                        return false;
                    }
                    if (y % this.tile_hei >= 10) {
                        if (y % this.tile_hei > 10 && (mapY + 1 > 29 || this.map_data[mapY + 1][mapX] != 0 || this.boom_What[mapY + 1][mapX] > 19)) {
                            return false;
                        }
                    } else if (mapY - 1 < 0 || this.map_data[mapY - 1][mapX] != 0 || this.boom_What[mapY - 1][mapX] > 19) {
                        return false;
                    }
                } catch (Exception e) {
                    System.out.println("monstercanthrough:" + e);
                }
            }
            goOn = true;
        }
        return goOn;
    }

    /**
     * Turns the bomb at (bx, by) into a flame cross. The centre gets 6 and the cell at distance d
     * along an arm gets d + 6, so after the per-update countdown the flame reaches distance d, d
     * updates later. Arm values stop at 19, so a far flame cell is never taken for a bomb; from
     * distance 13 on, the flame arrives together. With hero_power 4, a bomb at column 5 writes 6
     * there and 7, 8, 9 at columns 6, 7, 8. Arms run at most hero_power - 1 cells and stop before a
     * wall (7). They stop after the first non-empty map cell, which they still mark. Cells already
     * nonzero keep their value.
     */
    private void spreadBlast(int bx, int by) {
        while (true) {
            // The centre becomes 6 before any arm is scanned. A chained bomb scanning back along
            // an arm then sees flame, not a bomb, so the recursion ends.
            this.boom_What[by][bx] = 6;
            // Each explosion frees one slot for placing a new bomb.
            this.nowbomb--;
            if (this.nowbomb < 0) {
                this.nowbomb = 0;
            }
            byte us = 1;
            while (true) {
                if (us >= this.hero_power || bx + us > 29) {
                    break;
                }
                if (this.boom_What[by][bx + us] > 19) {
                    // Chains by recursion: the other bomb explodes now, with its own cross,
                    // instead of waiting for its timer. This arm stops at that bomb.
                    spreadBlast(us + bx, by);
                    break;
                }
                if (this.map_data[by][bx + us] == 7) {
                    break;
                }
                if (this.boom_What[by][bx + us] == 0) {
                    this.boom_What[by][bx + us] = (byte) Math.min(us + 6, 19);
                }
                if (this.map_data[by][bx + us] != 0) {
                    break;
                }
                us++;
            }
            // The left and down arms follow the right arm's rules, including recursion on a bomb.
            for (byte us2 = 1; us2 < this.hero_power && bx - us2 >= 0; us2++) {
                if (this.boom_What[by][bx - us2] > 19) {
                    spreadBlast(bx - us2, by);
                    break;
                } else if (this.map_data[by][bx - us2] == 7) {
                    break;
                } else {
                    if (this.boom_What[by][bx - us2] == 0) {
                        this.boom_What[by][bx - us2] = (byte) Math.min(us2 + 6, 19);
                    }
                    if (this.map_data[by][bx - us2] != 0) {
                        break;
                    }
                }
            }
            for (byte us3 = 1; us3 < this.hero_power && by + us3 <= 29; us3++) {
                if (this.boom_What[by + us3][bx] > 19) {
                    spreadBlast(bx, us3 + by);
                    break;
                } else if (this.map_data[by + us3][bx] == 7) {
                    break;
                } else {
                    if (this.boom_What[by + us3][bx] == 0) {
                        this.boom_What[by + us3][bx] = (byte) Math.min(us3 + 6, 19);
                    }
                    if (this.map_data[by + us3][bx] != 0) {
                        break;
                    }
                }
            }
            byte us4 = 1;
            // The up arm runs last in the loop body. Restarting the outer loop from a chained bomb
            // above therefore loses none of the current bomb's work, and each return below ends
            // the whole call.
            while (true) {
                if (us4 < this.hero_power && by - us4 >= 0) {
                    if (this.boom_What[by - us4][bx] > 19) {
                        // chain into the bomb above by restarting from its cell
                        by -= us4;
                        break;
                    } else if (this.map_data[by - us4][bx] == 7) {
                        return;
                    } else {
                        if (this.boom_What[by - us4][bx] == 0) {
                            this.boom_What[by - us4][bx] = (byte) Math.min(us4 + 6, 19);
                        }
                        if (this.map_data[by - us4][bx] != 0) {
                            return;
                        }
                        us4++;
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Writes the level and the three hero stats under the keys the constructor reads. commit
     * writes synchronously on the calling thread.
     */
    public final void saveGame() {
        SharedPreferences.Editor save_data = this.parent.getSharedPreferences("GAME", Context.MODE_PRIVATE).edit();
        save_data.putInt("nowstage", this.nowdata_level);
        save_data.putInt("hero_bombpower", this.hero_power);
        save_data.putInt("hero_maxbomb", this.hero_allbomb);
        save_data.putInt("hero_speed", this.hero_moveSpeed);
        save_data.commit();
    }

    /**
     * Removes every key in the GAME file, so the next GameView starts from the constructor's
     * defaults: level 1, power 4, one bomb, speed 6.
     */
    public final void clearSave() {
        SharedPreferences.Editor save_data = this.parent.getSharedPreferences("GAME", Context.MODE_PRIVATE).edit();
        save_data.clear();
        save_data.commit();
    }

    /**
     * Shows a dialog on the parent activity that the back key cannot dismiss. Yes hands this view
     * to LevelStartListener and no hands it to BackToMenuListener.
     */
    public final void showSaveDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.parent);
        alertDialog.setMessage("是否保存游戏？").setCancelable(false).setPositiveButton("是", new LevelStartListener(this)).setNegativeButton("否", new BackToMenuListener(this));
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Advances one tick. It builds a level in state 1; runs monsters, bomb timers, damage and the
     * win or loss check in state 2; and waits and saves in state 3. Then, in every state, it steps
     * the hero according to pendingMove.
     */
    public final void update() {
        this.map_tick++;
        switch (this.gameState) {
            case 1: {
                // Repeats the whole build, art included, until the random fill places at least one
                // monster. A level with none would end on its first play update.
                int dataSel = this.nowdata_level;
                boolean canRun = false;
                do {
                    try {
                        this.bg_res = null;
                        this.ground_res = null;
                        this.trees = null;
                        // (level - 1) % 3 steps through art sets 1, 2 and 3 from level 1 on. Level
                        // 0 gives -1 and falls to the default, set 1.
                        switch ((dataSel - 1) % 3) {
                            case 0:
                                this.bg_res = BitmapFactory.decodeResource(getResources(), R.drawable.zangai01);
                                this.trees = BitmapFactory.decodeResource(getResources(), R.drawable.tree01);
                                this.ground_res = BitmapFactory.decodeResource(getResources(), R.drawable.dibiao01);
                                break;
                            case 1:
                                this.bg_res = BitmapFactory.decodeResource(getResources(), R.drawable.zangai02);
                                this.trees = BitmapFactory.decodeResource(getResources(), R.drawable.tree02);
                                this.ground_res = BitmapFactory.decodeResource(getResources(), R.drawable.dibiao02);
                                break;
                            case 2:
                                this.bg_res = BitmapFactory.decodeResource(getResources(), R.drawable.zangai03);
                                this.trees = BitmapFactory.decodeResource(getResources(), R.drawable.tree03);
                                this.ground_res = BitmapFactory.decodeResource(getResources(), R.drawable.dibiao03);
                                break;
                            default:
                                this.bg_res = BitmapFactory.decodeResource(getResources(), R.drawable.zangai01);
                                this.trees = BitmapFactory.decodeResource(getResources(), R.drawable.tree01);
                                this.ground_res = BitmapFactory.decodeResource(getResources(), R.drawable.dibiao01);
                                break;
                        }
                        this.ground_wid = this.ground_res.getWidth();
                        this.ground_hei = this.ground_res.getHeight();
                        // bg_res holds three frames side by side and trees holds two.
                        this.frameWidth = this.bg_res.getWidth() / 3;
                        this.frameHeight = this.bg_res.getHeight();
                        this.treeHalfWidth = this.trees.getWidth() / 2;
                        this.treeHeight = this.trees.getHeight();
                        // level / 3 picks the two monster kinds: levels 0 to 2 use 0 and 1, 3 to 5
                        // use 1 and 2, 6 to 11 use 2 and 3, 12 to 17 use 3 and 4, and 18 on use 4
                        // and 3.
                        switch (dataSel / 3) {
                            case 0:
                                this.monsterTypeA = 0;
                                this.monsterTypeB = 1;
                                if (this.monster_res[this.monsterTypeA] == null) {
                                    this.monster_res[this.monsterTypeA] = BitmapFactory.decodeResource(getResources(), R.drawable.monster0);
                                }
                                if (this.monster_res[this.monsterTypeB] == null) {
                                    this.monster_res[this.monsterTypeB] = BitmapFactory.decodeResource(getResources(), R.drawable.monster1);
                                }
                                break;
                            case 1:
                                this.monsterTypeA = 1;
                                this.monsterTypeB = 2;
                                if (this.monster_res[this.monsterTypeA] == null) {
                                    this.monster_res[this.monsterTypeA] = BitmapFactory.decodeResource(getResources(), R.drawable.monster1);
                                }
                                if (this.monster_res[this.monsterTypeB] == null) {
                                    this.monster_res[this.monsterTypeB] = BitmapFactory.decodeResource(getResources(), R.drawable.monster2);
                                }
                                break;
                            case 2:
                                this.monsterTypeA = 2;
                                this.monsterTypeB = 3;
                                if (this.monster_res[this.monsterTypeA] == null) {
                                    this.monster_res[this.monsterTypeA] = BitmapFactory.decodeResource(getResources(), R.drawable.monster2);
                                }
                                if (this.monster_res[this.monsterTypeB] == null) {
                                    this.monster_res[this.monsterTypeB] = BitmapFactory.decodeResource(getResources(), R.drawable.monster3);
                                }
                                break;
                            case 3:
                                this.monsterTypeA = 2;
                                this.monsterTypeB = 3;
                                if (this.monster_res[this.monsterTypeA] == null) {
                                    this.monster_res[this.monsterTypeA] = BitmapFactory.decodeResource(getResources(), R.drawable.monster2);
                                }
                                if (this.monster_res[this.monsterTypeB] == null) {
                                    this.monster_res[this.monsterTypeB] = BitmapFactory.decodeResource(getResources(), R.drawable.monster3);
                                }
                                break;
                            case 4:
                                this.monsterTypeA = 3;
                                this.monsterTypeB = 4;
                                if (this.monster_res[this.monsterTypeA] == null) {
                                    this.monster_res[this.monsterTypeA] = BitmapFactory.decodeResource(getResources(), R.drawable.monster3);
                                }
                                if (this.monster_res[this.monsterTypeB] == null) {
                                    this.monster_res[this.monsterTypeB] = BitmapFactory.decodeResource(getResources(), R.drawable.monster4);
                                }
                                break;
                            case 5:
                                this.monsterTypeA = 3;
                                this.monsterTypeB = 4;
                                if (this.monster_res[this.monsterTypeA] == null) {
                                    this.monster_res[this.monsterTypeA] = BitmapFactory.decodeResource(getResources(), R.drawable.monster3);
                                }
                                if (this.monster_res[this.monsterTypeB] == null) {
                                    this.monster_res[this.monsterTypeB] = BitmapFactory.decodeResource(getResources(), R.drawable.monster4);
                                }
                                break;
                            case 6:
                                this.monsterTypeA = 4;
                                this.monsterTypeB = 3;
                                if (this.monster_res[this.monsterTypeA] == null) {
                                    this.monster_res[this.monsterTypeA] = BitmapFactory.decodeResource(getResources(), R.drawable.monster4);
                                }
                                if (this.monster_res[this.monsterTypeB] == null) {
                                    this.monster_res[this.monsterTypeB] = BitmapFactory.decodeResource(getResources(), R.drawable.monster3);
                                }
                                break;
                            case 7:
                                this.monsterTypeA = 4;
                                this.monsterTypeB = 3;
                                if (this.monster_res[this.monsterTypeA] == null) {
                                    this.monster_res[this.monsterTypeA] = BitmapFactory.decodeResource(getResources(), R.drawable.monster4);
                                }
                                if (this.monster_res[this.monsterTypeB] == null) {
                                    this.monster_res[this.monsterTypeB] = BitmapFactory.decodeResource(getResources(), R.drawable.monster3);
                                }
                                break;
                            default:
                                this.monsterTypeA = 4;
                                this.monsterTypeB = 3;
                                if (this.monster_res[this.monsterTypeA] == null) {
                                    this.monster_res[this.monsterTypeA] = BitmapFactory.decodeResource(getResources(), R.drawable.monster4);
                                }
                                if (this.monster_res[this.monsterTypeB] == null) {
                                    this.monster_res[this.monsterTypeB] = BitmapFactory.decodeResource(getResources(), R.drawable.monster3);
                                }
                                break;
                        }
                        // Drops the sprite sheets of kinds not used on this level. The two in use
                        // stay loaded into the next level if it reuses them.
                        for (byte type = 0; type < 5; type++) {
                            if (type != this.monsterTypeA && type != this.monsterTypeB) {
                                this.monster_res[type] = null;
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("init_res " + e);
                    }
                    // Health, position, camera and bomb count reset per level, but hero_power,
                    // hero_allbomb and hero_moveSpeed carry over.
                    this.healthBarFill = this.adjHpBar;
                    this.hero_dir = 1;
                    this.hero_ico = 0;
                    this.hero_flash = 0;
                    this.hero_x = 10;
                    this.hero_y = 10;
                    this.scr_drawX = 0;
                    this.scr_drawY = 0;
                    this.pendingMove = 0;
                    this.nowbomb = 0;
                    this.flag_wait = 1;
                    // level % 3 picks the wall layout, one step ahead of the art index, so level 1
                    // pairs art case 0 with wall layout 1.
                    byte level = (byte) (dataSel % 3);
                    this.random = null;
                    this.random = new Random();
                    this.monsters = null;
                    this.monsters = new Vector();
                    this.boom_What = null;
                    // A fresh timer grid drops any bombs and flames from the last level. map_data
                    // is reused, but every cell is written below.
                    this.boom_What = new byte[30][30];
                    for (byte i = 0; i < 30; i++) {
                        for (byte j = 0; j < 30; j++) {
                            // row 14 is always left open
                            if (i != 14) {
                                if (this.wall_layouts[level][i][j]) {
                                    this.map_data[i][j] = 7;
                                    continue;
                                }
                                // abs(nextInt()) % 6 is 0 to 5. Two chances in six leave the cell
                                // empty, one each gives block 1, block 2 or tree 3, and one gives
                                // an empty cell with a monster unless the cell lies in the 5 by 5
                                // start corner.
                                switch (abs(this.random.nextInt()) % 6) {
                                    case 0:
                                    case 1:
                                        this.map_data[i][j] = 0;
                                        continue;
                                    case 2:
                                        this.map_data[i][j] = 1;
                                        continue;
                                    case 3:
                                        this.map_data[i][j] = 2;
                                        continue;
                                    case 4:
                                        this.map_data[i][j] = 3;
                                        continue;
                                    case 5:
                                        this.map_data[i][j] = 0;
                                        // keep the hero's starting corner free of monsters
                                        if (i <= 4 && j <= 4) {
                                            continue;
                                        }
                                        // One in three of these monsters is kind B and the others
                                        // kind A. Each starts on its cell's anchor, facing down,
                                        // with no death countdown, and a cell holds at most one.
                                        if (abs(this.random.nextInt()) % 3 == 0) {
                                            short[] tmp = new short[5];
                                            tmp[0] = (short) ((this.tile_wid * j) + 10);
                                            tmp[1] = (short) ((this.tile_hei * i) + 10);
                                            tmp[2] = 2;
                                            tmp[4] = this.monsterTypeB;
                                            this.monsters.addElement(tmp);
                                            continue;
                                        }
                                        short[] tmp = new short[5];
                                        tmp[0] = (short) ((this.tile_wid * j) + 10);
                                        tmp[1] = (short) ((this.tile_hei * i) + 10);
                                        tmp[2] = 2;
                                        tmp[4] = this.monsterTypeA;
                                        this.monsters.addElement(tmp);
                                        continue;
                                    default:
                                        break;
                                }
                            }
                            // Row 14 ends empty here, as does any case the switch leaves
                            // unmatched.
                            this.map_data[i][j] = 0;
                        }
                    }
                    // Keeps the hero's start cell and its right and lower neighbours open,
                    // whatever the random fill put there.
                    this.map_data[0][0] = 0;
                    this.map_data[0][1] = 0;
                    this.map_data[1][0] = 0;
                    if (this.monsters.size() != 0) {
                        canRun = true;
                    }
                } while (!canRun);
                this.gameState = 2;
                break;
            }
            case 2: {
                // Declared outside the loop, so a type the switch does not list keeps the previous
                // monster's ghost flag.
                boolean _isghost = false;
                for (short monsterId = 0; monsterId < this.monsters.size(); monsterId++) {
                    short[] monster = (short[]) this.monsters.elementAt(monsterId);
                    int speed;
                    // The type sets the speed in px per update. Only type 2 moves as a ghost,
                    // through blocks and bombs.
                    switch (monster[4]) {
                        case 0:
                            _isghost = false;
                            speed = 3;
                            break;
                        case 1:
                            _isghost = false;
                            speed = 4;
                            break;
                        case 2:
                            _isghost = true;
                            speed = 3;
                            break;
                        case 3:
                            speed = 5;
                            _isghost = false;
                            break;
                        case 4:
                            _isghost = false;
                            speed = 4;
                            break;
                        default:
                            speed = 4;
                            break;
                    }
                    // Only living monsters (countdown 0) move. A blocked monster tries one random
                    // direction per update and stays put if that one is blocked too.
                    if (monster[3] == 0) {
                        if (canMonsterMove(monsterId, monster[2], _isghost)) {
                            moveMonster(monsterId, monster[2], (byte) speed, _isghost);
                        } else {
                            // nextInt() % 4 is -3 to 3, and abs maps -1, -2 and -3 to 0, 1 and 2.
                            // So _dir is 0 three times in eight, 1 and 2 twice each, and 3 once.
                            byte _dir = (byte) abs(this.random.nextInt() % 4);
                            if (canMonsterMove(monsterId, _dir, _isghost)) {
                                moveMonster(monsterId, _dir, (byte) speed, _isghost);
                            }
                        }
                    }
                }
                // Scans every cell once per update, x outer and y inner. At 2 a flame burns the
                // cell's contents, then the timer drops by 1, and a bomb that has just reached 20
                // explodes. A bomb placed at 70 therefore explodes on the 50th update after
                // placing, and its centre flame of 6 reaches 2 four updates later and burns on the
                // fifth.
                for (byte boomX = 0; boomX < 30; boomX++) {
                    for (byte boomY = 0; boomY < 30; boomY++) {
                        // Burning at value 2: block 1 clears, block 2 may leave a pickup, tree 3
                        // becomes burnt tree 6 and 6 clears, so a tree takes two blasts. Anything
                        // else, pickups included, becomes 0.
                        if (this.boom_What[boomY][boomX] == 2) {
                            switch (this.map_data[boomY][boomX]) {
                                case 1:
                                    this.map_data[boomY][boomX] = 0;
                                    break;
                                case 2:
                                    // abs(nextInt() % 10) is 0 to 9, and values 1 to 5 leave
                                    // pickups -1 to -5. About half of these blocks therefore drop
                                    // one.
                                    switch (abs(this.random.nextInt() % 10)) {
                                        case 1:
                                            this.map_data[boomY][boomX] = -1;
                                            break;
                                        case 2:
                                            this.map_data[boomY][boomX] = -2;
                                            break;
                                        case 3:
                                            this.map_data[boomY][boomX] = -3;
                                            break;
                                        case 4:
                                            this.map_data[boomY][boomX] = -4;
                                            break;
                                        case 5:
                                            this.map_data[boomY][boomX] = -5;
                                            break;
                                        default:
                                            this.map_data[boomY][boomX] = 0;
                                            break;
                                    }
                                    break;
                                case 3:
                                    this.map_data[boomY][boomX] = 6;
                                    break;
                                case 6:
                                    this.map_data[boomY][boomX] = 0;
                                    break;
                                default:
                                    this.map_data[boomY][boomX] = 0;
                                    break;
                            }
                        }
                        if (this.boom_What[boomY][boomX] > 0) {
                            this.boom_What[boomY][boomX]--;
                        }
                        // Cells spreadBlast writes ahead of the scan, to the right or below, are
                        // decremented again in this same update, so they run one step ahead of
                        // cells already passed. A chained bomb was already set to 6 by the
                        // recursion, so it does not fire again here.
                        if (this.boom_What[boomY][boomX] == 20) {
                            this.soundManager.playSound(2);
                            spreadBlast(boomX, boomY);
                        }
                    }
                }
                // Contact damage: a Manhattan distance under 15 px between anchors costs 2 health
                // and sets hero_flash to 30. So at most one monster hurts per update, none hurt in
                // the following 29 updates, and dying monsters do no harm.
                for (short beHit = 0; beHit < this.monsters.size(); beHit++) {
                    short[] monster = (short[]) this.monsters.elementAt(beHit);
                    if (abs(this.hero_x - monster[0]) + abs(this.hero_y - monster[1]) < 15 && this.hero_flash <= 0 && monster[3] == 0) {
                        this.healthBarFill -= 2;
                        if (this.healthBarFill <= 0) {
                            this.healthBarFill = 0;
                        }
                        this.hero_flash = 30;
                    }
                }
                if (this.hero_flash > 0) {
                    this.hero_flash--;
                }
                // Loss is checked before the win, so health reaching 0 on the update the last
                // monster is removed ends the game. Monsters leave only in onDraw, so the win
                // lands on the first update after the last removal.
                if (this.healthBarFill == 0) {
                    this.gameState = 3;
                } else if (this.monsters.size() == 0) {
                    this.nowdata_level++;
                    this.gameState = 1;
                }
                if (this.flag_wait != 0) {
                    this.parent.handler.sendEmptyMessage(1);
                    this.flag_wait = 0;
                }
                break;
            }
            case 3:
                try {
                    // gameState stays 3, so every update here blocks its thread for 3000 ms and
                    // then saves again before calling parent.clearSave.
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                saveGame();
                this.parent.clearSave();
                break;
            default:
                break;
        }
        // Runs in every state after the state logic, so the contact check above used the hero's
        // position from the previous update.
        switch (this.pendingMove) {
            case -4:
                this.hero_dir = 1;
                moveHero(this.hero_dir);
                break;
            case -3:
                this.hero_dir = 3;
                moveHero(this.hero_dir);
                break;
            case -2:
                this.hero_dir = 2;
                moveHero(this.hero_dir);
                break;
            case -1:
                this.hero_dir = 0;
                moveHero(this.hero_dir);
                break;
            default:
                break;
        }
        try {
            // Counts completed updates.
            this.frameCount++;
        } catch (Exception e) {
            System.out.println("error1");
        }
    }

    /**
     * Renders play or the game-over image. Play draws the ground, then each row's cells followed
     * by the monsters anchored in that row, so lower sprites overlap the tiles above. The hero and
     * the screen-fixed HUD come last. It also applies flame hits and counts down dying monsters,
     * so how often it runs sets how fast monsters die.
     */
    @Override
    public final void onDraw(Canvas g) {
        switch (this.gameState) {
            case 2: {
                if (Game_Activity.netAvailable) {
                    // World drawing moves down by topOffset; the shift is undone before the HUD.
                    g.translate(0.0f, topOffset);
                }
                // map_ani follows the number of updates, not the number of draws.
                this.map_ani = this.map_tick % 4;
                for (byte y = 0; y < 30; y++) {
                    for (byte x = 0; x < 30; x++) {
                        // The ground uses its own tile size. Cells lying more than one ground tile
                        // outside the screen are skipped.
                        short fgx = (short) ((this.ground_wid * x) - this.scr_drawX);
                        short fgy = (short) ((this.ground_hei * y) - this.scr_drawY);
                        if (fgx >= (-this.ground_wid) && fgx <= Game_Activity.screenWidth && fgy >= (-this.ground_hei) && fgy <= Game_Activity.screenHeight) {
                            g.save();
                            g.clipRect(fgx, fgy, this.ground_wid + fgx, this.ground_hei + fgy);
                            g.drawBitmap(this.ground_res, fgx, fgy, this.p);
                            g.restore();
                        }
                    }
                }
                for (byte y2 = 0; y2 < 30; y2++) {
                    for (byte x2 = 0; x2 < 30; x2++) {
                        // Screen position of cell (x2, y2). The same culling applies to the cell's
                        // contents and flames, but not to the hit test further down.
                        int drawX = (this.tile_wid * x2) - this.scr_drawX;
                        int drawY = (this.tile_hei * y2) - this.scr_drawY;
                        if (drawX >= (-this.tile_wid) && drawX <= Game_Activity.screenWidth && drawY >= (-this.tile_hei) && drawY <= Game_Activity.screenHeight) {
                            switch (this.map_data[y2][x2]) {
                                case -5:
                                case -4:
                                case -3:
                                case -2:
                                case -1: {
                                    int dy = 0;
                                    switch (this.map_ani) {
                                        case 0:
                                            dy = 0;
                                            break;
                                        case 1:
                                            dy = -2;
                                            break;
                                        case 2:
                                            dy = -4;
                                            break;
                                        case 3:
                                            dy = -2;
                                            break;
                                    }
                                    g.save();
                                    g.clipRect(drawX, drawY - 6, this.daoju_wid + drawX, (drawY - 6) + this.daoju_hei + 6);
                                    // The pickup frame is -value - 1: -1 draws frame 0 and -5
                                    // frame 4, because the sheet shifts left by daoju_wid per
                                    // step. dy bobs pickups 0, -2, -4, -2 px over the map_ani
                                    // cycle, and the clip starts 6 px higher to fit it.
                                    g.drawBitmap(this.daoju_res, (this.daoju_wid * (this.map_data[y2][x2] + 1)) + drawX, dy + drawY, this.p);
                                    g.restore();
                                    break;
                                }
                                case 0:
                                default:
                                    // Timers above 20 are bombs. The timer's parity flips each
                                    // update, alternating the two bomb frames. A bomb at 20
                                    // explodes within the same update, so it is never drawn at
                                    // that value.
                                    if (this.boom_What[y2][x2] > 20) {
                                        g.save();
                                        g.clipRect((this.tile_wid * x2) - this.scr_drawX, (this.tile_hei * y2) - this.scr_drawY, ((this.tile_wid * x2) - this.scr_drawX) + this.boom_wid, ((this.tile_hei * y2) - this.scr_drawY) + this.boom_hei);
                                        g.drawBitmap(this.bomb_res, ((this.tile_wid * x2) - this.scr_drawX) - ((this.boom_What[y2][x2] % 2) * this.tile_wid), (this.tile_hei * y2) - this.scr_drawY, this.p);
                                        g.restore();
                                    }
                                    break;
                                // Cases 1, 2 and 7 share bg_res. The bitmap is shifted left by one
                                // or two frame widths so the clip shows frame 1 or frame 2; walls
                                // show frame 0 unshifted.
                                case 1:
                                    g.save();
                                    g.clipRect(drawX, drawY, this.frameWidth + drawX, this.frameHeight + drawY);
                                    g.drawBitmap(this.bg_res, drawX - this.frameWidth, drawY, this.p);
                                    g.restore();
                                    break;
                                case 2:
                                    g.save();
                                    g.clipRect(drawX, drawY, this.frameWidth + drawX, this.frameHeight + drawY);
                                    g.drawBitmap(this.bg_res, drawX - this.frameWidth - this.frameWidth, drawY, this.p);
                                    g.restore();
                                    break;
                                case 3:
                                    g.save();
                                    g.clipRect(drawX, drawY, this.treeHalfWidth + drawX, this.treeHeight + drawY);
                                    g.drawBitmap(this.trees, drawX, drawY, this.p);
                                    g.restore();
                                    break;
                                // A burnt tree shifts trees left by half its width, so the clip
                                // shows the right frame.
                                case 6:
                                    g.save();
                                    g.clipRect(drawX, drawY, this.treeHalfWidth + drawX, this.treeHeight + drawY);
                                    g.drawBitmap(this.trees, drawX - this.treeHalfWidth, drawY, this.p);
                                    g.restore();
                                    break;
                                case 7:
                                    g.save();
                                    g.clipRect(drawX, drawY, this.frameWidth + drawX, this.frameHeight + drawY);
                                    g.drawBitmap(this.bg_res, drawX, drawY, this.p);
                                    g.restore();
                                    break;
                            }
                            // Flame timers 1 to 6 pick frame 6 - value, so a fresh 6 shows frame 0
                            // and the animation advances as the timer falls. Empty cells use
                            // baozha, raised 2 px; cells still holding something use baozha02, 4
                            // px left and 8 px up.
                            if (this.boom_What[y2][x2] > 0 && this.boom_What[y2][x2] <= 6) {
                                if (this.map_data[y2][x2] == 0) {
                                    g.save();
                                    g.clipRect((this.tile_wid * x2) - this.scr_drawX, ((this.tile_hei * y2) - this.scr_drawY) - 2, ((this.tile_wid * x2) - this.scr_drawX) + this.baozha_wid, (((this.tile_hei * y2) - 2) - this.scr_drawY) + this.baozha_hei);
                                    g.drawBitmap(this.baozha_res, ((this.tile_wid * x2) - this.scr_drawX) - ((6 - this.boom_What[y2][x2]) * this.baozha_wid), ((this.tile_hei * y2) - 2) - this.scr_drawY, this.p);
                                    g.restore();
                                } else {
                                    g.save();
                                    g.clipRect(((this.tile_wid * x2) - 4) - this.scr_drawX, ((this.tile_hei * y2) - 8) - this.scr_drawY, (((this.tile_wid * x2) - 4) - this.scr_drawX) + this.baozha02_wid, (((this.tile_hei * y2) - 8) - this.scr_drawY) + this.baozha02_hei);
                                    g.drawBitmap(this.baozha02_res, (((this.tile_wid * x2) - 4) - this.scr_drawX) - ((6 - this.boom_What[y2][x2]) * this.baozha02_wid), ((this.tile_hei * y2) - 8) - this.scr_drawY, this.p);
                                    g.restore();
                                }
                            }
                        }
                        // At value 2 a flame hits. Monsters whose anchor is within 15 px of
                        // this cell's anchor on both axes start a 10-draw death countdown. The
                        // hero in this cell loses 1 health regardless of hero_flash. This runs
                        // for every cell, in view or not, once per draw rather than once per
                        // update.
                        if (this.boom_What[y2][x2] == 2) {
                            for (short hitIndex = 0; hitIndex < this.monsters.size(); hitIndex++) {
                                short[] monster = (short[]) this.monsters.elementAt(hitIndex);
                                if (abs(monster[0] - ((this.tile_wid * x2) + 10)) <= 15 && abs(monster[1] - ((this.tile_hei * y2) + 10)) <= 15) {
                                    // A monster that is already dying gets its countdown set back
                                    // to 10.
                                    monster[3] = 10;
                                    this.monsters.setElementAt(monster, hitIndex);
                                }
                            }
                            // The hero's cell is the one holding its anchor pixel.
                            if (this.hero_x / this.tile_wid == x2 && this.hero_y / this.tile_hei == y2) {
                                this.healthBarFill--;
                                if (this.healthBarFill <= 0) {
                                    this.healthBarFill = 0;
                                }
                                this.hero_flash = 30;
                            }
                        }
                    }
                    for (short drawIndex = 0; drawIndex < this.monsters.size(); drawIndex++) {
                        short[] monsterDraw = (short[]) this.monsters.elementAt(drawIndex);
                        if (monsterDraw[1] / this.tile_hei == y2) {
                            // dying monsters blink on every other frame
                            if (monsterDraw[3] % 2 == 0) {
                                int ani = this.map_ani;
                                switch (monsterDraw[4]) {
                                    case 0: {
                                        int w = this.monster_res[0].getWidth() / 4;
                                        int h = this.monster_res[0].getHeight() / 4;
                                        int anX = monsterDraw[0] - 10;
                                        // Each monster sheet is 4x4 frames. The column comes from
                                        // map_ani, shared by all monsters; the row comes from the
                                        // facing in monster[2]. anX is the tile's left edge when
                                        // the monster is on an anchor.
                                        int anY = (monsterDraw[1] - h) + this.adjY;
                                        int anX2 = anX - this.scr_drawX;
                                        int anY2 = anY - this.scr_drawY;
                                        // The -19 margin lets a sprite that is partly off the left
                                        // or top edge still draw.
                                        if (anX2 <= Game_Activity.screenWidth && anX2 >= -19 && anY2 <= Game_Activity.screenHeight && anY2 >= -19) {
                                            g.save();
                                            g.clipRect(anX2, anY2, anX2 + w, anY2 + h);
                                            g.drawBitmap(this.monster_res[monsterDraw[4]], anX2 - (ani * w), anY2 - (monsterDraw[2] * h), this.p);
                                            g.restore();
                                        }
                                        break;
                                    }
                                    case 1: {
                                        int w2 = this.monster_res[1].getWidth() / 4;
                                        int h2 = this.monster_res[1].getHeight() / 4;
                                        int anX3 = monsterDraw[0] - 10;
                                        int anY3 = (monsterDraw[1] - h2) + this.adjY;
                                        int anX4 = anX3 - this.scr_drawX;
                                        int anY4 = anY3 - this.scr_drawY;
                                        if (anX4 <= Game_Activity.screenWidth && anX4 >= -19 && anY4 <= Game_Activity.screenHeight && anY4 >= -19) {
                                            g.save();
                                            g.clipRect(anX4, anY4, anX4 + w2, anY4 + h2);
                                            g.drawBitmap(this.monster_res[monsterDraw[4]], anX4 - (ani * w2), anY4 - (monsterDraw[2] * h2), this.p);
                                            g.restore();
                                        }
                                        break;
                                    }
                                    case 2: {
                                        int w3 = this.monster_res[2].getWidth() / 4;
                                        int h3 = this.monster_res[2].getHeight() / 4;
                                        int anX5 = monsterDraw[0] - 10;
                                        int anY5 = (monsterDraw[1] - h3) + this.adjY;
                                        int anX6 = anX5 - this.scr_drawX;
                                        int anY6 = anY5 - this.scr_drawY;
                                        if (anX6 <= Game_Activity.screenWidth && anX6 >= -19 && anY6 <= Game_Activity.screenHeight && anY6 >= -19) {
                                            g.save();
                                            g.clipRect(anX6, anY6, anX6 + w3, anY6 + h3);
                                            g.drawBitmap(this.monster_res[monsterDraw[4]], anX6 - (ani * w3), anY6 - (monsterDraw[2] * h3), this.p);
                                            g.restore();
                                        }
                                        break;
                                    }
                                    case 3: {
                                        int w4 = this.monster_res[3].getWidth() / 4;
                                        int h4 = this.monster_res[3].getHeight() / 4;
                                        int anX7 = monsterDraw[0] - 10;
                                        int anY7 = (monsterDraw[1] - h4) + this.adjY;
                                        int anX8 = anX7 - this.scr_drawX;
                                        int anY8 = anY7 - this.scr_drawY;
                                        if (anX8 <= Game_Activity.screenWidth && anX8 >= -19 && anY8 <= Game_Activity.screenHeight && anY8 >= -19) {
                                            g.save();
                                            g.clipRect(anX8, anY8, anX8 + w4, anY8 + h4);
                                            g.drawBitmap(this.monster_res[monsterDraw[4]], anX8 - (ani * w4), anY8 - (monsterDraw[2] * h4), this.p);
                                            g.restore();
                                        }
                                        break;
                                    }
                                    case 4: {
                                        int w5 = this.monster_res[4].getWidth() / 4;
                                        int h5 = this.monster_res[4].getHeight() / 4;
                                        int anX9 = monsterDraw[0] - 10;
                                        int anY9 = (monsterDraw[1] - h5) + this.adjY;
                                        int anX10 = anX9 - this.scr_drawX;
                                        int anY10 = anY9 - this.scr_drawY;
                                        if (anX10 <= Game_Activity.screenWidth && anX10 >= -19 && anY10 <= Game_Activity.screenHeight && anY10 >= -19) {
                                            g.save();
                                            g.clipRect(anX10, anY10, anX10 + w5, anY10 + h5);
                                            g.drawBitmap(this.monster_res[monsterDraw[4]], anX10 - (ani * w5), anY10 - (monsterDraw[2] * h5), this.p);
                                            g.restore();
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            // Each draw lowers a dying monster's countdown. At 0 it leaves the
                            // Vector, and the index steps back so the next monster is not skipped.
                            if (monsterDraw[3] > 0) {
                                monsterDraw[3]--;
                                if (monsterDraw[3] == 0) {
                                    this.monsters.removeElementAt(drawIndex);
                                    drawIndex--;
                                } else {
                                    this.monsters.setElementAt(monsterDraw, drawIndex);
                                }
                            }
                        }
                    }
                }
                // The hero uses the same placement as monsters: its left edge at x - 10 and its
                // bottom on its tile's bottom, with column hero_ico and row hero_dir of the sheet.
                int dX = this.hero_x - 10;
                int dY = (this.hero_y - this.hero_hei) + this.adjY;
                int dX2 = dX - this.scr_drawX;
                int dY2 = dY - this.scr_drawY;
                g.save();
                g.clipRect(dX2, dY2, this.hero_wid + dX2, this.hero_hei + dY2);
                g.drawBitmap(this.hero_res, dX2 - (this.hero_ico * this.hero_wid), dY2 - (this.hero_hei * this.hero_dir), this.p);
                g.restore();
                // The shadow covers the hero steadily while hero_flash is 10 or more and blinks on
                // odd values below that.
                if (this.hero_flash > 0 && (this.hero_flash >= 10 || this.hero_flash % 2 != 0)) {
                    g.drawBitmap(this.shadow_res, dX2, dY2, this.p);
                }
                if (Game_Activity.netAvailable) {
                    g.translate(0.0f, -topOffset);
                }
                // Paints the top band in screen coordinates with the default Paint.
                if (Game_Activity.netAvailable) {
                    g.drawRect(0.0f, 0.0f, Game_Activity.screenWidth, topOffset, this.p);
                }
                // The button sits two widths from the right edge and 40 px above the bottom.
                // onTouchEvent tests the same box, using the pressed image's size.
                if (!this.show_bombButton) {
                    g.drawBitmap(this.gamebutton_res, Game_Activity.screenWidth - (this.gamebutton_res.getWidth() * 2), (Game_Activity.screenHeight - this.gamebutton_res.getHeight()) - 40, this.p);
                } else {
                    g.drawBitmap(this.gamebutton_press_res, Game_Activity.screenWidth - (this.gamebutton_press_res.getWidth() * 2), (Game_Activity.screenHeight - this.gamebutton_press_res.getHeight()) - 40, this.p);
                    // Cleared after one draw, so the pressed image shows for one draw per press
                    // event.
                    this.show_bombButton = false;
                }
                g.save();
                // Fills a red rectangle reaching 2 px beyond the bar on each side. The bar drawn
                // over it is clipped to healthBarFill, so lost health shows as red.
                g.drawRect(((Game_Activity.screenWidth - this.hp_res2.getWidth()) - 6) - 2, ((Game_Activity.screenHeight - this.hp_res2.getHeight()) - 6) - 2, (((Game_Activity.screenWidth - this.hp_res2.getWidth()) - 6) - 2) + this.hp_res2.getWidth() + 4, (((Game_Activity.screenHeight - this.hp_res2.getHeight()) - 6) - 2) + this.hp_res2.getHeight() + 4, this.pRed);
                g.restore();
                g.save();
                g.clipRect((Game_Activity.screenWidth - this.hp_res2.getWidth()) - 6, (Game_Activity.screenHeight - this.hp_res2.getHeight()) - 6, ((Game_Activity.screenWidth - this.hp_res2.getWidth()) - 6) + this.healthBarFill, ((Game_Activity.screenHeight - this.hp_res2.getHeight()) - 6) + this.hp_res2.getHeight());
                g.drawBitmap(this.hp_res2, (Game_Activity.screenWidth - this.hp_res2.getWidth()) - 6, (Game_Activity.screenHeight - this.hp_res2.getHeight()) - 6, this.p);
                g.restore();
                // Joystick: a translucent black base and a translucent red knob. The 0x70 alpha
                // keeps the map visible beneath them.
                this.pBall.setColor(0x70000000);
                g.drawCircle(this.ORG_X, this.ORG_Y, this.ORGRL, this.pBall);
                this.pBall.setColor(0x70FF0000);
                g.drawCircle(this.BALL_X, this.BALL_Y, this.BALLRL, this.pBall);
                break;
            }
            case 3:
                g.save();
                g.clipRect(0, 0, Game_Activity.screenWidth, Game_Activity.screenHeight);
                g.drawBitmap(this.gameover_res, 0.0f, 0.0f, this.p);
                g.restore();
                break;
            default:
                break;
        }
    }

    /**
     * In play, turns touches into bombs and movement; in other states every event is consumed and
     * ignored. Only the first pointer's coordinates are read.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (this.gameState) {
            case 2:
                // Down and move steer or fire, and up releases. Every event is
                // consumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Bomb button hit box, at the position onDraw uses and with the pressed
                    // image's size.
                    if (event.getX() > Game_Activity.screenWidth - (this.gamebutton_press_res.getWidth() * 2) && event.getX() < (Game_Activity.screenWidth - (this.gamebutton_press_res.getWidth() * 2)) + this.gamebutton_press_res.getWidth() && event.getY() > (Game_Activity.screenHeight - this.gamebutton_press_res.getHeight()) - 40 && event.getY() < ((Game_Activity.screenHeight - this.gamebutton_press_res.getHeight()) - 40) + this.gamebutton_press_res.getHeight()) {
                        short heroCol = (short) (this.hero_x / this.tile_wid);
                        short heroRow = (short) (this.hero_y / this.tile_hei);
                        // A bomb goes on the cell holding the hero's anchor if that cell has no
                        // timer (no bomb or flame) and fewer than hero_allbomb bombs are live. The
                        // sound and pressed image follow every touch on the button, whether a bomb
                        // was placed or not, and a held finger repeats this on each move event.
                        if (this.boom_What[heroRow][heroCol] == 0 && this.nowbomb < this.hero_allbomb) {
                            this.boom_What[heroRow][heroCol] = 70;
                            this.nowbomb++;
                        }
                        this.soundManager.playSound(1);
                        this.show_bombButton = true;
                    } else if (!(Math.sqrt(Math.pow(this.ORG_X - ((int) event.getX()), 2.0d) + Math.pow(this.ORG_Y - ((int) event.getY()), 2.0d)) >= ((double) this.ORGRL))) {
                        this.BALL_X = (int) event.getX();
                        this.BALL_Y = (int) event.getY();
                        int moveX = (int) event.getX();
                        int moveY = (int) event.getY();
                        // Four bands pick the direction: within BALLRL of the centre on one axis,
                        // and between BALLRL and ORGRL from it on the other. Example with the base
                        // at (200, 360), ORGRL 120 and BALLRL 30: a touch at (210, 280) is 10
                        // across and 80 up, so pendingMove becomes -1, up. The centre square and
                        // the diagonal corners match no band and keep the previous direction.
                        if (moveX <= this.ORG_X + this.BALLRL && moveX >= this.ORG_X - this.BALLRL && moveY <= this.ORG_Y - this.BALLRL && moveY >= this.ORG_Y - this.ORGRL) {
                            this.pendingMove = -1;
                        }
                        if (moveX <= this.ORG_X + this.BALLRL && moveX >= this.ORG_X - this.BALLRL && moveY <= this.ORG_Y + this.ORGRL && moveY >= this.ORG_Y + this.BALLRL) {
                            this.pendingMove = -2;
                        }
                        if (moveX <= this.ORG_X - this.BALLRL && moveX >= this.ORG_X - this.ORGRL && moveY <= this.ORG_Y + this.BALLRL && moveY >= this.ORG_Y - this.BALLRL) {
                            this.pendingMove = -3;
                        }
                        if (moveX <= this.ORG_X + this.ORGRL && moveX >= this.ORG_X + this.BALLRL && moveY <= this.ORG_Y + this.BALLRL && moveY >= this.ORG_Y - this.BALLRL) {
                            this.pendingMove = -4;
                        }
                    }
                    return true;
                } else if (event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                } else {
                    // Release recentres the knob, stops the hero and resets its walk frame.
                    this.BALL_X = this.ORG_X;
                    this.BALL_Y = this.ORG_Y;
                    this.pendingMove = 0;
                    this.hero_ico = 0;
                    return true;
                }
            default:
                return true;
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("Game_View", "surfaceChanged");
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        Log.i("Game_View", "surfaceCreated");
        // Starts a new GameLoopThread, given this view twice and the holder, each time a surface
        // is created.
        this.gameThread = new GameLoopThread(this, getHolder(), this);
        this.gameThread.setRunning(true);
        this.gameThread.start();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("Game_View", "surfaceDestroyed");
        // Stops the loop only through setRunning(false). This call does not wait for the thread to
        // end.
        this.gameThread.setRunning(false);
    }
}
