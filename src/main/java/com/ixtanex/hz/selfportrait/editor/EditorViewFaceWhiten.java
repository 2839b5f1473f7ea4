/*
 * Opens the shared one-slider face tool on the WHITEN feature with the white label, logging under
 * Lighten and starting the slider at 50.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;

/**
 * Skin whitening: lightens the face.
 */
public class EditorViewFaceWhiten extends EditorViewFeature {

	public EditorViewFaceWhiten(Context context, EditSession engine) {
		super(context, engine, FeatureInfo.WHITEN, R.string.edt_lbl_white, "Lighten", 50);
	}
}
