/*
 * Sets up the EditorViewFeature tool for FeatureInfo.DEBLEMISH with the deblemish label, the name
 * "DotsFix" and the value 50, and adds no behaviour of its own.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;

/**
 * Blemish removal: smooths the face strongly.
 */
public class EditorViewDeblemish extends EditorViewFeature {

	public EditorViewDeblemish(Context context, EditSession engine) {
		super(context, engine, FeatureInfo.DEBLEMISH, R.string.edt_lbl_deblemish, "DotsFix", 50);
	}
}
