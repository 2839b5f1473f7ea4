/*
 * Drives a gift-box image button tied to interstitial ad position 194. display() runs from both
 * constructors. When AdSdk reports a channel for that position, display() hides the image.
 * Otherwise it shows an animated box picked by a counter kept in SharedPreferences and builds a
 * full-screen loading dialog. A click opens that dialog, starts a 30-second timeout and requests
 * an ad, which is shown only if it loads while the dialog is still open. Every dismissal runs
 * stopLoading() through the dismiss listener, which cancels the loading animation and the timeout
 * together.
 */
package com.dalmero.stycam.giftbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.melnetor.analytics.Analytics;
import com.melnetor.stat.EventLogger;
import com.melnetor.stat.ParamEventLogger;
import com.melnetor.util.ToastUtil;
import com.dalmero.stycam.R;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.interstitial.InterstitialAdManager;
import com.cydelor.ad.interstitial.InterstitialListener2;
import com.cydelor.shop.util.NetworkUtil;

import java.util.HashMap;

public class GiftBoxController implements View.OnClickListener {
    /**
     * Created only in setupDialog(), so it stays null when display() hides the image.
     */
    private Dialog dialog = null;
    protected LottieAnimationView loadingView;
    private SharedPreferences prefs;
    /**
     * Indexed by the stored counter divided by two, so the counter runs 0 to 5 for these three
     * entries.
     */
    private int[] loadingFrames = {R.drawable.anim_box, R.drawable.anim_box1, R.drawable.anim_box2};
    /**
     * Used instead of loadingFrames when the constructor flag is set; only its first entry is
     * read.
     */
    private int[] singleFrame = {R.drawable.anim_box3};
    private Activity activity;
    private ImageView imageView;
    private int adPosition = 0;
    private boolean useSingleFrame = false;
    public void clearBackground() {
        this.imageView.setBackgroundDrawable(null);
    }

    public GiftBoxController(Activity activity, ImageView v, boolean useSingleFrame) {
        this.useSingleFrame = useSingleFrame;
        this.activity = activity;
        this.imageView = v;
        this.adPosition = 194;
        this.prefs = activity.getSharedPreferences("GiftBox", Context.MODE_PRIVATE);
        // display() runs after field initializers, so rippleEnabled is already true here even
        // though it is declared further down.
        this.display();
    }
    /**
     * Same as the three-argument form with useSingleFrame left false, so the box cycles through
     * loadingFrames.
     */
    public GiftBoxController(Activity activity, ImageView v) {
        this.activity = activity;
        this.imageView = v;
        this.adPosition = 194;
        this.prefs = activity.getSharedPreferences("GiftBox", Context.MODE_PRIVATE);
        this.display();
    }



    public void display() {
        // A configured channel hides the button and skips all other setup, so dialog and
        // loadingView remain null.
        if(AdSdk.getInstance().hasAdChannel(adPosition)) {
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
        }
        else{
            // Ripple drawables need API 21, hence the version check.
            if(rippleEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                if(this.imageView != null) {
                    this.imageView.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
                }
            }
            if (imageView != null) {
                if(useSingleFrame){
                    imageView.setImageResource(singleFrame[0]);
                }else {
                    // Cycle through the box images, each shown twice
                    int pos = prefs.getInt("giftbox", 0);
                    // With three frames the counter runs 0 to 5: a stored 3 shows frame 1 and
                    // saves 4, and a stored 5 shows frame 2 and wraps to 0. An oversized stored
                    // value skips the image and wraps to 0.
                    if (pos >= 0 && pos < loadingFrames.length * 2) {
                        imageView.setImageResource(loadingFrames[pos / 2]);
                    }
                    pos++;
                    if (pos >= loadingFrames.length * 2) {
                        pos = 0;
                    }
                    prefs.edit().putInt("giftbox", pos).apply();
                }
                ((AnimationDrawable) imageView.getDrawable()).start();

                // The cast just above requires the chosen frame resource to inflate to an
                // AnimationDrawable, otherwise display() throws ClassCastException before reaching
                // here.
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(this);

                // This is what makes dialog non-null for onClick; each display() call replaces the
                // previous dialog.
                this.setupDialog();
            }

        }
    }

