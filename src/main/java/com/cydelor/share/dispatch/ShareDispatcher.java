/*
 * Sends one finished image to a chosen sharing target and records which target was picked. The
 * constructor fixes the file path and URI, and setSource, if used, must be called before shareTo
 * so the right analytics call is made. shareTo checks the file, the network and the URI, calls
 * prepareShare, and then a switch on the item code runs one private route and sets the Shareitem
 * label. Most routes build an explicit ACTION_SEND intent with the image as EXTRA_STREAM and pass
 * it to startShareIntent, which swaps file URIs for FileProvider content URIs on Android N and
 * later. The Messenger and WeChat routes hand off to helper classes instead.
 */
package com.cydelor.share.dispatch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.melnetor.analytics.Analytics;
import com.melnetor.stat.EventStat;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.ToastUtil;
import com.facebook.FacebookSdk;
import com.cydelor.share.R;
import com.cydelor.share.module.sharing.ShareFileManager;
import com.cydelor.share.module.sharing.ShareLinkHelper;

import java.io.File;
import java.util.HashMap;

public class ShareDispatcher {
    /**
     * Path of the image on disk; shareTo requires it to name an existing, non-empty file, and the
     * WeChat routes pass it on unchanged.
     */
    private String filePath = null;
    /**
     * URI attached as EXTRA_STREAM by the intent routes; it may be a file URI, which
     * startShareIntent converts on Android N and later.
     */
    private Uri imageUri = null;
    /**
     * Stays -1 until setSource is called; shareTo compares it only with 3 to choose between the
     * two analytics calls.
     */
    private int source = -1;

    public ShareDispatcher(String path, Uri uri) {
        filePath = path;
        imageUri = uri;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Each guard returns before any route runs or any event is logged. Only the file check shows a
     * toast; a missing network or a null URI ends with no message from this method. An unknown
     * shareItem reaches default, so no route runs but the event is still sent with an empty params
     * map.
     */
    public void shareTo(Activity activity, int shareItem) {
        if (activity == null) {
            return;
        }

        File file = null;
        if (filePath != null) {
            file = new File(filePath);
        }

        // file.length() returns 0 for an empty file, so such a file fails here exactly like a
        // missing path.
        if (file == null || !file.exists() || file.length() <= 0) {
            ToastUtil.show(activity, R.string.edt_tst_load_failed);
            return;
        }

        if (!NetworkChecker.isNetworkAvailable(activity)) {
            return;
        }

        if (imageUri == null) {
            return;
        }

        // Runs only after every guard has passed, so shares that stop early do not reach this
        // call.
        prepareShare();

        HashMap<String, String> params = new HashMap<>();
        // Each case calls its route before setting the label, so the label is recorded even when
        // the route only shows a not-installed alert.
        switch (shareItem) {
            case 65554:
                shareToInstagram(activity);
                params.put("Shareitem", "INSTAGRAM");
                break;
            case 65556:
                shareToMessenger(activity);
                params.put("Shareitem", "FBMESSENGER");
                break;
            case 65544:
                shareToFacebook(activity);
                params.put("Shareitem", "FACEBOOK");
                break;
            case 65558:
                shareToSnapchat(activity);
                params.put("Shareitem", "SNAPCHAT");
                break;
            case 65545:
                shareToTwitter(activity);
                params.put("Shareitem", "TWITTER");
                break;
            case 65557:
                shareToWhatsapp(activity);
                params.put("Shareitem", "WHATSAPP");
                break;
            case 65559:
                shareToLine(activity);
                params.put("Shareitem", "LINE");
                break;
            case 65537:
                shareToQQ(activity);
                params.put("Shareitem", "QQ");
                break;
            case 65536:
                shareToQQAvatar(activity);
                params.put("Shareitem", "QQAvatar");
                break;
            case 65542:
                shareToQZone(activity);
                params.put("Shareitem", "QZONE");
                break;
            case 65540:
                shareToSina(activity);
                params.put("Shareitem", "SINA");
                break;
            case 65538:
                shareToWechat(activity);
                params.put("Shareitem", "WECHAT");
                break;
            case 65539:
                shareToWechatMoments(activity);
                params.put("Shareitem", "WECHATGP");
                break;
            case 65555:
                shareToPinterest(activity);
                params.put("Shareitem", "PINTEREST");
                break;
            case 65552:
                shareToSystemChooser(activity);
                params.put("Shareitem", "OTHER");
                break;
            case 65560:
                shareToOk(activity);
                params.put("Shareitem", "OK");
                break;
            case 65561:
                shareToVk(activity);
                params.put("Shareitem", "VK");
                break;
            default:
                break;
        }

        // source 3 means the share page was opened from the collage screen
        if (source == 3) {
            EventStat.onEvent(activity, "collage_sharepage_shareitem", params);
        } else {
            Analytics.onEvent(activity,"share_activity", params);
        }
    }

    private void prepareShare() {
        CommonUtil.incrementCounter();
    }

    private void shareToQQ(Activity activity) {
        if (!NetworkChecker.isAppInstalled(activity, "com.tencent.mobileqq")) {
            ShareNotifier.showAlert(activity, activity.getString(R.string.qq_notinstall_alert));
        }
    }

    private void shareToQZone(Activity activity) {
        if (!NetworkChecker.isAppInstalled(activity, "com.tencent.mobileqq")) {
            ShareNotifier.showAlert(activity, activity.getString(R.string.qq_notinstall_alert));
        }
    }

    private void shareToQQAvatar(Activity activity) {
        if (!NetworkChecker.isAppInstalled(activity, "com.tencent.mobileqq")) {
            ShareNotifier.showAlert(activity, activity.getString(R.string.qq_notinstall_alert));
        }
    }

    /**
     * Checks twice: isAppInstalled first, then resolveActivity to confirm the package has an
     * activity that accepts an image ACTION_SEND; either failure shows the same Facebook alert.
     * setPackage makes the intent explicit, so no chooser appears.
     */
    private void shareToFacebook(Activity activity) {
        if (NetworkChecker.isAppInstalled(activity, "com.facebook.katana")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // The empty-string prefix adds nothing; the text extra is just the hashtag.
            String text = "" + "#stylishstycam";

            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            intent.setPackage("com.facebook.katana");
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                startShareIntent(activity, intent);
            } else {
                ShareNotifier.showAlert(activity, activity.getString(R.string.facebook_notinstall_alert));
            }
        } else {
            ShareNotifier.showAlert(activity, activity.getString(R.string.facebook_notinstall_alert));
        }
    }

