/*
 * Listens for the download manager's CM_ACTION_* broadcasts and passes finished and failed
 * downloads with file id 2 on to ApkDownloadTracker. Each broadcast carries a pkg extra, and only
 * those naming this app's own package are handled. register attaches the receiver once per
 * process.
 */
package com.pridefen.ads.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.pridefen.ads.utils.ApkDownloadTracker;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.multidownload.MultiDownloadManager;
import com.pridefen.multidownload.entitis.FileInfo;

import java.io.File;

public final class MultiDownloadReceiver {
    private static boolean registered = false;
    private static BroadcastReceiver receiver;
    
    static {
        registered = false;
        receiver = new BroadcastReceiver() {
            public final void onReceive(Context context, Intent intent) {
                final String stringExtra = intent.getStringExtra("pkg");
                final String appPackageName = Utils.getAppPackageName(context);
                YeLog.i("MultiDownloadReceiver", "onReceive: sendPkg >>" + stringExtra);
                // A null package name or a pkg extra for another app ends handling before any
                // FileInfo is read.
                if (appPackageName == null || !appPackageName.equals(stringExtra)) {
                    return;
                }
                final FileInfo fileInfo = MultiDownloadManager.getFileInfo(intent);
                // Intents without file info are dropped.
                if (fileInfo == null) {
                    return;
                }
                final String fileName = fileInfo.getFileName();
                int id = fileInfo.getId();
                if ("CM_ACTION_UPDATE".equals(intent.getAction())) {
                    // For updates, id is reused to hold the finished count from getFileFinished,
                    // which is only logged.
                    id = MultiDownloadManager.getFileFinished(intent);
                    YeLog.i("MultiDownloadReceiver", "ACTION_UPDATE: >>" + fileInfo.getFileName() + "下载进度: " + id);
                    return;
                }
                if ("CM_ACTION_FINISHED".equals(intent.getAction())) {
                    YeLog.i("MultiDownloadReceiver", "ACTION_FINISHED: >>" + fileInfo.getFileName() + "下载完成");
                    // The file id picks the follow-up: id 2 notifies ApkDownloadTracker, and id 1
                    // or any other id does nothing.
                    switch (id) {
                        case 1:
                            break;
                        case 2:
                            ApkDownloadTracker.onDownloadFinished(fileName);
                            break;
                    }
                }
                else if ("CM_ACTION_START".equals(intent.getAction())) {
                    YeLog.i("MultiDownloadReceiver", "ACTION_START: >>" + fileInfo.getFileName() + "开始下载");
                    return;
                }
                else if ("CM_ACTION_ERROR".equals(intent.getAction())) {
                    YeLog.i("MultiDownloadReceiver", "ACTION_ERROR: >>" + fileInfo.getFileName() + "下载失败");
                    // On error, only id 2 is tracked and has its partial file removed; id 1 and
                    // all others return without action.
                    switch (id) {
                        default:
                        case 1:
                            return;
                        case 2:
                            ApkDownloadTracker.onDownloadFailed(fileName);
                            // The save directory string is joined directly to the file name, so
                            // getSaveDir must end with a separator for this path to match the
                            // download.
                            final File file = new File(fileInfo.getSaveDir() + fileName);
                            // Deletes only a file that exists; when none is there, handling simply
                            // ends.
                            if (file.exists()) {
                                file.delete();
                                return;
                            }
                            break;
                    }
                }
            }
        };
    }
    
    public static void register(final Context context) {
        if (registered) {
            return;
        }
        // The flag is set before registration and never cleared, so repeated calls do nothing.
        registered = true;
        YeLog.i("MultiDownloadReceiver", "MultiDownloadReceiver >> registerReceiver");
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CM_ACTION_UPDATE");
        intentFilter.addAction("CM_ACTION_FINISHED");
        intentFilter.addAction("CM_ACTION_START");
        intentFilter.addAction("CM_ACTION_ERROR");
        // On Android 13 and later the receiver is registered as not exported, so broadcasts from
        // other apps do not reach it. Older versions use the overload without flags, where the pkg
        // check in onReceive does the filtering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }
}
