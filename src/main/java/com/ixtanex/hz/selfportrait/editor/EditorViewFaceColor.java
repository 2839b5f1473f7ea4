/*
 * Opens the shared one-slider face tool on the FACE_COLOR feature with the facecolor label,
 * logging under Foundation and starting the slider at 50.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;

/**
 * Foundation: warms the skin colour of the face, or of the whole image when no face is found.
 */
public class EditorViewFaceColor extends EditorViewFeature {

	public EditorViewFaceColor(Context context, EditSession engine) {
		super(context, engine, FeatureInfo.FACE_COLOR, R.string.edt_lbl_facecolor, "Foundation", 50);
	}
}
