package com.teldaza.interlife.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 播放答题音效 (R.raw.right / R.raw.wrong)
 */
public class HsSoundUtil {

	public static void play(Context ctx, int resId) {
		// create returns null when the sound cannot be opened; then nothing plays.
		MediaPlayer player = MediaPlayer.create(ctx, resId);
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}
}
