/*
 * Shows a trimmed share page after a makeup photo is saved. onCreate reads the image URI, the path
 * and a caller code from the launching intent and passes them to ShareOverlayView. setupViews
 * hides most of the overlay and leaves one "continue makeup" button plus back and camera icons.
 * Every button closes the page, and two of them return a "toback" class name for the caller to
 * route on. A one-time scroll hint and a native ad (skipped when VIP ads are enabled) are added on
 * top, and the overlay and ad helper are released in onDestroy.
 */
package com.melnetor.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.ads.AdManager;
import com.melnetor.ads.nativead.NativeAdHelper;
import com.melnetor.stats.DetailStats;
import com.melnetor.analytics.EventLogger2;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.R;
import com.cydelor.share.ui.widget.ShareOverlayView;

public class MakeupShareActivity extends BaseActivity {
	private LinearLayout beautyContestLayout = null;
	private LinearLayout makeupLayout = null;
	private LinearLayout leftLayout = null;
	private LinearLayout rightLayout = null;

	private ImageView leftIcon = null;

	private TextView leftText = null;

	private LinearLayout buttonLayout = null;
	/**
	 * Filled in onResume from the system Global "always finish activities" setting; it stays 0
	 * below API 17 or when the setting is absent.
	 */
	private int finishAlwaysFlag = 0;
	private View adSplitArea = null;

