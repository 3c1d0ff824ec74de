package com.prinotra;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Runs the game from surfaceCreated to surfaceDestroyed: one update and one draw a frame.
 */
public class GameLoopThread extends Thread {
    /**
     * 25 frames a second: a bomb's 50-update fuse lasts 2 s, and a 6 px step moves 150 px a second.
     */
    static final long FRAME_MILLIS = 40;
    private final SurfaceHolder holder;
    private final GameView gameView;
    private volatile boolean running;

    /**
     * view is the SurfaceView that owns holder; the loop needs only the holder of it.
     */
    public GameLoopThread(SurfaceView view, SurfaceHolder holder, GameView gameView) {
        this.holder = holder;
        this.gameView = gameView;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        while (running) {
            // null while there is no surface to draw on; the game still updates.
            Canvas canvas = holder.lockCanvas();
            try {
                gameView.update();
                if (canvas != null) {
                    synchronized (holder) {
                        gameView.onDraw(canvas);
                    }
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
