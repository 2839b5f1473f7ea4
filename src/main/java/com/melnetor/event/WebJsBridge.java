/*
 * Exposes page-callable methods that only post codes to the Activity's handler, since JavaScript
 * calls arrive on a WebView background thread rather than the UI thread. showShare is the one call
 * that does work first. It decodes the image URL, downloads and saves the image on a new thread,
 * then posts message 3 whatever the outcome.
 */
package com.melnetor.event;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melnetor.util.BitmapFileUtil;
import com.cydelor.share.dispatch.NetworkChecker;
import com.cydelor.shop.util.BitmapDownloader;

import java.io.File;
import java.net.URLDecoder;

/**
 * The "Android" object of the event pages (WebActivity, EventWebViewActivity): the common calls of
 * WebJsInterface plus the page's requests, each posted to the page's handler as a message:
 * 2 pick a gallery photo, 3 show the share grid (obj EventShareInfo), 4 hide it, 5 take a photo,
 * 100 open the sticker gallery (obj sticker type).
 */
public class WebJsBridge extends WebJsInterface {
    private final String logTag = "WebJsBridge";
    private WebView webView;

    public WebJsBridge(Activity act, WebView wv, Handler mh) {
        super(act, mh);
        webView = wv;
    }

    /**
     * Share channels shown besides Facebook, WhatsApp, Messenger and "more": 1 (Instagram) when
     * Instagram is installed, else 0.
     */
    public int getExtraChannelCount() {
        return NetworkChecker.isAppInstalled(activity, ShareHelper.instagramPackage) ? 1 : 0;
    }

    @JavascriptInterface
    public void openGallery() {
        // Each call returns at once; the handler does the work on its own thread.
        handler.sendEmptyMessage(2);
    }

    @JavascriptInterface
    public void openCamera() {
        handler.sendEmptyMessage(5);
    }

    @JavascriptInterface
    public void hideShare() {
        handler.sendEmptyMessage(4);
    }

    @JavascriptInterface
    public void goToSticker(String stickerType) {
        // A null sticker type sends nothing.
        if (stickerType != null) {
            handler.obtainMessage(100, stickerType).sendToTarget();
        }
    }

    /**
     * The image, when given, is downloaded first so that it can be attached to the share.
     */
    @JavascriptInterface
    public void showShare(final String link, final String img, final String title, final String description) {
        Log.v(logTag, "showShare link:" + link + " img:" + img);
        final EventShareInfo shareInfo = new EventShareInfo();
        shareInfo.link = link;
        shareInfo.title = title;
        shareInfo.description = description;
        // The page passes the image URL encoded. An empty or null img means no image, and the
        // share grid opens at once.
        shareInfo.imageUrl = TextUtils.isEmpty(img) ? null : URLDecoder.decode(img);
        if (shareInfo.imageUrl == null) {
            handler.obtainMessage(3, shareInfo).sendToTarget();
            return;
        }
        // The download and file write run off the calling thread; the handler reads shareInfo only
        // after this thread posts it.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Bitmap bitmap = BitmapDownloader.download(shareInfo.imageUrl);
                    if (bitmap != null) {
                        File file = BitmapFileUtil.saveBitmap(activity.getApplication(), bitmap);
                        if (file != null) {
                            shareInfo.image = Uri.fromFile(file);
                        }
                    }
                } catch (Exception e) {
                    // Any failure leaves image null but still shows the share grid with the link
                    // and text.
                    e.printStackTrace();
                }
                handler.obtainMessage(3, shareInfo).sendToTarget();
            }
        }).start();
    }
}
