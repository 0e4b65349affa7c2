/*
 * Wraps one MediaPlayer shared across the app through a lazily created singleton, so starting any
 * clip first releases the previous player. playSound loops a single raw resource until stopPlaying
 * is called. playShuffle picks one of fourteen clips at random and, through a completion listener,
 * picks another each time one ends while isShufflePlaying stays true. That flag is the state the
 * paths share: playShuffle sets it, playSound clears it, stopPlaying clears it when a player
 * exists, and callers read it to drive the shuffle button.
 */
package com.peltavia.vada;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.Random;

public class MyMediaPlayer {

	private MediaPlayer mPlayer;

	private Context context;

	/**
	 * Created on the first getInstance call with that call's context; later calls ignore their
	 * context argument.
	 */
	private static MyMediaPlayer myMediaPlayer;

	/**
	 * Tells the completion listener whether to chain another random clip.
	 */
	private boolean isShufflePlaying = false;

	private MyMediaPlayer(Context context) {
		this.context = context;
	}

	public static MyMediaPlayer getInstance(Context context) {
		if (myMediaPlayer == null)
			myMediaPlayer = new MyMediaPlayer(context);
		return myMediaPlayer;
	}

	/**
	 * Takes a raw resource id; looping makes the clip repeat until stopPlaying or another play
	 * call.
	 */
	public void playSound(int soundNameInt) {
		if (mPlayer != null) {
			if (mPlayer.isPlaying())
				stopPlaying();
			mPlayer.release();
			mPlayer = null;
		}

		mPlayer = MediaPlayer.create(context, soundNameInt);
		mPlayer.setLooping(true);
		mPlayer.start();

		isShufflePlaying = false;
	}

	/**
	 * Maps each number from 0 to 13 to one clip and stores the new, unstarted player in mPlayer;
	 * the caller starts it.
	 */
	public void getRandomSound(int randomNumber){
		switch (randomNumber){
			case 0:{
				mPlayer = MediaPlayer.create(context,R.raw.ahh_cosi_mi_cincischia);
				break;
			}
			case 1:{
				mPlayer = MediaPlayer.create(context,R.raw.all_attacco);
				break;
			}
			case 2:{
				mPlayer = MediaPlayer.create(context,R.raw.bravo_bravo_bravo);
				break;
			}
			case 3:{
				mPlayer = MediaPlayer.create(context,R.raw.che_state_facendo);
				break;
			}
			case 4:{
				mPlayer = MediaPlayer.create(context,R.raw.coraggio_tiri_tiri);
				break;
			}
			case 5:{
				mPlayer = MediaPlayer.create(context,R.raw.coraggio_vada_vada);
				break;
			}
			case 6:{
				mPlayer = MediaPlayer.create(context,R.raw.cosi_si_fa);
				break;
			}
			case 7:{
				mPlayer = MediaPlayer.create(context,R.raw.dove_cazzarola_state_andando);
				break;
			}
			case 8:{
				mPlayer = MediaPlayer.create(context,R.raw.forza_forza);
				break;
			}
			case 9:{
				mPlayer = MediaPlayer.create(context,R.raw.ma_che_cazz_di_problemi_ha);
				break;
			}
			case 10:{
				mPlayer = MediaPlayer.create(context,R.raw.ma_che_siete_deficienti);
				break;
			}
			case 11:{
				mPlayer = MediaPlayer.create(context,R.raw.mi_sto_incazz_ma_senta_un_po);
				break;
			}
			case 12:{
				mPlayer = MediaPlayer.create(context,R.raw.perbacco_lei_e_furba);
				break;
			}
			case 13:{
				mPlayer = MediaPlayer.create(context,R.raw.riparta_riparta);
				break;
			}
		}
	}

	public void playShuffle() {
		isShufflePlaying = true;

		// Releases the previous player, a looping clip or an earlier shuffle, before it is replaced.
		if (mPlayer != null)
			mPlayer.release();

		int min = 0;
		int max = 14;
		Random r = new Random();
		// nextInt(14) yields 0 to 13, exactly the cases getRandomSound handles.
		int initResNumber = r.nextInt(max - min) + min;

		getRandomSound(initResNumber);

		mPlayer.start();

		// The listener is attached to each new player in turn, so the chain continues clip after
		// clip.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

				// When the flag has been cleared, the chain ends here.
				if (isShufflePlaying) {
					int min = 0;
					int max = 14;
					Random r = new Random();
					int resNumber = r.nextInt(max - min) + min;

					// mp is the player that just finished; it is released before getRandomSound
					// replaces mPlayer.
					mp.release();
					getRandomSound(resNumber);

					mPlayer.start();
					mPlayer.setOnCompletionListener(this);
				} else
					mPlayer.setOnCompletionListener(null);
			}
		});

	}

	/**
	 * Stops without releasing; the next playSound or playShuffle releases the player. Calling this
	 * before any clip exists does nothing.
	 */
	public void stopPlaying() {
		Log.i("myMediaPlayer", "Stop playing...");
		if (mPlayer != null) {
			mPlayer.stop();
			isShufflePlaying = false;
		}
	}

	/**
	 * True only for a non-shuffle clip that is actually sounding; a stopped player counts as not
	 * playing.
	 */
	public boolean isSingleSongPlaying() {
		return !isShufflePlaying && mPlayer != null && mPlayer.isPlaying();
	}

	public boolean isPlaying(){
		return mPlayer.isPlaying();
	}

	public boolean isShufflePlaying() {
		return this.isShufflePlaying;
	}
}
