package com.peltavia.vada.objects;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

/**
 * A play button of the main screen: it carries its Sound and whether that Sound is playing.
 */
public class MyButton extends FloatingActionButton {

    private Sound sound;

    private boolean isPlaying = false;

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Sound getSound() {
        return sound;
    }

    public void setSound(Sound sound) {
        this.sound = sound;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }
}
