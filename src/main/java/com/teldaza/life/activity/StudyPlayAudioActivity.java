/*
 * Base for study screens that play audio through AudioPlayerService, bound while the screen is
 * started. Binding is requested in onCreate and onStart and released in onStop. Play, pause and
 * release act only while the connection is live, and each records the last command in playerState,
 * which getPlayeStatus returns.
 */
package com.teldaza.life.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.teldaza.life.service.AudioPlayerService;

public class StudyPlayAudioActivity extends StudyBaseActivity {
    /**
     * True only between onServiceConnected and disconnection or unbinding. While it is false,
     * every player call is ignored, so a playAudio made before the connection arrives has no
     * effect.
     */
    private boolean mBound = false;
    /**
     * Tracks a pending bind request so that onStop unbinds only after a request and at most once
     * until the next initPlay.
     */
    private boolean mBindRequested = false;
    private AudioPlayerService audioPlayerService;
    // 0 播放, 1 暂停, 3 释放
    private int playerState = -1;
    /**
     * audioPlayerService is set only here, from the binder, and mBound becomes true at the same
     * moment, so the service is never used unset.
     */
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPlay();
    }

    private void initPlay() {
        Intent bindIntent = new Intent(this, AudioPlayerService.class);
        bindService(bindIntent, conn, BIND_AUTO_CREATE);
        mBindRequested = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart follows onCreate, so initPlay runs from both. After an onStop, this is what
        // binds the service again when the screen restarts.
        initPlay();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pausing on onPause records state 1 only when connected; otherwise playerState keeps its
        // last value.
        if (mBound) {
            audioPlayerService.pauseMediaPlayer();
            playerState = 1;
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (mBindRequested) {
            // Android does not call onServiceDisconnected on unbindService, so mBound is cleared
            // here by hand.
            unbindService(conn);
            mBindRequested = false;
            mBound = false;
        }
    }

    public void playAudio(String path) {
        if (mBound) {
            audioPlayerService.playAudio(path);
            playerState = 0;
        }
    }

    public void playAudio(String path, Long end) {
        if (mBound) {
            audioPlayerService.playAudio(path, end);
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

}
