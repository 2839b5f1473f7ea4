/*
 * Base for the launch-screen ad controllers. It holds the activity, handler, pause and close
 * flags, construction time and animation view that subclasses share, and offers no-op setup,
 * loadAd and destroy hooks. Builder picks FlashAdController or TimerLaunchAdController, then calls
 * setup before loadAd. recordShowDate and isShownToday store and query today's date in
 * AppSettings.
 */
package com.melnetor.ads.launch;

import android.app.Activity;
import android.os.Handler;

import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.LaunchAnimView;
import com.cydelor.ad.AdSdk;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 启动广告管理器
 */
public class LaunchAdController {
    protected Activity activity = null;
    protected Handler handler = null;  //传入的消息处理器
    protected boolean closed = false;  //是否已关闭
    protected boolean paused = false;  //是否已暂停
    protected final long startTime = System.currentTimeMillis(); //创建时的时间戳，广告至少在此之后1秒才展示
    protected LaunchAnimView animView;
    public LaunchAdController(Activity activity, Handler handler){
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * 初始化 【在load ad之前调用】
     */
    public void setup(){}

    /**
     * 异步加载广告
     */
    public void loadAd(){}

    /**
     * 暂停
     */
    public void pause(){
        // Only sets the flag; TimerLaunchAdController.showAd reads it and skips showing while it
        // is set.
        paused = true;
    }

    public void close(){
        closed = true;
    }
    
    /**
     * 销毁
     */
    public void destroy(){
    	
    }
    
    /**
    *  记录今天展示的时间
    */
   protected void recordShowDate(){
       // Keyed by the local calendar day in yyyy-MM-dd form; isShownToday formats the date the
       // same way, so the two match only within the same day.
       String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
       AppSettings.instance().markMainAdShown(date);
   }
   
   /**
    *  当天是否已经展示过广告了
    * @return 是否已经展示过了
    */
   public static boolean isShownToday(){
       String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
       return AppSettings.instance().isMainAdShown(date);
   }
   
   
   /**
    * 是否已经结束
    */
   public boolean isFinished() {
	   return false;
   }
   
    public static class Builder{
        Activity activity = null;
        Handler handler = null;
        public Builder setActivity(Activity activity){
            this.activity = activity;
            return this;
        }
        public Builder setHandler(Handler handler){
            this.handler = handler;
            return this;
        }
        public LaunchAdController build(){
            // hasAdChannel is true when slot 217 is switched off: then the flash controller is
            // built, else the timer controller, which loads its interstitial from slot 217.
            boolean isFlashAnim = !AdSdk.getInstance().hasAdChannel(217);
            // When hasAdChannel(217) returns false the timer controller is built, otherwise the
            // flash controller. setup runs before loadAd, which FlashAdController needs for its ad
            // layout.
            LaunchAdController controller = isFlashAnim? new TimerLaunchAdController(activity, handler):new FlashAdController(activity, handler);
            controller.setup();
            controller.loadAd();
            return controller;
        }
    }
}
