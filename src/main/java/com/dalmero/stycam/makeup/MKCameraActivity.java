/*
 * A makeup variant of the camera screen. It installs a MakeupFilterPanel as the camera UI, hides
 * the shuffle, collage, filter and beauty buttons, and overlays a help guide that scales in from,
 * and back to, a help button in the bottom-right corner. A captured picture is saved either to the
 * media store or to a private file, then handed to MakeupActivity together with the makeup folder
 * name taken from the starting intent. Results coming back from the editor or from the panel's
 * gallery are checked for a "toback" target, so this screen can finish and pass that target
 * further back.
 */
package com.dalmero.stycam.makeup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.stats.StatsHelper;
import com.melnetor.util.AppUtil;
import com.melnetor.util.CameraHelper;
import com.melnetor.util.ClickGuard;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.MediaSaver;
import com.melnetor.util.ToastUtil;
import com.dalmero.stycam.camera.CameraActivity;
import com.dalmero.stycam.makeup.data.MakeupDataLoader;

import java.io.File;

public class MKCameraActivity extends CameraActivity {

	private RelativeLayout panelLayout;
	private ImageView helpTipImage;
	private View guideView;
	private RelativeLayout cameraTipLayout;
	public ObjectAnimator tipAnimator = null;

	public String makeupFolderName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The overlay setup runs after super.onCreate because it uses cameraUi, prefs and views,
		// which must already exist by then.
		super.onCreate(savedInstanceState);
		showGalleryShortcutDialog();
	}

	@Override
	public void initViews() {
		super.initViews();
		// Beauty smoothing starts at 0 here. The folder name, when present, is later forwarded to
		// both the editor and the gallery.
		filterView.setBeauty(0.0F);

		if (getIntent().hasExtra("makeup_resfolder_name")) {
			this.makeupFolderName = getIntent().getStringExtra("makeup_resfolder_name");
		}
	}

	private void showGalleryShortcutDialog() {

		cameraUi.shuffleButton.setVisibility(View.GONE);
		cameraUi.collageButton.setVisibility(View.GONE);
		cameraUi.filterButton.setVisibility(View.GONE);
		cameraUi.beautyButton.setVisibility(View.GONE);

		panelLayout = (RelativeLayout) findViewById(com.dalmero.stycam.R.id.rl_panel);
		// Inflating against panelLayout with attachToRoot false gives the view its parent's layout
		// param type. It is then added explicitly so it fills the whole panel.
		RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(com.dalmero.stycam.R.layout.mkcamera_tips,panelLayout,false);
		view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		panelLayout.addView(view);

		helpTipImage = new ImageView(this);
		helpTipImage.setImageResource(com.dalmero.stycam.R.drawable.mkcamera_help_tip_selector);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.bottomMargin = DensityUtil.dip2px(this, 25f);
		lp.rightMargin = DensityUtil.dip2px(this, 10f);
		panelLayout.addView(helpTipImage,lp);

		guideView = findViewById(com.dalmero.stycam.R.id.tip_dialog_guide);
		cameraTipLayout = (RelativeLayout) findViewById(com.dalmero.stycam.R.id.tip_dialog_camera_rl);

		guideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(guideView.getVisibility() == View.VISIBLE) {
					animateTip(false);
				}
			}
		});

		// An empty listener makes the layout clickable, so taps on it are consumed there instead
		// of reaching the views beneath it.
		cameraTipLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		helpTipImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ClickGuard drops rapid repeat taps, so the open animation is not restarted while
				// it is still running.
				if (ClickGuard.isNotFastClick() ) {
					guideView.setVisibility(View.VISIBLE);
					animateTip(true);
				}
			}
		});

		findViewById(com.dalmero.stycam.R.id.dialog_tip_image_bottom_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animateTip(false);
			}
		});

		// The guide opens on its own only while the first-run flag is set, and the flag is cleared
		// at once so later launches start without it.
		if (prefs.isFlagSet("mkcamera_guide_first")) {
			guideView.setVisibility(View.VISIBLE);
			prefs.storeBoolean("mkcamera_guide_first", false);
		}

		new MakeupDataLoader(this.getApplicationContext()).load();
	}

	// The tip dialog scales between full size and the help button near the bottom-right corner.
	public void animateTip(final boolean open) {
		// These are the offsets from the screen centre toward the help button. For example, with a
		// 1080x1920 screen at density 3: width 540 - 60 - 30 = 450, height 960 - 60 - 333 - 30 =
		// 537.
		int deltaWidth = prefs.screenWidth / 2 - DensityUtil.dip2px(this, 20f) - DensityUtil.dip2px(this, 10f);
		int deltaHeight = prefs.screenHeight / 2 - DensityUtil.dip2px(this, 20f) - DensityUtil.dip2px(this, 111f) - DensityUtil.dip2px(this, 10f);

		// Opening animates the scale from 0 to 1 and the translation from the corner offset to 0.
		// Closing animates the same values in reverse.
		float scaleHideXY = open ? 0.0f : 1.0f;
		float scaleShowXY = open ? 1.0f : 0.0f;
		int deltaHideWidth = open ? deltaWidth : 0;
		int deltaShowWidth = open ? 0 : deltaWidth;
		int deltaHideHeight = open ? deltaHeight : 0;
		int deltaShowHeight = open ? 0 : deltaHeight;

		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", scaleHideXY, scaleShowXY);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", scaleHideXY,scaleShowXY);

		PropertyValuesHolder pvhTransX = PropertyValuesHolder.ofFloat("translationX",deltaHideWidth, deltaShowWidth);
		PropertyValuesHolder pvhTransY = PropertyValuesHolder.ofFloat("translationY",deltaHideHeight, deltaShowHeight);

		tipAnimator = ObjectAnimator.ofPropertyValuesHolder(cameraTipLayout, pvhX, pvhY, pvhTransX, pvhTransY);
		tipAnimator.setDuration(500);
		tipAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Only a close hides guideView, and only after the shrink has finished, so the
				// dialog stays visible while it animates away.
				if(!open) {
					guideView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		tipAnimator.start();
	}

	@Override
	protected void initCameraUi() {
		// The panel's openGallery casts its activity to MKCameraActivity, so this pairing of
		// activity and panel must be kept.
		cameraUi = new MakeupFilterPanel(this, filterView);
	}

	@Override
	protected void showHelpIfNeeded() {}

	@Override
	public void onFling2(int direction) {}

	@Override
	public void onBackPressed() {
		// Back first closes an open guide with the animation. Only when the guide is hidden does
		// the normal back handling run.
		if(guideView.getVisibility() == View.VISIBLE) {
			animateTip(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void openEditor(Uri uri, String path) {
		StatsHelper.onEvent(this.getApplicationContext(), "beautyCamera_capture_click");
		// Mirroring is requested only when cameraId is 1 and the mirror preference is on. Crop is
		// requested when the device orientation is 90 or 270.
		boolean mirror = this.cameraId == 1 && prefs.isMirrorEnabled();
		Intent intent = new Intent(this, MakeupActivity.class);
		intent.setData(uri);
		intent.putExtra("crop", this.deviceOrientation == 90 || this.deviceOrientation == 270);
		intent.putExtra("path", path);
		intent.putExtra("share_from_activity", 1);
		intent.putExtra("mirror", mirror);
		if(!TextUtils.isEmpty(this.makeupFolderName)) {
			intent.putExtra("makeup_resfolder_name", this.makeupFolderName);
		}

		// Request code 4609 is handled in onActivityResult, in the same case as the gallery's
		// 4610.
		this.startActivityForResult(intent, 4609);
	}

	@Override
	protected void promptGalleryShortcut() {}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case 4609:
			case 4610:
				// If the returning screen named a different activity in "toback", the name is
				// passed upward with RESULT_OK (-1) and this screen finishes, so the stack unwinds
				// toward that activity. A name equal to this class stops the unwinding here.
				if(data != null && data.hasExtra("toback") && !this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
					Intent result = new Intent();
					result.putExtra("toback", data.getStringExtra("toback"));
					this.setResult(-1, result);
					this.finish();
				}
			default:
		}
	}

	@Override
	protected void savePicture(byte[] data) {
		Uri uri;
		String path;
		// Saving the original inserts the JPEG bytes into the media store under a timestamped file
		// name. A failure shows a toast and leaves uri null.
		if(this.appSettings.isSaveOriginImage()) {
			long time = System.currentTimeMillis();
			path = CameraHelper.createFileName(time);
			MediaSaver.prepare();

			try {
				uri = MediaSaver.insertImage(this.getContentResolver(), path, time, null, data, 0, 0);
			} catch (Exception e) {
				ToastUtil.show(this.prefs.context, com.dalmero.stycam.R.string.file_save_failed);
				uri = null;
			}
		} else {
			// The private file is named by collageIndex, so a shot with the same index overwrites the
			// earlier file.
			path = this.getFilesDir().getAbsolutePath() + "/" + this.collageIndex + ".jpg";
			CommonUtil.saveBytes(data, path);
			uri = Uri.fromFile(new File(path));
		}

		// Every capture is counted before the editor opens, whichever save branch ran.
		AppUtil.recordTotalCapture(this.getApplicationContext());
		this.openEditor(uri, path);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
