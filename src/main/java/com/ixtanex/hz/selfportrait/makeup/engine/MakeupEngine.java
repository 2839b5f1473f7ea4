/*
 * Produces one edited bitmap per call: makeEffect finds the face, copies the source, applies the
 * selected FeatureInfo with its strength scaled to 0..1, and stores the result in the EditSession.
 * A face set through ReloadFaceInfo replaces detection, but only for the very bitmap object it
 * came with. apply maps each type to one or more FaceNative calls over the face, eye or mouth
 * boxes, while frame builds a new padded bitmap instead of editing the copy.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.cydelor.engine.jni.FaceNative;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditSession;

/**
 * Renders the face effects of the editor: makeEffect draws the current feature at its intensity
 * over a copy of the source and hands it to the session as the pending result.
 */
public class MakeupEngine {
	/**
	 * Static, so a face set here is shared by every engine instance until it is replaced.
	 */
	private static FaceInfo reloadedFace = null;
	private static Bitmap reloadedBitmap = null;

	private final EditSession session;
	private FeatureInfo feature = null;

	public MakeupEngine(EditSession session) {
		this.session = session;
	}

	/**
	 * Tells the engine that the face on this bitmap has moved; the next effect uses it.
	 */
	public static void ReloadFaceInfo(Bitmap bitmap, FaceInfo face) {
		reloadedBitmap = bitmap;
		reloadedFace = face;
	}

	public void setFeature(FeatureInfo feature) {
		this.feature = feature;
	}

	public Bitmap makeEffect(Bitmap src) {
		if (src == null || feature == null) {
			return null;
		}
		// Identity comparison: a different bitmap object, even with the same pixels, triggers a
		// fresh detection.
		FaceInfo face = (reloadedFace != null && reloadedBitmap == src) ? reloadedFace
				: session.getFaceModel().detectFace();
		Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
		// Only frame and face colour run without a face, so every other type returns the unedited
		// copy; this also guarantees that apply gets a non-null face for the types that read eye
		// or mouth boxes.
		if (face == null && feature.getType() != FeatureInfo.FRAME && feature.getType() != FeatureInfo.FACE_COLOR) {
			session.setResult(out);
			return out;
		}
		// Strength 50 gives level 0.5.
		float level = feature.GetIntensity() / 100f;
		if (feature.getType() == FeatureInfo.FRAME) {
			// Frame ignores the copy and returns a new bitmap of a different size.
			out = frame(src, level);
		} else {
			apply(out, feature.getType(), face, level);
		}
		session.setResult(out);
		return out;
	}

	/**
	 * Puts the whole image, uncropped, on a white square with a margin of up to a fifth of the side.
	 */
	private static Bitmap frame(Bitmap src, float level) {
		// The side grows from the longer edge by up to 40%: a 1000×600 image at level 1 gives a
		// 1400 square with the image drawn at (200,400).
		int side = (int) (Math.max(src.getWidth(), src.getHeight()) * (1 + 0.4f * level));
		Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(src, (side - src.getWidth()) / 2f, (side - src.getHeight()) / 2f, null);
		return out;
	}

	private static void apply(Bitmap out, int type, FaceInfo face, float level) {
		// Only FACE_COLOR reaches here with a null face, and it then tints the whole bitmap.
		Rect faceRect = face == null ? new Rect(0, 0, out.getWidth(), out.getHeight()) : face.faceRect;
		switch (type) {
		case FeatureInfo.SOFTEN:
			FaceNative.smooth(out, faceRect, level);
			break;
		case FeatureInfo.WHITEN:
			FaceNative.lighten(out, faceRect, level);
			break;
		case FeatureInfo.FACE_COLOR:
			FaceNative.tint(out, faceRect, Color.rgb(240, 190, 160), level * 0.3f);
			break;
		case FeatureInfo.SLIM: {
			// The face box is split into thirds; two shifts centred half a third inside the left
			// and right edges, at mouth height, push in opposite directions by up to 30% of r.
			float r = faceRect.width() / 3f;
			float cy = face.mouth.exactCenterY();
			FaceNative.shift(out, faceRect.left + r / 2, cy, r, -r * 0.3f * level);
			FaceNative.shift(out, faceRect.right - r / 2, cy, r, r * 0.3f * level);
			break;
		}
		case FeatureInfo.ENLARGE_EYES:
			FaceNative.warp(out, face.leftEye.exactCenterX(), face.leftEye.exactCenterY(), face.leftEye.width(), 0.4f * level);
			FaceNative.warp(out, face.rightEye.exactCenterX(), face.rightEye.exactCenterY(), face.rightEye.width(), 0.4f * level);
			break;
		case FeatureInfo.EYE_BAG:
		case FeatureInfo.EYE_CIRCLE:
			FaceNative.smooth(out, below(face.leftEye), level);
			FaceNative.smooth(out, below(face.rightEye), level);
			FaceNative.lighten(out, below(face.leftEye), level);
			FaceNative.lighten(out, below(face.rightEye), level);
			break;
		case FeatureInfo.EYE_SHINE:
			FaceNative.lighten(out, face.leftEye, level);
			FaceNative.lighten(out, face.rightEye, level);
			break;
		case FeatureInfo.DEBLEMISH:
		case FeatureInfo.FLECKER_REMOVE:
			// Stronger than plain soften: level 0.8 becomes 1.2 and is capped at 1.
			FaceNative.smooth(out, faceRect, Math.min(1f, level * 1.5f));
			break;
		case FeatureInfo.TEETH_WHITEN:
			FaceNative.whiten(out, face.mouth, level);
			break;
		case FeatureInfo.THIN_WING: {
			float cx = (face.leftEye.exactCenterX() + face.rightEye.exactCenterX()) / 2;
			float cy = (face.leftEye.exactCenterY() + face.mouth.exactCenterY()) / 2;
			// Centred midway between the eyes horizontally and halfway from the left eye to the
			// mouth vertically, with half the mouth width as radius and a negative amount.
			FaceNative.warp(out, cx, cy, face.mouth.width() / 2f, -0.3f * level);
			break;
		}
		case FeatureInfo.ONE_KEY:
			// Combines a weaker soften and lighten over the face with the eye warp at half the
			// enlarge-eyes amount.
			FaceNative.smooth(out, faceRect, level * 0.7f);
			FaceNative.lighten(out, faceRect, level * 0.6f);
			FaceNative.warp(out, face.leftEye.exactCenterX(), face.leftEye.exactCenterY(), face.leftEye.width(), 0.2f * level);
			FaceNative.warp(out, face.rightEye.exactCenterX(), face.rightEye.exactCenterY(), face.rightEye.width(), 0.2f * level);
			break;
		}
	}

	/**
	 * Same width and height as the eye box, placed directly under it.
	 */
	private static Rect below(Rect eye) {
		return new Rect(eye.left, eye.bottom, eye.right, eye.bottom + eye.height());
	}
}
