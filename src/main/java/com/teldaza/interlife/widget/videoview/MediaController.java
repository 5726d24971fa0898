/*
 * Builds a horizontal bar in code: a play/pause button, the current time, a seek bar filling the
 * spare width, the total time and a full-screen button, each calling into the VideoView set by
 * setMediaPlayer. That VideoView calls updatePausePlay whenever its state changes; it sets the
 * icon, refreshes times and bar, and re-posts itself every second while playing. The seek bar
 * works in thousandths of the duration. While it is dragged, the periodic refresh leaves it alone,
 * and the seek happens on release.
 */
package com.teldaza.interlife.widget.videoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The control bar of a {@link VideoView}: a play/pause button, the time played, a seek bar, the
 * length of the video and a full-screen button. Its views are made in code; it works once a
 * VideoView has been given it with {@link VideoView#setMediaController(MediaController)}.
 */
public class MediaController extends LinearLayout {

	/**
	 * A seek bar value is a share of the duration in thousandths: with a 90,000 ms video, progress
	 * 250 means 22,500 ms.
	 */
	private static final int SEEK_MAX = 1000;
	private static final int UPDATE_INTERVAL = 1000;

	private VideoView mPlayer;
	private ImageButton mPauseButton;
	private ImageButton mFullScreenButton;
	private SeekBar mProgress;
	private TextView mCurrentTime;
	private TextView mEndTime;
	/**
	 * True from the start to the end of a touch on the seek bar; updateProgress does nothing then,
	 * so the timer cannot move the thumb under the finger.
	 */
	private boolean mDragging;

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControllerView(context);
	}

	private void initControllerView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0x99000000);

		mPauseButton = new ImageButton(context);
		mPauseButton.setBackgroundColor(Color.TRANSPARENT);
		mPauseButton.setImageResource(android.R.drawable.ic_media_play);
		mPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons do nothing until a player is set.
				if (mPlayer == null)
					return;
				// The icon changes because the player's start and pause call back into
				// updatePausePlay.
				if (mPlayer.isPlaying())
					mPlayer.pause();
				else
					mPlayer.start();
			}
		});
		addView(mPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mCurrentTime = newTimeView(context);
		addView(mCurrentTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mProgress = new SeekBar(context);
		mProgress.setMax(SEEK_MAX);
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mDragging = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && mPlayer != null) {
					// The long product avoids int overflow, since a 3,000,000 ms video times 1000
					// exceeds the int range; only the time text follows the drag here.
					long position = (long) mPlayer.getDuration() * progress / SEEK_MAX;
					mCurrentTime.setText(stringForTime((int) position));
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mDragging = false;
				// getDuration gives -1 when the video is not prepared, so no seek is made then.
				if (mPlayer != null && mPlayer.getDuration() > 0)
					mPlayer.seekTo((int) ((long) mPlayer.getDuration() * seekBar.getProgress() / SEEK_MAX));
				// Runs after mDragging is cleared, so the bar and times move to the player's
				// actual position.
				updateProgress();
			}
		});
		// Width 0 with weight 1 gives the seek bar whatever width the other views leave.
		addView(mProgress, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mEndTime = newTimeView(context);
		addView(mEndTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mFullScreenButton = new ImageButton(context);
		mFullScreenButton.setBackgroundColor(Color.TRANSPARENT);
		mFullScreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
		mFullScreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer != null)
					mPlayer.toggleFullScreen();
			}
		});
		addView(mFullScreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mCurrentTime.setText(stringForTime(0));
		mEndTime.setText(stringForTime(0));
	}

	private TextView newTimeView(Context context) {
		TextView tv = new TextView(context);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(12);
		int padding = (int) (4 * getResources().getDisplayMetrics().density);
		tv.setPadding(padding, 0, padding, 0);
		return tv;
	}

	/**
	 * Called by VideoView.setMediaController; shows the player's state at once.
	 */
	void setMediaPlayer(VideoView player) {
		mPlayer = player;
		updatePausePlay();
	}

	/**
	 * Shows the play or the pause icon as the player plays or not, and keeps the times and the
	 * seek bar moving while it plays.
	 */
	void updatePausePlay() {
		boolean playing = mPlayer != null && mPlayer.isPlaying();
		mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
		updateProgress();
		// Removing first keeps a single refresh pending; otherwise every call would start another
		// chain of refreshes.
		removeCallbacks(mShowProgress);
		if (playing)
			postDelayed(mShowProgress, UPDATE_INTERVAL);
	}

	private void updateProgress() {
		if (mPlayer == null || mDragging)
			return;
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		// With the duration unknown (-1 or 0), the bar and the total time show zero.
		if (duration > 0) {
			// For example, position 45,000 of 180,000 ms gives 250.
			mProgress.setProgress((int) ((long) SEEK_MAX * position / duration));
			mEndTime.setText(stringForTime(duration));
		} else {
			mProgress.setProgress(0);
			mEndTime.setText(stringForTime(0));
		}
		mCurrentTime.setText(stringForTime(position));
	}

	private Runnable mShowProgress = new Runnable() {
		@Override
		public void run() {
			updatePausePlay();
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		// Stops the refresh loop once the bar has left the window.
		removeCallbacks(mShowProgress);
		super.onDetachedFromWindow();
	}

	/**
	 * For example, 3,725,000 ms gives 1:02:05 and 65,000 ms gives 01:05; Locale.US keeps ASCII
	 * digits.
	 */
	private static String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
