/*
 * Reuses the face point screen, changing only the image source and the result extra.
 */
package com.ixtanex.hz.selfportrait.makeup;

import android.graphics.Bitmap;

import com.melnetor.util.CommonUtil;

/**
 * The face point screen of the makeup editor: the image is the editor's working bitmap, handed
 * over in CommonUtil.cachedBitmap (already mirrored when the photo was), and the face comes back
 * as "mk_face_info" in that bitmap's coordinates.
 */
public class MKFacePointActivity extends FacePointActivity {

	@Override
	protected Bitmap loadBitmap() {
		Bitmap bitmap = CommonUtil.cachedBitmap;
		// A missing or recycled bitmap gives null, so the parent falls back to the intent's data;
		// otherwise a mutable copy is taken so the session never works on the shared bitmap.
		return bitmap == null || bitmap.isRecycled() ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	@Override
	protected String resultKey() {
		return "mk_face_info";
	}
}
