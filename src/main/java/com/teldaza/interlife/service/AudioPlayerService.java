/*
 * Bound service that plays one audio source at a time on a static MediaPlayer, which clients reach
 * through AudioPlayerBinder.getService(). playAudio or seekToPlayer load and start a source, while
 * pause, start, stop and release act on the current player; the control methods record one of the
 * PLAY_STATE values in state. When isSendStatus is set, status goes out as local broadcasts:
 * "info" with the duration after playAudio, and "current" with the position about once a second
 * while playing. ACTION_PLAY_COMPLETE goes out on completion, on a playAudio failure or on a
 * player error, carrying the delay given to the four-argument playAudio.
 */
package com.teldaza.interlife.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

public class AudioPlayerService extends Service implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private AudioPlayerBinder myBinder = new AudioPlayerBinder();
	/**
	 * Static, so all instances share one player; the progress and info threads copy it into a
	 * local first because another thread may null it at any time.
	 */
	public static MediaPlayer mMediaPlayer = null;
	private int progress;
	private boolean isSendStatus;

	public static final String ACTION_PLAY_COMPLETE = "ACTION_PLAY_COMPLETE";

	/**
	 * Starts at -1 until the first state change, so it matches none of the PLAY_STATE values.
	 */
	private int state = -1;

    /**
     * Filled only by the four-argument playAudio, sent as TASK_DELAY with the next completion or
     * failure broadcast, then set back to null.
     */
    private Long mDelay = null;

	// 播放中
	public static final int PLAY_STATE_START = 0;
	// 暂停中
	public static final int PLAY_STATE_PAUSE = 1;
	// 停止中
	public static final int PLAY_STATE_STOP = 2;
	// 播放结束
	public static final int PLAY_STATE_RELEASE = 3;
	// 播放完成
	public static final int PLAY_STATE_COMPLETED = 4;
	// Error
	public static final int PLAY_STATE_ERROR = 5;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public class AudioPlayerBinder extends Binder {
		public AudioPlayerService getService() {
			return AudioPlayerService.this;
		}
	}

	// 暂停
	public boolean pauseMediaPlayer() {
		// Returns true only when a player existed, was playing and got paused; otherwise state is
		// left as it was.
		boolean isPlaying = false;
		try {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				isPlaying = true;
				setState(PLAY_STATE_PAUSE);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return isPlaying;
	}

	public boolean startPlayer() {
		boolean isPlaying = false;
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.start();
				isPlaying = true;
				setState(PLAY_STATE_START);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return isPlaying;
	}

	// 只是停止
	public void stopMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			setState(PLAY_STATE_STOP);
		}
	}

	// 播放结束
	public void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			try {
				// Reset before release, then drop the shared reference so the other methods see no
				// player.
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
				setState(PLAY_STATE_RELEASE);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Always replaces the shared player with a new one, prepares it synchronously on the calling
	 * thread, then seeks to progress milliseconds and starts; progress 30000 begins 30 s in.
	 */
	public void playAudio(String audioFile, int progress, boolean isSendStatus) {
		this.progress = progress;
		this.isSendStatus = isSendStatus;
		// 释放资源，创建
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		createNewMediaPlayer();
		boolean started = false;
		try {
			mMediaPlayer.setDataSource(audioFile);
			mMediaPlayer.prepare();
			mMediaPlayer.seekTo(progress);
			mMediaPlayer.start();
			started = true;
			setState(PLAY_STATE_START);
			// The duration broadcast runs on its own thread, and startSendProgress starts a second
			// thread for positions.
			if (isSendStatus) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						broadCastInfo();
					}
				}).start();

				startSendProgress();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any caught exception leaves started false; releaseMediaPlayer sets RELEASE, so ERROR has
		// to be set after it.
		if (!started) {
			releaseMediaPlayer();
			setState(PLAY_STATE_ERROR);
			sendPlayFailed();
		}

	}

	public void resetAudio() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
			startSendProgress();
		}
	}

	private void startSendProgress() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MediaPlayer player;
					// Each pass broadcasts the position under action "current" and sleeps 1000 ms;
					// the loop ends once the player is nulled or stops playing (pause, stop,
					// completion), and an IllegalStateException also ends the thread.
					while ((player = mMediaPlayer) != null && player.isPlaying()) {
						Intent intent = new Intent();

						int current = 0;
						intent.setAction("current");
						current = player.getCurrentPosition();

						intent.putExtra("current", current);
						LocalBroadcastManager lbm = LocalBroadcastManager
								.getInstance(AudioPlayerService.this);
						lbm.sendBroadcast(intent);

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void seekToPlayer(String audioFile, int progress,
			boolean isSendStatus) {
		// Unlike playAudio, this keeps an existing player and reset()s it; on a caught exception
		// state is left unchanged and no failure broadcast is sent.
		if (mMediaPlayer == null) {
			createNewMediaPlayer();
		}
		try {
			mMediaPlayer.reset();

			mMediaPlayer.setDataSource(audioFile);
			mMediaPlayer.prepare();
			mMediaPlayer.seekTo(progress);
			mMediaPlayer.start();
			setState(PLAY_STATE_START);
			if (isSendStatus) {
				startSendProgress();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

    public void playAudio(String audioFile, Long delay, int progress, boolean isSendStatus) {
        mDelay = delay;
        playAudio(audioFile, progress, isSendStatus);
    }

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.stop();
		setState(PLAY_STATE_COMPLETED);

        Intent intent = new Intent(ACTION_PLAY_COMPLETE);
        intent.putExtra(ACTION_PLAY_COMPLETE, true);
        intent.putExtra("TASK_DELAY", mDelay);
        LocalBroadcastManager lbm = LocalBroadcastManager
                .getInstance(AudioPlayerService.this);
        lbm.sendBroadcast(intent);
        mDelay = null;
	}

	// 广播当前音频信息
	public void broadCastInfo() {
		Intent intent = new Intent();

		int totalTime = 0;
		intent.setAction("info");
		// A missing player or a getDuration failure returns with no broadcast at all.
		MediaPlayer player = mMediaPlayer;
		if (player == null) {
			return;
		}
		try {
			totalTime = player.getDuration();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		}

		intent.putExtra("duration", totalTime);
		LocalBroadcastManager lbm = LocalBroadcastManager
				.getInstance(AudioPlayerService.this);
		lbm.sendBroadcast(intent);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		try {
			// Clear the shared reference only when the failing player is the current one, so a
			// newer player is kept.
			if (mp == mMediaPlayer) {
				mMediaPlayer = null;
			}
			mp.reset();
			mp.release();
			setState(PLAY_STATE_ERROR);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		sendPlayFailed();

		return false;
	}

	// A failed play ends like a finished one, so the screens stop their playing state.
	private void sendPlayFailed() {
		Intent intent = new Intent(ACTION_PLAY_COMPLETE);
		intent.putExtra(ACTION_PLAY_COMPLETE, true);
		intent.putExtra("TASK_DELAY", mDelay);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		mDelay = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	private void createNewMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		// Registering this service as both listeners routes completion to onCompletion and errors
		// to onError.
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void sendBroadcast(Intent intent) {
		super.sendBroadcast(intent);

	}
}