    /**
     * Same two-step check and intent as shareToFacebook, aimed at the Instagram package with its
     * own alert.
     */
    private void shareToInstagram(Activity activity) {
        if (NetworkChecker.isAppInstalled(activity, "com.instagram.android")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            String text = "" + "#stylishstycam";

            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            intent.setPackage("com.instagram.android");
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                startShareIntent(activity, intent);
            } else {
                ShareNotifier.showAlert(activity, activity.getString(R.string.instagram_notinstall_alert));
            }
        } else {
            ShareNotifier.showAlert(activity, activity.getString(R.string.instagram_notinstall_alert));
        }
    }

    /**
     * Same two-step check and intent as shareToFacebook, aimed at the OK package.
     */
    private void shareToOk(Activity activity) {
        if (NetworkChecker.isAppInstalled(activity, "ru.ok.android")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            String text = "" + "#stylishstycam";

            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            intent.setPackage("ru.ok.android");
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                startShareIntent(activity, intent);
            } else {
                ShareNotifier.showAlert(activity, activity.getString(R.string.facebook_ru_ok_notinstall_alert));
            }
        } else {
            ShareNotifier.showAlert(activity, activity.getString(R.string.facebook_ru_ok_notinstall_alert));
        }
    }

    /**
     * Same two-step check and intent as shareToFacebook, aimed at the VK package.
     */
    private void shareToVk(Activity activity) {
        if (NetworkChecker.isAppInstalled(activity, "com.vkontakte.android")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            String text = "" + "#stylishstycam";
            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            intent.setPackage("com.vkontakte.android");
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                startShareIntent(activity, intent);
            } else {
                ShareNotifier.showAlert(activity, activity.getString(R.string.facebook_ru_vk_notinstall_alert));
            }
        } else {
            ShareNotifier.showAlert(activity, activity.getString(R.string.facebook_ru_vk_notinstall_alert));
        }
    }

    /**
     * No package is set, so the chooser lists whichever installed apps accept an image
     * ACTION_SEND.
     */
    private void shareToSystemChooser(Activity activity) {
        Intent mIntent = new Intent();
        mIntent.setAction(Intent.ACTION_SEND);
        mIntent.setType("image/*");
        mIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // FileProvider.getUriForFile throws when the file lies outside the paths the provider is
        // configured to serve; the catch then ends the share with no message to the user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file".equals(imageUri.getScheme())) {
            try {
                mIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(FacebookSdk.getApplicationContext(),
                        "com.dalmero.face.stycam.camera.provider", new File(imageUri.getPath())));
                // The read grant lets the chosen app open the content URI, which it could not read
                // otherwise.
                mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception ex) {
                return;
            }
        }
        startShareIntent(activity, Intent.createChooser(mIntent,
                activity.getResources().getText(R.string.share_send_to)));
    }

    /**
     * There is no resolveActivity check here: if the installed package has no matching activity,
     * startActivity throws ActivityNotFoundException, which startShareIntent catches and prints,
     * so no alert is shown.
     */
    private void shareToTwitter(Activity activity) {
        if (NetworkChecker.isAppInstalled(activity, "com.twitter.android")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            String text = "" + "#stylishstycam";
            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            intent.setPackage("com.twitter.android");
            startShareIntent(activity, intent);
        } else {
            ShareNotifier.showAlert(activity, activity.getString(R.string.twitter_notinstall_alert));
        }
    }

    /**
     * Uses the raw file path rather than imageUri, so none of the FileProvider handling in this
     * class applies.
     */
    private void shareToWechat(Activity activity) {
        ShareFileManager shareFileManager = ShareFileManager.getInstance(activity.getApplicationContext());
        shareFileManager.shareToSession(filePath);
    }

    /**
     * Same hand-off as shareToWechat but through the timeline call; unlike the other routes it is
     * public.
     */
    public void shareToWechatMoments(Activity activity) {
        ShareFileManager shareFileManager = ShareFileManager.getInstance(activity.getApplicationContext());
        shareFileManager.shareToTimeline(filePath);

    }

    private void shareToSina(Activity activity) {
    }

    /**
     * Passes imageUri to ShareLinkHelper unchanged; this route never goes through
     * startShareIntent.
     */
    private void shareToMessenger(Activity activity) {
        if (NetworkChecker.isAppInstalled(activity, "com.facebook.orca")) {
            ShareLinkHelper.shareToMessenger(activity, imageUri);
        } else {
            ShareNotifier.showAlert(activity, activity.getString(R.string.messenger_notinstall_alert));
        }
    }

    /**
     * Same explicit-package intent as Twitter, with the hashtag as the text extra and no
     * resolveActivity check.
     */
    private void shareToWhatsapp(Activity activity) {
        if (NetworkChecker.isAppInstalled(activity, "com.whatsapp")) {
            Intent mIntent = new Intent();
            mIntent.setAction(Intent.ACTION_SEND);
            mIntent.setType("image/*");
            mIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            String text = "#stylishstycam";
            mIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            mIntent.setPackage("com.whatsapp");
            startShareIntent(activity, mIntent);
        } else {
            ShareNotifier.showAlert(activity, activity.getString(R.string.whatsapp_notinstall_alert));
        }
    }

    /**
     * Pinterest, Snapchat and Line send only the image, with no text extra.
     */
    private void shareToPinterest(Activity activity) {
        if (NetworkChecker.isAppInstalled(activity, "com.pinterest")) {
            Intent mIntent = new Intent();
            mIntent.setAction(Intent.ACTION_SEND);
            mIntent.setType("image/*");
            mIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            mIntent.setPackage("com.pinterest");
            startShareIntent(activity, mIntent);
        } else {
            ShareNotifier.showAlert(activity, activity.getString(R.string.pinterest_notinstall_alert));
        }
    }

    private void shareToSnapchat(Activity activity) {
        if (NetworkChecker.isAppInstalled(activity, "com.snapchat.android")) {
            Intent mIntent = new Intent();
            mIntent.setAction(Intent.ACTION_SEND);
            mIntent.setType("image/*");
            mIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            mIntent.setPackage("com.snapchat.android");
            startShareIntent(activity, mIntent);
        } else {
            ShareNotifier.showAlert(activity, activity.getString(R.string.snapchat_notinstall_alert));
        }
    }

    private void shareToLine(Activity activity) {
        if (NetworkChecker.isAppInstalled(activity, "jp.naver.line.android")) {
            Intent mIntent = new Intent();
            mIntent.setAction(Intent.ACTION_SEND);
            mIntent.setType("image/*");
            mIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            mIntent.setPackage("jp.naver.line.android");
            startShareIntent(activity, mIntent);
        } else {
            ShareNotifier.showAlert(activity, activity.getString(R.string.line_notinstall_alert));
        }
    }

    /**
     * Public, and the intent routes here all finish through it. Both places a URI can sit are
     * checked: the intent data and the EXTRA_STREAM extra. Below Android N the intent is started
     * unchanged.
     */
    @SuppressWarnings("deprecation")
    public void startShareIntent(Activity activity, Intent mIntent) {
        // From Android N on, file:// URIs must be exposed through the FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // None of the intents built in this class set data, so this branch matters only for
            // callers that do.
            Uri uri = mIntent.getData();
            if (uri != null && "file".equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                try {
                    // The authority string must match the one the FileProvider is registered
                    // under, or getUriForFile throws.
                    Uri contentUri = FileProvider.getUriForFile(FacebookSdk.getApplicationContext(), "com.dalmero.face.stycam.camera.provider", file);
                    mIntent.setData(contentUri);
                    mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception ex) {
                    // A failed conversion ends the share without starting the intent, rather than
                    // sending the file URI.
                    return;
                }
            }

            // Every route in this class attaches the image as EXTRA_STREAM, so this block is the
            // rewrite they rely on; the system chooser route rewrites its inner intent itself.
            Uri shareUri = mIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (shareUri != null && "file".equals(shareUri.getScheme())) {
                File shareFile = new File(shareUri.getPath());
                Uri contentUri = FileProvider.getUriForFile(FacebookSdk.getApplicationContext(),
                        "com.dalmero.face.stycam.camera.provider", shareFile);

                mIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // Without this flag the receiving app gets a content URI it has no permission to
                // read.
                mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        // Catching here keeps a missing target, such as an explicit package with no matching
        // activity, from crashing the caller; the failure is only printed.
        try {
            activity.startActivity(mIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }
}
