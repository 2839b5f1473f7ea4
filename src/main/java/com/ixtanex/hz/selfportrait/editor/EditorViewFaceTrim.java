/*
 * Opens the shared one-slider face tool on the SLIM feature with the facetrim label, logging under
 * Slim and starting the slider at 50.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;

/**
 * Face slimming: pulls the cheeks in towards the middle of the face.
 */
public class EditorViewFaceTrim extends EditorViewFeature {

	public EditorViewFaceTrim(Context context, EditSession engine) {
		super(context, engine, FeatureInfo.SLIM, R.string.edt_lbl_facetrim, "Slim", 50);
	}
}
