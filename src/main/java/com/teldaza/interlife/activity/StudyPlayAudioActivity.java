/*
 * Base activity that binds AudioPlayerService and wraps its play, seek, pause, reset and release
 * calls for subclasses. It binds in onCreate and again in each onStart, and unbinds in onStop.
 * mBound turns true only in onServiceConnected, so every wrapper is a no-op until the connection
 * arrives. playerState records the last command sent: -1 initially, 0 after play, seek or reset, 1
 * after a pause and 3 after a release.
 */
package com.teldaza.interlife.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.teldaza.interlife.service.AudioPlayerService;

public class StudyPlayAudioActivity extends StudyBaseActivity {
    protected AudioPlayerService audioPlayerService;
    /**
     * mBound means the service reference is usable; mBindRequested means a bindService call still
     * needs a matching unbindService.
     */
    private boolean mBound = false;
    private boolean mBindRequested = false;
    protected int durationAll;
    protected int currentProgress;
    protected int playerState = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPlay();
    }

    private void initPlay() {
        Intent intent = new Intent(this, AudioPlayerService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
        mBindRequested = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        initPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBound) {
            audioPlayerService.pauseMediaPlayer();
            playerState = 1;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBindRequested) {
            unbindService(conn);
            mBindRequested = false;
            mBound = false;
        }
    }

    public void playAudio(String fileName, boolean isSendStatus) {
        if (mBound) {
            // The start position is currentProgress, which subclasses update from seeks and
            // progress broadcasts.
            audioPlayerService.playAudio(fileName, currentProgress, isSendStatus);
            playerState = 0;
        }
    }

    public void resetAudio() {
        if (mBound) {
            audioPlayerService.resetAudio();
            playerState = 0;
        }
    }

    public void seekToAudio(String fileName, boolean isSendStatus) {
        if (mBound) {
            audioPlayerService.seekToPlayer(fileName, currentProgress, isSendStatus);
            playerState = 0;
        }
    }

    public void playAudio(String fileName, Long delay) {
        if (mBound) {
            // This delayed overload always starts at position 0 and asks the service to send no
            // status.
            audioPlayerService.playAudio(fileName, delay, 0, false);
            playerState = 0;
        }
    }

    public void releasePlayer() {
        if (mBound) {
            audioPlayerService.releaseMediaPlayer();
            playerState = 3;
        }
    }

    public int getPlayeStatus() {
        return playerState;
    }

    public void pausePlayer() {
        if (mBound) {
            audioPlayerService.pauseMediaPlayer();
            playerState = 1;
        }
    }

    @Override
    public void subFinish() {

    }

    protected ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioPlayerService.AudioPlayerBinder binder = (AudioPlayerService.AudioPlayerBinder) service;
            audioPlayerService = binder.getService();
            mBound = true;
        }
    };
}
