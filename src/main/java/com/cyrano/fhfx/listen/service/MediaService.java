/*
 * Plays one chapter at a time from GlobalListenAction.listenChapterInfos, chosen by the "position"
 * extra of each start request. A new request releases the current player and starts the chosen
 * chapter. Playback is prepared asynchronously and started in the prepared callback, and the
 * shared isPlaying flag follows start, completion and release. A control bar is shown once per
 * service lifetime. A "stop" broadcast, a player error or a failed data source ends the service,
 * and onDestroy then unregisters the receiver, releases the player and removes the bar.
 */
package com.cyrano.fhfx.listen.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.cyrano.fhfx.listen.info.ListenChapterInfo;
import com.cyrano.fhfx.view.BackgroundMusicViewUtils;

import java.io.File;
import java.io.IOException;

/**
 * 播放 GlobalListenAction.listenChapterInfos 中的第 position 章：有文件放文件，否则放网址；收到 "stop" 广播时停止
 */
public class MediaService extends Service {
    private MediaPlayer mPlayer;
    private BroadcastReceiver receiver;
    private BackgroundMusicViewUtils mBar;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered from onCreate to onDestroy, so any "stop" broadcast while the
        // service runs stops it.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopSelf();
            }
        };
        registerReceiver(receiver, new IntentFilter("stop"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GlobalListenAction.itemId = intent.getIntExtra("itemId", 0);
        // A missing position extra plays the first chapter.
        play(GlobalListenAction.listenChapterInfos.get(intent.getIntExtra("position", 0)));
        // 播放条只加一次，服务结束时移除
        if (!GlobalListenAction.isStart) {
            mBar = new BackgroundMusicViewUtils(this);
            mBar.showMediaContraller();
            GlobalListenAction.isStart = true;
        }
        return START_NOT_STICKY;
    }

    private void play(ListenChapterInfo chapter) {
        // Any earlier player is released first, so only one MediaPlayer exists at a time.
        release();
        String path = chapter.getFile_path();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                GlobalListenAction.isPlaying = true;
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                GlobalListenAction.isPlaying = false;
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so no completion callback follows.
                // Stopping the service then releases the player in onDestroy.
                stopSelf();
                return true;
            }
        });
        try {
            // A downloaded file is used only if its path is set and the file still exists;
            // otherwise the chapter streams from its URL.
            mPlayer.setDataSource(path != null && new File(path).exists() ? path : chapter.getUrl());
            mPlayer.prepareAsync();
        } catch (IOException e) {
            stopSelf();
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // Cleared even when no player existed.
        GlobalListenAction.isPlaying = false;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        release();
        // The bar and isStart are cleared only by the instance that created the bar.
        if (mBar != null) {
            mBar.hideMediaContraller();
            GlobalListenAction.isStart = false;
        }
        super.onDestroy();
    }
}
