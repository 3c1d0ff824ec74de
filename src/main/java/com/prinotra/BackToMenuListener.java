package com.prinotra;

import android.content.DialogInterface;

/**
 * 否 on the save dialog: back to the menu, leaving the game screen without saving.
 */
public class BackToMenuListener implements DialogInterface.OnClickListener {
    private final GameView gameView;

    public BackToMenuListener(GameView gameView) {
        this.gameView = gameView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        gameView.parent.finish();
    }
}
