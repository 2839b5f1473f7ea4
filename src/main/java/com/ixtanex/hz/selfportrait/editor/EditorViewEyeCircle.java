/*
 * Configures EditorViewFeature for FeatureInfo.EYE_CIRCLE with the R.string.eye_bag1 label, the
 * name "RemoveDarkCircles" and 50; all behaviour comes from that base class.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;

/**
 * Dark circles: smooths and lightens the skin under the eyes.
 */
public class EditorViewEyeCircle extends EditorViewFeature {

	public EditorViewEyeCircle(Context context, EditSession engine) {
		super(context, engine, FeatureInfo.EYE_CIRCLE, R.string.eye_bag1, "RemoveDarkCircles", 50);
	}
}
