/*
 * Runs the launch overlay that shows a native ad with id 115 during a three-second countdown.
 * LaunchAdController.Builder first calls setup, which finds the views and, when the network is up,
 * starts the countdown and intro animation. It then calls loadAd, whose builder binds to the
 * adViewLayout that setup found. A loaded ad is revealed by showAdContent no sooner than one
 * second after construction. finishLaunch, reached from the countdown, the close button or the
 * countdown layout, stops the countdown and drag hint, hides the overlay, messages the handler and
 * sets finished, which later ad loads check.
 */
package com.melnetor.ads.launch;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.ads.AdManager;
import com.melnetor.analytics.AdShowLogger;
import com.melnetor.stats.AnalyticsTracker;
import com.melnetor.analytics.EventLogger2;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.LaunchAnimView;
import com.dalmero.stycam.R;
import com.cydelor.ad.nativead.NativeAd3;
import com.cydelor.shop.util.NetworkUtil;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class FlashAdController extends LaunchAdController {
    public FlashAdController(Activity activity, Handler handler){
        super(activity, handler);
    }

    private final String tag = "MainPageNativeFlashAdController";
    private View launchView;
    private View closeButton = null;
    private LinearLayout adViewLayout;  //ad广告
    private LinearLayout timeLayout;  //倒计时按钮
    ObjectAnimator dragAnimator = null;
    private ImageView adLogo;
    private TextView likeText;
    private ImageView dragAdImage;
    @Override
    public void loadAd() {
        // Ad fields are bound to children of adViewLayout, so setup must have run first.
        AdManager.loadNativeAd(115, new NativeAd3.NativeAdBuilder(adViewLayout)
                .setTitleId(R.id.ads_title_txt)
                .setIconId(R.id.ads_icon_image)
                .setDescriptionId(R.id.ads_description_txt)
                .setActionButtonId(R.id.ads_action_btn)
                .setAdChoicesId(R.id.adchoicesrootview)
                .build(), new AdManager.AdListener2() {
            @Override
            public void onAdLoaded() {
                // With VIP ads enabled, the loaded ad is neither shown nor recorded.
                if(!AppSettings.instance().isVipAdsEnabled()) {
                    EventLogger2.onEvent(activity, "home_ad_flashPage_loadAD_show");
                    recordShowDate();
                    // Keeps the ad off screen until one second after construction: e.g. if it
                    // loads after 300 ms, showAdContent is posted 700 ms later.
                    long delatime = System.currentTimeMillis() - startTime;
                    if (delatime >= 1000) {
                        showAdContent();
                    } else {

                        handler.postDelayed(new Runnable() {

                            public void run() {
                                showAdContent();
                            }
                        }, 1000 - delatime);

                    }
                }
            }

            @Override
            public void onAdFailed() {
            }
        });
    }

    @Override
    public void setup() {
        closeButton = activity.findViewById(R.id.iv_close);
        launchView = activity.findViewById(R.id.load_ads_launch_view);
        // The empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the views beneath.
        launchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        adViewLayout = (LinearLayout)activity.findViewById(R.id.ad_view_ll);  //ad广告
        adLogo = (ImageView) activity.findViewById(R.id.ad_logo_icon);
        timeLayout = (LinearLayout)activity.findViewById(R.id.load_time_rl);  //倒计时按钮

        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finishLaunch();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finishLaunch();
            }
        });

        likeText = (TextView) activity.findViewById(R.id.launch_like_txt);
        // nextInt(99) gives 0 to 98, % 20 gives 0 to 19 and + 80 gives 80 to 99: e.g. 57 becomes
        // 17, then 97.
        int p = (new Random()).nextInt(99);
        p %= 20;
        p += 80;
        likeText.setText("You have " + p + "% might like");

        dragAdImage = (ImageView)activity.findViewById(R.id.iv_drag_alter_ad);

        animView = (LaunchAnimView) launchView.findViewById(R.id.lav_animview);
        // Offline, the overlay is dropped at once and no countdown is started on this path.
        if(NetworkUtil.isNetworkAvailable(activity.getApplicationContext())) {
            EventLogger2.onEvent(activity, "home_ad_flashPage_onresume");
            AnalyticsTracker.track("ad_home_flash_view_show");
            launchView.setVisibility(View.VISIBLE);
            startCountdown();
            animView.startAnimation();

         } else {
            launchView.setVisibility(View.GONE);

            handler.sendEmptyMessage(0x4513);
        }
    }
    /**
     * Starts or stops the bouncing drag hint and always returns true. Starting builds the animator
     * lazily; stopping cancels it, which hides the hint through onAnimationCancel, and nulls it so
     * the next start rebuilds it.
     */
    public boolean setDragAnimating(boolean a){
        if(a){
            if(dragAnimator == null){
                dragAdImage.setVisibility(View.VISIBLE);
                dragAnimator = ObjectAnimator.ofFloat(dragAdImage, "translationY", 0, 30);
                dragAnimator.addListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animator) { }
                    @Override public void onAnimationEnd(Animator animator) {  }
                    @Override public void onAnimationCancel(Animator animator) {
                        dragAdImage.setVisibility(View.GONE);
                    }
                    @Override public void onAnimationRepeat(Animator animator) { }
                });
                dragAnimator.setDuration(400);
                dragAnimator.setRepeatCount(ValueAnimator.INFINITE); //无限动画
                dragAnimator.setRepeatMode(ValueAnimator.REVERSE); //往返
            }
            dragAnimator.start();
        } else {
            if(dragAnimator != null) {
                dragAnimator.cancel();
                dragAnimator = null;
            }
        }
        return true;
    }

    @Override
    public void destroy() {
        setDragAnimating(false);
    }

    private void showAdContent() {
        // A delayed post can arrive after the activity has begun finishing; nothing is shown then.
        if(activity.isFinishing()) {
            return;
        }
        // Once finishLaunch has run, the ad views and the drag hint stay hidden.
        if(!finished) {
            adLogo.setVisibility(View.VISIBLE);
            adViewLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            AdShowLogger.log(activity.getApplicationContext(),"ad_home_flash_show");
            setDragAnimating(true);
        }
    }


    private Timer countdownTimer = null;
    private TimerTask countdownTask = null;
    /**
     * Ticks left: the task below fires once a second, so finishLaunch runs three seconds after
     * startCountdown.
     */
    private int countdown = 3;
    private boolean finished = false;

    private void startCountdown(){
        if(countdownTimer == null){
            countdownTimer = new Timer();
        }
        if(countdownTask == null){
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer thread only posts; the decrement and finishLaunch run on the
                    // handler's thread rather than the Timer thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            countdown--;
                            if(countdown == 0){
                                finishLaunch();
                            }
                        }
                    });
                }
            };


        }
        // First tick after one second, then one every second.
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    private void stopCountdown(){
        if(countdownTimer != null){
            // Both fields are nulled so that startCountdown would build a fresh timer and task.
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if(countdownTask != null){
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    private void finishLaunch(){
        // The countdown is stopped first so that no further tick is scheduled.
        stopCountdown();
        setDragAnimating(false);
        launchView.setVisibility(View.GONE);

        handler.sendEmptyMessage(0x0003);
        // finished is set between the two handler messages; showAdContent checks it, so an ad that
        // loads after this is not shown.
        finished = true;
        handler.sendEmptyMessage(0x4514);
    }

    @Override
    public boolean isFinished() {
	      return finished;
    }

}
