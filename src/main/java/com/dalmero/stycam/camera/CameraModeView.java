/*
 * Drives the camera capture screen. It builds the top bar, the pull-down "more" list, the bottom
 * buttons and the collage strip on top of the layouts of CaptureViewMode, and routes most button
 * taps through one shared click listener that dispatches on the view id and logs an analytics
 * event. Choosing a collage sets the activity's collageConfig and updates the preview, and its
 * position in CollageManager is saved as the last collage index. The more list hides itself 3
 * seconds after its last use through a runnable posted on the root view's handler. Icon arrays are
 * shared state: applyTheme swaps their entries and later lookups by flashModeIndex or delay index
 * read the new values.
 */
package com.dalmero.stycam.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.analytics.Analytics;
import com.melnetor.collage.CollageConfig;
import com.melnetor.collage.CollageListItemView;
import com.melnetor.collage.CollageManager;
import com.melnetor.event.EventActivity;
import com.melnetor.feature.FeatureCheck;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.FilterSurface;
import com.melnetor.filter.FilterView;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.analytics.CountEventLogger;
import com.melnetor.stat.StatLogger;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.DeviceFeatures;
import com.melnetor.util.RegionUtil;
import com.dalmero.stycam.R;
import com.dalmero.stycam.setting.SettingActivity;
import com.dalmero.stycam.thumb.CameraHelper;
import com.dalmero.stycam.viewmode.CaptureViewMode;
import com.dalmero.stycam.viewmode.CollageAdapter;
import com.dalmero.stycam.viewmode.TopMoreListView;

import java.util.HashMap;
import java.util.List;

/**
 * Registers with CollageManager in the constructor's setup so that onCollagesChanged can rebuild
 * the collage strip whenever the collage list changes.
 */
public class CameraModeView extends CaptureViewMode implements CollageManager.CollageListener {
	public RotateImageView photoButton;
	public RotateImageView collageButton;
	public RotateImageView moreButton;
	public RotateImageView flashButton;
	public RotateImageView switchButton;
	public RotateImageView shopButton;
	public RotateImageView homeButton;

	/**
	 * Set when a locked collage is tapped; initViews applies it again when both unlockState and
	 * unlockType are 1.
	 */
	protected CollageConfig selectedCollage;
	/**
	 * Both flash arrays have two entries indexed by flashModeIndex, matching flashModes.
	 * fillLightIcons is used for the front camera (cameraId 1) and flashIcons for the back camera
	 * (cameraId 0). applyTheme rewrites slot 0 of each.
	 */
	private int[] fillLightIcons = { R.drawable.fill_light_off_selecor,
			R.drawable.fill_light_on_pressed };
	private int[] flashIcons = { R.drawable.flash_close_selecor,
			R.drawable.flash_open_pressed };

