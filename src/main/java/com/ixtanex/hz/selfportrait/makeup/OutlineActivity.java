/*
 * Loads the intent's image into an EditSession, runs face detection once and draws the found boxes
 * onto a copy shown in an ImageView. It closes without a result when the image can't be loaded,
 * and shows the plain image when no face is found.
 */
package com.ixtanex.hz.selfportrait.makeup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ImageView;

import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;

/**
 * Shows the image at the intent's data with the detected face outlined: the face box, the eyes
 * and the mouth.
 */
public class OutlineActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EditSession session = new EditSession(getApplicationContext());
		if (getIntent().getData() == null || !session.loadImage(getIntent().getData())) {
			finish();
			return;
		}
		// A mutable copy is needed because Canvas draws only into mutable bitmaps; the session's
		// input stays untouched.
		Bitmap bitmap = session.getInput().getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		FaceInfo face = session.getFaceModel().detectFace();
		if (face != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			// The stroke scales with width, e.g. 5 px for a 1000 px wide image, and is never under
			// 2.
			paint.setStrokeWidth(Math.max(2, bitmap.getWidth() / 200f));
			paint.setColor(Color.GREEN);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawRect(face.faceRect, paint);
			paint.setColor(Color.CYAN);
			canvas.drawRect(face.leftEye, paint);
			canvas.drawRect(face.rightEye, paint);
			paint.setColor(Color.MAGENTA);
			canvas.drawRect(face.mouth, paint);
		}
		ImageView view = new ImageView(this);
		view.setBackgroundColor(Color.BLACK);
		view.setImageBitmap(bitmap);
		setContentView(view);
	}
}
