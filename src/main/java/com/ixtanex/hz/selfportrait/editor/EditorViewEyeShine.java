/*
 * Configures EditorViewFeature for FeatureInfo.EYE_SHINE with the R.string.eye_bright label, the
 * name "LightEyes" and 50, and defines nothing else.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;

/**
 * Bright eyes: lightens the eyes.
 */
public class EditorViewEyeShine extends EditorViewFeature {

	public EditorViewEyeShine(Context context, EditSession engine) {
		super(context, engine, FeatureInfo.EYE_SHINE, R.string.eye_bright, "LightEyes", 50);
	}
}
