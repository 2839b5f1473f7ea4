/*
 * Runs the launch overlay as a three-second countdown while an interstitial with ad id 217 loads
 * and is shown over it. setup shows the overlay and starts the countdown when the network is up,
 * else hides it at once, and on both paths sends message 0x4513 afterwards. loadAd creates the
 * InterstitialAdManager, and its onAdLoaded shows the ad no sooner than one second after
 * construction. hideLaunchView, reached from the countdown or a tap on the countdown layout, ends
 * the launch and sets finished.
 */
package com.melnetor.ads.launch;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.R;
import com.cydelor.ad.interstitial.InterstitialAdManager;
import com.cydelor.ad.interstitial.InterstitialListener2;
import com.cydelor.shop.util.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 以插屏广告方式展示启动广告
 */
public class TimerLaunchAdController extends LaunchAdController {
    public TimerLaunchAdController(Activity activity, Handler handler){
        super(activity, handler);
    }
    /**
     * Null before loadAd and after destroy; showAd checks it, so a delayed show after destroy does
     * nothing.
     */
    protected InterstitialAdManager adLoader = null;

    private View loadAdsView = null;

    private LinearLayout loadTimeLayout = null;

    private Timer countdownTimer = null;
    private TimerTask countdownTask = null;
    private int countdown = 3;

    @Override
    public void setup(){
        loadAdsView = activity.findViewById(R.id.load_ads_launch_view);

        // The empty listener makes the overlay consume taps.
        loadAdsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });
        loadTimeLayout = (LinearLayout)activity.findViewById(R.id.load_time_rl);
        loadTimeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				hideLaunchView();
			}
		});
        
        if(NetworkUtil.isNetworkAvailable(activity.getApplicationContext())) {
            loadAdsView.setVisibility(View.VISIBLE);
            startCountdown();	                
         } else {
            // Offline, hideLaunchView sends 0x4514 before the 0x4513 sent below.
            hideLaunchView();

        }
        handler.sendEmptyMessage(0x4513);
    }

    @Override
    public void loadAd(){
        //Init InterstitialAd
        adLoader = new InterstitialAdManager(activity, 217);
        adLoader.setListener( new InterstitialListener2(){

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLoaded(){//广告成功加载的回调函数
                long delatime = System.currentTimeMillis() - startTime;
                // e.g. if the ad loads 400 ms after construction, showAd runs 600 ms later.
                if (delatime >= 1000) {
                    showAd();
                } else {
                    
                    handler.postDelayed(new Runnable() {

                        public void run() {
                            showAd();
                        }
                    }, 1000 - delatime);

                }
                // Recorded as soon as loading succeeds, even if showAd later skips the ad.
                recordShowDate();//记录当天显示了广告
            }

            @Override
            public void onAdFailed(String s){//广告加载失败的回调函数
            }

            @Override
            public void onAdOpened() {
                
            }

            @Override
            public void onAdLeftApplication() {
               
            }
        });
        adLoader.load();
    }

    private void showAd(){
        // Skipped with VIP ads enabled, after destroy, while paused, or when the ad is no longer
        // loaded.
        if(!AppSettings.instance().isVipAdsEnabled() && adLoader != null && !paused && adLoader.isAdLoaded()) {
            try {
                // An IllegalStateException from show is caught and printed, so the launch goes on.
                adLoader.show();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void destroy() {
    	if(adLoader != null) {
        	adLoader.destroy();
            // Nulling lets a still-pending delayed showAd find no loader and return.
            adLoader = null;
    	}
        
    }

	/**
	 * 隐藏启动图
	 */
	private void hideLaunchView() {
        // Stopping the countdown first means no further tick is scheduled.
        stopCountdown();
        loadAdsView.setVisibility(View.GONE);
        // As FlashAdController does, so the home screen shows its banner once the launch is over.
        finished = true;
        handler.sendEmptyMessage(0x4514);
	}

    private boolean finished = false;

    @Override
    public boolean isFinished() {
        return finished;
    }
	
	
	private void startCountdown(){
		if(countdownTimer == null){
			countdownTimer = new Timer();
		}
		if(countdownTask == null){
			countdownTask = new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Runs on the handler's thread; the third tick, three seconds after
							// startCountdown, hides the launch view.
							countdown--;
							if(countdown == 0){
								hideLaunchView();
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
			// Both are nulled so that startCountdown would build a new timer and task.
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if(countdownTask != null){
			countdownTask.cancel();
			countdownTask = null;
		}
	}

}
