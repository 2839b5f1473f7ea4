/*
 * Builds a full-screen editor where the user sets the eye and mouth points on a photo, then
 * returns the session's first face as the result. onCreate loads the image into an EditSession,
 * hands that session to a FacePointDisplayView, and adds a bottom bar whose confirm button reads
 * the faces back from the same session. Subclasses change only where the bitmap comes from
 * (loadBitmap) and which extra carries the face (resultKey).
 */
package com.ixtanex.hz.selfportrait.makeup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.faceeditor.EditorConfig;
import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.FacePointDisplayView;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;

/**
 * Lets the user place the eyes and the mouth by hand when no face was found. The image is the
 * bitmap the editor cached under "editoract_uniq_key", else the one at the intent's data. Confirm
 * returns the face as "face_info" together with "target_mode".
 */
public class FacePointActivity extends Activity {
	/**
	 * Owns the image and its faces; the display view edits them through it and confirm reads them
	 * from it, so both must share this one instance.
	 */
	protected EditSession session;
	protected FacePointDisplayView displayView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = new EditSession(getApplicationContext());
		Bitmap bitmap = loadBitmap();
		// A handed-over bitmap wins; the intent's data URI is tried only when loadBitmap gives
		// null, and if that is missing or fails to load the screen closes as cancelled before any
		// view is built.
		if (bitmap != null) {
			session.setBitmap(bitmap);
		} else if (getIntent().getData() == null || !session.loadImage(getIntent().getData())) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		displayView = new FacePointDisplayView(this, null);
		displayView.setEngine(session);
		root.addView(displayView, new FrameLayout.LayoutParams(-1, -1));

		LinearLayout bar = new LinearLayout(this);
		bar.setBackgroundColor(Color.parseColor("#cc000000"));
		bar.addView(button(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}), new LinearLayout.LayoutParams(0, -1, 1));
		bar.addView(button(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no face in the session the array is empty, so the result extra becomes null
				// rather than an index error.
				FaceInfo[] faces = session.getEditBitmap().getFaceInfos();
				if (faces.length > 0) {
					faces[0].edited = true;
				}
				Intent data = new Intent();
				data.putExtra(resultKey(), faces.length > 0 ? faces[0] : null);
				// Echoed back unchanged so the caller gets its own mode back; 0 when the caller
				// sent none.
				data.putExtra("target_mode", getIntent().getIntExtra("target_mode", 0));
				setResult(RESULT_OK, data);
				finish();
			}
		}), new LinearLayout.LayoutParams(0, -1, 1));
		// The bar is 56 dp in pixels (e.g. 168 px at density 3), pinned to the bottom over the
		// full-size display view.
		root.addView(bar, new FrameLayout.LayoutParams(-1, (int) (56 * getResources().getDisplayMetrics().density), Gravity.BOTTOM));
		setContentView(root);
		// Posted so the markers are switched on only after setContentView has attached the view.
		displayView.post(new Runnable() {
			@Override
			public void run() {
				displayView.setShowFeatures(true, true);
			}
		});
	}

	private TextView button(int textId, View.OnClickListener listener) {
		TextView button = new TextView(this);
		button.setText(textId);
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(listener);
		return button;
	}

	/** The bitmap the editor handed over, taken out of the cache. */
	protected Bitmap loadBitmap() {
		// -1 is the key used when the intent carries none.
		int key = getIntent().getIntExtra("editoract_uniq_key", -1);
		return EditorConfig.getInstance().bitmapCache.remove(key);
	}

	/**
	 * MKFacePointActivity overrides this to return the face under a different extra.
	 */
	protected String resultKey() {
		return "face_info";
	}
}
