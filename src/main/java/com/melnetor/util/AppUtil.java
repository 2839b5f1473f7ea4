/*
 * Static helpers for an Android app. They run a task on a worker thread behind a modal progress
 * dialog, check connectivity, and keep launch, capture and per-day counters in SharedPreferences.
 * They also store and replay two collage unlock flags, show a star-rating dialog and shorten
 * counts for display. runWithProgress hands its task to DismissingTask, which runs it off the
 * caller's thread and posts the dialog's dismissal back through the caller's Handler. The rating
 * dialog's star listener sets the static rating field and its confirm button reads it; that button
 * uses isNetworkAvailableOrToast, which builds on isNetworkConnected. Each counter method reads
 * the stored value, changes it and writes it back with apply().
 */
package com.melnetor.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.filter.R;
import com.melnetor.collage.CollageManager;
import com.melnetor.filter.FilterManager;
import com.melnetor.analytics.Analytics;
import com.melnetor.stats.DisplayStats;
import com.dalmero.stycam.AppSettings;
import com.cydelor.share.dispatch.NetworkChecker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("NewApi") 
@SuppressWarnings("deprecation")
public class AppUtil {

	/**
	 * Waits for the given thread to finish. A null thread is skipped. An interrupt while waiting
	 * is printed and ends the wait early, so the thread may still be running when this returns.
	 */
	public static void joinThread(Thread thread)
	{
		if(thread != null)
		{
			try
			{
				thread.join();
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
    /**
     * Shows a progress dialog that can't be cancelled, then runs task on a new thread and returns
     * at once without waiting. The dialog is closed through handler once the task ends, so handler
     * must belong to the thread that owns the dialog. Any exception while building or showing the
     * dialog is swallowed, and in that case the task is never started.
     */
    public static void runWithProgress(
    		final Activity activity, 
    		final Runnable task, 
    		final Handler handler){    	
    	try
    	{
	        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
	        dialog.setContentView(R.layout.camera_panel_progress);
	        // Blocks back-press dismissal so the dialog stays up until the task ends.
	        dialog.setCancelable(false);
	        dialog.show();
	        // The dialog is shown before the thread starts, so even a task that ends at once finds
	        // a dialog to dismiss.
	        Thread t = new Thread(new DismissingTask(activity, task, dialog, handler));
	        t.start();
    	}
    	catch(Exception e){}
    }
    
    /**
     * Runnable given to the worker thread: runs the caller's task, then posts dismissTask to the
     * handler so the dialog is only touched on the handler's thread.
     */
    private static class DismissingTask implements Runnable{
    	
    	private final Dialog dialog;
    	private final Handler handler;
    	private final Runnable task;
    	private final Activity activity;
    	
    	public DismissingTask(Activity activity, Runnable task, Dialog dialog, Handler handler){
    		this.dialog = dialog;
    		this.task = task;
    		this.handler = handler;
    		this.activity = activity;
    	}
    	
    	public void run() {
    		try{
    			task.run(); 
    		}
    		finally{
    			handler.post(dismissTask);
    		}
    	}
    	
    	/**
    	 * Dismisses only while the activity is not finishing and the dialog still has a window;
    	 * any exception from dismiss is ignored.
    	 */
    	private final Runnable dismissTask = new Runnable() {
    		public void run() {
    			if ( !activity.isFinishing() && dialog.getWindow() != null )
    			{
    				try
    				{
    					dialog.dismiss();
    				}
    				catch(Exception e)
    				{

    				}
    			}

    		}
    	};
    }

	/**
	 * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
	 * state. A missing service, a null list or any exception gives false.
	 */
	public static boolean isNetworkConnected(Context context){
		try
		{
			ConnectivityManager conn = (ConnectivityManager)context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			if(conn!=null){
				NetworkInfo[] infos = conn.getAllNetworkInfo();
				if(infos!=null)
					for (int i = 0; i < infos.length; i++) {
						if(infos[i].getState()==NetworkInfo.State.CONNECTED){
							return true;
						}
					}
			}
		}catch(Exception e){}
		return false;
	}
	
	public interface Callback2
	{
		
	}
	
	/**
	 * Counts filter launches in the isFilterUnlocked preferences. The first call (no stored time,
	 * read as 0) stores the time, a count of 1 and a false unlocked flag. Later calls do nothing
	 * while the unlocked flag is true; otherwise they add one to launchFilterCount, update the day
	 * streak and store the new time.
	 */
	public static void recordFilterLaunch(Context context, Callback2 callback2){
		SharedPreferences filterPreferences = context.getSharedPreferences("isFilterUnlocked", Context.MODE_PRIVATE);
		long lastFilterLaunchTime = filterPreferences.getLong("lastFilterLaunchTime", 0);
		SharedPreferences.Editor editor = filterPreferences.edit();
		//launch updated
		if(AppSettings.instance().updateVersionCode("newFilterNameListNew"))
		{
			// Written through the same editor, so it is saved by whichever apply call below runs.
			editor.putString("newFilterNameList", "Aurora;Belle;Elsa;Ariel");
		}
		//first time launch.
		if(lastFilterLaunchTime == 0)
		{
			editor.putLong("lastFilterLaunchTime", System.currentTimeMillis());
			editor.putInt("launchFilterCount", 1);
			editor.putBoolean("isFilterUnlocked", false);
			editor.apply();
		} 
		else 
		{
            if (!filterPreferences.getBoolean("isFilterUnlocked", false)) {
                long currentTime = System.currentTimeMillis();
                // Missing values default to 1, so a streak that was never written counts as one
                // day.
                int count = filterPreferences.getInt("launchFilterCount", 1) + 1;
                int countByDay = filterPreferences.getInt("launchFilterCountByDay", 1);
                // The streak uses whole 24-hour periods since the last launch. 24 to 47 hours adds
                // one day, under 24 hours leaves it unchanged, and 48 hours or more restarts it at
                // 1. Example: last launch 20:00, now 21:00 the next day is 25 hours, so the streak
                // goes from 1 to 2; 19:00 the next day is 23 hours, so it stays 1.
                if (isNextDay(lastFilterLaunchTime, currentTime)) {
                    countByDay++;
                    editor.putInt("launchFilterCountByDay", countByDay);
                } else if (!isSameDay(lastFilterLaunchTime, currentTime)) {
                    countByDay = 1;
                    editor.putInt("launchFilterCountByDay", countByDay);
                }
                editor.putInt("launchFilterCount", count);
                editor.putLong("lastFilterLaunchTime", currentTime);

                editor.apply();
            }
		}
	}

	/**
	 * Re-runs unlockCollageFeature for each flag already stored. That rewrites the same true value
	 * and repeats the matching notify or unlock call.
	 */
	public static void applyCollageUnlocks(Context context)
	{
		if (AppUtil.isCollageUnlocked(context, 1)) {
			unlockCollageFeature(context, 1);
		}
		if (AppUtil.isCollageUnlocked(context, 2)) {
			unlockCollageFeature(context, 2);
		}
	}
	
	/**
	 * Maps 1 to the isCollageFaceBookUnlocked flag and 2 to the filterShareToUnlock flag in the
	 * isCollageUnlocked preferences. Any other param, or a flag never written, gives false.
	 */
	public static boolean isCollageUnlocked(Context context, int param) {
		boolean flag = false;
        SharedPreferences spf = context.getSharedPreferences("isCollageUnlocked", Context.MODE_PRIVATE);
        switch(param) {
            case 1: flag = spf.getBoolean("isCollageFaceBookUnlocked", false); break;
            case 2: flag = spf.getBoolean("filterShareToUnlock", false); break;
            default: break;
        }
        return flag;
    }

    /**
     * Stores true under the same param-to-key mapping as isCollageUnlocked. For 1 it then notifies
     * CollageManager listeners, for 2 it calls FilterManager.unlockShareFilters, and other values
     * do nothing. The code here only ever sets these flags to true.
     */
    public static void unlockCollageFeature(Context context, int param) {
        SharedPreferences spf = context.getSharedPreferences("isCollageUnlocked", Context.MODE_PRIVATE);
        switch(param) {
            case 1: spf.edit().putBoolean("isCollageFaceBookUnlocked", true).apply();CollageManager.getInstance(context).notifyListeners(); break;
			case 2: spf.edit().putBoolean("filterShareToUnlock", true).apply();FilterManager.unlockShareFilters();break;
            default: break;
        }
    }
	
	/**
	 * Counts whole 24-hour periods between the two times, truncated toward zero. True only when
	 * that count is exactly 1, so 30 hours is true and 50 hours is false; this measures elapsed
	 * time, not calendar dates.
	 */
	private static boolean isNextDay(long pre, long next){
		int nextDay_day = (int) ((next - pre) / (24 * 3600 * 1000));
		return nextDay_day == 1;
	}
	
	/**
	 * True when less than 24 hours separate the times in either direction, because integer
	 * division truncates toward zero. For example, 23 hours gives 0 and so does minus 23 hours.
	 */
	private static boolean isSameDay(long pre, long next){
        int sameDay = (int) ((next - pre) / (24 * 3600 * 1000));
		return sameDay == 0;
	}
	
    
	/**
	 * Adds one to launchCountIn7days. A missing value is read as 1, so the first call stores 2.
	 */
	public static void incrementLikeLaunchCount(Context ctx) {
		SharedPreferences spLikeApp = ctx.getSharedPreferences("likeapp20151130",ctx.MODE_PRIVATE);
		SharedPreferences.Editor editor = spLikeApp.edit();
		int launchCountIn7days = spLikeApp.getInt("launchCountIn7days", 1)+1;
		editor.putInt("launchCountIn7days", launchCountIn7days);
		editor.apply();
	}
	
	/**
	 * Uses today's date, formatted yyyy:MM:dd in the default time zone, as a boolean key set to
	 * true. Each new day adds another key and earlier keys remain.
	 */
	public static void markTodayShown(SharedPreferences spLikeApp) {
		SimpleDateFormat dfDate = new SimpleDateFormat("yyyy:MM:dd");
		String strToday = dfDate.format(new Date(System.currentTimeMillis()));
		SharedPreferences.Editor editor = spLikeApp.edit();
		editor.putBoolean(strToday, true);
		editor.apply();
	}
	/**be sure call it in UI Thread**/
	private static int rating = 0;
	/**
	 * Builds and shows a two-page dialog. The rate page has five stars, confirm and cancel; the
	 * feedback page has five toggle rows, submit and cancel.
	 */
	public static void showRateDialog(final Activity activity, boolean isFirstTime) {		

		final SharedPreferences preferences = activity.getSharedPreferences("likeapp20151130", Context.MODE_PRIVATE);
		
		final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_rate);
	    // Reset because rating is static and may still hold the choice from a dialog shown
	    // earlier.
	    rating = 0;
		RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.dialog_text_alert_title_ll);
		final TextView rateView = (TextView)dialog.findViewById(R.id.tv_rate);
		final TextView txtTitle1 = (TextView)dialog.findViewById(R.id.dialog_text_title1);
		final TextView txtTitle2 = (TextView)dialog.findViewById(R.id.dialog_text_title2);
		final TextView txtFace123 = (TextView)dialog.findViewById(R.id.txt_face123);
		final TextView txtFace45 = (TextView)dialog.findViewById(R.id.txt_face45);
		final ImageView imgFace = (ImageView)dialog.findViewById(R.id.img_face);
		final ImageView imgStar1 = (ImageView)dialog.findViewById(R.id.star1);
		final ImageView imgStar2 = (ImageView)dialog.findViewById(R.id.star2);
		final ImageView imgStar3 = (ImageView)dialog.findViewById(R.id.star3);
		final ImageView imgStar4 = (ImageView)dialog.findViewById(R.id.star4);
		final ImageView imgStar5 = (ImageView)dialog.findViewById(R.id.star5);
		
		View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Stars 1 to 3 share one branch that sets the confirm button to the feedback
				// label. Stars 4 and 5 set it to the rate label and pick their text by whether the
				// store app is installed.
				switch(v.getId()){
				case R.id.star1:
				case R.id.star2:
				case R.id.star3:
				{
					txtFace123.setVisibility(View.VISIBLE);
					txtFace45.setVisibility(View.INVISIBLE);
					txtTitle1.setVisibility(View.INVISIBLE);
					txtTitle2.setVisibility(View.INVISIBLE);
					rateView.setTextColor(activity.getResources().getColor(R.color.dialog_buttom_text));
					rateView.setText(R.string.setting_feed_back);
					if(v.getId() == R.id.star1){
						rating = 1;
						txtFace123.setText(R.string.dialog_rate_star1);
						txtFace123.setVisibility(View.VISIBLE);
					}
					else if(v.getId() == R.id.star2){
						rating = 2;
						txtFace123.setText(R.string.dialog_rate_star2);
						txtFace123.setVisibility(View.VISIBLE);
					}
					else if(v.getId() == R.id.star3){
						rating = 3;
						txtFace123.setText(R.string.dialog_rate_star3);
						txtFace123.setVisibility(View.VISIBLE);
					}
					// Star 1 is always lit, star 2 unless star 1 was tapped, and star 3 only for
					// star 3. For example, tapping star 2 lights stars 1 and 2 and clears 3 to 5.
					imgStar1.setImageResource(R.drawable.rate_star_press);
					imgStar2.setImageResource(v.getId() != R.id.star1 ? R.drawable.rate_star_press : R.drawable.rate_star_normal);
					imgStar3.setImageResource(v.getId() == R.id.star3 ? R.drawable.rate_star_press : R.drawable.rate_star_normal);
					imgStar4.setImageResource(R.drawable.rate_star_normal);
					imgStar5.setImageResource(R.drawable.rate_star_normal);
					break;
				}
				case R.id.star4:{
					rating = 4;
					txtFace123.setVisibility(View.INVISIBLE);
					txtFace45.setVisibility(View.VISIBLE);				
					if (NetworkChecker.isAppInstalled(activity, "com.android.vending")) {
						txtFace45.setText(R.string.dialog_rate_star45_gp1);
					}else{
						txtFace45.setText(R.string.dialog_rate_star45_as1);
					}
					txtTitle1.setVisibility(View.INVISIBLE);
					txtTitle2.setVisibility(View.INVISIBLE);
					rateView.setTextColor(activity.getResources().getColor(R.color.dialog_buttom_text));
					rateView.setText(R.string.dialog_rate_us);
					
					txtFace123.setVisibility(View.INVISIBLE);
					imgStar1.setImageResource(R.drawable.rate_star_press);
					imgStar2.setImageResource(R.drawable.rate_star_press);
					imgStar3.setImageResource(R.drawable.rate_star_press);
					imgStar4.setImageResource(R.drawable.rate_star_press);
					imgStar5.setImageResource(R.drawable.rate_star_normal);
					break;
				}
				case R.id.star5:{
					rating = 5;
					txtFace123.setVisibility(View.INVISIBLE);
					txtFace45.setVisibility(View.VISIBLE);
					if (NetworkChecker.isAppInstalled(activity, "com.android.vending")) {
						txtFace45.setText(R.string.dialog_rate_star45_gp1);
					}else{
					txtFace45.setText(R.string.dialog_rate_star45_as1);
					}
					txtTitle1.setVisibility(View.INVISIBLE);
					txtTitle2.setVisibility(View.INVISIBLE);
					rateView.setTextColor(activity.getResources().getColor(R.color.dialog_buttom_text));
					rateView.setText(R.string.dialog_rate_us);
					
					txtFace123.setVisibility(View.INVISIBLE);
					imgStar1.setImageResource(R.drawable.rate_star_press);
					imgStar2.setImageResource(R.drawable.rate_star_press);
					imgStar3.setImageResource(R.drawable.rate_star_press);
					imgStar4.setImageResource(R.drawable.rate_star_press);
					imgStar5.setImageResource(R.drawable.rate_star_press);
					break;
				}
				}
				
			}
			
		};
		
		rateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until a star is chosen, so the dialog stays open.
				if(rating == 0) return;
				// likeappOk is stored on any confirm with a star, low ratings included.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("likeappOk",true);
				editor.apply();
				// Four or five stars with a connection open the app's store listing. Without a
				// connection, isNetworkAvailableOrToast shows a toast and the code falls through
				// to the feedback page, just as it does for ratings 1 to 3.
				if(rating > 3 && isNetworkAvailableOrToast(activity)){
					try {
						String url = "market://details?id=" + activity.getPackageName();
						Uri uri = Uri.parse(url);
						Intent it = new Intent();
						// When the store app is installed, the intent targets its URL handler
						// activity directly; otherwise a plain VIEW intent lets the system resolve
						// the market: URI.
						if(CommonUtil.isPackageInstalled(activity,"com.android.vending"))
						{
							it.setData(uri);
							it.setComponent(new ComponentName("com.android.vending",
							  "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
							activity.startActivity(it);
						}
						else
							activity.startActivity(new Intent("android.intent.action.VIEW", uri));
							
						// Only reached if startActivity did not throw. On
						// ActivityNotFoundException a toast is shown and the dialog stays open.
						dialog.dismiss();
					} catch (ActivityNotFoundException e) {
						Toast.makeText(activity, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
					}		
				}
				else{
					// Switches to the feedback page inside the same dialog instead of closing it.
					dialog.findViewById(R.id.rl_123_page).setVisibility(View.VISIBLE);
					dialog.findViewById(R.id.rl_rate_page).setVisibility(View.INVISIBLE);
				}
				// Both events are sent on every confirm with a star, whichever branch ran. The
				// second is wrapped so a stats failure cannot break the click.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("click_button", "sure");
				Analytics.onEvent(activity, "page_event", map);
				
				try {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("star_name", ""+rating);
					DisplayStats.onEvent(activity, "evaluate_dialog_rate_click", param);
				} catch (Exception e) {
				}
			}
		});
		
		dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}			
		});
		
		imgStar1.setOnClickListener(listener);
		imgStar2.setOnClickListener(listener);
		imgStar3.setOnClickListener(listener);
		imgStar4.setOnClickListener(listener);
		imgStar5.setOnClickListener(listener);
		
		// Each feedback row toggles the visibility of its own check mark. That visibility is the
		// only record of the choice, and it is what submit reads.
		View.OnClickListener l = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.rl_line1){
					if(dialog.findViewById(R.id.line1_up).getVisibility()==View.VISIBLE)
						dialog.findViewById(R.id.line1_up).setVisibility(View.INVISIBLE);
					else
						dialog.findViewById(R.id.line1_up).setVisibility(View.VISIBLE);
				}
				else if(v.getId() == R.id.rl_line2){
					if(dialog.findViewById(R.id.line2_up).getVisibility()==View.VISIBLE)
						dialog.findViewById(R.id.line2_up).setVisibility(View.INVISIBLE);
					else
						dialog.findViewById(R.id.line2_up).setVisibility(View.VISIBLE);
				}
				else if(v.getId() == R.id.rl_line3){
					if(dialog.findViewById(R.id.line3_up).getVisibility()==View.VISIBLE)
						dialog.findViewById(R.id.line3_up).setVisibility(View.INVISIBLE);
					else
						dialog.findViewById(R.id.line3_up).setVisibility(View.VISIBLE);
				}
				else if(v.getId() == R.id.rl_line4){
					if(dialog.findViewById(R.id.line4_up).getVisibility()==View.VISIBLE)
						dialog.findViewById(R.id.line4_up).setVisibility(View.INVISIBLE);
					else
						dialog.findViewById(R.id.line4_up).setVisibility(View.VISIBLE);
				}
				else if(v.getId() == R.id.rl_line5){
					if(dialog.findViewById(R.id.line5_up).getVisibility()==View.VISIBLE)
						dialog.findViewById(R.id.line5_up).setVisibility(View.INVISIBLE);
					else
						dialog.findViewById(R.id.line5_up).setVisibility(View.VISIBLE);
				}			
			}			
		};
		
		dialog.findViewById(R.id.rl_line1).setOnClickListener(l);
		dialog.findViewById(R.id.rl_line2).setOnClickListener(l);
		dialog.findViewById(R.id.rl_line3).setOnClickListener(l);
		dialog.findViewById(R.id.rl_line4).setOnClickListener(l);
		dialog.findViewById(R.id.rl_line5).setOnClickListener(l);
		
		dialog.findViewById(R.id.tv_page2_cancel).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}			
		});
		// Sends one event in which feedback_name1 to feedback_name5 are 1 for rows whose mark is
		// visible and 0 otherwise, then closes the dialog. For example, rows 2 and 4 checked give
		// 0,1,0,1,0.
		dialog.findViewById(R.id.tv_page2_submit).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				HashMap<String, String> param = new HashMap<String, String>();
				if(dialog.findViewById(R.id.line1_up).getVisibility()==View.VISIBLE){
					
					param.put("feedback_name1", "1");
				}else{
					param.put("feedback_name1", "0");
				}
				
				if(dialog.findViewById(R.id.line2_up).getVisibility()==View.VISIBLE){
					
					param.put("feedback_name2", "1");
				}else{
					param.put("feedback_name2", "0");
				}
				if(dialog.findViewById(R.id.line3_up).getVisibility()==View.VISIBLE){
					
					param.put("feedback_name3", "1");
				}else{
					param.put("feedback_name3", "0");
				}
				if(dialog.findViewById(R.id.line4_up).getVisibility()==View.VISIBLE){
					
					param.put("feedback_name4", "1");
				}else{
					param.put("feedback_name4", "0");
				}
				if(dialog.findViewById(R.id.line5_up).getVisibility()==View.VISIBLE){
					
					param.put("feedback_name5", "1");
				}else{
					param.put("feedback_name5", "0");
				}
				
				DisplayStats.onEvent(activity, "evaluate_dialog_submit_click", param);
				dialog.dismiss();
			}			
		});
		dialog.show();
	}

	/**
	 * Same test as isNetworkConnected, but shows the network-unavailable toast before returning
	 * false, so callers need not report the failure themselves.
	 */
	public static boolean isNetworkAvailableOrToast(Context context) {
		if (isNetworkConnected(context)) {
			return true;
		} else {
			ToastUtil.show(context, R.string.sns_msg_network_unavailable);
			return false;
		}
	}
	
	/**
	 * Counts launches and distinct calendar days with a launch in the TotalLaunchCount
	 * preferences. The first call (stored time 0) writes 1 for both counts. Later calls add one
	 * launch, and add one day when the stored and current dates differ.
	 */
	public static void recordTotalLaunch(Context context)
	{
		SharedPreferences totalLaunchCount = context.getSharedPreferences("TotalLaunchCount", Context.MODE_PRIVATE);
		long lastLaunchTime = totalLaunchCount.getLong("LastLaunchTime", 0);
		SharedPreferences.Editor editor = totalLaunchCount.edit();
		if(lastLaunchTime == 0)
		{
			editor.putLong("LastLaunchTime", System.currentTimeMillis());
			editor.putInt("TotalLaunchCount", 1);
			editor.putInt("TotalLaunchDayCount", 1);
			editor.apply();
		}
		else
		{
			long currentLaunchTime = System.currentTimeMillis();
			int totalDayCount = totalLaunchCount.getInt("TotalLaunchDayCount", 0);
			// Unlike the filter streak, this compares calendar dates. A launch at 23:59 and
			// another at 00:01 count as two days, while any number of launches on one date count
			// once.
			if(isDifferentDay(lastLaunchTime, currentLaunchTime))
			{
				totalDayCount++;
				editor.putInt("TotalLaunchDayCount", totalDayCount);
			}
			// Missing counts read as 0 here, unlike the first-run branch, which writes 1.
			int totalCount = totalLaunchCount.getInt("TotalLaunchCount", 0) + 1;
			editor.putInt("TotalLaunchCount", totalCount);
			editor.putLong("LastLaunchTime", currentLaunchTime);
			editor.apply();
		}
		Log.d("TOTAL_LAUNCH_COUNT", "TOTAL_LAUNCH_COUNT:" + totalLaunchCount.getInt("TotalLaunchCount", 233));
		Log.d("TOTAL_LAUNCH_COUNT", "TOTAL_LAUNCH_DAY_COUNT:" + totalLaunchCount.getInt("TotalLaunchDayCount", 233));
	}
	
	/**
	 * Formats both times as yyyy:MM:dd in the default time zone and compares the strings. The
	 * result depends on the device's zone, and any gap that crosses a date boundary counts as
	 * different.
	 */
	private static boolean isDifferentDay(long lastTime, long currentTime)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
		Date last = new Date(lastTime);
		Date now  = new Date(currentTime);
		String lastDay = sdf.format(last);
		String currentDay = sdf.format(now);
		return !lastDay.equals(currentDay);
	}
	
	/**
	 * Adds one to TotalCaptureCount in the same preferences file as the launch counters. A missing
	 * value reads as 0, so the first capture stores 1.
	 */
	public static void recordTotalCapture(Context context)
	{
		SharedPreferences totalLaunchCount = context.getSharedPreferences("TotalLaunchCount", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = totalLaunchCount.edit();
		int totalCount = totalLaunchCount.getInt("TotalCaptureCount", 0) + 1;
		editor.putInt("TotalCaptureCount", totalCount);
		editor.apply();
		Log.d("TOTAL_LAUNCH_COUNT", "TOTAL_CAPTURE_COUNT:" + totalLaunchCount.getInt("TotalCaptureCount", 233));
	}
	
	/**
	 * Shortens a non-negative count for display. Negative values, and values of one billion or
	 * more, return an empty string.
	 */
	public static String formatCount(int count) {
		String cutCount;		// 近似数保留1位小数，在尾部添加K或M

		try{
			if (count >= 0 && count < 1000) {			/** 0 -- 999 */
				cutCount = String.valueOf(count);
			} else if (count >= 1000 && count < 1000000) {/** 1K -- 999K*/
				// Integer division drops digits before the float step, so the result is truncated,
				// not rounded. For example, 1234 / 100 is 12, giving 1.2K; 1999 gives 1.9K; 999999
				// gives 999.9K; and an exact 1000 shows as 1.0K.
				float floatNum = count / 100 / 10.0F;
				cutCount = new java.lang.StringBuffer(String.valueOf(floatNum)).append('K').toString();
			} else if (count >= 1000000 && count < 1000000000) {/** 1M -- 999M */
				// The same truncation applies to millions: 1560000 / 100000 is 15, giving 1.5M.
				float floatNum = count / 100000 / 10.0F;
				cutCount = new java.lang.StringBuffer(String.valueOf(floatNum)).append('M').toString();
			} else {
				cutCount = "";
			}
		}catch (Exception e) {

			e.printStackTrace();
			cutCount = "";
		}

		return cutCount;
	}

}
