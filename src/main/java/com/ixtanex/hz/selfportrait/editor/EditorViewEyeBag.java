/*
 * Passes FeatureInfo.EYE_BAG, the eye bag label, the name "EyeBag" and 50 to EditorViewFeature,
 * which supplies all of the tool's behaviour.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;

/**
 * Eye bags: smooths and lightens the skin under the eyes.
 */
public class EditorViewEyeBag extends EditorViewFeature {

	public EditorViewEyeBag(Context context, EditSession engine) {
		super(context, engine, FeatureInfo.EYE_BAG, R.string.edt_lbl_eyebag, "EyeBag", 50);
	}
}
