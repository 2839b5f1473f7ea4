/*
 * Opens the shared one-slider face tool on the FLECKER_REMOVE feature with the fleckerremove
 * label, logging under FleckerRemove and starting the slider at 50.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;

/**
 * Freckle removal: smooths the face strongly.
 */
public class EditorViewFleckerRemove extends EditorViewFeature {

	public EditorViewFleckerRemove(Context context, EditSession engine) {
		super(context, engine, FeatureInfo.FLECKER_REMOVE, R.string.edt_lbl_fleckerremove, "FleckerRemove", 50);
	}
}