    private void setupDialog() {
        dialog = new Dialog(activity, R.style.Theme_dialog_giftbox);
        dialog.setContentView(R.layout.show_ad_fresh);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Any dismissal, whether from a tap, the timeout or a loaded ad, ends in stopLoading().
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                stopLoading();
            }
        });
        loadingView = (LottieAnimationView) dialog.findViewById(R.id.giftbox_loading);
        loadingView.setAnimation("lottie/giftboxLoading.json");
        loadingView.loop(true);
        // Settings.Global exists from API 17; the Lottie speed follows the system animator
        // duration scale, defaulting to 1.
        if (Build.VERSION.SDK_INT >= 17) {
            float scale = 1F;
            scale = Settings.Global.getFloat(activity.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1F);
            loadingView.setSpeed(scale);
        }
    }

    protected InterstitialAdManager interstitialAd = null;

    private void loadAd() {
        ParamEventLogger.log(activity.getApplicationContext(), "ad_giftbox_request1", "ad_layer", "1");
        // Destroys any earlier manager, so at most one request is alive at a time.
        releaseAd();
        interstitialAd = new InterstitialAdManager(activity, adPosition);
        interstitialAd.setListener(new InterstitialListener2() {
            @Override
            public void onAdLoaded() {
                // releaseAd() nulls the field, so a callback arriving after release() does
                // nothing.
                if(interstitialAd==null){
                    return;
                }

                // The ad is shown only while the loading dialog is still open; if the timeout or
                // the user already closed it, the loaded ad stays unshown. Dismissing first also
                // removes the timeout through the dismiss listener.
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    if (interstitialAd.isAdLoaded()) {
                        try {
                            interstitialAd.show();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Logged for every successful load, whether or not the ad was shown.
                ParamEventLogger.log(activity.getApplicationContext(), "ad_giftbox_load_succeed", "ad_layer", "1");
            }

            @Override
            public void onAdFailed(String errorCode) {

            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdDismissed() {

            }
        });
        interstitialAd.load();
    }

    /**
     * Bound to the looper of the thread that constructs the controller, so the timeout runs on
     * that thread.
     */
    private Handler handler = new Handler();
    /**
     * Runs 30 seconds after a click unless stopLoading() removed it; it shows an error toast and
     * closes the dialog only if the activity is still alive.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            ToastUtil.show(activity, R.string.giftbox_loadads_error);

            try {
                // isDestroyed() exists only from API 17, so older versions check isFinishing()
                // instead.
                if (Build.VERSION.SDK_INT >= 17) {
                    if (!activity.isDestroyed() && (dialog.isShowing())) {
                        dialog.dismiss();
                    }
                } else {
                    if (!activity.isFinishing() && (dialog.isShowing())) {
                        dialog.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    private boolean rippleEnabled = true;
    /**
     * Returns false when no dialog was built; dialog and loadingView are set together in
     * setupDialog(), so this one check guards both.
     */
    protected boolean stopLoading(){
        if(dialog != null) {
            loadingView.cancelAnimation();
            handler.removeCallbacks(timeoutRunnable);

            return true;
        }
        return false;
    }

    public void release() {
        releaseAd();
        stopAnimation();
    }

    private void releaseAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    public void stopAnimation() {
        if (imageView != null) {
            imageView.clearAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap while the dialog is open closes it, which cancels loading through the dismiss
        // listener.
        if (dialog != null && dialog.isShowing()) {
            if (!activity.isFinishing()) {
                dialog.dismiss();
            }
        } else {
            EventLogger.log(activity, "gallery_giftbox_click");

            ParamEventLogger.log(activity.getApplicationContext(), "ad_giftbox_click", "ad_network_state", NetworkUtil.isNetworkAvailable(activity.getApplicationContext()) ? "on" : "off");

            if (!NetworkUtil.isNetworkAvailable(activity)) {
                ToastUtil.show(activity, R.string.sns_msg_network_unavailable);
            } else {
                dialog.show();

                loadingView.playAnimation();
                // Removing first restarts the 30,000 ms countdown rather than stacking a second
                // timeout on repeated clicks.
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, 30 * 1000);
                try {
                    HashMap<String, String> params = new HashMap<>();
                    Analytics.logEvent(activity, "giftbox_button_click", params);
                } catch (Exception e) {
                    //Analytics error.
                }
                loadAd();
            }
        }
    }
}
