/*
 * Runs each download on its own Task thread, keyed by FileInfo id in tasks. Both onStartCommand
 * and the threads change that map, always under its lock. A start for an id already present is
 * ignored, so one id never has two registered transfers. Stop and destroy only raise the task's
 * stopped flag, which the copy loop checks between reads. Every broadcast goes out through send
 * and carries the app's package name, which receivers can filter on.
 */
package com.pridefen.multidownload.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pridefen.multidownload.entitis.FileInfo;
import com.pridefen.multidownload.util.DebugConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads files on background threads. CM_ACTION_START starts a download of the "fileInfo"
 * extra, CM_ACTION_STOP stops it, CM_ACTION_DESTORY stops all and ends the service. Progress is
 * broadcast as CM_ACTION_START, CM_ACTION_UPDATE (extra "finished", percent), CM_ACTION_FINISHED
 * or CM_ACTION_ERROR, each with extras "pkg", "id" and "fileInfo".
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    /**
     * Entries are added on start and removed on stop or destroy. A task also removes its own entry
     * when its run ends, if it is still the registered one.
     */
    private final Map<Integer, Task> tasks = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there is no command. START_NOT_STICKY is returned on every path, so
        // the system is not asked to recreate the service to redeliver commands.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
        String action = intent.getAction();
        if ("CM_ACTION_START".equals(action) && fileInfo != null) {
            synchronized (tasks) {
                // A second start for a running id is dropped. Once the task's run has removed its
                // entry, the same id can start again.
                if (!tasks.containsKey(fileInfo.getId())) {
                    Task task = new Task(fileInfo);
                    tasks.put(fileInfo.getId(), task);
                    task.start();
                }
            }
        } else if ("CM_ACTION_STOP".equals(action) && fileInfo != null) {
            synchronized (tasks) {
                // The entry goes at once, so a start for the same id may create a new task while
                // the old thread is still finishing its last read.
                Task task = tasks.remove(fileInfo.getId());
                if (task != null) {
                    // The thread is not interrupted. It sees the flag once the read in progress
                    // returns, which the 15-second read timeout bounds.
                    task.stopped = true;
                }
            }
        } else if ("CM_ACTION_DESTORY".equals(action)) {
            synchronized (tasks) {
                for (Task task : tasks.values()) {
                    task.stopped = true;
                }
                tasks.clear();
            }
            // Stops the service right away; task threads already running carry on until they see
            // their flag.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void send(String action, FileInfo fileInfo, int finished) {
        Intent intent = new Intent(action);
        intent.putExtra("pkg", getPackageName());
        intent.putExtra("id", fileInfo.getId());
        // finished is a percentage from 0 to 100; start and error broadcasts carry 0.
        intent.putExtra("finished", finished);
        intent.putExtra("fileInfo", fileInfo);
        sendBroadcast(intent);
    }

    private class Task extends Thread {
        final FileInfo fileInfo;
        /**
         * Written on the main thread by onStartCommand and read by the copy loop, hence volatile.
         */
        volatile boolean stopped = false;

        Task(FileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }

        @Override
        public void run() {
            // The two parts are joined with no separator, e.g. "/sdcard/apk/" + "a.apk".
            File file = new File(fileInfo.getSaveDir() + fileInfo.getFileName());
            HttpURLConnection connection = null;
            try {
                send("CM_ACTION_START", fileInfo, 0);
                // The parent directory must exist before FileOutputStream opens the file; mkdirs
                // returning false for an existing directory is harmless.
                file.getParentFile().mkdirs();
                connection = (HttpURLConnection) new URL(fileInfo.getUrl()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // This is -1 when the server sends no length; progress then stays at 0 until the
                // finished broadcast.
                int length = connection.getContentLength();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int n;
                    // The stop flag is checked before each read, so a stopped transfer leaves the
                    // bytes written so far in the file.
                    while (!stopped && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // done is a long, so done * 100 cannot overflow for big files; e.g.
                        // 3,000,000 of 12,000,000 bytes gives 25.
                        int percent = length > 0 ? (int) (done * 100 / length) : 0;
                        // Only a change in percent is broadcast, so with a correct length at most
                        // 101 updates go out, however small the reads are.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            send("CM_ACTION_UPDATE", fileInfo, percent);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                fileInfo.setEnd(true);
                // A stopped transfer ends quietly: neither a finished nor an error broadcast is
                // sent.
                if (!stopped) {
                    send("CM_ACTION_FINISHED", fileInfo, 100);
                }
            } catch (Exception e) {
                if (DebugConfig.enabled) {
                    Log.w(TAG, "download failed " + fileInfo.getUrl(), e);
                }
                fileInfo.setEnd(true);
                // Connection, file and stream errors all end as one error broadcast with 0. An
                // HTTP error status also lands here, because getInputStream throws for it.
                send("CM_ACTION_ERROR", fileInfo, 0);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                synchronized (tasks) {
                    // Removes only its own entry. After a stop and a new start for the same id,
                    // the map holds the new task, which must stay.
                    if (tasks.get(fileInfo.getId()) == this) {
                        tasks.remove(fileInfo.getId());
                    }
                }
            }
        }
    }
}
