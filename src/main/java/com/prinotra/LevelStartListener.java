package com.prinotra;

import android.content.DialogInterface;

/**
 * 是 on the save dialog: the game is saved, and the level goes on.
 */
public class LevelStartListener implements DialogInterface.OnClickListener {
    private final GameView gameView;

    public LevelStartListener(GameView gameView) {
        this.gameView = gameView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        gameView.saveGame();
    }
}
