/*
 * Drives the home-screen native banner. init looks up the ad views and, unless AppSettings reports
 * VIP ads enabled, queues ad ids 115, 106 and 9. Each onResume or onLaunchClose drops failed ids
 * from the front, loads the head into the shared NativeAd3, records it in lastLoadedId and pops
 * it. Until an ad is ready, bgLayout covers the banner; once one loads, the cover slides up and a
 * bouncing drag hint starts. init must run before onResume, onPause or onLaunchClose, since they
 * use the views it finds. layoutPrepared makes the icon shrink and shift happen once, either at
 * once or animated.
 */
package com.melnetor.ads.launch;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.ads.AdManager;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.DisplayUtil;
import com.melnetor.util.RegionUtil;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.R;
import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.nativead.NativeAd3;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理 home界面banner广告
 *
 */
public class BannerAdController {


    private RelativeLayout bgLayout;
    private ImageView mainBg;
    private View nativeAdView;
    private NativeAd3 nativeAd;
    private ObjectAnimator dragAnimator = null;
    private ImageView dragAdImage;
    /**
     * Ids are consumed from the front, one per onResume or onLaunchClose. It stays empty when VIP
     * ads are enabled at init, which sends onLaunchClose straight to onResume.
     */
    private List<Integer> adQueue = new ArrayList<Integer>();  //需要使用的广告ID队列

    public void init(Activity activity){
        if(!AppSettings.instance().isVipAdsEnabled()){
            AdManager.init(activity);
            // Order matters: 115 is tried first, and 115 is also the only id queued again once the
            // others are used up.
            adQueue.add(Integer.valueOf(115));
            adQueue.add(Integer.valueOf(106));
            adQueue.add(Integer.valueOf(9));

        }

        bgLayout = (RelativeLayout)activity.findViewById(R.id.main_bg_alter_rl);  //广告显示前替代背景图的view
        mainBg = (ImageView)activity.findViewById(R.id.iv_mainact_mainbg);  //主页背景图
        nativeAdView = activity.findViewById(R.id.main_native_ad_imageview);

        View imageView = nativeAdView.findViewById(com.melnetor.common.R.id.native_coverImage );
        // The cover height follows the screen width: e.g. 1080 px wide gives 1080 / 1.9 = 568.4,
        // cast down to 568 px.
        imageView.getLayoutParams().height = (int) (DisplayUtil.getScreenWidth() / 1.9); // 设置封面图高度
        dragAdImage =  (ImageView)activity.findViewById(R.id.iv_drag_alter_ad);

        // Built once and reused for every load; the ids map the ad fields onto children of
        // nativeAdView.
        nativeAd = new NativeAd3.NativeAdBuilder(nativeAdView)
                .setActivity(activity)
                .setTitleId(com.melnetor.common.R.id.native_title)
                .setIconId(com.melnetor.common.R.id.native_icon)
                .setCoverImageId(com.melnetor.common.R.id.native_coverImage)
                .setDescriptionId(com.melnetor.common.R.id.native_description)
                .setActionButtonId(com.melnetor.common.R.id.native_titleForAdButton)
                .setAdChoicesId(com.melnetor.common.R.id.fb_adchoicesrootview)
                .build();
    }

    /**
     * Stays -1 until the first load, so the first onResume passes -1 to releaseAd.
     */
    private int lastLoadedId = -1;  //上一次展示的广告id

    public void onResume(final Activity activity){
        AdLog.debug("onResume render banner ads");
        // Snaps the icon to its small side position once, unless onLaunchClose has already
        // animated it there.
        if(!layoutPrepared){
            prepareIcon();
        }
        // Every resume starts from the covered state: banner hidden, drag hint stopped, background
        // cover shown.
        nativeAdView.setVisibility(View.INVISIBLE);
        cancelDragAnimation();  //关闭拖动动画
        bgLayout.setVisibility(View.VISIBLE);
        //展示native ads出错，重试下一个
        if(!AppSettings.instance().isVipAdsEnabled()){

            // Skips ids whose load already failed: e.g. with [115, 106, 9] and 115 failed, 106
            // becomes the head.
            while(adQueue.size()>0 && AdManager.isLoadFailed(adQueue.get(0))){
                adQueue.remove(0);

            }
            // Once every queued id is used or failed, 115 is reloaded and queued again, so the
            // head read below always exists.
            if(adQueue.size() == 0){ //队列已空
            	AdManager.reload(activity, 115); //重新加载
            	adQueue.add(Integer.valueOf(115));
            }
            // An ad that is already ready is shown at once, without the slide animation.
            if(AdManager.isAdReady(adQueue.get(0))){
                nativeAdView.setVisibility(View.VISIBLE);
                bgLayout.setVisibility(View.INVISIBLE);
            }
            // Frees the ad shown on the previous resume before the next one is bound to the same
            // NativeAd3.
            AdManager.releaseAd(lastLoadedId);
            AdManager.loadNativeAd(adQueue.get(0), nativeAd, new AdManager.AdListener2() {
                @Override
                public void onAdLoaded() {
                    // Still invisible means the ad was not ready when onResume ran, so it is
                    // revealed by sliding the cover away.
                    if(nativeAdView.getVisibility() == View.INVISIBLE){
                        nativeAdView.setVisibility(View.VISIBLE);
                        slideBannerUp();
                    }
                    startDragAnimation();
                }

                @Override
                public void onAdFailed() {
                }
            });
            // The id is recorded and popped right after the load call, whatever its outcome, so
            // each resume moves one step along the queue: after three resumes from [115, 106, 9]
            // the queue is empty and the fourth reloads 115.
            lastLoadedId = adQueue.get(0);
            adQueue.remove(0);
        }
    }

