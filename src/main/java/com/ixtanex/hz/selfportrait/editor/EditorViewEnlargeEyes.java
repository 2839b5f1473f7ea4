/*
 * Enlarge-eyes edit screen. It adds a strength seek bar (0 to 100, starting at 50) to the base
 * panel and renders the effect through the session's effect engine, using a FeatureInfo built with
 * 5. Moving the bar only updates the intensity and the percent label; the effect is recomputed on
 * the session bitmap when the drag ends. Changing the face points reverts the session, sets the
 * strength to 0 and reloads the face info into MakeupEngine. Confirm, back and cancel log the last
 * strength as analytics events.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetor.analytics.Analytics;
import com.melnetor.faceeditor.R;
import com.melnetor.stat.EventLogger;
import com.melnetor.util.CommonUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

/**
 * enlarge eye view
 */
public class EditorViewEnlargeEyes extends EditorViewBase implements SeekBar.OnSeekBarChangeListener, FacePointDisplayView.OnFacePointChangeListener {

	private SeekBar strengthSeek = null;
	private Bitmap bitmap = null;
	private FeatureInfo featureInfo = null;
	private CommonHelpView helpView = null;
	private ImageView guideImage = null;
	private SharedPreferences prefs = null;

	/**
	 * Holds the bar position as text, updated on every progress change, and used in the logged
	 * events and the value stored on confirm.
	 */
	private String lastStrength = "50";

	/**
	 * Create a editor view for enlarge eye feature 
	 * @param context the context
	 * @param attrs any attribute
	 */
	public EditorViewEnlargeEyes(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	/**
	 * Create a editor view for enlarge eye feature
	 * @param context the context this view is running in
	 * @param engine engine handle of the current edit session
	 */
	public EditorViewEnlargeEyes(Context context, EditSession engine) {
		super(context, engine);
		initViews();
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initViews(){
		setTitle(R.string.edt_lbl_enlargeeyes);
		inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);
		
		((TextView)bottomPanel.findViewById(R.id.tx_content)).setText(R.string.edt_lbl_enlargeeyes);//set text
		
		featureInfo = new FeatureInfo(5);
		bitmap = editSession.getImage().getBitmap();
		strengthSeek = (SeekBar) findViewById(R.id.editor_trim_seek);
		
		if(CommonUtil.isRtlSupported()){
			strengthSeek.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
		
		// The listener is set before setProgress(50), so that call goes through onProgressChanged:
		// the intensity becomes 50 and "50%" is shown before the first makeEffect.
		strengthSeek.setOnSeekBarChangeListener(this);
		strengthSeek.setMax(100);
		strengthSeek.setMinimumHeight(10);
		strengthSeek.setProgress(50);
		
		setupButtons();
		
		// A null bitmap is only logged; setup carries on.
		if(bitmap == null){
			Log.e("xu", "currBmp null");
		}
		editSession.getEffectEngine().setFeature(featureInfo);
		editSession.getEffectEngine().makeEffect(bitmap);
		facePointDisplay.setShowFeatures(false, false);
		facePointDisplay.setOnFacePointChangeListener(this);
		EventLogger.logEvent(getContext(), "edit_BigEye_use");
		
	}
	
	/**
	 * Hides the guide image if it is showing and stores false for vertGuide in prefs.
	 */
	private void initAnimations() {
		if (guideImage != null && guideImage.getVisibility() == View.VISIBLE) {
			guideImage.clearAnimation();
			guideImage.setVisibility(View.GONE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("vertGuide", false);
			editor.commit();
		}
	}

	/**
	 * Replaces the base check on the session: an intensity of 0 counts as unedited, so confirmEdit
	 * then does not push the bitmap to EditEngine.
	 */
	@Override
	public boolean isEdited() {
		return featureInfo.GetIntensity() > 0;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		lastStrength = "" + progress;//上次保存的提交百分比
		// Runs for both user and code changes; a progress of 73 gives a lastStrength of "73" and
		// the label "73%".
		featureInfo.setIntensity(progress);
		
		barText.setVisibility(View.VISIBLE);
		barText.setText(progress + "%");//update the unit to %
		
		// Cancels any running push-out from hideBarText so the label stays on screen.
		barText.clearAnimation();
		
		initAnimations();//hide guide picture of process bar when move process bar
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		facePointDisplay.setPointsVisible(false);
		
		if (guideImage != null) {
			guideImage.clearAnimation();
			guideImage.setVisibility(View.GONE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("vertGuide", false);
			editor.commit();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The effect is recomputed only here, at the end of a drag, and not for each progress
		// step.
		editSession.getEffectEngine().setFeature(featureInfo);
		editSession.getEffectEngine().makeEffect(bitmap);
		facePointDisplay.invalidate();
		handler.sendEmptyMessageDelayed(28673, 500);
	}

	@Override
	public void onPrepareSave() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Called by the base confirmEdit before the result is applied, and logs the bar position.
		map.put("strength", String.valueOf(strengthSeek.getProgress()));
		Analytics.onEvent(editorConfig.context, "btnBigEyeSave", map); 
	}

	@Override
	public boolean onBackPressed() {
		// Logs before the base class runs, so the events are sent even when the display view then
		// consumes the back press.
		Analytics.onEvent(editorConfig.context,"btnBigEyeCancel");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("BigEye_no", lastStrength);
		EventLogger.logEvent(getContext(), "edit_BigEye_no", map);
		return super.onBackPressed();
	}

	@Override
	public void onFacePointChanged(FaceInfo info) {
		// A nonzero strength is undone first: the session is reverted, the bitmap is fetched
		// again, and setProgress(0) goes through onProgressChanged, setting the intensity to 0 and
		// lastStrength to "0".
		if(strengthSeek.getProgress() != 0){
			editSession.revert();
			bitmap = editSession.getImage().getBitmap();
			strengthSeek.setProgress(0);
			handler.sendEmptyMessageDelayed(28673, 500);
		}
		// Face info is reloaded against the current bitmap whether or not the strength was reset.
		MakeupEngine.ReloadFaceInfo(bitmap, info);
	}

	@Override
	protected void confirmEdit() {
		super.confirmEdit();
		
		// Stored after the base confirm has applied the result and sent its message.
		editSession.enlargeEyesStrength = lastStrength;
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("BigEye_yes", lastStrength);
		EventLogger.logEvent(getContext(), "edit_BigEye_yes", map);
		
	}

	@Override
	protected void onCancel() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("BigEye_no", lastStrength);
		EventLogger.logEvent(getContext(), "edit_BigEye_no", map);
	}
	
}
