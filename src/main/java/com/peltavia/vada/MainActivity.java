/*
 * Shows a grid of fourteen sound buttons, each paired with a balloon image of the same number,
 * plus a shuffle button, a share-the-app button and a banner ad. getUIElements binds every view
 * and attaches a raw clip to each MyButton. onClick then does one of two things. A balloon click
 * copies its clip to external storage and offers it through a send chooser. A button click starts
 * or stops a looping clip through the MyMediaPlayer singleton. The shuffle button drives the same
 * player, so only one clip sounds at a time. Button looks and playing flags are kept in step by
 * calling restoreButtonColors and restoreButtonPlayState before marking a new button, and both are
 * reset in onStop.
 */
package com.peltavia.vada;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.peltavia.vada.objects.MyButton;
import com.peltavia.vada.objects.Sound;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Registered as the click listener of all fourteen buttons and all fourteen balloons, so onClick
 * tells them apart by reference and by type rather than by id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView share;

    /**
     * Each button carries its own Sound and playing flag; buttonN uses the same clip as popupN.
     */
    private MyButton button1;
    private MyButton button2;
    private MyButton button3;
    private MyButton button4;
    private MyButton button5;
    private MyButton button6;
    private MyButton button7;
    private MyButton button8;
    private MyButton button9;
    private MyButton button10;
    private MyButton button11;
    private MyButton button12;
    private MyButton button13;
    private MyButton button14;

    /**
     * Balloon images that share the clip of the same-numbered button; onClick maps each one to a
     * file name and raw resource by reference comparison.
     */
    private ImageView popup1;
    private ImageView popup2;
    private ImageView popup3;
    private ImageView popup4;
    private ImageView popup5;
    private ImageView popup6;
    private ImageView popup7;
    private ImageView popup8;
    private ImageView popup9;
    private ImageView popup10;
    private ImageView popup11;
    private ImageView popup12;
    private ImageView popup13;
    private ImageView popup14;

    /**
     * Stays null until onCreate fetches the singleton, which is why onStop checks it before
     * stopping.
     */
    private MyMediaPlayer mediaPlayer = null;

    private Toolbar toolbar;
    private FloatingActionButton shuffleButton;


    /**
     * Points a tutorial overlay at the first balloon; singleShot with id 1 lets the library show
     * it only once across launches.
     */
    public void showCaseViewShare(){
        ShowcaseView.Builder showCaseBuilder = new ShowcaseView.Builder(this);
        showCaseBuilder.setTarget(new ViewTarget(popup1));
        showCaseBuilder.setContentTitle("Condividi gli audio");
        showCaseBuilder.withMaterialShowcase();
        showCaseBuilder.singleShot(1);
        showCaseBuilder.setStyle(R.style.CustomShowcaseTheme);
        showCaseBuilder.setContentText("Clicca sulle nuvolette rosse per condividere gli audio con le chat dei tuoi amici!");
        showCaseBuilder.build();
    }

    /**
     * Puts every control back to its idle look: shuffle icon on yellow, and play icon on
     * buttonColor for all fourteen buttons. It changes visuals only; playing flags are reset
     * separately by restoreButtonPlayState, so callers that stop playback call both.
     */
    public void restoreButtonColors(){

        shuffleButton.setImageResource(R.drawable.ic_shuffle_white);
        shuffleButton.setBackgroundTintList(this.getResources().getColorStateList(R.color.yellow));

        button1.setImageResource(R.drawable.ic_play_white);
        button1.setBackgroundTintList(this.getResources().getColorStateList(R.color.buttonColor));

        button2.setImageResource(R.drawable.ic_play_white);
        button2.setBackgroundTintList(this.getResources().getColorStateList(R.color.buttonColor));

        button3.setImageResource(R.drawable.ic_play_white);
        button3.setBackgroundTintList(this.getResources().getColorStateList(R.color.buttonColor));

        button4.setImageResource(R.drawable.ic_play_white);
        button4.setBackgroundTintList(this.getResources().getColorStateList(R.color.buttonColor));

        button5.setImageResource(R.drawable.ic_play_white);
        button5.setBackgroundTintList(this.getResources().getColorStateList(R.color.buttonColor));

        button6.setImageResource(R.drawable.ic_play_white);
        button6.setBackgroundTintList(this.getResources().getColorStateList(R.color.buttonColor));


        button7.setImageResource(R.drawable.ic_play_white);
        button7.setBackgroundTintList(this.getResources().getColorStateList(R.color.buttonColor));


        button8.setImageResource(R.drawable.ic_play_white);
        button8.setBackgroundTintList(this.getResources().getColorStateList(R.color.buttonColor));


        button9.setImageResource(R.drawable.ic_play_white);
        button9.setBackgroundTintList(this.getResources().getColorStateList(R.color.buttonColor));


        button10.setImageResource(R.drawable.ic_play_white);
        button10.setBackgroundTintList(this.getResources().getColorStateList(R.color.buttonColor));


        button11.setImageResource(R.drawable.ic_play_white);
        button11.setBackgroundTintList(this.getResources().getColorStateList(R.color.buttonColor));


        button12.setImageResource(R.drawable.ic_play_white);
        button12.setBackgroundTintList(this.getResources().getColorStateList(R.color.buttonColor));


        button13.setImageResource(R.drawable.ic_play_white);
        button13.setBackgroundTintList(this.getResources().getColorStateList(R.color.buttonColor));


        button14.setImageResource(R.drawable.ic_play_white);
        button14.setBackgroundTintList(this.getResources().getColorStateList(R.color.buttonColor));

    }

    /**
     * Streams a raw resource into the file at path in 1024-byte chunks, overwriting any existing
     * file; read returns -1 at end of stream, which ends the loop, and any IOException propagates
     * to the caller.
     */
    private void CopyRAWtoPhone(int resource, String path) throws IOException {

        InputStream in = this.getResources().openRawResource(resource);
        FileOutputStream out = null;
        byte[] buff = new byte[1024];
        int read = 0;
        try {
            out = new FileOutputStream(path);
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            // Both streams are closed here even when the open, a read or a write throws.
            in.close();
            // out stays null when the FileOutputStream constructor itself throws, so only the
            // input stream needs closing then.
            if (out != null)
                out.close();
        }
    }

    public void shareAudio(String name, int resource){
        try {
            // makeAppDir returns the folder path with a trailing slash, so plain concatenation
            // gives a path such as the app folder plus "Forza! Forza.mp3".
            CopyRAWtoPhone(resource, Utils.makeAppDir(this) +  name);
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            intentShareFile.setType("audio/*");
            // The path is rebuilt the same way as for the copy, so the URI names exactly the file
            // just written.
            intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ Utils.makeAppDir(this) + name));
            startActivity(Intent.createChooser(intentShareFile, "Invia l'audio ad un amico"));
        } catch (IOException e) {
            Toast.makeText(this,"Non hai concesso i permessi per inviare l'audio ad un amico", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView and before anything touches the fields: onCreate uses
     * shuffleButton right after this, and restoreButtonColors and restoreButtonPlayState
     * dereference every button.
     */
    public void getUIElements(){

        share = findViewById(R.id.shareButton);
        // Builds a plain-text send intent with an empty subject and a message ending in the store
        // page for this package, and lets the user pick the target app.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                String sAux = "Ma che fa? Cincischia? Ma cosa sta aspettando! Scarichi la mia app dal Play Store! \n\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id="+"com.peltavia.vada";
                i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Consiglia VADA! ad un amico"));
            }
        });

        // Each button gets the clip that the balloon of the same number shares in onClick; keep
        // the two lists in step when adding or reordering clips.
        button1  = findViewById(R.id.play1);
        button1.setSound(new Sound(R.raw.ahh_cosi_mi_cincischia));

        button2  = findViewById(R.id.play2);
        button2.setSound(new Sound(R.raw.all_attacco));

        button3  = findViewById(R.id.play3);
        button3.setSound(new Sound(R.raw.bravo_bravo_bravo));

        button4  = findViewById(R.id.play4);
        button4.setSound(new Sound(R.raw.che_state_facendo));

        button5  = findViewById(R.id.play5);
        button5.setSound(new Sound(R.raw.coraggio_vada_vada));

        button6  = findViewById(R.id.play6);
        button6.setSound(new Sound(R.raw.coraggio_tiri_tiri));

        button7  = findViewById(R.id.play7);
        button7.setSound(new Sound(R.raw.cosi_si_fa));

        button8  = findViewById(R.id.play8);
        button8.setSound(new Sound(R.raw.dove_cazzarola_state_andando));

        button9  = findViewById(R.id.play9);
        button9.setSound(new Sound(R.raw.forza_forza));

        button10  = findViewById(R.id.play10);
        button10.setSound(new Sound(R.raw.riparta_riparta));

        button11  = findViewById(R.id.play11);
        button11.setSound(new Sound(R.raw.ma_che_cazz_di_problemi_ha));

        button12  = findViewById(R.id.play12);
        button12.setSound(new Sound(R.raw.ma_che_siete_deficienti));

        button13  = findViewById(R.id.play13);
        button13.setSound(new Sound(R.raw.mi_sto_incazz_ma_senta_un_po));

        button14  = findViewById(R.id.play14);
        button14.setSound(new Sound(R.raw.perbacco_lei_e_furba));

        // All buttons route to this activity's onClick, which recognises them as MyButton
        // instances rather than by id.
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button10.setOnClickListener(this);
        button11.setOnClickListener(this);
        button12.setOnClickListener(this);
        button13.setOnClickListener(this);
        button14.setOnClickListener(this);

        // Balloons route to the same onClick, which compares the clicked view against these
        // fields, so each field must be assigned here for its balloon to work.
        popup1 = findViewById(R.id.ballon1);
        popup1.setOnClickListener(this);

        popup2 = findViewById(R.id.ballon2);
        popup2.setOnClickListener(this);

        popup3 = findViewById(R.id.ballon3);
        popup3.setOnClickListener(this);

        popup4 = findViewById(R.id.ballon4);
        popup4.setOnClickListener(this);

        popup5 = findViewById(R.id.ballon5);
        popup5.setOnClickListener(this);

        popup6 = findViewById(R.id.ballon6);
        popup6.setOnClickListener(this);

        popup7 = findViewById(R.id.ballon7);
        popup7.setOnClickListener(this);

        popup8 = findViewById(R.id.ballon8);
        popup8.setOnClickListener(this);

        popup9 = findViewById(R.id.ballon9);
        popup9.setOnClickListener(this);

        popup10 = findViewById(R.id.ballon10);
        popup10.setOnClickListener(this);

        popup11 = findViewById(R.id.ballon11);
        popup11.setOnClickListener(this);

        popup12 = findViewById(R.id.ballon12);
        popup12.setOnClickListener(this);

        popup13 = findViewById(R.id.ballon13);
        popup13.setOnClickListener(this);

        popup14 = findViewById(R.id.ballon14);
        popup14.setOnClickListener(this);

        // Its click listener is attached later in onCreate, after mediaPlayer exists, because the
        // handler calls the player directly.
        shuffleButton = findViewById(R.id.shuffle_button);

        shuffleButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popin));

    }

    /**
     * Clears the playing flag on all fourteen buttons; onClick reads that flag to choose between
     * starting and stopping, so a flag left set would make the next tap on that button stop
     * instead of play.
     */
    public void restoreButtonPlayState(){
        button1.setIsPlaying(false);
        button2.setIsPlaying(false);
        button3.setIsPlaying(false);
        button4.setIsPlaying(false);
        button5.setIsPlaying(false);
        button6.setIsPlaying(false);
        button7.setIsPlaying(false);
        button8.setIsPlaying(false);
        button9.setIsPlaying(false);
        button10.setIsPlaying(false);
        button11.setIsPlaying(false);
        button12.setIsPlaying(false);
        button13.setIsPlaying(false);
        button14.setIsPlaying(false);
    }

    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Read and write access are requested together in one system dialog under request code 1.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Shows the share tutorial, then asks for both storage permissions when write access isn't yet
     * granted. The request is asynchronous, so this method returns before the user answers.
     */
    public void verifyStoragePermissions(Activity activity) {

        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Called here so that on M and later the tutorial appears only after the user accepts the
        // info dialog.
        showCaseViewShare();

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Stops any playback when the activity leaves the screen and resets the buttons so they show
     * play again on return; the null check covers a player not yet fetched.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(mediaPlayer!=null){
            mediaPlayer.stopPlaying();
            restoreButtonColors();
            restoreButtonPlayState();
        }
    }

    /**
     * Order matters: views are bound first because the dialog, ad and shuffle listener use them,
     * and the player is fetched before the shuffle listener that calls it is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getUIElements();

        // Runtime permissions only exist from M on. The dialog appears while the firstTime
        // preference is missing or true, can only be closed through its positive button, and that
        // button clears the flag after requesting, so later launches skip it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Utils.isFirstTime(this)) {
                AlertDialog.Builder adb = new  AlertDialog.Builder(this);
                adb.setTitle("Informazione");
                adb.setMessage("Per poter condividere gli audio con le chat dei tuoi amici è necessario cliccare su CONSENTI sul popup che apparirà.");
                adb.setPositiveButton(android.R.string.yes, new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        verifyStoragePermissions(MainActivity.this);
                        Utils.setFirstTime(MainActivity.this, false);
                    }
                });
                adb.setCancelable(false);
                adb.show();
            }

        }

        // Below M, storage permissions are granted at install time, so only the tutorial is
        // needed.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            showCaseViewShare();

        // Creates the share folder up front; shareAudio calls it again before each copy.
        Utils.makeAppDir(this);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // getInstance returns the same player for the life of the process, so a recreated activity
        // keeps controlling the clip that was already playing.
        mediaPlayer = MyMediaPlayer.getInstance(this);

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting shuffle first stops any single clip and resets every button, then turns
                // the shuffle button red with a stop icon. The other branch turns it back to
                // yellow and stops playback, and stopPlaying also clears the player's shuffle
                // flag.
                if (!mediaPlayer.isShufflePlaying()) {
                    restoreButtonColors();

                    mediaPlayer.stopPlaying();
                    restoreButtonPlayState();

                    shuffleButton.setImageResource(R.drawable.ic_stop_white);
                    shuffleButton.setBackgroundTintList(MainActivity.this.getResources().getColorStateList(R.color.red));

                    mediaPlayer.playShuffle();

                } else if (mediaPlayer.isShufflePlaying()) {

                    shuffleButton.setImageResource(R.drawable.ic_shuffle_white);
                    shuffleButton.setBackgroundTintList(MainActivity.this.getResources().getColorStateList(R.color.yellow));

                    mediaPlayer.stopPlaying();

                }
            }
        });

    }

    /**
     * Balloon clicks share a clip; MyButton clicks toggle looping playback of that button's clip.
     */
    @Override
    public void onClick(View v) {

        // condividi
        if (v == popup1) {
            // The first argument becomes the file name in the app folder, so each balloon
            // overwrites only its own copy.
            shareAudio("Ahh, cosi mi cincischia.mp3", R.raw.ahh_cosi_mi_cincischia);
        } else if (v == popup2) {
            shareAudio("All attaccoo.mp3", R.raw.all_attacco);
        } else if (v == popup3) {
            shareAudio("Bravo, bravo! Bravo!.mp3", R.raw.bravo_bravo_bravo);
        } else if (v == popup4) {
            shareAudio("Che state facendo.mp3", R.raw.che_state_facendo);
        } else if (v == popup5) {
            shareAudio("Coraggio, vada! Vada!.mp3", R.raw.coraggio_vada_vada);
        } else if (v == popup6) {
            shareAudio("Coraggio, tiri, tiri!.mp3", R.raw.coraggio_tiri_tiri);
        } else if (v == popup7) {
            shareAudio("Cosi si fa! Cosi si fa!.mp3", R.raw.cosi_si_fa);
        } else if (v == popup8) {
            shareAudio("Dove cazzarola state andando.mp3", R.raw.dove_cazzarola_state_andando);
        } else if (v == popup9) {
            shareAudio("Forza! Forza.mp3", R.raw.forza_forza);
        } else if (v == popup10) {
            shareAudio("Riparta! Riparta!.mp3", R.raw.riparta_riparta);
        } else if (v == popup11) {
            shareAudio("Ma che cazz di problemi ha lei.mp3", R.raw.ma_che_cazz_di_problemi_ha);
        } else if (v == popup12) {
            shareAudio("Ma che siete deficienti.mp3", R.raw.ma_che_siete_deficienti);
        } else if (v == popup13) {
            shareAudio("Mi sto incazzando!.mp3", R.raw.mi_sto_incazz_ma_senta_un_po);
        } else if (v == popup14) {
            shareAudio("Perbacco, lei è furba.mp3", R.raw.perbacco_lei_e_furba);
        }

        // play audio
        if (v instanceof MyButton) {

            // Resets all icons first, the shuffle button's included, so whichever branch follows
            // starts from the idle look.
            restoreButtonColors();

            MyButton clickedButton = (MyButton) v;

            // The button's own flag decides the branch, not the player. For example, tapping
            // button3 while button1 plays finds button3's flag false, so playSound replaces
            // button1's clip and restoreButtonPlayState clears button1's flag before button3's is
            // set.
            if (!clickedButton.isPlaying()) {
                // playSound releases whatever was playing, a shuffle included, and loops the new
                // clip until stopped.
                mediaPlayer.playSound(clickedButton.getSound()
                        .getResFileName());

                clickedButton.setImageResource(R.drawable.ic_stop_white);
                clickedButton.setBackgroundTintList(this.getResources().getColorStateList(R.color.red));

                // Clearing all flags before setting the clicked one leaves exactly one button
                // marked as playing.
                restoreButtonPlayState();
                clickedButton.setIsPlaying(true);
            } else if (clickedButton.isPlaying()) {

                // Tapping the playing button again stops playback and returns every button to play
                // with its flag cleared.
                restoreButtonColors();

                mediaPlayer.stopPlaying();
                restoreButtonPlayState();
            }
        }
    }
}