	// messages from the overlay are ignored on this page.
	private Handler returnHandler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};

	ShareOverlayView overlayView;

	ImageView backImage;
	ImageView cameraImage;
	
	protected void onCreate(Bundle savedInstanceState) {
		// Reports the onCreate time to Firebase Performance start tracing under this class's name,
		// before super.onCreate runs.
		AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.share.MakeupShareActivity");
		super.onCreate(savedInstanceState);
		// The Facebook SDK is initialized with the application context before
		// CallbackManager.Factory.create is called.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		setContentView(R.layout.activity_share);
		
		// A missing "share_from_activity" extra defaults to 1, and the path is also stored under
		// "path" through the inherited appState.
		shareUri = getIntent().getData();

		sharePath = getIntent().getStringExtra("share_Image_Path");
		appState.saveString("path", sharePath);
		fromActivity = getIntent().getIntExtra("share_from_activity", 1);
		
		// setupViews must run before loadAd, because loadAd calls overlayView.getAdRootView() and
		// overlayView is only assigned inside setupViews.
		setupViews();
		
		loadAd();
	}
	
	private void setupViews() {
		backImage = (ImageView) findViewById(R.id.share_back_image);
		cameraImage = (ImageView) findViewById(R.id.share_camera_image);

		overlayView = (ShareOverlayView) findViewById(R.id.share_overlay_view);
		overlayView.setFromActivity(fromActivity);
		overlayView.setReturnHandler(returnHandler);
		overlayView.setShareInfo(sharePath, shareUri);
		
		// hide sharefragment buttons.
		overlayView.findViewById(R.id.linearlayout_floaticon).setVisibility(View.GONE);
		overlayView.findViewById(R.id.share_overlay_ratingus).setVisibility(View.GONE);
		overlayView.findViewById(R.id.try_something_new_relativelayout).setVisibility(View.GONE);
		overlayView.findViewById(R.id.share_propaganda_imageview).setVisibility(View.GONE);
		overlayView.findViewById(R.id.share_overlay_grid_layout).setVisibility(View.GONE);
		overlayView.findViewById(R.id.share_overlay_button_facebook).setVisibility(View.GONE);
		overlayView.findViewById(R.id.share_overlay_button_whatsapp).setVisibility(View.GONE);
		overlayView.findViewById(R.id.share_overlay_button_layout).setVisibility(View.GONE);
		overlayView.findViewById(R.id.linearlayout_invite_ads).setVisibility(View.GONE);
		overlayView.findViewById(R.id.view_divider).setVisibility(View.GONE);

		// share buttons.
		buttonLayout = (LinearLayout) overlayView.findViewById(R.id.button_layout);
		// Clearing the row first makes the inflated two-button layout its only content;
		// View.inflate with a root attaches the new views directly.
		buttonLayout.removeAllViews();
		View.inflate(this, R.layout.have_two_button, buttonLayout);
		View centerViewLeft = buttonLayout.findViewById(R.id.view_center);
		View centerViewRight = buttonLayout.findViewById(R.id.view_center2);
		RelativeLayout centerBtnLayout = (RelativeLayout) buttonLayout.findViewById(R.id.rl_centerbtns_layout);
		leftLayout = (LinearLayout) buttonLayout.findViewById(R.id.ll_left);
		rightLayout = (LinearLayout) buttonLayout.findViewById(R.id.ll_right);
		beautyContestLayout = (LinearLayout) buttonLayout.findViewById(R.id.ll_beautycontest);
		makeupLayout = (LinearLayout) buttonLayout.findViewById(R.id.ll_makeup);
		leftIcon = (ImageView) buttonLayout.findViewById(R.id.iv_left);
		leftText = (TextView) buttonLayout.findViewById(R.id.tv_left);

		// Ripple backgrounds need API 21; on older releases the icons keep their layout
		// backgrounds.
		if (Build.VERSION.SDK_INT >= 21) {
			backImage.setBackgroundResource(com.melnetor.common.R.drawable.ripple_round_preeditor_bg);
			cameraImage.setBackgroundResource(com.melnetor.common.R.drawable.ripple_round_preeditor_bg);
		}
		
		overlayView.findViewById(R.id.save_succeed_layout).setVisibility(View.VISIBLE);

		
		// Taking the right button, both dividers and the makeup entry out of the center group
		// leaves leftLayout as the single action.
		centerBtnLayout.removeView(rightLayout);
		centerBtnLayout.removeView(centerViewLeft);
		centerBtnLayout.removeView(centerViewRight);
		centerBtnLayout.removeView(makeupLayout);

		// set 1 button layout.
		leftIcon.setImageResource(R.drawable.ic_continue_makeup_selector);
		leftText.setText(getString(com.melnetor.common.R.string.makeup_name));
        
		// These two are direct children of buttonLayout rather than of the center group, so they
		// are removed from the row itself.
		buttonLayout.removeView(beautyContestLayout);
		View otherslayout = buttonLayout.findViewById(R.id.ll_others);
		buttonLayout.removeView(otherslayout);

		
		leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger2.logEvent(getApplicationContext(), "share_makeup_continue_click");
				finishWithTarget("com.dalmero.stycam.makeup.MKCameraActivity");
			}
		});
		
		cameraImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finishWithTarget("com.dalmero.stycam.MainActivity");
				finish();
			}
		});
		
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller receives RESULT_CANCELED and no
				// "toback" target.
				finish();
			}
		});
		
		overlayView.setup(true);
	}
	
	/**
	 * Puts classPath into a new result intent under "toback", marks it RESULT_OK and closes the
	 * page.
	 */
	protected void finishWithTarget(String classPath) {
		Intent intent = new Intent();
		intent.putExtra("toback", classPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.share.MakeupShareActivity");
		super.onStart();

		// ShareActivity uses the same "share_scroll" file and "isScroll" key, so a hint shown on
		// either page suppresses it on both. Because 1 is written on every start, only a start
		// that finds 0 or no value shows the hint.
		SharedPreferences settings = getSharedPreferences("share_scroll", Context.MODE_PRIVATE);
		int isScroll = settings.getInt("isScroll", 0);
		if (isScroll == 0) {
			scheduleScrollHint();
		}
		settings.edit().putInt("isScroll", 1).apply();
	}

	/**
	 * Both delays count from the same moment: at 800 ms the list scrolls toward its item count,
	 * and at 1500 ms it scrolls back to position 0.
	 */
	private void scheduleScrollHint() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				overlayView.shareRecyclerView.smoothScrollToPosition(overlayView.shareAdapter.getItemCount());

			}
		}, 800);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				overlayView.shareRecyclerView.smoothScrollToPosition(0);
			}
		}, 1500);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.share.MakeupShareActivity");
		super.onResume();
		try {
            // Settings.Global exists from API 17; the NoClassDefFoundError catch only prints the
            // trace, so resume continues.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                finishAlwaysFlag = android.provider.Settings.Global.getInt(getContentResolver(),
                        android.provider.Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

		DetailStats.logEvent(getApplicationContext(), "share_onresume");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		overlayView.release();
        NativeAdHelper.release();
	}

	private Uri shareUri;
	private String sharePath;
	private int	fromActivity;
	CallbackManager callbackManager;

	private void loadAd() {
		adSplitArea = findViewById(R.id.ad_splite_area);

		// No ad is requested when VIP ads are enabled. Otherwise NativeAdHelper renders into the
		// overlay's ad root view.
		if (!AppSettings.instance().isVipAdsEnabled()) {
			NativeAdHelper.showAd(this, overlayView.getAdRootView(), new AdManager.AdListener2() {
				@Override
				public void onAdLoaded() {

					// The container and split area appear only after a load succeeds; INVISIBLE
					// keeps the divider's layout space, unlike GONE.
					overlayView.getAdRootView().setVisibility(View.VISIBLE);
					adSplitArea.setVisibility(View.VISIBLE);
					findViewById(R.id.view_divider).setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAdFailed() {

				}
			});

		}
	}
}
