/*
 * Opens the shared one-slider tool on the ONE_KEY feature, logging under OneKey and starting at
 * 60; the handler goes to setHandler only after the shared constructor has run.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.os.Handler;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;

/**
 * One-key beautify: softens and lightens the face and enlarges the eyes together.
 */
public class EditorViewOneKeyBeautify extends EditorViewFeature {

	public EditorViewOneKeyBeautify(Context context, Handler handler, EditSession engine) {
		super(context, engine, FeatureInfo.ONE_KEY, R.string.edt_lbl_onekey, "OneKey", 60);
		setHandler(handler);
	}
}
