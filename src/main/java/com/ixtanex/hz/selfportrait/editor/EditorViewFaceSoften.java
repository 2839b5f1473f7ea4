/*
 * Opens the shared one-slider face tool on the SOFTEN feature with the soften label, logging under
 * Smooth and starting the slider at 50.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;

/**
 * Skin softening: blends a blur into the face.
 */
public class EditorViewFaceSoften extends EditorViewFeature {

	public EditorViewFaceSoften(Context context, EditSession engine) {
		super(context, engine, FeatureInfo.SOFTEN, R.string.edt_lbl_soften, "Smooth", 50);
	}
}
