/*
 * Opens the shared one-slider face tool on the THIN_WING feature with the thinofwing label,
 * logging under ThinOfWing and starting the slider at 50.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;

/**
 * Nose wings: narrows the nose.
 */
public class EditorViewThinOfWing extends EditorViewFeature {

	public EditorViewThinOfWing(Context context, EditSession engine) {
		super(context, engine, FeatureInfo.THIN_WING, R.string.edt_lbl_thinofwing, "ThinOfWing", 50);
	}
}
