/*
 * Wraps one MediaPlayer in a bound service, so clients can bind, call getService and then play,
 * pause, resume, stop and release audio from a file path or URL. playAudio discards any previous
 * player and prepares a fresh one asynchronously. Playback starts in the prepared callback, not in
 * playAudio itself. Each player transition writes an integer into state. Normal completion and
 * failure both send the same local broadcast, which carries an optional delay value supplied by
 * the caller.
 */
package com.teldaza.life.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.teldaza.life.utils.AppLogger;

import java.io.IOException;

public class AudioPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "AudioPlayerService---------------";
    /**
     * Static, so the current player is shared by every instance of the service and can be reached
     * without binding. It is null before the first playAudio and after release, failure or
     * onDestroy.
     */
    public static MediaPlayer mMediaPlayer = null;
    private AudioPlayerBinder myBinder = new AudioPlayerBinder();
    /**
     * Player state code: -1 before any playback, 0 playing, 1 paused, 2 stopped, 3 released, 4
     * completed, 5 failed. The methods below and the public setState write it.
     */
    private int state = -1;
    /**
     * Value supplied through playAudio(String, Long). It is echoed as TASK_DELAY in the next
     * completion or failure broadcast and then cleared, so it applies to one playback only.
     */
    private Long mDelay = null;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Returned from onBind, it hands bound clients a direct reference to this service instance so
     * they can call its methods.
     */
    public class AudioPlayerBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    /**
     * Pauses only when a player exists and is playing; in that case it returns true and records
     * state 1. Otherwise it returns false and leaves state unchanged. An IllegalStateException
     * from the player is printed and reported as false.
     */
    public boolean pauseMediaPlayer() {
        boolean isPause = false;
        try {
            if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                isPause = true;
                setState(1);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return isPause;
    }

    /**
     * Starts or resumes the current player and records state 0. Returns false when no player
     * exists or the player rejects start in its current state. For example, after stopMediaPlayer
     * a player must be prepared again before it can start.
     */
    public boolean startPlayer() {
        boolean flag = false;
        if (null != mMediaPlayer) {
            try {
                mMediaPlayer.start();
                setState(0);
                flag = true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Stops without releasing, so mMediaPlayer stays non-null in state 2. The native player is
     * freed only by releaseMediaPlayer, the next playAudio or onDestroy.
     */
    public void stopMediaPlayer() {
        if (null != mMediaPlayer) {
            mMediaPlayer.stop();
            setState(2);
        }
    }

    /**
     * Frees the native player and clears the field; a second call does nothing because of the null
     * check.
     */
    public void releaseMediaPlayer() {
        if (null != mMediaPlayer) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            setState(3);
        }
    }

    /**
     * Runs in three steps: release any existing player, build a new one with its listeners
     * attached, then set the source and prepare asynchronously. If setting the source or preparing
     * throws, onPlayFailed releases the new player. A synchronous failure therefore still reaches
     * listeners through the usual broadcast.
     */
    public void playAudio(String audioFile) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        createNewMediaPlayer();
        try {
            mMediaPlayer.setDataSource(audioFile);
            // Returns immediately: playback begins in the OnPreparedListener, and asynchronous
            // errors arrive through onError.
            mMediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            onPlayFailed(mMediaPlayer);
        } catch (SecurityException e) {
            e.printStackTrace();
            onPlayFailed(mMediaPlayer);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onPlayFailed(mMediaPlayer);
        } catch (IOException e) {
            e.printStackTrace();
            onPlayFailed(mMediaPlayer);
        }
    }

    /**
     * Shared failure path that releases the given player and clears the field only if that player
     * is still the current one. It records state 5 and sends ACTION_PLAY_COMPLETE exactly as a
     * normal finish does. Receivers can therefore tell success from failure only through getState,
     * which returns 4 or 5.
     */
    private void onPlayFailed(MediaPlayer mp) {
        mp.release();
        if (mp == mMediaPlayer) {
            mMediaPlayer = null;
        }
        setState(5);
        Intent intentStudy = new Intent("ACTION_PLAY_COMPLETE");
        intentStudy.putExtra("ACTION_PLAY_COMPLETE", true);
        intentStudy.putExtra("TASK_DELAY", mDelay);
        // LocalBroadcastManager delivers only to receivers registered within this app's process.
        LocalBroadcastManager.getInstance(AudioPlayerService.this).sendBroadcast(intentStudy);
        mDelay = null;
    }

    /**
     * Stores the delay before delegating, so the value is available when the completion or failure
     * broadcast is sent later.
     */
    public void playAudio(String audioFile, Long delay) {
        mDelay = delay;
        playAudio(audioFile);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops the finished player but keeps it, so mMediaPlayer stays non-null until the next
        // playAudio or release.
        mp.stop();
        setState(4);
        Intent intentStudy = new Intent("ACTION_PLAY_COMPLETE");
        intentStudy.putExtra("ACTION_PLAY_COMPLETE", true);
        intentStudy.putExtra("TASK_DELAY", mDelay);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(AudioPlayerService.this);
        lbm.sendBroadcast(intentStudy);
        mDelay = null;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onPlayFailed(mp);
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    /**
     * Replaces the static field before any listener fires; playAudio relies on this when it calls
     * setDataSource on the new instance.
     */
    private void createNewMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    mp.start();
                    setState(0);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    AppLogger.e(TAG, "can't start mediaPlayer!");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mMediaPlayer) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void sendBroadcast(Intent intent) {
        super.sendBroadcast(intent);
    }
}
