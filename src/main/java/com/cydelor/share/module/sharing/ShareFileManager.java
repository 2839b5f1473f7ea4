/*
 * Sends content to two WeChat activities by explicit component. The image path or store-link text
 * is packed into an ACTION_SEND intent. start then checks that WeChat is installed, names the
 * target activity and launches it from the application context. One instance is kept per process
 * and holds only the application context, and each public method reports a missing file, provider
 * path, app or activity as false.
 */
package com.cydelor.share.module.sharing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.cydelor.share.dispatch.NetworkChecker;

import java.io.File;

/**
 * Shares to WeChat: an image to a chat (session) or to Moments (timeline), or the app's store
 * link to a chat. Each hands WeChat's share screen the Intent it receives.
 */
public class ShareFileManager {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String SESSION_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private static final String PROVIDER_AUTHORITY = "com.dalmero.face.stycam.camera.provider";

    /**
     * Created lazily under the class lock in getInstance, so the first caller's context decides
     * which application context is kept.
     */
    private static ShareFileManager instance = null;
    private Context context;

    private ShareFileManager(Context context) {
        // Taking the application context keeps the singleton from holding on to an Activity after
        // it is destroyed.
        this.context = context.getApplicationContext();
    }

    public static synchronized ShareFileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareFileManager(context);
        }
        return instance;
    }

    public boolean shareToSession(String path) {
        return shareImage(path, SESSION_UI);
    }

    public boolean shareToTimeline(String path) {
        return shareImage(path, TIMELINE_UI);
    }

    /**
     * Sends the app's store link to a WeChat chat. False when WeChat is missing.
     */
    public boolean shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "#stylishstycam https://play.google.com/store/apps/details?id="
                + context.getPackageName());
        // The link text goes to the chat share screen, the same component used for images.
        return start(intent, SESSION_UI);
    }

    private boolean shareImage(String path, String target) {
        // A null or absent path fails before any intent is built.
        if (path == null || !new File(path).exists()) {
            return false;
        }
        File file = new File(path);
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(context, PROVIDER_AUTHORITY, file);
            } catch (IllegalArgumentException e) {
                Log.e("ShareFileManager", "no provider path for " + path);
                return false;
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        return start(intent, target);
    }

    private boolean start(Intent intent, String target) {
        // Checking first turns a missing WeChat into false instead of an
        // ActivityNotFoundException.
        if (!NetworkChecker.isAppInstalled(context, WECHAT_PACKAGE)) {
            return false;
        }
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, target));
        // NEW_TASK is needed because the launch comes from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            return false;
        }
    }
}
