/*
 * Drives the general share page reached from camera, gallery, browse and collage flows. onCreate
 * reads the image URI, the path and caller codes from intent extras, and setupViews builds the
 * continue-button row. Those extras choose the icons, the texts and which buttons show. The makeup
 * button is either hidden or moved into the outer row when three buttons would not fit across the
 * screen. Clicks go through onClick, which may store a "from_type" code through appState and
 * return a "toback" class name with RESULT_OK. returnHandler ends the page with a
 * "shareActivityReturnType" for overlay messages. onActivityResult forwards shop exits, Facebook
 * callbacks and shop results. A one-time scroll hint and an optional native ad complete the page.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.ads.AdManager;
import com.melnetor.ads.nativead.NativeAdHelper;
import com.melnetor.analytics.Analytics;
import com.melnetor.stat.ChannelTracker;
import com.melnetor.stats.ContinueTracker;
import com.melnetor.stats.DetailStats;
import com.melnetor.stat.EventStat;
import com.melnetor.shop.ShopActivity;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.R;
import com.cydelor.share.ui.widget.ShareOverlayView;

import java.util.HashMap;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout beautyContestLayout = null;
	private LinearLayout makeupLayout = null;
	private LinearLayout leftLayout = null;
	private LinearLayout rightLayout = null;
	/**
	 * Minimum leftover screen width, in dp, that hasSpaceForThreeButtons compares against after
	 * pixel conversion.
	 */
	static float marginDp = 8;
	private ImageView leftIcon = null;
	private ImageView rightIcon = null;
	private TextView leftText = null;
	private TextView rightText = null;
	private int finishAlwaysFlag = 0;
	private View adSplitArea = null;
	

	private RelativeLayout tryNewFilterLayout;

	ImageView backImage;
	ImageView cameraImage;
	
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.share.ShareActivity");
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		
		setContentView(R.layout.activity_share);

		shareUri = getIntent().getData();

		// A missing "shareActivityCallFromCollage" extra makes fromActivity 1; the value 3 selects
		// the collage labels and the collage click paths.
		imagePath = getIntent().getStringExtra("shareImagePath");
		appState.saveString("path", imagePath);
		fromActivity = getIntent().getIntExtra("shareActivityCallFromCollage", 1);
		
		setupViews();
		
		// loadAd must follow setupViews, since it uses the overlayView assigned there.
		loadAd();
	}

	private void setupViews() {
		backImage = (ImageView) findViewById(R.id.share_back_image);
		cameraImage = (ImageView) findViewById(R.id.share_camera_image);

		overlayView = (ShareOverlayView) findViewById(R.id.share_overlay_view);
		overlayView.setFromActivity(fromActivity);
		overlayView.setReturnHandler(returnHandler);
		overlayView.setShareInfo(imagePath, shareUri);

		buttonRow = (LinearLayout) overlayView.findViewById(R.id.button_layout);
		// Nothing is removed first, so inflated views are appended after existing children.
		// childCount is then the index of the last child, clamped to 0. If the row holds two
		// children, the makeup button is later inserted at index 1, just before the last one.
		View.inflate(this, R.layout.have_two_button, buttonRow);
		View centerViewLeft = buttonRow.findViewById(R.id.view_center);
		View centerViewRight = buttonRow.findViewById(R.id.view_center2);
		RelativeLayout centerBtnLayout = (RelativeLayout) buttonRow.findViewById(R.id.rl_centerbtns_layout);
		int childCount = buttonRow.getChildCount() - 1;
		childCount = childCount < 0 ? 0 : childCount;
		leftLayout = (LinearLayout) buttonRow.findViewById(R.id.ll_left);
		rightLayout = (LinearLayout) buttonRow.findViewById(R.id.ll_right);
		beautyContestLayout = (LinearLayout) buttonRow.findViewById(R.id.ll_beautycontest);
		makeupLayout = (LinearLayout) buttonRow.findViewById(R.id.ll_makeup);
		leftIcon = (ImageView) buttonRow.findViewById(R.id.iv_left);
		rightIcon = (ImageView) buttonRow.findViewById(R.id.iv_right);
		leftText = (TextView) buttonRow.findViewById(R.id.tv_left);
		rightText = (TextView) buttonRow.findViewById(R.id.tv_right);

		if (Build.VERSION.SDK_INT >= 21) {
			backImage.setBackgroundResource(com.melnetor.common.R.drawable.ripple_round_preeditor_bg);
			cameraImage.setBackgroundResource(com.melnetor.common.R.drawable.ripple_round_preeditor_bg);
		}
		
		// -1 means "keep the layout's default" for each icon and text, checked before applying at
		// the end of the branches.
		int leftIconResId = -1;
		int leftTextResId = -1;
		int rightIconResId = -1;
		int rightTextResId = -1;
		boolean beautyVersionValid = appState.isBeautyContestEnabled(this);
		boolean cameraStatus = appState.isMakeupEnabled();
		// The three extras are checked in turn, and later matches overwrite earlier ones. Collage
		// (3) is checked last, so it wins and also forces cameraStatus false, which hides the
		// makeup button.
		int requestCode = getIntent().getIntExtra("shareActivityCallFromGallery", 1);
		if (requestCode == 2) {
			rightLayout.setVisibility(View.GONE);
			centerViewLeft.setVisibility(View.GONE);
			leftIconResId = R.drawable.ic_continue_edit_selector;
			leftTextResId = com.melnetor.common.R.string.from_share_toto_galler;
			source = "from_gallery";
		}

		requestCode = getIntent().getIntExtra("shareActivityCallFromBrowseimage", 1);
		if (requestCode == 5) {
			rightLayout.setVisibility(View.GONE);
			centerViewLeft.setVisibility(View.GONE);
			leftIconResId = R.drawable.ic_continue_edit_selector;
			leftTextResId = com.melnetor.common.R.string.from_share_to_galler;
			// Setting this false also changes onStart: browse pages run the first-run hint check
			// there, while other flows reach checkScrollHint only through message 9 on
			// returnHandler.
			showScrollHint = false;
			source = "from_browse";
		}

		requestCode = getIntent().getIntExtra("shareActivityCallFromCollage", 1);
		if (requestCode == 3) {
			leftIconResId = R.drawable.ic_continue_collage_selector;
			leftTextResId = com.melnetor.common.R.string.from_share_toto_collage;
			rightIconResId = R.drawable.ic_continue_edit_selector;
			rightTextResId = com.melnetor.common.R.string.from_share_to_galler;
			cameraStatus = false;
			source = "from_gallerycollage";
		}

		if (leftIconResId != -1) {
			leftIcon.setImageResource(leftIconResId);
		}
		if (leftTextResId != -1) {
			leftText.setText(leftTextResId);
		}
		if (rightIconResId != -1) {
			rightIcon.setImageResource(rightIconResId);
		}
		if (rightTextResId != -1) {
			rightText.setText(rightTextResId);
		}
		// When the beauty contest is disabled, its button and the "others" layout are both hidden.
		if (beautyVersionValid == false) {
			beautyContestLayout.setVisibility(View.GONE);
			View otherslayout = buttonRow.findViewById(R.id.ll_others);
			otherslayout.setVisibility(View.GONE);
		}

		boolean enableIcon = false;
		if (cameraStatus == false) {
			centerViewRight.setVisibility(View.GONE);
			makeupLayout.setVisibility(View.GONE);
			enableIcon = true;
		} else {
			// When three buttons would not fit, makeupLayout moves from the center group into
			// buttonRow at childCount, with wrap_content size, a start-side margin (right in RTL,
			// left otherwise) and a top margin.
			if (hasSpaceForThreeButtons()) {
				centerBtnLayout.removeView(centerViewRight);
				centerBtnLayout.removeView(makeupLayout);
			    LinearLayout.LayoutParams rightlayoutParas = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
	                    ViewGroup.LayoutParams.WRAP_CONTENT);
				if (CommonUtil.isRtlSupported()) {
					rightlayoutParas.rightMargin = (int) getResources().getDimension(
							R.dimen.share_continue_btn_alginparentleft_marginleft);
				}else {
					rightlayoutParas.leftMargin = (int) getResources().getDimension(
							R.dimen.share_continue_btn_alginparentleft_marginleft);
				}	
				rightlayoutParas.topMargin = (int) getResources().getDimension(R.dimen.share_continue_line_margin);
				buttonRow.addView(makeupLayout, childCount, rightlayoutParas);
				enableIcon = true;
			}
		}
		if (rightLayout.getVisibility() == View.GONE) {
			enableIcon = true;
		}
		// Index 0 is skipped, and each later child of the center group has its start-side margin
		// tripled, so 10 px becomes 30 px. This runs once per setupViews, and a second pass would
		// triple the margins again.
		if (enableIcon) {
			childCount = centerBtnLayout.getChildCount();
			for (int i = 1; i < childCount; i++) {
				View v = centerBtnLayout.getChildAt(i);
				if (v != null) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
					if (CommonUtil.isRtlSupported()) {
						lp.rightMargin = 3 * lp.rightMargin;
					} else {
						lp.leftMargin = 3 * lp.leftMargin;
					}
					v.setLayoutParams(lp);
				}
			}
		}
    
		// All six views share onClick, which dispatches on the view id.
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		beautyContestLayout.setOnClickListener(this);
		makeupLayout.setOnClickListener(this);
		cameraImage.setOnClickListener(this);
		backImage.setOnClickListener(this);

		setupTryNewFilter();
		
		overlayView.setup(showScrollHint);
	}

	// true when the screen width left over by the three buttons is below the margin.
	private boolean hasSpaceForThreeButtons() {
		// The width check only runs while the right button shows. measure(0, 0) gives each layout
		// its unconstrained natural width. With a 1080 px screen, buttons of 300+300+400, a 24 px
		// margin and 4×12 px, the total is 1072 px, leaving 8. That is below 24 px (8 dp at
		// density 3), so the method returns true.
		if (rightLayout.getVisibility() != View.GONE) {
			int width = 0;
			leftLayout.measure(0, 0);
			rightLayout.measure(0, 0);
			makeupLayout.measure(0, 0);
			width = leftLayout.getMeasuredWidth() + rightLayout.getMeasuredWidth() + makeupLayout.getMeasuredWidth();
			width = (int) (width + getResources().getDimension(R.dimen.share_continue_btn_alginparentleft_marginleft)
					+ 4 * getResources().getDimension(R.dimen.share_continue_torightofcenter_linearlayout_maginleft));
			int layoutWidth = DensityUtil.getScreenWidth(this) - width;
	        int margin = DensityUtil.dpToPx(this, marginDp);
	        if (layoutWidth < margin) {
	            return true;
	        }
		}
		return false;
	}

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.share_back_image:
			// Back logs an extra event for collage, then finishes without a result, so the caller
			// receives RESULT_CANCELED.
			if (fromActivity == 3) {
				EventStat.logEvent(getApplicationContext(), "collage_sharepage_back_click");
			}
			finish();
			break;
		case R.id.share_camera_image:
			// The first argument is stored as "from_type" before finishing; each button passes its
			// own code.
			finishWithTarget(15, "com.dalmero.stycam.MainActivity");
			break;
		case R.id.ll_beautycontest:
			ChannelTracker.logEvent(getApplicationContext(), "share_challenge_click", "share_channel", source);
			finishWithTarget(18, "com.dalmero.stycam.MainActivity");
			break;
		case R.id.ll_left:
			// The order is gallery extra, then collage, then browse, else camera. The camera
			// fallback passes -1 so "from_type" is left untouched, and it targets CameraActivity
			// instead of MainActivity.
			if (getIntent().getIntExtra("shareActivityCallFromGallery", 1) == 2) {
				finishWithTarget(13, "com.dalmero.stycam.MainActivity");
				ContinueTracker.logEvent(getApplicationContext(), "sharePage_continue_edit_click");
			} else if (fromActivity == 3) {
				finishWithTarget(14, "com.dalmero.stycam.MainActivity");
				ContinueTracker.logEvent(getApplicationContext(), "sharePage_continue_collage_click");
			} else if (getIntent().getIntExtra("shareActivityCallFromBrowseimage", 1) == 5) {
				ContinueTracker.logEvent(getApplicationContext(), "sharePage_edit_click");
				finishWithTarget(12, "com.dalmero.stycam.MainActivity");
			} else {
				ContinueTracker.logEvent(getApplicationContext(), "sharePage_stycam_click");
				finishWithTarget(-1, "com.dalmero.stycam.camera.CameraActivity");
			}
			break;
		case R.id.ll_right:
			ContinueTracker.logEvent(getApplicationContext(), "sharePage_edit_click");
			finishWithTarget(12, "com.dalmero.stycam.MainActivity");
			break;
		case R.id.ll_makeup:
			ChannelTracker.logEvent(getApplicationContext(), "share_photobooth_click", "share_channel", source);
			finishWithTarget(17, "com.dalmero.stycam.MainActivity");
			break;
		}

	}

	/**
	 * Any value except -1 is saved under "from_type" before the "toback" result is set and the
	 * page closes.
	 */
	protected void finishWithTarget(int from, String classPath) {
		if (from != -1)
			appState.saveInt("from_type", from);
		Intent intent = new Intent();
		intent.putExtra("toback", classPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.share.ShareActivity");
		super.onStart();
		if (!showScrollHint) {
			checkScrollHint();
		}
	}

	private void checkScrollHint() {
		
		// Same preference file and key as MakeupShareActivity, and 1 is written on every call, so
		// the hint plays at most once across both pages.
		SharedPreferences settings = getSharedPreferences("share_scroll", Context.MODE_PRIVATE);
		int isScroll = settings.getInt("isScroll", 0);
		if (isScroll == 0) {
			runScrollHint();
		}
		settings.edit().putInt("isScroll", 1).apply();
	}

	private void runScrollHint() {
		// Both delays count from the same moment: the list scrolls toward its end at 800 ms and
		// back to position 0 at 1500 ms.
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
	protected void onResume() {
	    AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.share.ShareActivity");
	    super.onResume();
        try {
            // Settings.Global needs API 17; the NoClassDefFoundError catch prints the trace and
            // lets resume continue.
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
		// Overlay and native ad helper state are released after the base teardown.
		overlayView.release();
        NativeAdHelper.release();
	}

	private void setupTryNewFilter() {
		((ImageView) findViewById(R.id.try_something_new)).setImageResource(R.drawable.new_filter_func);

		tryNewFilterLayout = (RelativeLayout) findViewById(R.id.try_something_new_relativelayout);
		// The banner opens ShopActivity for a result under SHOP_REQUEST_CODE with
		// "shopNewFilterEn" set true. It logs a FILTER banner event, and a collage-specific event
		// when fromActivity is 3.
		tryNewFilterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ShareActivity.this, ShopActivity.class);
				intent.putExtra("shopNewFilterEn", true);
				ShareActivity.this.startActivityForResult(intent, SHOP_REQUEST_CODE);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("banner_event", "FILTER");
				Analytics.logEvent(ShareActivity.this, "share_activity", map);

				if (fromActivity == 3) {
					HashMap<String, String> eventHashMap = new HashMap<String, String>();
					eventHashMap.put("banneritem", "Shop");
					EventStat.logEventWithMap(getApplicationContext(), "collage_sharepage_banneritem", eventHashMap);
				}
			}
		});
	}
	
	private static final int SHOP_REQUEST_CODE = 4931;
	private static final int REQUEST_CODE_EXIT_SHOP = 23;

	/**
	 * The exit-shop case does not stop processing: every result also goes to callbackManager. Only
	 * results the callbackManager does not consume reach the SHOP_REQUEST_CODE branch.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_EXIT_SHOP:
				// A "toback" naming any class other than ShareActivity is forwarded to this page's
				// caller and the page closes; naming this class keeps it open.
				if (data != null && data.hasExtra("toback") && !this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
	                    Intent intent = new Intent();
	                    intent.putExtra("toback", data.getStringExtra("toback"));
	                    setResult(RESULT_OK, intent);
	                    finish();
	            }    
                break;
        }
		if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
			Log.v("ShareActivity", "onActivityResult:" + requestCode + "@" + resultCode + "@");
		} else {
			switch (requestCode) {
			case SHOP_REQUEST_CODE:
				// A non-null shop result posts message 5, which returnHandler turns into a
				// RESULT_OK finish with return type 5.
				if (data != null) {
					Message msg = new Message();
					msg.what = 5;
					returnHandler.sendMessage(msg);
				}
				break;
			}
		}
	}

	private Uri shareUri;
	private String imagePath;
	private LinearLayout buttonRow;
	private int fromActivity;
	CallbackManager callbackManager;
	
	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity. Codes 7 and
	 * any value other than 0–6, 8 and 9 fall through to the default handling.
	 */
	private Handler returnHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			switch (msg.what) {
			// finish the share page and hand the return type back to the caller.
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
				intent.putExtra("shareActivityReturnType", msg.what);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 9:
				// Code 9 lets the overlay trigger the shared first-run scroll hint check.
				checkScrollHint();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * Tag sent with ChannelTracker click events. It stays "from_camera" unless setupViews matches
	 * a gallery, browse or collage extra.
	 */
	private String source = "from_camera";
	
	boolean showScrollHint = true;

	private int largeSize=300;
    private int smallSize=100;
	private int mediumSize = 150;
	private int tinySize = 50; 
	
	ShareOverlayView overlayView;

	private void loadAd() {
		adSplitArea = findViewById(R.id.ad_splite_area);

		// The ad is skipped under VIP. On load, the ad root and split area become visible and the
		// divider turns INVISIBLE, keeping its space.
		if (!AppSettings.instance().isVipAdsEnabled()) {
			NativeAdHelper.showAd(this, overlayView.getAdRootView(), new AdManager.AdListener2() {
				@Override
				public void onAdLoaded() {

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
