/*
 * Drives the app as a user would, through its launcher. launch builds the splash, taps its red
 * button and builds MainActivity from the intent the splash started. Each test then checks state
 * through Robolectric shadows. setUp gives every MediaPlayer the length CLIP_MS and records each
 * one created. It also clears the static MyMediaPlayer instance, which would otherwise survive
 * between tests run in one JVM. Time moves only when idle advances the main looper, so clip
 * completions land at known multiples of CLIP_MS.
 */
package com.peltavia.vada;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.peltavia.vada.objects.MyButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The jobs of the app, each started from the launcher activity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class VadaTest {

    /**
     * Length every clip reports. idle(CLIP_MS) therefore moves exactly one clip ahead, and 3 *
     * CLIP_MS covers three passes of a looping clip.
     */
    private static final int CLIP_MS = 1000;

    /**
     * Every MediaPlayer created during a test, in creation order. Index 0 is the first and
     * lastPlayer the newest.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Set only by launch. It stays null when a test never reaches the main screen, and leave
     * checks for that.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A device decodes each clip; Robolectric's MediaPlayer is told the length instead.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(CLIP_MS, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Each test is a fresh process: no shared player yet.
        Field instance = MyMediaPlayer.class.getDeclaredField("myMediaPlayer");
        // The field is private and static, so it needs setAccessible and is set with a null
        // target. If the field is renamed, setUp throws and every test fails.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void leave() {
        // Destroys only the controller that launch last stored. A test that relaunches is left
        // holding the second MainActivity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static Intent launcherIntent() {
        // The package restricts resolution to this app's activities.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.peltavia.vada");
    }

    /** Launches the app and taps the red button, as a user reaches the main screen. */
    private void launch() {
        // setup runs the full create-start-resume sequence, so the red button is attached and
        // clickable.
        StartScreen splash = Robolectric.buildActivity(StartScreen.class, launcherIntent()).setup().get();
        splash.findViewById(R.id.redbutton_splashscreen).performClick();
        // getNextStartedActivity pops the intent the splash started. MainActivity is built from
        // that intent, not from a new one.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        main = controller.get();
    }

    private MyButton play(int n) {
        // Ids are found by name, so play(3) returns the view whose id is "play3".
        return main.findViewById(main.getResources().getIdentifier("play" + n, "id", main.getPackageName()));
    }

    private FloatingActionButton shuffle() {
        return main.findViewById(R.id.shuffle_button);
    }

    /**
     * Throws if no player has been created yet.
     */
    private MediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    private void assertLook(FloatingActionButton button, int icon, int color) {
        // The icon is compared by the drawable resource it was made from, and the tint by the
        // resolved ARGB color value.
        assertEquals(icon, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(main.getResources().getColor(color), button.getBackgroundTintList().getDefaultColor());
    }

    private void idle(int ms) {
        // Advances the paused main looper and runs what falls due in that window, including
        // playback completions. idle(0) runs only work already posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void launcherOpensSplashWhoseRedButtonOpensMainScreen() {
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcherIntent(), 0).activityInfo;
        assertEquals(StartScreen.class.getName(), info.name);

        // Only create is run, since the entrance animations are already attached by then.
        StartScreen splash = Robolectric.buildActivity(StartScreen.class, launcherIntent()).create().get();
        for (int id : new int[]{R.id.vada_logo_splashscreen, R.id.frase_splashscreen, R.id.redbutton_splashscreen}) {
            assertNotNull(splash.findViewById(id).getAnimation());
        }
        splash.findViewById(R.id.redbutton_splashscreen).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchNoticeLeadsToHintAndPermissionOnlyOnce() {
        launch();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("Informazione",
                ((TextView) notice.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The notice stays up after back, so it can be left only through its button.
        notice.onBackPressed();
        assertTrue(notice.isShowing());

        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets posted work run, so the showcase overlay is attached to the window before it is
        // searched for.
        idle(0);
        assertTrue(holds((ViewGroup) main.getWindow().getDecorView(), ShowcaseView.class));
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(Utils.isFirstTime(main));

        // After the first-launch flag is cleared, a second launch must show no new dialog. The
        // latest dialog is still the first notice object.
        controller.pause().stop().destroy();
        launch();
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    /**
     * Depth-first search that stops at the first view of the given type.
     */
    private static boolean holds(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child) || child instanceof ViewGroup && holds((ViewGroup) child, type)) return true;
        }
        return false;
    }

    @Test
    public void playButtonLoopsItsClipAndResetsTheOthers() {
        launch();
        // Starting play3 while play1 plays must release play1's player (END, not just STOPPED) and
        // reset play1's button.
        play(1).performClick();
        play(3).performClick();

        MediaPlayer player = lastPlayer();
        assertEquals(R.raw.bravo_bravo_bravo, shadowOf(player).getSourceResId());
        assertTrue(player.isLooping());
        // Three clip lengths pass, and a looping clip is still playing.
        idle(3 * CLIP_MS);
        assertTrue(player.isPlaying());
        assertTrue(MyMediaPlayer.getInstance(main).isSingleSongPlaying());
        assertEquals(State.END, shadowOf(players.get(0)).getState());

        assertLook(play(3), R.drawable.ic_stop_white, R.color.red);
        assertLook(play(1), R.drawable.ic_play_white, R.color.buttonColor);
        assertFalse(play(1).isPlaying());
        assertLook(shuffle(), R.drawable.ic_shuffle_white, R.color.yellow);
    }

    @Test
    public void tappingThePlayingButtonStopsItAndTheNextTapPlaysAgain() {
        launch();
        play(2).performClick();
        // A second tap on the playing button stops its player without releasing it, so the state
        // is STOPPED rather than END.
        play(2).performClick();

        assertEquals(State.STOPPED, shadowOf(lastPlayer()).getState());
        assertLook(play(2), R.drawable.ic_play_white, R.color.buttonColor);

        play(2).performClick();
        assertTrue(lastPlayer().isPlaying());
    }

    @Test
    public void shuffleChainsRandomClipsUntilTappedAgain() {
        launch();
        play(1).performClick();
        // Shuffle started while a single clip plays releases that clip's player. Its own clips do
        // not loop, so each completion can start the next clip.
        shuffle().performClick();

        assertEquals(State.END, shadowOf(players.get(0)).getState());
        MediaPlayer first = lastPlayer();
        assertTrue(first.isPlaying());
        assertFalse(MyMediaPlayer.getInstance(main).isSingleSongPlaying());
        assertFalse(first.isLooping());
        assertLook(shuffle(), R.drawable.ic_stop_white, R.color.red);
        assertLook(play(1), R.drawable.ic_play_white, R.color.buttonColor);

        // One clip length later, the first shuffle player is released and a new one is already
        // playing.
        idle(CLIP_MS);
        assertEquals(State.END, shadowOf(first).getState());
        MediaPlayer second = lastPlayer();
        assertTrue(second != first && second.isPlaying());
        idle(CLIP_MS);
        MediaPlayer third = lastPlayer();
        assertTrue(third != second && third.isPlaying());

        shuffle().performClick();
        // Tapping shuffle again stops the current clip and resets the button.
        assertFalse(third.isPlaying());
        assertLook(shuffle(), R.drawable.ic_shuffle_white, R.color.yellow);
        int created = players.size();
        // With shuffle stopped, three clip lengths pass without any new player being created, so
        // the chaining has ended.
        idle(3 * CLIP_MS);
        assertEquals(created, players.size());

        // A further tap restarts shuffle and releases the player that was left stopped.
        shuffle().performClick();
        assertEquals(State.END, shadowOf(third).getState());
    }

    @Test
    public void playAfterShuffleStartsTheClipThatPlayedBefore() {
        launch();
        play(1).performClick();
        shuffle().performClick();
        // After shuffle, tapping play1 plays play1's own clip and shows it as playing.
        play(1).performClick();

        assertEquals(R.raw.ahh_cosi_mi_cincischia, shadowOf(lastPlayer()).getSourceResId());
        assertTrue(lastPlayer().isPlaying());
        assertLook(play(1), R.drawable.ic_stop_white, R.color.red);
    }

    @Test
    public void balloonSharesACopyOfItsClip() throws Exception {
        // A device has Android/data; makeAppDir makes only the app's folder inside it.
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
        launch();
        main.findViewById(R.id.ballon4).performClick();

        // Utils.makeAppDir's result is joined directly to the file name, so the test expects it to
        // end in a separator. The copy is named after the clip's title.
        File copy = new File(Utils.makeAppDir(main) + "Che state facendo.mp3");
        try (InputStream clip = main.getResources().openRawResource(R.raw.che_state_facendo)) {
            // The shared copy must match the raw resource byte for byte.
            assertArrayEquals(clip.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("Invia l'audio ad un amico", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // The clip is sent as a file URI pointing at the copy, not at the raw resource.
        assertEquals(Uri.parse("file://" + copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareWhoseCopyFailsSaysSoInAToast() {
        launch();
        // Android/data is not created here, so the copy fails. No chooser is started; a toast
        // explains the failure instead.
        main.findViewById(R.id.ballon1).performClick();

        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Non hai concesso i permessi per inviare l'audio ad un amico", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareIconRecommendsTheApp() {
        launch();
        // The share icon sends plain text through a chooser, unlike the balloons, which send
        // audio.
        main.findViewById(R.id.shareButton).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("Consiglia VADA! ad un amico", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Ma che fa? Cincischia? Ma cosa sta aspettando! Scarichi la mia app dal Play Store! \n\n"
                + "https://play.google.com/store/apps/details?id=com.peltavia.vada", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void leavingTheMainScreenStopsPlaybackAndResetsButtons() {
        launch();
        // Leaving the screen before anything has played creates no MediaPlayer.
        controller.pause().stop();
        assertTrue(players.isEmpty());

        controller.restart().resume();
        play(5).performClick();
        // Leaving while play5 plays stops its player and puts the button back to its play look and
        // not-playing flag.
        controller.pause().stop();
        assertEquals(State.STOPPED, shadowOf(lastPlayer()).getState());
        assertLook(play(5), R.drawable.ic_play_white, R.color.buttonColor);
        assertFalse(play(5).isPlaying());
    }

    @Test
    public void mainScreenLoadsItsAd() {
        launch();
        // AdView here is a TextView whose loadAd sets text. Non-empty text shows that the main
        // screen called loadAd during launch.
        assertTrue(((TextView) main.findViewById(R.id.adView)).getText().length() > 0);
    }
}
