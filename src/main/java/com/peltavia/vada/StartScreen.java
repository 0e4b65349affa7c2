/*
 * Splash screen: the logo pops in, the phrase slides in from the left, then the red button pops
 * in. Tapping the button opens MainActivity and finishes this activity, so Back doesn't return
 * here.
 */
package com.peltavia.vada;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class StartScreen extends AppCompatActivity{

    private ImageView vadaLogo;
    private ImageView redButton;
    private ImageView testoBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.start_screen);

        getUIElements();

        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(StartScreen.this, MainActivity.class);
                startActivity(home);

                StartScreen.this.finish();
            }
        });

    }

    /**
     * Offsets count from startAnimation, so the views appear in turn: the logo at once, the phrase
     * from 400 to 650 ms and the button from 600 to 900 ms.
     */
    private void getUIElements() {
        vadaLogo = findViewById(R.id.vada_logo_splashscreen);
        redButton = findViewById(R.id.redbutton_splashscreen);
        testoBottom = findViewById(R.id.frase_splashscreen);
        vadaLogo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popin));

        Animation phraseAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        phraseAnimation.setStartOffset(400);
        phraseAnimation.setDuration(250);
        testoBottom.startAnimation(phraseAnimation);

        Animation buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.popin);
        buttonAnimation.setStartOffset(600);
        buttonAnimation.setDuration(300);
        redButton.startAnimation(buttonAnimation);

    }
}
