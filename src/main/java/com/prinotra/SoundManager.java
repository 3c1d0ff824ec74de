/*
 * Loads the two effects into one SoundPool when built and plays them by number at full volume,
 * once, at normal rate.
 */
package com.prinotra;

import android.content.Context;
import android.media.SoundPool;

/**
 * The game's sound effects: 1 a bomb placed, 2 an explosion.
 */
public class SoundManager {
    final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(4).build();
    /**
     * Sized 3 so the numbers 1 and 2 index it directly; slot 0 is never loaded.
     */
    private final int[] soundIds = new int[3];

    public SoundManager(Context context) {
        soundIds[1] = soundPool.load(context, R.raw.bomb_placed, 1);
        soundIds[2] = soundPool.load(context, R.raw.explosion, 1);
    }

    public void playSound(int sound) {
        soundPool.play(soundIds[sound], 1.0f, 1.0f, 1, 0, 1.0f);
    }
}