	/**
	 * Parallel to topBarButtonIds and topBarButtons: 0 is touch capture, 1 is the delay timer, 2
	 * is settings. refreshTouchAndDelayIcons overwrites slots 0 and 1 before the buttons receive
	 * their images.
	 */
	private int[] topBarIcons = { R.drawable.touch_screen_selector,
			R.drawable.delay_time_close, R.drawable.setting_selector };
	/**
	 * delayTimeIcons, delayTimeCaptureIcons and delaySeconds are parallel four-entry arrays. Index
	 * 0 means no delay, and its capture icon of 0 leaves the overlay without an image.
	 */
	public int[] delayTimeIcons = { R.drawable.delay_time_close,
			R.drawable.delay_time_three, R.drawable.delay_time_five,
			R.drawable.delay_time_ten };
	public int[] delayTimeCaptureIcons = { 0, R.drawable.capture_delay_3,
			R.drawable.capture_delay_5, R.drawable.capture_delay_10 };
	public int[] moreIcons = { R.drawable.camera_more_selector,
			R.drawable.camera_more_pressed};
	public int[] eventIcons = { R.drawable.event_icon_selecor
	};
	private int[] switchIcons = { R.drawable.camera_switch_selector };
	private int[] homeIcons = { R.drawable.ic_home_selector };
	public int[] delaySeconds = { 0, 3, 5, 10 };
	public int[] touchScreenIcons = { R.drawable.touch_screen_selector,
			R.drawable.touch_screen_pressed };
	/**
	 * Strings handed to setFlashMode, indexed by flashModeIndex in the same way as the icon
	 * arrays.
	 */
	public String[] flashModes = { "off", "on" };
	private int[] topBarButtonIds = { R.id.touch_capter_image,
			R.id.delay_time_image, R.id.main_setting_image };
	/**
	 * Filled in initMoreList. rotateButtons walks every slot without a null check, so it needs
	 * initMoreList to have run first.
	 */
	private RotateImageView[] topBarButtons = new RotateImageView[topBarIcons.length];
	public boolean topBarVisible = true;
	public boolean hdMode = false;
	private double zoomRatio = 0;
	private Animation showMoreAnimation = null;
	private Animation hideMoreAnimation = null;
	/**
	 * True from the start of the hide animation until its end. It makes hideMoreList ignore calls
	 * while the list is already sliding out.
	 */
	private boolean moreAnimating = false;
	/**
	 * Shared by the shutter, gallery, collage, flash, switch, more, blur and vignette buttons.
	 * Each case sets eventName, and a non-null value is logged once after the switch.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Handler h = rootView.getHandler();
			String eventName;
			switch (v.getId()) {
			case R.id.ctblur:
				// Blur and vignette taps are ignored while a photo is pending, while controls are
				// disabled or while the camera is opening.
				if (cameraActivity.photoPending || controlsDisabled
						|| cameraActivity.isCameraOpening()) {
					return;
				}
				// keep the more list open for another 3 seconds
				if (h != null) {
					h.removeCallbacks(hideMoreRunnable);
					h.postDelayed(hideMoreRunnable, 3000L);
				}
				cameraActivity.filterView.getBlur();
				if (!RegionUtil.getInstance(cameraActivity).isBlurEnabled()) {
					showHint(cameraActivity.getResources().getString(
							R.string.blur_hint_open), 25);
					cameraActivity.filterView.setBlur(1.0F);
					topLeftButton.setImageResource(R.drawable.blur_pressed);
				} else {
					cameraActivity.filterView.setBlur(0.0F);
					topLeftButton.setImageResource(R.drawable.blur_selector);
					showHint(cameraActivity.getResources().getString(
							R.string.blur_hint_close), 25);
				}
				RegionUtil.getInstance(cameraActivity).setBlurEnabled(
						!RegionUtil.getInstance(cameraActivity).isBlurEnabled());
				eventName = "camera_click_blur";
				break;
			case R.id.ctvignette:
				if (cameraActivity.photoPending || controlsDisabled
						|| cameraActivity.isCameraOpening()) {
					return;
				}
				if (h != null) {
					h.removeCallbacks(hideMoreRunnable);
					h.postDelayed(hideMoreRunnable, 3000L);
				}
				cameraActivity.filterView.getVignette();
				if (!RegionUtil.getInstance(cameraActivity).isVignetteEnabled()) {
					showHint(cameraActivity.getResources().getString(
							R.string.vignette_hint_open), 25);
					cameraActivity.filterView.setVignette(1.0F);
					bottomButton.setImageResource(R.drawable.vignette_pressed);
				} else {
					showHint(cameraActivity.getResources().getString(
							R.string.vignette_hint_close), 25);
					cameraActivity.filterView.setVignette(0.0F);
					bottomButton.setImageResource(R.drawable.shade_corner_selector);
				}
				RegionUtil.getInstance(cameraActivity).setVignetteEnabled(
						!RegionUtil.getInstance(cameraActivity).isVignetteEnabled());
				eventName = "camera_click_vignette";
				break;
			case R.id.takePic:
				// A second tap while a capture is pending does nothing and logs nothing.
				if (cameraActivity.photoPending) {
					eventName = null;
					break;
				}
				saveUnlockState();
				// Capture is disabled and the shutter icon updated before takePicture runs.
				// Posting the call lets these UI changes happen first, on a later pass of the
				// handler's loop.
				setCaptureEnabled(false);
				updateShutterIcon(false);
				if (cameraActivity.shouldSaveLocally()) {
					CountEventLogger.logEvent(cameraActivity,
							"camera_click_capture_part2", "faststycam", "on");
				} else {
					CountEventLogger.logEvent(cameraActivity,
							"camera_click_capture_part2", "faststycam", "off");
				}
				if (h != null) {
					h.post(new Runnable() {

						@Override
						public void run() {
							cameraActivity.takePicture();
						}
					});
				}
				eventName = null;
				break;
			case R.id.camera_btn_shop: {
				// Hides the "new" badge once and persists that, then opens EventActivity with
				// request code 1.
				View newTag = rootView.findViewById(R.id.tag_new_btn_shop);
				if (newTag.getVisibility() == View.VISIBLE) {
					newTag.setVisibility(View.GONE);
					appConfig.storeBoolean("shop_AAA_new", false);
				}
				Intent intent = new Intent(cameraActivity, EventActivity.class);
				cameraActivity.startActivityForResult(intent, 1);
				eventName = "camera_click_event";
				break;
			}
			case R.id.camera_btn_flash:
				saveUnlockState();
				// The bound passed is the last valid index, 1, so the result stays inside the
				// two-entry flash arrays.
				cameraActivity.flashModeIndex = nextCircularIndex(
						cameraActivity.flashModeIndex, fillLightIcons.length - 1);
				flashButton
						.setImageResource(cameraActivity.cameraId == 0 ? flashIcons[cameraActivity.flashModeIndex]
								: fillLightIcons[cameraActivity.flashModeIndex]);
				// Only the front camera with fill-light support in the "on" mode uses the torch.
				// Every other combination, including "off" on the front camera, passes the mode
				// string to setFlashMode.
				if (cameraActivity.cameraId == 1
						&& DeviceFeatures.supportsFrontFillLight()
						&& flashModes[cameraActivity.flashModeIndex].equals("on")) {
					cameraActivity.turnOnTorch();
				} else {
					cameraActivity.setFlashMode(flashModes[cameraActivity.flashModeIndex]);
				}
				eventName = "camera_click_flash";
				break;
			case R.id.camera_btn_switch:
				// Switching is refused during a delayed capture and while the camera is still
				// opening, and neither case logs an event.
				if (cameraActivity.delayTimer.isCapturing()) {
					eventName = null;
					break;
				}
				saveUnlockState();
				if (cameraActivity.isCameraOpening()) {
					eventName = null;
					break;
				}
				// The icon is set for the camera being switched to. Leaving the back camera (0)
				// shows the front fill-light icon, enabled. Leaving the front camera shows the
				// back flash icon, which is enabled only when adLoaded and otherwise forced to
				// index 0.
				if (cameraActivity.cameraId == 0) {
					flashButton
							.setImageResource(fillLightIcons[cameraActivity.flashModeIndex]);
					flashButton.setEnabled(true);
				} else {
					flashButton
							.setImageResource(flashIcons[appConfig.adLoaded ? cameraActivity.flashModeIndex
									: 0]);
					flashButton.setEnabled(appConfig.adLoaded);
				}
				eventName = "camera_click_switchcamera";
				cameraActivity.switchCamera();
				break;
			case R.id.camera_more_image:
				if (topMoreListView.getVisibility() == View.VISIBLE) {
					hideMoreList();
				} else {
					showMoreList();
				}
				// The more button's new-point marker is cleared and its flag persisted on every
				// tap, whether the list opens or closes.
				topButtonLayout.findViewById(R.id.camera_top_more_new_point)
						.setVisibility(View.INVISIBLE);
				appConfig.storeBoolean("camera_top_more", false);
				eventName = "camera_click_more";
				break;
			case R.id.ctphoto:
				saveUnlockState();
				openGallery();
				eventName = "camera_click_gallery";
				break;
			case R.id.camera_btn_collage:
				// Toggles the collage strip: when it is visible, showPanel(0) closes it; otherwise
				// panel 3 is opened, the button is marked selected and the "new" badge is cleared
				// once.
				if (recyclerView.getVisibility() == View.VISIBLE) {
					showPanel(0);
				} else {
					showPanel(3);
					collageButton.setSelected(true);
					View newTag = rootView
							.findViewById(R.id.tag_new_btn_collage);
					if (newTag.getVisibility() == View.VISIBLE) {
						newTag.setVisibility(View.GONE);
						appConfig.storeBoolean("collage_new", false);
					}
				}
				eventName = "camera_click_collage";
				break;
			default:
				eventName = null;
				break;
			}
			if (eventName != null)
				Analytics.logEvent(appConfig.context, eventName);
		}
	};
	private Runnable hideMoreRunnable;
	public boolean zoomMode = false;
	CameraConfig settings;
	public CameraActivity cameraActivity;

	public CameraModeView(CameraActivity activity, FilterView filterView) {
		// The third argument, 1, is passed to CaptureViewMode, which decides what it means.
		super(activity, filterView, 1);
		settings = CameraConfig.getInstance(activity.getApplicationContext());
		cameraActivity = activity;

		// When the feature is on, the "filters/art" category is removed together with two of its
		// filters. The contains and remove calls use freshly built objects, so they match only if
		// those classes compare by value.
		if (FeatureCheck.isEnabled(cameraActivity.getApplicationContext(), FeatureCheck.FEATURE_KEY)) {

			Filter affimg = new Filter(cameraActivity, "filters/art/Smoke");
			Filter muddy = new Filter(cameraActivity, "filters/art/Muddy");

			if (FilterManager.getCategories().contains(
					new FilterCategory(cameraActivity, "filters/art"))) {
				FilterManager.getCategories().remove(
						new FilterCategory(cameraActivity, "filters/art"));

				if (FilterManager.getFilters().contains(affimg))
					FilterManager.getFilters().remove(affimg);
				if (FilterManager.getFilters().contains(muddy))
					FilterManager.getFilters().remove(muddy);
			}
			// The last filter index becomes the size of the full filter list, read before reload.
			// For 40 filters the stored index is 40, one past the last position at that moment.
			settings.setLastFilterIndex(FilterManager.getAllFilters().size());

			FilterManager.reload();
		}
		// All view binding happens here, after super has created the layouts that this method
		// inflates into.
		hideSaveTips();
	}

	@Override
	public void initViews() {
		// After an unlock flow of type 1 the collage that was locked is applied, starting again
		// from cell 0 with retake cleared.
		if (unlockState == 1 && this.unlockType == 1) {
			cameraActivity.collageIndex = 0;
			cameraActivity.retake = false;
			selectCollage(selectedCollage);
		}

		initSaveTips();
		// Hides the more list immediately, without its hide animation.
		if (topMoreListView.getVisibility() == View.VISIBLE) {
			topMoreListView.setVisibility(View.GONE);
		}
		rootView.findViewById(
				com.dalmero.stycam.R.id.tag_new_btn_collage).setVisibility(
				View.GONE);
		// The base initViews runs last, after this class has prepared its own panels.
		super.initViews();
	}

	/**
	 * Reapplies the saved collage only when the activity's current collageConfig is in the
	 * manager's list.
	 */
	protected void initSaveTips() {
		List<CollageConfig> list = CollageManager.getInstance(cameraActivity.getApplication()).getCollages();
		if (list.size() > 0 && list.contains(cameraActivity.collageConfig)) {
			// The saved index is clamped into range. With 5 collages, a saved index of 7 becomes 4
			// and a saved index of -1 becomes 0.
			int index = cameraSettings.getLastCollageIndex();
			if (index < 0) {
				index = 0;
			} else if (index >= list.size()) {
				index = list.size() - 1;
			}

			selectCollage(list.get(index));
			if (recyclerView != null) {
				// Only indices of 3 or more cause a scroll; lower ones leave the strip at its
				// current position.
				if (index >= 3) {
					recyclerView.scrollToPosition(index);
				}
			}
		}

		// modeListener is the collage adapter once it has been built; before that it may be null.
		if (modeListener != null)
			modeListener.notifyDataSetChanged();
	}

