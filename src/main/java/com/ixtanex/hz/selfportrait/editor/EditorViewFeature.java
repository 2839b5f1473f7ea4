/*
 * Drives one slider-controlled effect through the session's effect engine. The constructor wires
 * the seek bar, the feature and the face point display, then renders once at the starting
 * strength. While the user drags, only the feature's intensity changes, and the engine renders
 * again when the finger lifts. Moving a face point reloads the face into the engine and renders
 * again. Confirm and cancel log the last strength under the event name the subclass gives.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetor.faceeditor.R;
import com.melnetor.stat.EventLogger;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;

import java.util.HashMap;

/**
 * A face tool with one strength slider, 0 to 100: the effect engine renders the feature over the
 * working image when a drag ends, and confirm applies it. Built like the enlarge eyes view.
 */
abstract class EditorViewFeature extends EditorViewBase implements SeekBar.OnSeekBarChangeListener,
		FacePointDisplayView.OnFacePointChangeListener {

	protected SeekBar strengthSeek = null;
	protected FeatureInfo featureInfo = null;
	/**
	 * The working image as it was when the tool opened; every render and face reload below works
	 * on this same bitmap.
	 */
	protected Bitmap bitmap = null;
	private final String eventName;
	/**
	 * Slider value as text, kept only for the confirm and cancel events; it starts at the
	 * subclass's strength.
	 */
	private String lastStrength;

	EditorViewFeature(Context context, EditSession engine, int featureType, int titleId, String eventName, int strength) {
		super(context, engine);
		this.eventName = eventName;
		lastStrength = "" + strength;
		setTitle(titleId);
		// Inflated first because the lookups below find the label and the seek bar in this layout.
		inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);
		((TextView) bottomPanel.findViewById(R.id.tx_content)).setText(titleId);

		featureInfo = new FeatureInfo(featureType);
		bitmap = editSession.getImage().getBitmap();
		strengthSeek = (SeekBar) findViewById(R.id.editor_trim_seek);
		// The listener is set before setProgress so that the seek bar's change from 0 reaches
		// onProgressChanged and puts the starting strength into featureInfo before the first
		// makeEffect; a starting strength of 0 would report no change.
		strengthSeek.setOnSeekBarChangeListener(this);
		strengthSeek.setMax(100);
		strengthSeek.setProgress(strength);

		setupButtons();
		editSession.getEffectEngine().setFeature(featureInfo);
		editSession.getEffectEngine().makeEffect(bitmap);
		facePointDisplay.setShowFeatures(false, false);
		facePointDisplay.setOnFacePointChangeListener(this);
		EventLogger.logEvent(getContext(), "edit_" + eventName + "_use");
	}

	@Override
	public boolean isEdited() {
		// Edited means a non-zero intensity, so a tool left at 0 counts as untouched.
		return featureInfo.GetIntensity() > 0;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		lastStrength = "" + progress;
		// Only the intensity changes while dragging; nothing is rendered until the drag ends.
		featureInfo.setIntensity(progress);
		barText.setVisibility(View.VISIBLE);
		barText.setText(progress + "%");
		barText.clearAnimation();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		facePointDisplay.setPointsVisible(false);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Hands the feature, with the intensity the drag left, to the engine before rendering.
		editSession.getEffectEngine().setFeature(featureInfo);
		editSession.getEffectEngine().makeEffect(bitmap);
		facePointDisplay.invalidate();
		handler.sendEmptyMessageDelayed(28673, 500);
	}

	@Override
	public void onFacePointChanged(FaceInfo info) {
		// The moved points are loaded into the engine for this bitmap before it renders again, so
		// the effect follows the edited face.
		MakeupEngine.ReloadFaceInfo(bitmap, info);
		editSession.getEffectEngine().makeEffect(bitmap);
		facePointDisplay.invalidate();
	}

	@Override
	protected void confirmEdit() {
		// The base confirmation runs before the event is logged with the last strength.
		super.confirmEdit();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(eventName + "_yes", lastStrength);
		EventLogger.logEvent(getContext(), "edit_" + eventName + "_yes", map);
	}

	@Override
	protected void onCancel() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(eventName + "_no", lastStrength);
		EventLogger.logEvent(getContext(), "edit_" + eventName + "_no", map);
	}
}