    public void onPause(){
        // Releases the id of the most recent load, the same one onResume would release next time.
        AdManager.releaseAd(lastLoadedId);
        bgLayout.clearAnimation();
    }

    /**
     * 启动页关闭后展示banner广告
     */
    public void onLaunchClose(final Activity activity){
        AdLog.debug("%d onLaunchClose render banner ads", 115);
        // The animated path runs only on the first show and only with a ready head; otherwise
        // onResume takes over, which also snaps the icon into place.
        if(!layoutPrepared && !adQueue.isEmpty() && AdManager.isAdReady(adQueue.get(0))){
            nativeAdView.setVisibility(View.INVISIBLE);
            cancelDragAnimation();  //关闭拖动动画
            bgLayout.setVisibility(View.VISIBLE);
            //展示native ads出错，重试下一个
            if(!AppSettings.instance().isVipAdsEnabled()){

                while(adQueue.size()>0 && AdManager.isLoadFailed(adQueue.get(0))){
                    adQueue.remove(0);

                }
                if(adQueue.size() == 0){
                    AdManager.reload(activity, 115); //重新加载
                    adQueue.add(Integer.valueOf(115));
                }
                if(AdManager.isAdReady(adQueue.get(0))){
                    nativeAdView.setVisibility(View.VISIBLE);
                    bgLayout.setVisibility(View.INVISIBLE);
                }
                // Unlike onResume, the previous ad is not released here, and a late load hides the
                // cover at once instead of sliding it.
                AdManager.loadNativeAd(adQueue.get(0), nativeAd, new AdManager.AdListener2() {
                    @Override
                    public void onAdLoaded() {
                        if(nativeAdView.getVisibility() == View.INVISIBLE){
                            nativeAdView.setVisibility(View.VISIBLE);
                            bgLayout.setVisibility(View.INVISIBLE);
                        }
                        startDragAnimation();
                    }

                    @Override
                    public void onAdFailed() {
                    }
                });
                lastLoadedId = adQueue.get(0);
                adQueue.remove(0);
            }
            // Moves the icon to the place prepareIcon would set and sets layoutPrepared, so later
            // resumes skip prepareIcon.
            animateIcon();
        }else{
            onResume(activity);
        }
    }


    public void onDestroy(){
    	// Destroys every ad AdManager holds, then stops the drag hint.
    	AdManager.destroyAll();
    	cancelDragAnimation();
    }

    private void slideBannerUp(){
        // Moves the cover up by the height of mainBg: e.g. 600 px high animates translationY from
        // 0 to -600 over one second.
        PropertyValuesHolder h = PropertyValuesHolder.ofFloat("translationY", 0, -mainBg.getHeight());
        ObjectAnimator ob = ObjectAnimator.ofPropertyValuesHolder(bgLayout, h);
        ob.setDuration(1000);
        ob.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // Puts the cover back at y 0 while hiding it, so the next onResume can show it in
                // place.
                bgLayout.setY(0);
                nativeAdView.setVisibility(View.VISIBLE);
                bgLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        ob.start();
    }

    private void startDragAnimation(){
        // Created lazily; cancelDragAnimation nulls it, so each restart after a cancel builds a
        // new animator and shows the hint image again.
        if(dragAnimator == null){
            dragAdImage.setVisibility(View.VISIBLE);
            // Bounces the hint 30 px down and back, 400 ms each way, until cancelled.
            dragAnimator = ObjectAnimator.ofFloat(dragAdImage, "translationY", 0, 30);
            dragAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // Runs from cancel(), so the hint image disappears whenever
                    // cancelDragAnimation stops it.
                    dragAdImage.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            dragAnimator.setDuration(400);
            dragAnimator.setRepeatCount(ValueAnimator.INFINITE); //无限动画
            dragAnimator.setRepeatMode(ValueAnimator.REVERSE); //往返
        }
        dragAnimator.start();
    }

    private void cancelDragAnimation(){
        if(dragAnimator!=null) {
            dragAnimator.cancel();
            dragAnimator = null;
        }
    }

    private boolean layoutPrepared = false;
    /**
     * 缩小图标并平移到一侧
     */
    protected void prepareIcon(){
        // Set first, so onResume calls this at most once.
        layoutPrepared = true;
        final View root = nativeAdView;
        final View icon = root.findViewById(com.melnetor.common.R.id.native_icon );
        icon.setScaleX(0.6f);
        icon.setScaleY(0.6f);

        int width = DensityUtil.dpToPx(icon.getContext(), 70); //70 dp转px
        // The offset moves the icon from mid-screen towards the edge: e.g. if 70 dp is 210 px on a
        // 1080 px screen, offset = 540 - 105 = 435 px.
        int offset = RegionUtil.getScreenSize(icon.getContext()).width / 2 - width / 2;

        // The shift is leftward, or rightward when CommonUtil.isRtlSupported() returns true.
        icon.setTranslationX(CommonUtil.isRtlSupported() ? offset : -offset);
    }
    protected void animateIcon(){
        layoutPrepared = true;

        final View root = nativeAdView;
        final View icon = root.findViewById(com.melnetor.common.R.id.native_icon);
        int width = DensityUtil.dpToPx(icon.getContext(), 70); //70 dp转px
        int offset = RegionUtil.getScreenSize(icon.getContext()).width / 2 - width / 2;
        // Animates from full size at the centre to the same 0.6 scale and offset that prepareIcon
        // sets, over one second.
        ObjectAnimator iconposition = ObjectAnimator.ofPropertyValuesHolder(icon,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.6f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.6f),
                PropertyValuesHolder.ofFloat("translationX", 0, CommonUtil.isRtlSupported() ? offset : -offset));
        iconposition.setDuration(1000);
        iconposition.start();

    }

}