	public void hideSaveTips() {
		// Both layouts must be inflated into their containers before any findViewById below can
		// find the top-bar and more-list buttons.
		View.inflate(cameraActivity,
				com.dalmero.stycam.R.layout.view_mode_camera_top,
				topButtonLayout);
		View.inflate(cameraActivity,
				com.dalmero.stycam.R.layout.view_mode_top_camera_more_list,
				this.topListLayout);

		takePicButton.setOnClickListener(clickListener);
		photoButton = (RotateImageView) bottomLeftButtonLayout
				.findViewById(com.dalmero.stycam.R.id.ctphoto);
		photoButton.setOnClickListener(clickListener);
		bottomLeftButtonLayout.findViewById(
				com.dalmero.stycam.R.id.ctphoto_rl).setVisibility(View.VISIBLE);

		collageButton = (RotateImageView) bottomRightButtonLayout
				.findViewById(com.dalmero.stycam.R.id.camera_btn_collage);
		collageButton.setOnClickListener(clickListener);
		bottomRightButtonLayout.findViewById(
				com.dalmero.stycam.R.id.collage_rl)
				.setVisibility(View.VISIBLE);

		homeButton = (RotateImageView) topButtonLayout
				.findViewById(com.dalmero.stycam.R.id.camera_btn_home);
		shopButton = (RotateImageView) topButtonLayout
				.findViewById(com.dalmero.stycam.R.id.camera_btn_shop);
		// By default the shop entry and its badge are hidden and the home entry is shown. Home
		// finishes the activity.
		topButtonLayout.findViewById(
				com.dalmero.stycam.R.id.camera_btn_shop_rl).setVisibility(
				View.GONE);
		topButtonLayout.findViewById(com.dalmero.stycam.R.id.tag_new_btn_shop)
				.setVisibility(View.GONE);
		topButtonLayout.findViewById(com.dalmero.stycam.R.id.camera_btn_home_rl)
				.setVisibility(View.VISIBLE);
		
		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cameraActivity.finish();
			}
		});

		// Makeup mode hides both the home and shop entries. It also hides the collage button when
		// hideCollage is set.
		if (cameraActivity.makeupMode) {
			shopButton.setVisibility(View.INVISIBLE);
			topButtonLayout.findViewById(
					com.dalmero.stycam.R.id.camera_btn_home_rl).setVisibility(
					View.GONE);
			topButtonLayout.findViewById(
					com.dalmero.stycam.R.id.camera_btn_shop_rl).setVisibility(
					View.GONE);
			if (cameraActivity.hideCollage) {
				bottomRightButtonLayout.findViewById(
						com.dalmero.stycam.R.id.collage_rl).setVisibility(
						View.GONE);
			}
		}

		if (!appConfig.isFlagSet("shop_AAA_new")) {

		}
		flashButton = (RotateImageView) topButtonLayout
				.findViewById(com.dalmero.stycam.R.id.camera_btn_flash);

		// Initial flash icon: the back camera uses flashModeIndex only when adLoaded and otherwise
		// index 0. The front camera always uses its fill-light icon.
		this.flashButton
				.setImageResource(cameraActivity.cameraId == 0 ? flashIcons[appConfig.adLoaded ? cameraActivity.flashModeIndex
						: 0]
						: fillLightIcons[cameraActivity.flashModeIndex]);
		flashButton.setOnClickListener(clickListener);

		switchButton = (RotateImageView) topButtonLayout
				.findViewById(com.dalmero.stycam.R.id.camera_btn_switch);
		switchButton.setOnClickListener(clickListener);
		// With fewer than two cameras, switching stays disabled.
		if (Camera.getNumberOfCameras() < 2) {
			switchButton.setEnabled(false);
		}

		moreButton = (RotateImageView) topButtonLayout
				.findViewById(com.dalmero.stycam.R.id.camera_more_image);
		moreButton.setOnClickListener(clickListener);

		if (!appConfig.isCameraTopMore()) {
			topButtonLayout.findViewById(
					com.dalmero.stycam.R.id.camera_top_more_new_point)
					.setVisibility(View.INVISIBLE);
		}

		// Makeup mode hides the gallery button and creates no CameraHelper, so setPhotoThumbnail
		// does nothing in that mode unless a helper already exists.
		if (cameraActivity.makeupMode) {
			photoButton.setEnabled(false);
			bottomLeftButtonLayout.findViewById(
					com.dalmero.stycam.R.id.ctphoto_rl).setVisibility(View.GONE);
		} else {
			cameraHelper = new CameraHelper(cameraActivity.getResources(),
					photoButton, cameraActivity.contentResolver);
			cameraHelper.bindView(photoButton);
		}

		// Order matters here. The delay setting and the more list (which needs captureOverlay)
		// come first. The collage strip is built next, then the listener is registered, and
		// finally the last filter is selected with type 1.
		applyDelaySetting();

		this.initMoreList();
		this.showFacebookConnecting();
		CollageManager.getInstance(appConfig.context).addListener(this);

		selectFilterFrom(this.settings.getLastFilterIndex(), 1);

		// A positive index makes the collage adapter select that item on a later handler pass,
		// once the adapter is in place. Here it is always 0, so nothing is posted.
		final int initialIndex = getInitialDelayIndex();
		if (initialIndex > 0) {
			cameraActivity.handler.post(new Runnable() {

				@Override
				public void run() {
					modeListener.selectItem(initialIndex);
				}
			});
		}
	}

	/**
	 * Always returns 0 here, so the post at the end of hideSaveTips is skipped.
	 */
	protected int getInitialDelayIndex() {
		return 0;
	}

	/**
	 * Rotates each bound button to the given degree. Individual buttons are null-checked, but the
	 * top-bar and beauty-level arrays are not, so those must already be filled.
	 */
	public void rotateButtons(int degree) {

		if (photoButton != null)
			photoButton.setOrientation(degree, true);
		if (this.collageButton != null)
			collageButton.setOrientation(degree, true);
		if (shopButton != null)
			shopButton.setOrientation(degree, true);
		if (flashButton != null)
			flashButton.setOrientation(degree, true);
		if (switchButton != null)
			switchButton.setOrientation(degree, true);
		if (moreButton != null)
			moreButton.setOrientation(degree, true);
		if (homeButton != null)
			homeButton.setOrientation(degree, true);
		if (this.captureOverlay != null)
			captureOverlay.setOrientation(degree, true);
		if (this.shuffleButton != null)
			shuffleButton.setOrientation(degree, true);
		if (this.filterButton != null)
			filterButton.setOrientation(degree, true);
		if (this.topLeftButton != null)
			topLeftButton.setOrientation(degree, true);
		if (this.bottomButton != null)
			bottomButton.setOrientation(degree, true);
		if (this.beautyButton != null)
			beautyButton.setOrientation(degree, true);

		for (int n = 0; n < topBarIcons.length; n++) {
			topBarButtons[n].setOrientation(degree, true);
		}

		for (int n = 0; n < beautyLevelIcons.length; n++) {
			beautyLevelButtons[n].setOrientation(degree, true);
		}

		if (cameraActivity.delayTimeText != null)
			cameraActivity.delayTimeText.setOrientation(degree);

		if (this.addHintView != null) {
			addHintView.setRotation(degree);
		}

		if (cameraActivity.isometricPreview != null) {
			// A collage with more than one cell keeps the preview at rotation 0. A single cell, or
			// no collage at all, follows the device degree.
			if ((this.cameraActivity.collageConfig != null)
					&& (this.cameraActivity.collageConfig.getCellCount() > 1)) {
				this.cameraActivity.isometricPreview.setPreviewRotation(0);
			} else {
				this.cameraActivity.isometricPreview.setPreviewRotation(degree);
			}
		}

	}

	/**
	 * The stored delay in seconds (0, 3, 5 or 10) is passed directly as the timer's shot count.
	 */
	private void applyDelaySetting() {
		if (cameraActivity.delayTimer != null) {
			cameraActivity.delayTimer.setShotCount(settings.getDelayCaptureTimer());
		}
	}

	/**
	 * A thumbnail loads only when both the uri and the bitmap are present; otherwise the default
	 * gallery icon is shown. Without a CameraHelper the method does nothing.
	 */
	public void setPhotoThumbnail(Uri uri, Bitmap thumbnail) {
		if (cameraHelper != null) {
			if ((uri != null) && (thumbnail != null))
				cameraHelper.loadThumbnail(uri, thumbnail, false);
			else {
				photoButton
						.setImageResource(com.dalmero.stycam.R.drawable.ct_photo_select);
			}
		}
	}

	/**
	 * Builds the horizontal collage strip from CollageManager and makes one entry the activity's
	 * collageConfig. It runs at setup and again on every collage change.
	 */
	protected void showFacebookConnecting() {
		this.recyclerView = ((RecyclerView) this.rootView
				.findViewById(com.dalmero.stycam.R.id.collage_recyclerView_view));
		this.previewImage = ((ImageView) this.rootView
				.findViewById(com.dalmero.stycam.R.id.camera_collage_indicator));
		if (appConfig.isFlagSet("collage_new")) {

		}

		List<CollageConfig> list = CollageManager.getInstance(appConfig.context)
				.getCollages();
		// With an empty list, neither the adapter nor collageConfig is touched and the previous
		// modeListener is kept.
		if (list.size() != 0) {
			// The saved index is clamped first, then overridden by the position of the collage
			// whose path matches the current collageConfig. This keeps the current choice even
			// when the list order changes.
			int index = cameraSettings.getLastCollageIndex();
			if (index < 0) {
				index = 0;
			} else if (index >= list.size()) {
				index = list.size() - 1;
			}

			if (cameraActivity.collageConfig != null)
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getPath()
							.equals(cameraActivity.collageConfig.getPath())) {
						index = i;
						break;
					}
				}

			cameraActivity.collageConfig = list.get(index);
			final int collageIndex = index;

			// A normal tap starts the collage at cell 0 without retake. A locked tap stores the
			// collage and, for lock type 1 only, opens the unlock dialog with collageIndex, the
			// index chosen when this adapter was built. Other lock types do nothing.
			this.modeListener = new CollageAdapter(cameraActivity, list, index,
					new CollageListItemView.OnCollageClickListener() {

						@Override
						public void onCollageClick(CollageConfig collage) {
							cameraActivity.collageIndex = 0;
							cameraActivity.retake = false;
							selectCollage(collage);
						}

						@Override
						public void onLockedCollageClick(CollageConfig collage) {
							selectedCollage = collage;
							switch (collage.getLockType()) {
							case 1:
								showUnlockDialog(cameraActivity,
										R.string.share_to_unlock_collage_hint,
										collageIndex);

								HashMap<String, String> map = new HashMap<String, String>();
								map.put("event_name", "click locked collage");
								Analytics.logEvent(appConfig.context,
										"share_to_unlock_collage", map);
								break;
							default:
								break;
							}
						}
					});

			LinearLayoutManager layoutManager = new LinearLayoutManager(
					cameraActivity);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			// The layout is reversed for an Arabic locale so the strip runs right to left.
			layoutManager.setReverseLayout(CommonUtil.isArabicLocale());
			this.recyclerView.setLayoutManager(layoutManager);
			this.recyclerView.setAdapter(this.modeListener);
			if (index >= 3) {
				recyclerView.scrollToPosition(index);
			}
		}
	}

	/**
	 * Applies a collage to the preview. The icon, emoji, cover and ratio all come from the current
	 * cell index. The ratio given to setZoom is the value getFilterIndex returns for that cell.
	 */
	protected void selectCollage(CollageConfig collage) {
		cameraActivity.collageConfig = collage;
		previewImage.setImageBitmap(cameraActivity.collageConfig
				.getIcon(cameraActivity.collageIndex));
		cameraActivity.collageConfig.loadResources();
		cameraActivity.isometricPreview.setEmoji(cameraActivity.collageConfig
				.getEmoji(cameraActivity.collageIndex));
		cameraActivity.isometricPreview.setCover(cameraActivity.collageConfig
				.getCover(cameraActivity.collageIndex));

		setZoom(cameraActivity.collageConfig
				.getFilterIndex(cameraActivity.collageIndex));

		if (collage != null) {
			boolean newHdMode = CommonUtil.isAspect916((float) collage
					.getAspectRatio());
			// HD styling changes only when the 9:16 state flips, so picking another collage with
			// the same aspect leaves it alone.
			if (this.hdMode != newHdMode) {
				this.hdMode = newHdMode;
				cameraActivity.ratioTransformView.setVisibility(View.VISIBLE);
				cameraActivity.previewController
						.setEffectListener(new FilterSurface.OnDrawListener() {

							@Override
							public void onDraw() {
								// Each draw cancels the pending message 32770 and schedules it
								// again 500 ms later. With frames drawn every 33 ms it keeps being
								// pushed back, and it arrives only once drawing has stopped for
								// 500 ms.
								cameraActivity.handler
										.removeMessages(32770);
								cameraActivity.handler.sendEmptyMessageDelayed(
										32770, 500L);
							}
						});
				cameraActivity.previewController.setEffectVisible(newHdMode);
				collageButton
						.setImageResource(newHdMode ? R.drawable.collage_hd_selector
								: R.drawable.collage_selector);
				filterButton
						.setImageResource(newHdMode ? R.drawable.camera_filter_btn_hd_selector
								: R.drawable.camera_filter_btn_selector);

				beautyLevelIcons = (newHdMode ? beautyLevelHdSelectors
						: beautyLevelSelectors);

				beautyButton.setImageResource(beautyLevelIcons[beautyLevel]);
				beautyLevelLayout
						.setBackgroundColor(newHdMode ? 0x000000
								: Color.parseColor("#B3ffffff"));
				filterPanel.setBackgroundColor(newHdMode ? 0x000000
						: Color.parseColor("#B3ffffff"));
				if (newHdMode) {
					recyclerView.setBackgroundColor(0x000000);
				}
			}
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("collage_path", cameraActivity.collageConfig.getPath());
		map.put("water_mark", appConfig.isWatermarkSet() + "");
		map.put("cell_count", cameraActivity.collageConfig.getCellCount() + "");

		Analytics.logEvent(appConfig.context, "camera_select_collage", map);

		String uName = cameraActivity.collageConfig.getPath();
		if (null != uName) {
			String ratio = null;
			// Only these three collage paths produce a preview-ratio statistic; any other path
			// logs nothing here.
			if (uName.equals("collage/1_1_1_1"))
				ratio = "1x1";
			else if (uName.equals("collage/4_3_1_1"))
				ratio = "4x3";
			else if (uName.equals("collage/16_9_1_1"))
				ratio = "16x9";

			if (null != ratio)
				StatLogger.logEvent(cameraActivity.getApplicationContext(),
						"preview_ratio_use", "rateo_name", ratio);
		}

		// Any exception from the index lookup is swallowed, leaving the previously saved index in
		// place.
		try {
			cameraSettings.setLastCollageIndex(CollageManager.getInstance(
					cameraActivity.getApplication()).indexOf(collage));
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the preview ratio. In zoom mode it also picks the theme: a ratio of 0.9 gives the
	 * default icons, while 0.75 gives the white ones.
	 */
	public void setZoom(double zoom) {
		this.zoomRatio = zoom;
		cameraActivity.isometricPreview.setRatio((float) zoom);
		if (this.zoomMode) {
			// the white theme is used only while the preview does not cover the top bar
			if (zoom >= 0.87)
				applyTheme(false);
			else
				applyTheme(true);
		}

	}

	@Override
	protected void hidePanels() {
		super.hidePanels();
		// Closing panels also hides the collage strip, deselects its button and starts hiding the
		// more list.
		recyclerView.setVisibility(View.GONE);
		collageButton.setSelected(false);
		hideMoreList();
	}

	@Override
	public int selectFilterFrom(int index, int type) {
		return super.selectFilterFrom(index, type);
	}

	@Override
	public void reportSession() {
		super.reportSession();
		// Drops any pending message 32770 from the draw listener so that it cannot arrive after
		// this point.
		cameraActivity.handler.removeMessages(32770);
	}

	@Override
	public void releaseGiftBox() {
		super.releaseGiftBox();
		// Also drops the pending message 32770, as reportSession does.
		cameraActivity.handler.removeMessages(32770);
	}

	@Override
	public void initFilterPanel() {
		super.initFilterPanel();
	}

	/**
	 * Binds the more list, its animations, its auto-hide runnable and its buttons.
	 * hideMoreRunnable must exist before any click or delayed post can run it.
	 */
	private void initMoreList() {
		this.topMoreListView = ((TopMoreListView) this.topListLayout
				.findViewById(com.dalmero.stycam.R.id.bottom_more_list));
		this.topMoreListView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the list background runs the hide immediately on the click thread rather
				// than posting it.
				hideMoreRunnable.run();
			}
		});

		showMoreAnimation = AnimationUtils.loadAnimation(appConfig.context,
				R.anim.camera_more_list_show);
		hideMoreAnimation = AnimationUtils.loadAnimation(appConfig.context,
				R.anim.camera_more_list_hide);
		hideMoreAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				moreAnimating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// The list becomes GONE only when the slide-out finishes, which is why moreAnimating
			// stays true until then.
			@Override
			public void onAnimationEnd(Animation animation) {
				topMoreListView.setVisibility(View.GONE);
				moreAnimating = false;
			}
		});
		hideMoreRunnable = new Runnable() {
			@Override
			public void run() {
				// The hide animation starts only if the list is still visible, so a delayed run
				// after the list has closed does nothing.
				if (topMoreListView.getVisibility() == View.VISIBLE)
					topMoreListView.startAnimation(hideMoreAnimation);
			}
		};

		// Must run before the loop, which reads topBarIcons to give each button its starting
		// image.
		refreshTouchAndDelayIcons();

		for (int i = 0; i < topBarIcons.length; i++) {
			topBarButtons[i] = ((RotateImageView) topMoreListView
					.findViewById(topBarButtonIds[i]));
			topBarButtons[i].setImageResource(topBarIcons[i]);
			// The loop index is copied into a final variable so that each listener knows which
			// top-bar slot it belongs to.
			final int position = i;
			topBarButtons[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ((!cameraActivity.photoPending) && !controlsDisabled
							&& !cameraActivity.isCameraOpening()) {
						// Each use of a top-bar button pushes the auto-hide back to 3 seconds from
						// now.
						Handler h = rootView.getHandler();
						if (h != null) {
							h.removeCallbacks(hideMoreRunnable);
							h.postDelayed(hideMoreRunnable, 3000L);
						}
						String eventName = null;
						switch (position) {
						case 1:
							// If the next index comes out as 3, the button shows delay_time_ten,
							// the overlay shows capture_delay_10, 10 is stored and passed to the
							// timer, and "10" is shown as a hint. Index 0 shows no hint.
							int index = nextCircularIndex(getDelayIndex(),
									delayTimeIcons.length - 1);
							topBarButtons[position]
									.setImageResource(delayTimeIcons[index]);
							captureOverlay
									.setImageResource(delayTimeCaptureIcons[index]);
							settings.setDelayCaptureTimer(delaySeconds[index]);
							if (cameraActivity.delayTimer != null) {
								cameraActivity.delayTimer
										.setShotCount(delaySeconds[index]);
							}
							if (delaySeconds[index] > 0)
								showHint(delaySeconds[index] + "", 50);
							eventName = "camera_click_delaytime";
							break;
						case 0:
							// focusIndex comes from the old value. When touch capture was on, it
							// is 0: the plain icon is shown, the setting turns off and the close
							// hint appears. When it was off, index 1 maps to "on", so the open
							// hint appears as the setting turns on.
							int focusIndex = settings.isTouchCapture() ? 0 : 1;

							topBarButtons[position]
									.setImageResource(touchScreenIcons[focusIndex]);

							settings.setTouchCapture(!settings
									.isTouchCapture());
							if (flashModes[focusIndex].equals("on"))
								showHint(
										cameraActivity
												.getResources()
												.getString(
														com.dalmero.stycam.R.string.touch_screen_hint_open),
										20);
							else
								showHint(
										cameraActivity
												.getResources()
												.getString(
														com.dalmero.stycam.R.string.touch_screen_hint_close),
										20);
							eventName = "camera_click_touchscreen";
							break;
						case 2:
							Intent intent = new Intent(cameraActivity,
									SettingActivity.class);
							// Settings opens with request code 5. As the last case it needs no
							// break.
							cameraActivity.startActivityForResult(intent, 5);
							eventName = "camera_click_setting";
						}
						if (eventName != null)
							Analytics.logEvent(appConfig.context, eventName);
					}
				}
			});
		}

		// Blur and vignette live in the more list but use the shared click listener. At init a
		// stored "enabled" flag restores both the pressed icon and full strength 1.
		this.topLeftButton = ((RotateImageView) this.topMoreListView
				.findViewById(com.dalmero.stycam.R.id.ctblur));
		this.topLeftButton.setOnClickListener(this.clickListener);
		if (RegionUtil.getInstance(cameraActivity).isBlurEnabled()) {
			topLeftButton.setImageResource(R.drawable.blur_pressed);
			cameraActivity.filterView.setBlur(1.0F);
		}

		this.bottomButton = ((RotateImageView) this.topMoreListView
				.findViewById(com.dalmero.stycam.R.id.ctvignette));
		bottomButton.setOnClickListener(clickListener);
		if (RegionUtil.getInstance(cameraActivity).isVignetteEnabled()) {
			bottomButton.setImageResource(com.dalmero.stycam.R.drawable.vignette_pressed);
			cameraActivity.filterView.setVignette(1.0F);
		}
	}

	/**
	 * Writes into topBarIcons before the buttons read them. Slot 0 changes only when touch capture
	 * is on and otherwise keeps its default. The capture overlay is also set to match the stored
	 * delay.
	 */
	private void refreshTouchAndDelayIcons() {
		if (settings.isTouchCapture()) {
			topBarIcons[0] = R.drawable.touch_screen_pressed;
		}
		topBarIcons[1] = delayTimeIcons[getDelayIndex()];
		captureOverlay.setImageResource(delayTimeCaptureIcons[getDelayIndex()]);
	}

	private void showMoreList() {
		// Opening the list first closes other panels through showPanel(0), then slides in and
		// schedules the 3-second auto-hide.
		if (this.topMoreListView.getVisibility() != View.VISIBLE) {
			showPanel(0);
			this.topMoreListView.setVisibility(View.VISIBLE);
			this.topMoreListView.startAnimation(showMoreAnimation);
			Handler h = rootView.getHandler();
			if (h != null) {
				h.removeCallbacks(hideMoreRunnable);
				h.postDelayed(hideMoreRunnable, 3000L);
			}
		}
	}

	private void hideMoreList() {
		// When the list is hidden or already animating out, nothing happens. Otherwise the pending
		// delayed hide is replaced with one posted right away.
		if ((this.topMoreListView.getVisibility() == View.VISIBLE)
				&& !moreAnimating) {
			Handler h = rootView.getHandler();
			if (h != null) {
				h.removeCallbacks(hideMoreRunnable);
				h.post(hideMoreRunnable);
			}
		}
	}

	/**
	 * Maps stored seconds to an array index: 3→1, 5→2, 10→3. A value of 0 stays 0, and any other
	 * value is returned unchanged.
	 */
	private int getDelayIndex() {
		int index = settings.getDelayCaptureTimer();
		switch (index) {
		case 3:
			index = 1;
			break;
		case 5:
			index = 2;
			break;
		case 10:
			index = 3;
			break;
		}

		return index;
	}

	@Override
	public void enableControls() {
		super.enableControls();
		homeButton.setEnabled(true);
		moreButton.setEnabled(true);
		photoButton.setEnabled(true);
		// The flash is usable on the front camera, or on the back camera when adLoaded. The back
		// camera without it shows the disabled icon.
		flashButton.setEnabled((appConfig.adLoaded)
				|| (cameraActivity.cameraId == 1));
		if (!appConfig.adLoaded && cameraActivity.cameraId == 0) {
			flashButton
					.setImageResource(R.drawable.flash_close_disable);
		} else
			flashButton
					.setImageResource(cameraActivity.cameraId == 0 ? flashIcons[cameraActivity.flashModeIndex]
							: fillLightIcons[cameraActivity.flashModeIndex]);
		// The switch button gets its disabled icon with fewer than two cameras; otherwise it uses
		// the current theme's icon.
		if (Camera.getNumberOfCameras() < 2) {
			switchButton.setEnabled(false);
			switchButton
					.setImageResource(R.drawable.camera_switch_disable);
		} else {
			switchButton.setEnabled(true);
			switchButton.setImageResource(switchIcons[0]);
		}
	}

	@Override
	public void disableControls() {
		super.disableControls();
		flashButton.setEnabled(false);
		switchButton.setEnabled(false);
		photoButton.setEnabled(false);
		moreButton.setEnabled(false);
		homeButton.setEnabled(false);
	}

	@Override
	public void resetPanel() {
		// Closes the more list and then every other panel.
		hideMoreList();
		showPanel(0);
	}

	@Override
	public boolean isPanelShowing() {
		// Counts the more list, the collage strip and any base-class panel as a panel that is
		// showing.
		return (this.topMoreListView.getVisibility() == View.VISIBLE)
				|| (this.recyclerView.getVisibility() == View.VISIBLE)
				|| super.isPanelShowing();
	}

	/**
	 * Run before capture, flash, switch and gallery actions: it closes every panel and shows the
	 * shuffle button again.
	 */
	public void saveUnlockState() {
		hidePanels();
		shuffleButton.setVisibility(View.VISIBLE);
	}

	protected void openGallery() {
		// Opens the gallery with request code 11, marking the entry as coming from the gallery.
		Intent intent = new Intent(cameraActivity, GalleryActivity.class);

		intent.putExtra("enter_edit", "gallery");
		intent.putExtra("shareActivityCallFromGallery", 1);
		cameraActivity.startActivityForResult(intent, 11);
	}

	/**
	 * Uses the same image rule as enableControls but leaves the enabled state alone. applyTheme
	 * calls it to pick up the swapped icons.
	 */
	public void updateFlashIcon() {
		flashButton
				.setImageResource(cameraActivity.cameraId == 0 ? (appConfig.adLoaded ? flashIcons[cameraActivity.flashModeIndex]
						: R.drawable.flash_close_disable)
						: fillLightIcons[cameraActivity.flashModeIndex]);
	}

	@Override
	public void shuffleFilter() {
		super.shuffleFilter();
		// Re-selects the saved collage in the adapter after the base shuffle, then scrolls to the
		// position after it, index + 1.
		int index = CameraConfig.getInstance(cameraActivity.getApplication())
				.getLastCollageIndex();

		this.modeListener.selectItem(index);
		if (recyclerView != null) {
			recyclerView.scrollToPosition(cameraSettings
					.getLastCollageIndex() + 1);
		}
	}

	@Override
	public void onCollagesChanged() {
		// Rebuilds the strip and re-resolves collageConfig against the new list.
		showFacebookConnecting();
	}

	public void setBottomListLayout(int marginBottom, int height,
			int actionBarHeight) {

		// The bottom list takes the margin only when it is nonzero and smaller than 111 dp in
		// pixels.
		if ((DensityUtil.dipToPx(cameraActivity, 111.0F) > marginBottom)
				&& (marginBottom != 0)) {
			RelativeLayout bottomView = (RelativeLayout) rootView
					.findViewById(com.dalmero.stycam.R.id.bottom_list_rl);
			RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomView
					.getLayoutParams();
			bottomParams.bottomMargin = marginBottom;
			bottomView.setLayoutParams(bottomParams);
		}

		RelativeLayout.LayoutParams progressLayoutParams = (RelativeLayout.LayoutParams) progressLayout
				.getLayoutParams();
		progressLayoutParams.height = height;
		// The top margin can be negative. With an action bar height of 150, a margin of 40 and a
		// height of 60, the margin is 150 - 100 = 50, and a height of 130 gives -20.
		progressLayoutParams.topMargin = actionBarHeight
				- (marginBottom + height);
		progressLayout.setLayoutParams(progressLayoutParams);
	}

	public void setWhiteTheme(boolean on) {
		this.zoomMode = on;
		applyTheme(on);
		// In zoom mode setZoom runs right after, and its threshold can override the theme just
		// applied. Turning the theme on with a ratio of 0.9 ends with the default icons.
		if (this.zoomMode) {
			setZoom(cameraActivity.collageConfig
					.getFilterIndex(cameraActivity.collageIndex));
		}
	}

	/**
	 * Rewrites slot 0 of the shared icon arrays, so later lookups, such as a flash toggle or
	 * enableControls, use the themed set. Slot 1 is the same in both themes.
	 */
	protected void applyTheme(boolean on) {
		if (on) {
			fillLightIcons[0] = R.drawable.fill_light_off_white_selecor;
			fillLightIcons[1] = R.drawable.fill_light_on_pressed;

			flashIcons[0] = R.drawable.flash_close_white_selecor;
			flashIcons[1] = R.drawable.flash_open_pressed;

			moreIcons[0] = R.drawable.camera_more_white_selector;
			moreIcons[1] = R.drawable.camera_more_pressed;

			eventIcons[0] = R.drawable.event_icon_white_selector;

			switchIcons[0] = R.drawable.camera_switch_white_selector;

			homeIcons[0] = R.drawable.ic_home_white_selector;

			topButtonLayout
					.setBackgroundResource(R.drawable.camera_top_white_background);
		} else {
			fillLightIcons[0] = R.drawable.fill_light_off_selecor;
			fillLightIcons[1] = R.drawable.fill_light_on_pressed;

			flashIcons[0] = R.drawable.flash_close_selecor;
			flashIcons[1] = R.drawable.flash_open_pressed;

			moreIcons[0] = R.drawable.camera_more_selector;
			moreIcons[1] = R.drawable.camera_more_pressed;

			eventIcons[0] = R.drawable.event_icon_selecor;

			switchIcons[0] = R.drawable.camera_switch_selector;

			homeIcons[0] = R.drawable.ic_home_selector;

			topButtonLayout.setBackgroundResource(0);
		}

		moreButton.setImageResource(moreIcons[0]);
		updateFlashIcon();

		// Fewer than two cameras always gives the disabled switch icon, regardless of theme.
		if (Camera.getNumberOfCameras() < 2) {
			switchButton.setEnabled(false);
			switchButton
					.setImageResource(R.drawable.camera_switch_disable);
		} else {
			switchButton.setImageResource(switchIcons[0]);
		}

		homeButton.setImageResource(homeIcons[0]);
	}

	public void selectEmojiCollage() {
		// Selection goes through the adapter's name lookup with this exact string.
		modeListener.selectByName("1_1_2_2 _emoji");
	}

	public void updateShutterIcon(boolean select) {
		// The shutter icon changes only when photos are saved locally; otherwise it is left as it
		// is.
		if (this.cameraActivity.shouldSaveLocally()) {
			takePicButton
					.setImageResource(select ? R.drawable.paizhao_select
							: R.drawable.paizhao_pressed);
		}
	}
}
