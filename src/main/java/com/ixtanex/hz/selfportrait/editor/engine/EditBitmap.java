/*
 * Wraps a bitmap with lazily detected faces; a face box from native detection becomes a single
 * FaceInfo built from fixed proportions of the box.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.cydelor.engine.jni.FaceNative;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.makeup.FaceUtil;

/**
 * A bitmap of the edit session together with the faces found on it.
 */
public class EditBitmap {
	private Bitmap bitmap;
	private FaceInfo[] faces = null;

	public EditBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap == null ? 0 : bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	public void setFaces(FaceInfo[] faces) {
		this.faces = faces;
	}

	/**
	 * Detects the face on first use; an empty array when there is none.
	 */
	public FaceInfo[] getFaceInfos() {
		// A null faces means not yet detected; an empty array caches the no-face outcome so
		// detection does not run again, and setFaces(null) forces a new detection.
		if (faces == null) {
			Rect box = FaceNative.detectFace(bitmap);
			if (box == null) {
				faces = new FaceInfo[0];
			} else {
				// For a box 200 wide and 250 tall at left 100, top 50: dist is 80, eyeY is 150,
				// the two points at eyeY have x 160 and 240, and the last point is (200, 237).
				int dist = box.width() * 2 / 5;
				int eyeY = box.top + box.height() * 2 / 5;
				FaceInfo face = FaceUtil.createFace(box.centerX() - dist / 2, eyeY,
						box.centerX() + dist / 2, eyeY, box.centerX(), box.top + box.height() * 3 / 4);
				face.faceRect = box;
				faces = new FaceInfo[] { face };
			}
		}
		return faces;
	}

	public void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// Cleared so that getWidth and getHeight return 0 afterwards and a second call does
		// nothing.
		bitmap = null;
	}
}
