package com.prinotra;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

/**
 * The launcher activity: measures the screen, checks the network and shows the GameView.
 */
public class Game_Activity extends Activity {
    /**
     * Height of the banner strip in dp. The ad service is not part of this project: the black strip
     * GameView draws there is its stand-in.
     */
    static final int BANNER_HEIGHT_DP = 50;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean netAvailable;
    GameView gameView;
    /**
     * Message 1 comes from the loop thread on each level's first play update; the dialog has to be
     * made on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                gameView.showSaveDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        netAvailable = network != null && network.isConnected();
        if (netAvailable) {
            GameView.topOffset = Math.round(BANNER_HEIGHT_DP * metrics.density);
        }
        gameView = new GameView(this, this);
        setContentView(gameView);
    }

    /**
     * Called at game over, from the loop thread: the next start begins at level 1.
     */
    public void clearSave() {
        gameView.clearSave();
        runOnUiThread(this::finish);
    }
}
