/*
 * Opens the shared one-slider face tool on the TEETH_WHITEN feature with the teeth_white label,
 * logging under CleanTeeth and starting the slider at 50.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;

/**
 * Teeth whitening: takes the colour out of the mouth and lightens it.
 */
public class EditorViewTeethWhiten extends EditorViewFeature {

	public EditorViewTeethWhiten(Context context, EditSession engine) {
		super(context, engine, FeatureInfo.TEETH_WHITEN, R.string.teeth_white, "CleanTeeth", 50);
	}
}
