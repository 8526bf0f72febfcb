/*
 * Downloads the chosen chapters of one item into app-private storage and records the finished ones
 * in the listen_download database. Each start request becomes one task on a single-thread
 * executor. That task downloads the chapters in order and posts each database save back to the
 * main thread. A "stopAll" intent sets the shared stopped flag, which ends the copy loop and skips
 * the remaining chapters. Each task ends by posting stopSelf(startId), so the service stops only
 * after the newest request has run.
 */
package com.cyrano.fhfx.listen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.cyrano.fhfx.listen.info.ListenChapterInfo;
import com.cyrano.fhfx.listen.info.ListenItemInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载听书章节到 files/listen/<item_id>/<chapter_id>.mp3，下载完的章节和条目存入 listen_download。
 * extras："itemInfo" (ListenItemInfo)、"chapters" (章节列表的 JSON)；action "stopAll" 停止全部下载
 */
public class ListenDownloadService extends Service {
    // 任务依次执行，最后开始的任务最后结束
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * DbUtils saves and stopSelf are posted here from the worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * It is volatile because the main thread sets it while the worker thread checks it between
     * buffer reads.
     */
    private volatile boolean stopped;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if ("stopAll".equals(intent.getAction())) {
            stopped = true;
            // shutdownNow drops queued requests. The running one ends when it sees stopped in its
            // read loop.
            executor.shutdownNow();
            stopSelf();
            return START_NOT_STICKY;
        }
        final ListenItemInfo itemInfo = (ListenItemInfo) intent.getSerializableExtra("itemInfo");
        final List<ListenChapterInfo> chapters = new Gson().fromJson(intent.getStringExtra("chapters"),
                new TypeToken<List<ListenChapterInfo>>() {
                }.getType());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Files go under files/listen/<item_id>/, which is created if absent. If the
                // folder already exists, mkdirs returns false and nothing else happens.
                File dir = new File(getFilesDir(), "listen/" + itemInfo.getItem_id());
                dir.mkdirs();
                for (final ListenChapterInfo chapter : chapters) {
                    final File file = new File(dir, chapter.getChapter_id() + ".mp3");
                    // Once stopped is set, the remaining chapters are skipped without a network
                    // call. A failed download is also skipped, so only complete files reach save.
                    if (stopped || !download(chapter.getUrl(), file)) {
                        continue;
                    }
                    // The chapter object is changed and saved on the main thread, after the worker
                    // has finished writing its file.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            save(itemInfo, chapter, file);
                        }
                    });
                }
                // This is posted after every per-chapter save, so the main queue runs all saves
                // before the service may stop.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // stopSelf(startId) stops the service only if no newer start request has
                        // arrived, so an older task that finishes does not end a newer one.
                        stopSelf(startId);
                    }
                });
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * Returns true only when the whole stream was copied without a stop. An IOException or a stop
     * deletes the partial file. Example: stop is set mid-copy, the loop exits, the streams close,
     * the file is deleted and the method returns false.
     */
    private boolean download(String url, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // stopped is checked before each 8192-byte read, so a stop takes effect within one
                // buffer.
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            if (stopped) {
                file.delete();
            }
            return !stopped;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }

    /**
     * Marks the chapter as downloaded (state 1, progress 100), stores its absolute path for
     * MediaService, flags the item and saves both rows. A DbException is only printed, so the file
     * stays on disk without a row.
     */
    private void save(ListenItemInfo itemInfo, ListenChapterInfo chapter, File file) {
        chapter.setFile_path(file.getAbsolutePath());
        chapter.setDownload_state(1);
        chapter.setProgress(100);
        itemInfo.setDowndload(1);
        try {
            DbUtils dbUtils = DbUtils.create(this, "listen_download");
            dbUtils.saveOrUpdate(chapter);
            dbUtils.saveOrUpdate(itemInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Also ends the copy loop of a running task, so a destroyed service stops writing files.
        stopped = true;
        executor.shutdownNow();
        super.onDestroy();
    }
}
