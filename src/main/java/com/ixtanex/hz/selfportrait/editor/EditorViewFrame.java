/*
 * Opens the shared one-slider tool on the FRAME feature with the frame button's label, logging
 * under Frame and starting the slider lower, at 30.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;

/**
 * No-crop frame: puts the whole image on a white square; the slider sets the margin.
 */
public class EditorViewFrame extends EditorViewFeature {

	public EditorViewFrame(Context context, EditSession engine) {
		super(context, engine, FeatureInfo.FRAME, R.string.editor_main_btn_frame, "Frame", 30);
	}
}
