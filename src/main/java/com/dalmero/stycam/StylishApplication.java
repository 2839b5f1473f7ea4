/*
 * Application class for every process of the app. Loading the class loads four native libraries,
 * and attachBaseContext installs MultiDex and starts DaemonClient with a configuration that names
 * the main process and a second process. onCreate registers lifecycle callbacks, installs
 * LeakCanary and initialises analytics and SDKs. The filter setup, security check and country
 * requests run only in the main process, identified by a process name equal to the package name.
 * getRefWatcher lets BaseActivity and BaseFragment reach the watcher created here.
 */
package com.dalmero.stycam;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.melnetor.analytics.Analytics;
import com.melnetor.filter.FilterManager;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.ResourceManager;
import com.melnetor.util.SecurityUtil;
import com.melnetor.util.DisplayUtil;
import com.pridefen.ads.core.CTService;
import com.jb.zcamera.application.PersistentProcessReceiver;
import com.jb.zcamera.application.PersistentProcessService;
import com.jb.zcamera.application.SecondProcessReceiver;
import com.jb.zcamera.application.SecondProcessService;
import com.jiubang.commerce.daemon.DaemonClient;
import com.jiubang.commerce.daemon.DaemonConfigurations;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.dalmero.InitUtils;
import com.dalmero.IronSourceUtil;
import com.dalmero.stycam.setting.feedback.DeviceInfo;
import com.thirdparty.sdk.core.SdkClient;
import com.cydelor.common.utils.DebugMode;
import com.cydelor.service.user.PushRegServer;
import com.umeng.analytics.MobclickAgent;

public class StylishApplication extends MultiDexApplication {

	public final static String TAG = "StylishApplication";

	static {
		// Runs once, when the class is initialised and before any of the application's methods.
		System.loadLibrary("facebeautify_4");
		System.loadLibrary("FacialOutline");
		System.loadLibrary("makeupengine");
		System.loadLibrary("tsutils");
	}

	/**
	 * Set in onCreate; it stays null before that, and getRefWatcher passes the null on.
	 */
	private RefWatcher mRefWatcher;

	/**
	 * Most recently created activity, written by the lifecycle callback registered in onCreate;
	 * nothing clears it when the activity is destroyed.
	 */
	public static Activity activity;

	/**
	 * Returns null if the application context is not a StylishApplication; the cast failure is
	 * caught and printed.
	 */
	public static RefWatcher getRefWatcher(Context context) {
		RefWatcher refWatcher = null;
		try {
			StylishApplication application = (StylishApplication) context
					.getApplicationContext();
            refWatcher = application.mRefWatcher;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

		return refWatcher;
	}

	@Override
	public Context getBaseContext() {
		return super.getBaseContext();
	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex has to be installed before any class from a secondary dex loads, so it comes
		// before the daemon setup.
		MultiDex.install(this);
		DaemonClient client = DaemonClient.getInstance();
		DaemonConfigurations configurations = createDaemonConfigurations();
		client.init(configurations);
		client.onAttachBaseContext(base);
	}

	@Override
	public void onCreate() {
		// Read before super.onCreate and compared with the package name below to tell the main
		// process from the second one.
		String processName = getCurProcessName(getApplicationContext());
		super.onCreate();
		CTService.init(this,"YOUR_CT_APP_ID");
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

				try {
					// IronSourceUtil is initialised each time an activity is created; errors are
					// logged and do not reach the activity.
					StylishApplication.activity = activity;
					IronSourceUtil.getInstance().init();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("devtag","error "+e.getMessage());
				}

			}

			@Override
			public void onActivityStarted(Activity activity) {

				Log.e("devtag>Started", activity.getLocalClassName());
			}

			@Override
			public void onActivityResumed(Activity activity) {
				Log.e("devtag>Resumed",activity.getLocalClassName());
				// Umeng session tracking, paired with the onPause call in onActivityPaused.
				MobclickAgent.onResume(activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
				Log.e("devtag>Paused",activity.getLocalClassName());
				MobclickAgent.onPause(activity);
			}

			@Override
			public void onActivityStopped(Activity activity) {
				Log.e("devtag>Stopped",activity.getLocalClassName());
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				Log.e("devtag>Destroyed",activity.getLocalClassName());
			}
		});
		DebugMode.setEnabled(false);
		CommonUtil.enabled = false;

		// getRefWatcher can return a watcher only after this line runs.
		mRefWatcher = LeakCanary.install(this);

		// check 调试信息 
		CommonUtil.isDebuggable(this);
		Analytics.init(this);
		Analytics.setEnabled(true);
		getApplicationContext();
		DeviceInfo.saveVersionInfo(this.getApplicationContext());
		registerActivityLifecycleCallbacks(new PerformanceTraceCallbacks());
		// getCurProcessName returns null when no matching process is found, and then this block is
		// skipped.
		if(processName != null && processName.equals(getPackageName())) {
			Log.d("info" , " onCreate start init processName" +processName+"packagename = "+getPackageName());
			AppSettings.instance().context = this.getApplicationContext();
			FilterManager.init(getApplicationContext()); 
		
			SecurityUtil.check(this, "sFUstampKe");
			PushRegServer server = new PushRegServer(getApplicationContext());
			long time_stap = System.currentTimeMillis();
			Log.d("countrygc",time_stap+"====time");
			SharedPreferences preferences = getSharedPreferences("request_tima",MODE_PRIVATE);
			if (CommonUtil.isNetworkConnected(this)) {
				// Country data is fetched at most once every 86,400,000 ms (24 hours) and only
				// while a network is connected. With black_timeout stored as T, a start at T +
				// 90,000,000 fetches again and stores the new time, but a start at T + 3,600,000
				// does not; a stored 0 counts as never fetched.
				if (preferences.getLong("black_timeout",0) == 0 || time_stap >= preferences.getLong("black_timeout",0) + 86400000L) {
					server.getCountryCode();
					server.getBlackCountrySet();
					preferences.edit().putLong("black_timeout",time_stap).apply();
				}
			}
		}

		// These remaining steps run in every process, not only the main one.
		ResourceManager.getInstance(getApplicationContext()).startMigration();

		DisplayUtil.init(getApplicationContext());

		com.melnetor.ads.AdManager.init(false);

		SdkClient.create(this, new SdkBridge()).start();

		InitUtils.onCreate(this);
	}

	String getCurProcessName(Context context) {
		// Matches this process's pid against the running-process list. It returns null when the
		// service or the list is unavailable or when no entry matches.
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (null == activityManager
				|| null == activityManager.getRunningAppProcesses())
			return null;

		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

    /**
     * Each daemon entry gives a process name, a service class and a receiver class: the first for
     * the main process, the second for the separate process2 process.
     */
    private DaemonConfigurations createDaemonConfigurations() {
        //原生进程配置信息
        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                "com.dalmero.face.stycam.camera",
                PersistentProcessService.class.getCanonicalName(),
                PersistentProcessReceiver.class.getCanonicalName());
      //守护进程配置信息
	  	DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
			"com.dalmero.face.stycam.camera:process2",
			SecondProcessService.class.getCanonicalName(),
			SecondProcessReceiver.class.getCanonicalName());
        DaemonConfigurations daemonConfigurations = new DaemonConfigurations(configuration1, configuration2);
        daemonConfigurations.setStatisticsDaemonEffect(true);
        return daemonConfigurations;
    }
}//class
