/*
 * Runs the home screen and the navigation that starts from it. On creation it initializes
 * appState, may forward at once to the gallery or the camera, builds the views, and starts the ad,
 * update, stamp-category and home-resource loading. A vertical drag pulls the content down through
 * applyScroll, which also grows the camera logo; on release settleScroll either animates back to
 * zero or runs to the limit and launches CameraActivity. Home items are loaded synchronously in
 * loadHomeItems and later arrive through the ResourceCallback methods, which post their work to
 * handler. onActivityResult routes returned results to further activities using result extras and
 * appState's from type.
 */
package com.dalmero.stycam;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.ads.launch.BannerAdController;
import com.melnetor.ads.launch.LaunchAdController;
import com.melnetor.beautycontest.HomePageActivity;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.push.firebase.FirebaseActionHandler;
import com.melnetor.stats.AnalyticsTracker;
import com.melnetor.stats.ClickTracker;
import com.melnetor.stats.DisplayStats;
import com.melnetor.stat.EventTracker;
import com.melnetor.util.AppUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DebugLogger;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.PermissionChecker;
import com.melnetor.util.RegionUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.LoadEnterAdUtil;
import com.dalmero.stycam.camera.CameraActivity;
import com.dalmero.stycam.editor.advance.EditorActivity;
import com.dalmero.stycam.giftbox.GiftBoxController;
import com.dalmero.stycam.home.HomeButtonsController;
import com.dalmero.stycam.link.LinkOpener;
import com.dalmero.stycam.setting.SettingActivity;
import com.cydelor.fresbo.thumb.ThumbLoader;
import com.cydelor.service.callback.ResourceCallback;
import com.cydelor.service.update.UpdateChecker;
import com.cydelor.service.update.UpdateInfo;
import com.dalmero.stycam.dialog.DialogHelper;
import com.cydelor.service.core.ServiceManager;
import com.cydelor.service.home.HomeItem;
import com.cydelor.service.home.HomeResourceManager;
import com.cydelor.service.startup.ServiceStarter;
import com.cydelor.shop.extension.model.ShopResourceModel;
import com.cydelor.shop.extension.model.resp.ShopResourceNewHintResponse;
import com.cydelor.shop.util.NetworkUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements ResourceCallback {

	/**
	 * Static, so it is shared by every instance; loadStampCategory sets it while a request is in
	 * flight to avoid a second request, and onResponse clears it.
	 */
	private static Boolean stampLoading = false;

	private ImageView mainBgImage;
	private ImageView cameraButton;

	private HomeButtonsController homeController;
	/**
	 * Stays null until a tracked home action runs; onDestroy sends "home_ondestroy" only while it
	 * is still null.
	 */
	private String lastClickEvent = null;
	public boolean rateDialogShown = false;
	/**
	 * Read once when the activity object is constructed, and used only to gate the destroy event.
	 */
	public boolean statEnabled = AppSettings.instance().isTurkeyLocale();

	private List<HomeItem> homeItems = null;
	
	private LinearLayout contentLayout = null;
	private GestureDetector gestureDetector = null;

	public ImageView cameraLogo = null;
	public ImageView dragHintView = null;
	/**
	 * Pixel size of 40dp, set in initViews; applyScroll shows the logo at full size once the pull
	 * distance reaches this value.
	 */
	private float logoBaseSize = 0.0f;

	//scrolling offset of draggable area
	int scrollOffset = 0;
	/**
	 * True while the pull-to-camera animation runs, and reset in onResume; while set, onTouchEvent
	 * and settleScroll ignore input, so a second launch cannot start.
	 */
	private boolean transitioning = false;
	/**
	 * Set when started from a shortcut; it suppresses the rate dialog on back press.
	 */
	private boolean fromShortcut = false;
	
	private HomeResourceManager resourceLoader = null;
	private final BannerAdController promoManager = new BannerAdController();

	private LaunchAdController interstitialAd = null;
	private GiftBoxController giftBoxView = null;
	
	ObjectAnimator dragHintAnimator = null;

	/**
	 * onResume checks the storage permission only while this is true; the settings dialog sets it
	 * again so the next resume checks the permission once more.
	 */
	private boolean shouldCheckStorage = true;

	/**
	 * Posted refreshes from onHomeItemsUpdated are skipped while this is true; onResume refreshes
	 * the buttons anyway, so no update is lost.
	 */
	private boolean paused = false;
	/**
	 * The camera button thumbnail is replaced only after the resource manager reports that all
	 * bitmaps are downloaded.
	 */
	public boolean allBitmapsDownloaded = false;

	/**
	 * Holds the update dialog so its button listeners can dismiss it through the activity.
	 */
	Dialog exitDialog = null;

	/**
	 * Hides the ad box when the broadcast registered in onCreate arrives; the receiver is
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver payAdSuccessReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {   
	    	//hide ad
	    	findViewById(R.id.box_ad).setVisibility(View.GONE);
	    }
	};

	@Override
	protected void onDestroy() {
		// The destroy event is sent only when statistics are enabled and the user left without any
		// tracked action.
		if(statEnabled && lastClickEvent == null)EventTracker.track(AppSettings.instance().context, "home_ondestroy");
		if(null != giftBoxView) {
			giftBoxView.release();
			giftBoxView = null;
		}
		if(appState.isSettingHomeOpen()) {
		}
		if(null != interstitialAd) {
			interstitialAd.destroy();
		}
		if(null != resourceLoader) {
			resourceLoader.release();
		}
		unregisterReceiver(payAdSuccessReceiver);
		if(null != homeController) {
			homeController.release();
		}
		promoManager.onDestroy();
		super.onDestroy();
	}

	/**
	 * Unlike launchCameraFromHome, this marks the launch as not coming from home and adds no
	 * from_home_to_camera extra.
	 */
	private void openCamera() {
		appState.launchedFromHome = false;
		android.content.Intent intent = new android.content.Intent();
		intent.setClass(this, CameraActivity.class);
		intent.setAction("android.intent.action.MAIN");
		launchActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Records this activity's onCreate time for the app start trace, before any other startup
		// work.
		AppStartTrace.setLauncherActivityOnCreateTime("com.dalmero.stycam.MainActivity");
		super.onCreate(savedInstanceState);

		// Must run before any appState value is read further down.
		initAppData();

		//check for new editor stamp categories
		if(AppUtil.isNetworkConnected(getApplicationContext())){
			// Stamp categories are fetched here only if write storage permission is already
			// granted; otherwise onRequestPermissionsResult fetches them after the grant.
			if( ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
				loadStampCategory();
			}
		}
		
		// A shortcut launch goes straight to the gallery; otherwise the camera opens immediately
		// unless the setting home flag is on, and in both cases the home screen is still built
		// behind it.
		if(getIntent().getBooleanExtra("is_from_shortcut", false)){
			fromShortcut = true;
			openGallery();
		}else if(!appState.isSettingHomeOpen()) {
			openCamera();
		}
		EventTracker.track(getApplicationContext(), "home_oncreate");

		DisplayMetrics metric = new DisplayMetrics();         
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Stored for initViews, which shrinks the camera button on screens 480 pixels wide or
		// less.
		RegionUtil.getInstance(this).screenWidth = metric.widthPixels;
	
		setContentView(R.layout.activity_main);
		getWindow().setBackgroundDrawable(null);

		// Items are loaded before homeController exists; they are applied later by
		// refreshHomeButtons in onResume.
		loadHomeItems();

		ServiceManager.getInstance().init(getApplicationContext());
		homeController = new HomeButtonsController(this);

		CommonUtil.resetCounter();
		AppUtil.incrementLikeLaunchCount(this);
		AppUtil.recordTotalLaunch(getApplicationContext());
		// Must follow setContentView, because it looks up the layout's views.
		initViews();
		appState.launchedFromHome = false;
		FirebaseActionHandler.handleAction(this, getIntent());

		appState.attach(this);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(payAdSuccessReceiver, new IntentFilter(
	            "com.dalmero.stycam.pay.for.ad.success"));
		promoManager.init(this);
	    // Runs after promoManager.init, because the ad path may create a LaunchAdController that
	    // uses the handler.
	    setupAd();
		
		ServiceStarter.start(getApplicationContext());
		LoadEnterAdUtil.checkShowAble(this);
		checkUpdate();
	}

	/**
	 * Offers a newer version of the app in exitDialog; its buttons and its dismissal are handled by
	 * MarketInstallListener, CancelClickListener and UpdateDismissListener.
	 */
	private void checkUpdate() {
		final UpdateChecker checker = new UpdateChecker(getApplicationContext());
		checker.check(new UpdateChecker.Callback() {
			@Override
			public void onUpdateAvailable(UpdateInfo info) {
				// The check result may arrive after the activity has begun finishing, when showing
				// a dialog is no longer wanted.
				if (isFinishing()) {
					return;
				}
				// A single map is given to both buttons and to the dismiss listener, so the button
				// that was pressed is already recorded when the dismissal reports the map.
				Map clickParams = new HashMap();
				exitDialog = DialogHelper.showUpdateDialog(MainActivity.this, info,
						new MarketInstallListener(MainActivity.this, clickParams),
						new CancelClickListener(MainActivity.this, clickParams));
				exitDialog.setOnDismissListener(new UpdateDismissListener(MainActivity.this, checker, info, clickParams));
				exitDialog.show();
			}
		});
	}

	private void setupAd() {
		// VIP users never see the ad box, so neither the interstitial nor the gift box is set up.
		if(appState.isVipAdsEnabled()) {
			findViewById(R.id.box_ad).setVisibility(View.GONE);
		}else {
			// The launch interstitial is built only on a launcher start (action MAIN) when none
			// has been shown today, the network is up and the region allows ads; in every other
			// case the gift box is shown instead.
			if (!LaunchAdController.isShownToday() && !TextUtils.isEmpty(getIntent().getAction()) && getIntent().getAction().equals(Intent.ACTION_MAIN) && NetworkUtil.isNetworkAvailable(getApplicationContext()) && RegionUtil.getInstance(getApplicationContext()).shouldShowAd()) {
		    	interstitialAd = new LaunchAdController.Builder().setActivity(MainActivity.this).setHandler(handler).build();
		    } else {
		    	showGiftBox();
		    }
			// The page-view event carries "on" or "off" for the network state at this moment.
			String SL = NetworkUtil.isNetworkAvailable(getApplicationContext()) ? "on" : "off";
			AnalyticsTracker.track("ad_homepage_pv", "ad_network_state", SL);
		}
	}

	private void loadHomeItems() {
		// The listener is set before loading, so later updates reach the ResourceCallback methods
		// of this activity.
		resourceLoader = new HomeResourceManager();
		resourceLoader.setListener(this);
		homeItems = resourceLoader.loadItems(appState.context);
		appState.homeItems = homeItems;
		onHomeDataReady();
	}

	private void initViews() {

		mainBgImage = (ImageView) findViewById(R.id.iv_mainact_mainbg);
		cameraButton = (ImageView) findViewById(R.id.main_btn_camera);
		final ImageView pressedView = (ImageView)findViewById(R.id.main_btn_camera_pressed);

		//set adaptive layout for small screen
		int screenWidth = RegionUtil.getInstance(this).screenWidth;
		// For example, a 480-pixel-wide screen gets an 83dp camera button and a pressed overlay of
		// the same size in place of the layout's size.
		if(screenWidth <= 480){
			int size = DensityUtil.dpToPx(this, 83.0f);
			cameraButton.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
			pressedView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
		}

		// The pressed overlay shows on DOWN and hides on UP or CANCEL, but the camera is launched
		// only on UP, so a cancelled gesture opens nothing; returning true consumes the whole
		// gesture.
		cameraButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				
				if (action == MotionEvent.ACTION_DOWN) {
					pressedView.setVisibility(View.VISIBLE);
				} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
					pressedView.setVisibility(View.GONE);
					if(action == MotionEvent.ACTION_UP) {
						launchCameraFromHome();
					}
				}
				return true;
			}
		});

		View settingButton = findViewById(R.id.iv_mainact_setting);
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SettingActivity.class);
				startActivity(intent);
				lastClickEvent = "home_setting_click";
				if(lastClickEvent != null) {
					EventTracker.track(AppSettings.instance().context, "home_setting_click");
				}
			}
		});
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			settingButton.setBackgroundResource(R.drawable.mainact_ripple_round_bg);
		}
		
		// logoBaseSize is the divisor in applyScroll, so it is set before any drag can reach
		// applyScroll.
		logoBaseSize = DensityUtil.dpToPx(getApplicationContext(), 40.0f);
		contentLayout = (LinearLayout) findViewById(R.id.ll_layout);
		cameraLogo = (ImageView) findViewById(R.id.iv_mainact_camera_logo);
		dragHintView = (ImageView) findViewById(R.id.iv_drag_alter);

		// Handles drags on the activity's own touch events. distanceY is negative when the finger
		// moves down, so pulling down makes scrollOffset negative; the offset is kept within
		// [-scrollLimit, 0], and the compound assignment truncates the float sum to an int.
		// Example: with scrollLimit 300 and offset -250, a further 80-pixel pull gives -330, which
		// is clamped to -300.
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				scrollOffset += distanceY;
				//prevent negative scroll offset
				if(scrollOffset > 0) {
					scrollOffset = 0;
				}
				//limit max scroll offset
				if(Math.abs(scrollOffset) > appState.scrollLimit) {
					scrollOffset = -appState.scrollLimit;
				}
				// Any drag stops the bouncing hint; applyScroll restarts it when the offset
				// returns to 0.
				toggleDragHint(false);
				applyScroll(scrollOffset);
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
		});

		View touchView = findViewById(R.id.touch_view_rl);
		// Tracks raw Y itself instead of using the GestureDetector. A lastRawY of 0 means there is
		// no previous sample, so the first event only records its position, and UP resets it to 0
		// for the next gesture.
		touchView.setOnTouchListener(new View.OnTouchListener() {
			float lastRawY = 0;
			long downTime = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(lastRawY != 0) {
					// Previous minus current Y: a finger moving down 20 pixels subtracts 20,
					// pulling the content down.
					scrollOffset += (lastRawY - event.getRawY());
					// prevent negative scroll offset
					if (scrollOffset > 0) {
						scrollOffset = 0;
					}
					// limit max scroll offset
					if (Math.abs(scrollOffset) > appState.scrollLimit) {
						scrollOffset = -appState.scrollLimit;
					}
					toggleDragHint(false);
					applyScroll(scrollOffset);
				}
				lastRawY = event.getRawY();
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					downTime = System.currentTimeMillis();
				}
				if(event.getAction() == MotionEvent.ACTION_UP) {
					// Release decides between snapping back and going to the camera.
					settleScroll();
					lastRawY = 0;
				}
				return true;
			}
		});
	}

	private void loadStampCategory(){
		//if need get net category data
		if(AppUtil.isNetworkConnected(getApplicationContext())
				&& RegionUtil.needsRefresh(getApplicationContext(), "stampCategoryListDataKey")){

			Log.e("preLoadStampRes", " need get net data");
			if(!stampLoading){

				Log.e("preLoadStampRes", "go to get data");

				stampLoading = true;
				new ShopResourceModel().requestNewResourceHint(new Callback<ShopResourceNewHintResponse>(){
					@Override
					public void onResponse(Call<ShopResourceNewHintResponse> call, Response<ShopResourceNewHintResponse> response) {
						// Compares the returned category id with the stored one, whose default is
						// -1. For example, a stored 7 and a returned 9 save 9 and raise the
						// new-resource and hint flags; a returned 7 changes nothing.
						if(response != null && response.body() != null && response.body().isConnectSuccessful()){
							int newStampCategoryID = response.body().getData().getId();
							int oldStampCategoryID = appState.getInt("sp_key_editor_stamp_new_res_tag_mainact", -1);
							if(oldStampCategoryID != newStampCategoryID){
								appState.saveInt("sp_key_editor_stamp_new_res_tag_mainact", newStampCategoryID);
								//mark stamp category have update
								RegionUtil.getInstance(getApplicationContext()).setNewResourceFlag(true);
								RegionUtil.getInstance(getApplicationContext()).setHintVisible(true);
							}
						}
						Log.e("preLoadStampRes", "onStampCategoryGet");
						// Cleared after a response, whether or not it succeeded, so a later call
						// may request again.
						stampLoading = false;
					}
					@Override
					public void onFailure(Call<ShopResourceNewHintResponse> call, Throwable t) {
					}
				});

			}else{
				Log.e("preLoadStampRes", "is loading ");
			}

		}else{
			Log.e("preLoadStampRes", "don't need get net data");
		}
	}
	
	private void showGiftBox() {
		// Creation is posted to handler so that it runs after the current work; with no handler
		// the gift box is not shown. The controller is released in onDestroy.
		if(null != handler)
			handler.post(new Runnable() {
				@Override
				public void run() {
					giftBoxView = new GiftBoxController(MainActivity.this, (ImageView)findViewById(R.id.box_ad), true);
				}
			});
	}
	
	@Override
	protected void dispatchMessage(Message msg) {
		// These two codes are handled here; every other message goes to super.
		if (msg.what != 17683 && msg.what != 17684) super.dispatchMessage(msg);
		switch (msg.what) {
		case 17683:
			showGiftBox();
			break;
		case 17684:
			promoManager.onLaunchClose(MainActivity.this);
			break;
		default:
			break;
		}
	}
	
	private void launchCameraFromHome() {
		// Marks the launch as coming from home and passes from_home_to_camera, unlike openCamera.
		appState.launchedFromHome = true;
		Intent intent = new Intent();
		intent.setClass(this, CameraActivity.class);
		intent.setAction("android.intent.action.MAIN");
		intent.putExtra("from_home_to_camera", true);
		launchActivity(intent);
		lastClickEvent = "home_camera_click";
		if(lastClickEvent != null) {
			EventTracker.track(AppSettings.instance().context, "home_camera_click");
		}
	}

	private void openGallery() {
		// The gallery opens only when the permission check passes; the result for request 1655 is
		// handled in onActivityResult.
		if(PermissionChecker.checkOrRequest(this)) {
			appState.galleryOpened = true;
			Intent intent = new Intent();
			intent.setClass(this, GalleryActivity.class);
			startActivityForResult(intent, 1655);
			lastClickEvent = "home_edit_click";
			if(lastClickEvent != null) {
				EventTracker.track(AppSettings.instance().context, "home_edit_click");
			}
		}
	}
	
	/**
	 * true lazily creates an infinite animator that moves the hint 30 pixels down and back every
	 * 400 ms, then starts it; false cancels it and drops it, and the cancel listener hides the
	 * view. Because the animator is dropped, the next true builds a new one and makes the view
	 * visible again.
	 */
	private void toggleDragHint(boolean isStart) {
		if(isStart) {
			if(null == dragHintAnimator) {
				dragHintView.setVisibility(View.VISIBLE);
				dragHintAnimator = ObjectAnimator.ofFloat(dragHintView, "translationY", 0, 30);
				dragHintAnimator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					@Override
					public void onAnimationEnd(Animator animation) {
					}
					@Override
					public void onAnimationCancel(Animator animation) {
						dragHintView.setVisibility(View.GONE);
					}
				});
				dragHintAnimator.setDuration(400);
				dragHintAnimator.setRepeatCount(ValueAnimator.INFINITE);
				dragHintAnimator.setRepeatMode(ValueAnimator.REVERSE);
			}
			dragHintAnimator.start();
		}else {
			if(null != dragHintAnimator) {
				dragHintAnimator.cancel();
				dragHintAnimator = null;
			}
		}
	}
	
	@Override
	protected void onPause() {
		if(null != interstitialAd) {
			interstitialAd.pause();
		}
		// Stops posted home refreshes until onResume clears the flag.
		paused = true;
		toggleDragHint(false);
		promoManager.onPause();
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Back is consumed when the rate dialog is shown instead.
		if (!showRateDialogIfNeeded()) {
			super.onBackPressed();
		}
	}

	/**
	 * Returns true only when it showed the rate dialog. Launch and share counts are compared with
	 * thresholds that double each time the dialog is shown.
	 */
	private boolean showRateDialogIfNeeded() {
		boolean showDialog = false;
		RegionUtil regionUtil = RegionUtil.getInstance(getApplicationContext());
		HashSet countrySet = regionUtil.getCountrySet();
		String myCountry = regionUtil.getCountryCode();
		Log.d("countrygc", "" + countrySet.contains(myCountry));

		// Skipped after a shortcut launch, after the dialog has already been shown by this
		// instance, when the default locale country is ID, or when the region's country code is in
		// the country set.
		if (!fromShortcut && !rateDialogShown && !Locale.getDefault().getCountry().equalsIgnoreCase("ID") && !countrySet.contains(myCountry)) {
			Log.d("countrygc", countrySet.contains(myCountry) + "ttttttt");
			SharedPreferences settings = getSharedPreferences("likeapp20151130", Context.MODE_PRIVATE);

			// The whole preference file is cleared when the app version changed, so all counters
			// return to their defaults.
			if (appState.updateLikeAppVersion("likeapp20151130")) {
				SharedPreferences.Editor editor = settings.edit();
				editor.clear();
				editor.apply();
			}
			// Defaults are 1 launch, 0 stored shares plus the session counter, and a rate count of
			// 1.
			int launchcount = settings.getInt("launchCountIn7days", 1);
			int shareCount = settings.getInt("shareCount", 0) + CommonUtil.getCounter();
			int rateCount = settings.getInt("ratecount", 1);

			// rateCount goes 1, 2, 4, so the dialog can appear at most twice; after the second
			// showing rateCount is 4 and this branch is never entered again.
			if (rateCount <= 2) {
				SharedPreferences.Editor editor = settings.edit();
				// The share total is saved only when the session counter is nonzero, so a zero
				// counter does not rewrite the stored value.
				if (CommonUtil.getCounter() != 0) {
					editor.putInt("shareCount", shareCount);
					editor.apply();
				}
				Log.d("countrygc", "estimate count=" + launchcount + ", shareCount=" + shareCount);

				// With rateCount 1 the dialog is due at 12 launches or 4 shares; with rateCount 2,
				// at 24 launches or 8 shares. On the next line the ternary applies to the whole
				// OR, so its value is the OR itself.
				showDialog = launchcount >= rateCount * 12 ? true : false;
				showDialog = showDialog || (shareCount >= rateCount * 4) ? true : false;

				// The dialog also needs CommonUtil to allow it and the user not to have accepted
				// before.
				if (showDialog && CommonUtil.isRateAllowed(this) && !settings.getBoolean("likeappOk", false)
						&& !rateDialogShown) {

					AppUtil.markTodayShown(settings);
					AppUtil.showRateDialog(this, false);
					rateDialogShown = true;
					// Doubles the threshold factor and zeroes both counters, so counting starts
					// again toward the higher threshold.
					editor.putInt("ratecount", rateCount * 2);
					editor.putInt("shareCount", 0);
					editor.putInt("launchCountIn7days", 0);
					editor.apply();
					return true;
				}
			}
		}

		return false;
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.dalmero.stycam.MainActivity");
		super.onResume();
		DisplayStats.track(getApplicationContext(), "home_display");
		paused = false;
		
		// The permission is checked on the first resume and, after the settings dialog, on the
		// next resume only.
		if(shouldCheckStorage) {
			PermissionChecker.checkOrRequest(this);
			shouldCheckStorage = false;
		}
		
		DebugLogger.start("dragViewAction");
		// Returning from the camera shows the home unscrolled; because the offset is 0,
		// applyScroll also restarts the drag hint.
		applyScroll(0);	
		// Re-enables touches after a pull-to-camera animation blocked them.
		transitioning = false;
		DebugLogger.stop("dragViewAction");
		refreshHomeButtons();
		// The promo resumes only when there is no launch interstitial or it has finished, so the
		// two never run together.
		if(null == interstitialAd || interstitialAd.isFinished()) {
			promoManager.onResume(this);
		}
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.dalmero.stycam.MainActivity");
		super.onStart();
	}

	@Override
	protected void onStop() {
		if(null != interstitialAd) {
			// The interstitial is closed whenever the activity stops, not only when it is
			// destroyed.
			interstitialAd.close();
		}
		super.onStop();
	}

	/**
	 * Thumbnails and config items are applied only when items exist; the new tag on the edit
	 * button is refreshed in every case. It relies on homeController created in onCreate.
	 */
	private void refreshHomeButtons() {
		DebugLogger.start("doHomeOtherBtnView");
		if (homeItems != null && homeItems.size() > 0) {
			applyHomeThumbs();
			homeController.setConfigItems(homeItems);
		}
		homeController.refreshEditNewTag();
		DebugLogger.stop("doHomeOtherBtnView");
	}

	//Async thumb loading
	private void applyHomeThumbs() {
		// Item "998" sets the background and item "5" sets the camera button, the latter only once
		// every bitmap is downloaded; each gets its built-in image first, which stays if loading
		// fails. Other ids are left to homeController.
		for (int i = 0; i < homeItems.size(); i ++) {
			final HomeItem item= homeItems.get(i);
			switch (item.id) {
				case "998":
					mainBgImage.setImageResource(R.drawable.ic_mainact_mainbg);
					ThumbLoader.getInstance().load(this, item.imageUrl, createThumbCallback(mainBgImage, R.drawable.ic_mainact_mainbg));
					break;
				case "5":
					if(!allBitmapsDownloaded) {
						break;
					}
					cameraButton.setImageResource(R.drawable.ic_mainact_camera_normal);
					ThumbLoader.getInstance().load(this, item.imageUrl, createThumbCallback(cameraButton, R.drawable.ic_mainact_camera_normal));
					break;
			}
		}
	}

	/**
	 * A null bitmap restores the built-in resource. For the background, a loaded bitmap also
	 * attaches a touch listener that handles both dragging and a tap that opens the item's link.
	 */
	private ThumbLoader.Callback createThumbCallback(final ImageView imageView, final int resId) {
		return  new ThumbLoader.Callback() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public void onThumbLoaded(Bitmap bitmap) {
				if(null != bitmap) {
					imageView.setImageBitmap(bitmap);
					String temp = null;
					if (resId == R.drawable.ic_mainact_mainbg) {
						// The loop does not stop at a match, so if several items have id 998 the
						// link of the last one is used.
						for (int i = 0; i < homeItems.size(); i++) {
							if(homeItems.get(i).id.equals("998")) {
								temp = homeItems.get(i).linkUrl;
							}
						}
						
						final String clickUrl = temp;
						mainBgImage.setOnTouchListener(new View.OnTouchListener() {
							float lastRawY = 0;
							long downTime = 0;
				
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if(lastRawY != 0) {
									scrollOffset += (lastRawY - event.getRawY());
									//prevent negative scroll offset
									if(scrollOffset > 0) {
										scrollOffset = 0;
									}
									//limit max scroll offset
									if(Math.abs(scrollOffset) > appState.scrollLimit) {
										scrollOffset = -appState.scrollLimit;
									}
									toggleDragHint(false);
									
									applyScroll(scrollOffset);
								}
								lastRawY = event.getRawY();
								if(event.getAction() == MotionEvent.ACTION_DOWN) {
									downTime = System.currentTimeMillis();
								}
								if(event.getAction() == MotionEvent.ACTION_UP) {
									long span = System.currentTimeMillis() - downTime;
									// A tap is shorter than 300 ms with the offset under 10
									// pixels; for example, a quick touch with no drag keeps the
									// offset at 0 and opens the link, while a 50-pixel pull does
									// not.
									if(span < 300 && Math.abs(scrollOffset) < 10) {
										LinkOpener.openLink(MainActivity.this, mainBgImage, clickUrl);
									}
									
									settleScroll();
									lastRawY = 0;
								}
								return true;
							}
						});
					}
				}else
					imageView.setImageResource(resId);
			}
		};
	}
	//async thumb loading ends
	

	private void showPermissionDialog(final int type){
		// Type 1 shows only the confirm button, which requests the permission again; type 2
		// confirms by opening the app settings, and cancel finishes the activity. The dialog is
		// not cancelable, so the user must choose one of these.
		final Dialog dialog = new Dialog(MainActivity.this,R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_back);
		dialog.setCancelable(false);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
			dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.ripple_bg);
		}else {
			dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.dialog_text_black_selector);
			dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.dialog_text_black_selector);
		}

		TextView confirm = (TextView) dialog.findViewById(R.id.back_dialog_confirm);
		TextView cancel = (TextView) dialog.findViewById(R.id.back_dialog_cancel);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)confirm.getLayoutParams();
		params.width = DensityUtil.dpToPx(this, 120);
		confirm.setLayoutParams(params);

		if(type == 1){
			((TextView)dialog.findViewById(R.id.alter_dialog_main_text)).setText(R.string.request_storage_show_tips);
			cancel.setVisibility(View.GONE);
		}else if(type == 2){
			((TextView)dialog.findViewById(R.id.alter_dialog_main_text)).setText(R.string.request_setting_storage_permission);
			confirm.setText(getString(R.string.setting));
			cancel.setVisibility(View.VISIBLE);
		}

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type == 1){
					PermissionChecker.checkOrRequest(MainActivity.this);
				}else if(type == 2){
					openAppSettings(MainActivity.this);
					// Makes the next onResume check the permission again after the user returns
					// from settings.
					shouldCheckStorage = true;
				}
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Request code 10: a grant fetches the stamp categories; a denial shows dialog type 1 when
		// the system would show a rationale, and type 2, pointing to settings, when it would not.
		switch (requestCode) {
			case 10: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					loadStampCategory();
				} else {
					if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						showPermissionDialog(1);
					} else {
						showPermissionDialog(2);
					}
				}
			}
			break;
		}
	}

	/**
	 * API 9 and above open the app details settings screen for this package; older versions target
	 * the installed-app-details component with the package name as an extra. NEW_TASK is added to
	 * the intent.
	 */
	private void openAppSettings(Context context) {
		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= 9) {
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
		}
		startActivity(localIntent);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives touches that no child view consumed; they are ignored during the pull-to-camera
		// animation.
		if(!transitioning) {
			gestureDetector.onTouchEvent(event);
			if(event.getAction() == MotionEvent.ACTION_UP){
				settleScroll();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Also stores the offset, so animation frames keep scrollOffset in sync. The logo scales with
	 * the pull distance up to logoBaseSize, then stays full size and is pushed down by half the
	 * extra distance. Example with logoBaseSize 120: an offset of -60 gives a 60x60 logo with top
	 * margin 0, and an offset of -200 gives 120x120 with top margin (200-120)/2 = 40. A negative
	 * scrollTo moves the content down.
	 */
	private void applyScroll(int offset) {
		scrollOffset = offset;
		RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams)cameraLogo.getLayoutParams();
		float scalar = Math.abs(scrollOffset) / logoBaseSize;
		if(scalar > 1) {
			scalar = 1;
		}

		int topMargin = (int) (1 == scalar ? (Math.abs(scrollOffset) - logoBaseSize) / 2.0f : 0.0f);
		logoParams.width = (int) (logoBaseSize * scalar);
		logoParams.height = (int) (logoBaseSize * scalar);
		logoParams.topMargin = topMargin;
		cameraLogo.setLayoutParams(logoParams);
		contentLayout.scrollTo(0, scrollOffset);
		if(scrollOffset == 0) {
			toggleDragHint(true);
		}
	}

	/**
	 * At exactly the limit the camera launches at once. Past a third of the limit the offset
	 * accelerates to -limit over 200 ms and then launches; otherwise it eases back to 0. Example
	 * with limit 300: -120 (times 3 is 360) goes to the camera, and -90 (270) snaps back. Home is
	 * finished only when the setting home flag is off.
	 */
	private void settleScroll() {
		if(!transitioning) {
			final int limit = appState.scrollLimit;
			if (Math.abs(scrollOffset) == limit) {
				if (!appState.isSettingHomeOpen()) {
					finish();
				}
				Intent intent = new Intent(MainActivity.this, CameraActivity.class);
				intent.putExtra("from_home_to_camera", true);
				launchActivity(intent);
			} else {
				ValueAnimator animator = null;
				if (Math.abs(scrollOffset * 3) > limit) {
					animator = ObjectAnimator.ofInt(scrollOffset, -limit);
					animator.setInterpolator(new AccelerateInterpolator());
					animator.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							// Set at animation start, so touches and further settles are ignored
							// until onResume clears it.
							transitioning = true;
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							if (!appState.isSettingHomeOpen()) {
								finish();
							}
							Intent intent = new Intent(MainActivity.this, CameraActivity.class);
							intent.putExtra("from_home_to_camera", true);
							launchActivity(intent);
							// Resets the field once the launch is under way; onResume applies
							// offset 0 to the views.
							scrollOffset = 0;

							lastClickEvent = "home_pulldown_click";
							ClickTracker.track(AppSettings.instance().context, lastClickEvent);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
				} else {
					animator = ObjectAnimator.ofInt(scrollOffset, 0);
					animator.setInterpolator(new AccelerateDecelerateInterpolator());
				}

				if (null != animator) {
					animator.setDuration(200);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							// Each frame goes through applyScroll, so the logo size and the hint
							// follow the animation.
							int currentOffset = (int) animation.getAnimatedValue();
							applyScroll(currentOffset);
						}
					});
					animator.start();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// If the gallery opened by openGallery returns OK with no data, the home screen finishes.
		if (RESULT_OK == resultCode && 1655 == requestCode && null == data) {
			finish();
		}
		
		if(null != data) {
			Intent intent = null;
			int requestPackage = 0;
			// The return type decides first: 4 reopens the camera for the collage with request
			// 4210, 5 reopens it with the new-filter shop flag, and 2 launches it as from home.
			// Only when none of these match are request codes 4 and 71 checked.
			final int rt = data.getIntExtra("shareActivityReturnType", 0);
			if (rt == 4) {
				Log.v("MainActivity", "RETURN_TYPE_OPEN_COLLAGE");
				final Intent i = new Intent(this, CameraActivity.class);
				i.putExtra("shareActivityReturnType", rt);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(i, 4210);
			} else if(rt == 5) {
				Log.v("MainActivity", "RETURN_TYPE_NEW_FILTER_SHOP");
				final Intent i = new Intent(this, CameraActivity.class);
				i.putExtra("shopNewFilterEn", true);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(i, 4211);
			} else if (rt == 2) {
				appState.launchedFromHome = true;
				Intent cameraIntent = new Intent();
				cameraIntent.setClass(this, CameraActivity.class);
				cameraIntent.setAction("android.intent.action.MAIN");
				cameraIntent.putExtra("from_home_to_camera", true);
				launchActivity(cameraIntent);
			} else if(requestCode == 4 ) {
				if(resultCode == RESULT_OK) {
					Intent i = new Intent(this, CameraActivity.class);
					i.putExtra("shopNewFilterEn", true);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(i, 4211);
				}
			} else if(requestCode == 71) {
				// Relaunches the returned component with all returned extras, and maps its
				// category to a request code: 4 to 4211, 7 to 4098, 9 to 4099, 13 to 4100, and any
				// other to 0. A missing activity is caught and only logged.
				if(resultCode == RESULT_OK && data.hasExtra("packageCategoryId")) {
					intent = new Intent();
					intent.setComponent(data.getComponent());
					intent.putExtras(data);	
					int category = data.getIntExtra("packageCategoryId", -1);
					switch (category) {
					case 4:
						requestPackage = 4211;
						break;
					case 7:
						requestPackage = 4098;
						break;
					case 9:
						requestPackage = 4099;
						break;
					case 13:
						requestPackage = 4100;
						break;
					default:
						requestPackage = 0;
						break;
					}
					
					try {
						startActivityForResult(intent, requestPackage);
					}catch(ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// Runs only when the result asks to return to this class; appState's from type then picks
		// the activity to reopen, reusing appState's path where one is needed.
		if(null != data && data.hasExtra("toback") && getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
			switch (appState.getFromType()) {
			case 12:
				Intent editIntent = new Intent(this, EditorActivity.class);
				if (appState.getPath() != null) {
					editIntent.setData(Uri.fromFile(new File(appState.getPath())));
				}
				startActivityForResult(editIntent, 51);
				break;
			case 13:
				appState.galleryOpened = true;
				Intent intent = new Intent();
				intent.setClass(this, GalleryActivity.class);
				startActivityForResult(intent, 41);
				break;
			case 14:
				startActivityForResult(new Intent(this, GalleryCollageActivity.class), 61);
				break;
			case 16:
				// When the always-finish-activities setting is on (API 17 and above), the event
				// opens only if a restart flag is set, which is then cleared; otherwise the method
				// returns early and super.onActivityResult is not called.
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && Settings.Global.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1) {
					if (!RegionUtil.getInstance(getApplicationContext()).isRestartNeeded()) {
						return;
					}
					RegionUtil.getInstance(getApplicationContext()).setRestartPending(false);
				}
				homeController.openEvent();
				break;
			case 17:
				if (homeController != null) {
					homeController.openMakeup();
				}
				break;
			case 18:
				if (!TextUtils.isEmpty(appState.getPath())) {
					Intent applyIntent = new Intent(this, HomePageActivity.class);
					applyIntent.setData(Uri.fromFile(new File(appState.getPath())));
					startActivityForResult(applyIntent, 4212);
				}
				break;
			default:
				break;
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onHomeItemsReceived(List<HomeItem> items) {
		// Preloading runs on handler for each item with a non-empty image URL, so later thumbnail
		// loads can use the cache; a null list does nothing.
		if(null != items) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (int i=0; i<items.size(); i++) {
						final HomeItem fb = items.get(i);
						if(null != fb && null != fb.imageUrl && !TextUtils.isEmpty(fb.imageUrl)) {
							if(fb.id.equalsIgnoreCase("998")) {
								ThumbLoader.getInstance().preload(getApplicationContext(), fb.imageUrl);
							}else {//others
								ThumbLoader.getInstance().preload(getApplicationContext(), fb.imageUrl);
							}
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onConfigItemsReceived(List<HomeItem> items) {
		// Does the same preloading as onHomeItemsReceived, but for config items.
		if(null != items) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (int i=0; i<items.size(); i++) {
						final HomeItem fb = items.get(i);
						if(null != fb && null != fb.imageUrl && !TextUtils.isEmpty(fb.imageUrl)) {
							if(fb.id.equalsIgnoreCase("998")) {
								ThumbLoader.getInstance().preload(getApplicationContext(), fb.imageUrl);
							}else {//others
								ThumbLoader.getInstance().preload(getApplicationContext(), fb.imageUrl);
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void onHomeItemsUpdated(List<HomeItem> items, boolean bmLoadingComplete) {
		Log.e("homeitems", "isPause " + paused + ", hasDownloadedAllBmp="+bmLoadingComplete);
		// The items and the download flag are stored at once, while the view refresh is posted and
		// skipped when paused; onResume refreshes anyway, so the new data still appears.
		homeItems = items;
		appState.homeItems = homeItems;
		allBitmapsDownloaded = bmLoadingComplete;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(!paused) {
					refreshHomeButtons();
				}
			}
		});
	}

	@Override
	public boolean prefetchThumb(String url) {
		// Returns whether the URL was already cached before this call, and starts a load with an
		// empty callback so it gets cached. The first call for a URL therefore returns false, and
		// a call after the load finishes returns true.
		boolean ret = ThumbLoader.getInstance().isCached(getApplicationContext(), url);
		ThumbLoader.getInstance().load(getApplicationContext(), url, new ThumbLoader.Callback(){
			@Override
			public void onThumbLoaded(Bitmap bitmap) {
			}
		});
		return ret;
	}
	
	@Override
	public boolean isUnset(String key) {
		// A missing key counts as unset, because the default is 0.
		return 0 == appState.getInt(key, 0);
	}
	
	public void onHomeDataReady() {
		
	}
	
	private void initAppData(){
		// The flag on appState makes later activity creations skip the initialization.
		if(!appState.prefsInitialized){
			appState.init(getApplicationContext());
			appState.prefsInitialized = true;
		}
	}
}
