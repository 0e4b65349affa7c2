package com.peltavia.vada.objects;

/**
 * One clip: the raw resource that MyMediaPlayer plays.
 */
public class Sound {

    private int resFileName;

    public Sound(int resFileName) {
        this.resFileName = resFileName;
    }

    public int getResFileName() {
        return resFileName;
    }
}
