package com.teldaza.interlife.widget.videoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

/**
 * Plays one video (a file path or a URL) with {@link MediaPlayer} on this SurfaceView.
 * <p>
 * {@link #setVideoPath(String)} opens and prepares the video; {@link #start()} plays it as soon
 * as it is prepared. While it prepares or buffers, the view given to
 * {@link #setMediaBufferingIndicator(View)} is shown. A {@link MediaController} given to
 * {@link #setMediaController(MediaController)} plays, pauses and seeks it and asks for full
 * screen, which is reported to the {@link OnFullScreenListener}. The player is released when the
 * surface goes away and opened again, at the same place, by {@link #resume()}.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "VideoView";

	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	public interface OnFullScreenListener {
		/**
		 * @param isFull true when full screen was asked for, false when it was left
		 */
		void onFullScreenListener(boolean isFull);
	}

	private String mPath;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;
	private int mSeekWhenPrepared;
	private MediaController mMediaController;
	private View mBufferingIndicator;
	private OnFullScreenListener mOnFullScreenListener;
	private boolean mFullScreen;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setVideoPath(String path) {
		mPath = path;
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	public void setMediaController(MediaController controller) {
		mMediaController = controller;
		if (controller != null)
			controller.setMediaPlayer(this);
	}

	public void setMediaBufferingIndicator(View bufferingIndicator) {
		mBufferingIndicator = bufferingIndicator;
		showBuffering(mCurrentState == STATE_PREPARING);
	}

	public void setOnFullScreenListener(OnFullScreenListener listener) {
		mOnFullScreenListener = listener;
	}

	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		mTargetState = STATE_PLAYING;
		updateController();
	}

	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
		updateController();
	}

	/**
	 * Opens the video again where it was if its player has been released meanwhile.
	 */
	public void resume() {
		if (mMediaPlayer == null && mPath != null)
			openVideo();
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
		showBuffering(false);
		updateController();
	}

	boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	int getDuration() {
		return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
	}

	int getCurrentPosition() {
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	void seekTo(int msec) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	/**
	 * Switches between full screen and the normal size, and tells the listener which was asked for.
	 */
	void toggleFullScreen() {
		mFullScreen = !mFullScreen;
		if (mOnFullScreenListener != null)
			mOnFullScreenListener.onFullScreenListener(mFullScreen);
	}

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR
				&& mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
	}

	private void openVideo() {
		if (mPath == null)
			return;
		release();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);
		mMediaPlayer.setOnInfoListener(mInfoListener);
		try {
			mMediaPlayer.setDataSource(mPath);
			if (mSurfaceHolder != null)
				mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.prepareAsync();
			mCurrentState = STATE_PREPARING;
			showBuffering(true);
		} catch (IOException e) {
			openFailed(e);
		} catch (IllegalArgumentException e) {
			openFailed(e);
		} catch (IllegalStateException e) {
			openFailed(e);
		}
		updateController();
	}

	private void openFailed(Exception e) {
		Log.w(TAG, "Unable to open video: " + mPath, e);
		release();
		mCurrentState = STATE_ERROR;
		mTargetState = STATE_ERROR;
		showBuffering(false);
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
		}
	}

	private void showBuffering(boolean show) {
		if (mBufferingIndicator != null)
			mBufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void updateController() {
		if (mMediaController != null)
			mMediaController.updatePausePlay();
	}

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mCurrentState = STATE_PREPARED;
			showBuffering(false);
			if (mSeekWhenPrepared != 0)
				seekTo(mSeekWhenPrepared);
			if (mTargetState == STATE_PLAYING)
				start();
			else
				updateController();
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			updateController();
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.w(TAG, "Error: " + what + "," + extra);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			showBuffering(false);
			updateController();
			return true;
		}
	};

	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
				showBuffering(true);
			else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
				showBuffering(false);
			return false;
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mMediaPlayer != null)
			mMediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		// The player cannot draw without its surface: remember the place, keep a wish to play
		// as a paused one, and let resume() open it again.
		if (isInPlaybackState())
			mSeekWhenPrepared = mMediaPlayer.getCurrentPosition();
		if (mTargetState == STATE_PLAYING)
			mTargetState = STATE_PAUSED;
		release();
		updateController();
	}
}
