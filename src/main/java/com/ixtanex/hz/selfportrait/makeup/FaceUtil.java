/*
 * Turns three points, the eye centres and the mouth centre, into a FaceInfo whose boxes are all
 * sized from the eye distance; createDefaultFace only chooses those points for a given image size.
 */
package com.ixtanex.hz.selfportrait.makeup;

import android.graphics.Rect;

import com.ixtanex.hz.selfportrait.detect.FaceInfo;

/**
 * Builds face descriptions from the centres of the eyes and the mouth.
 */
public class FaceUtil {

	/**
	 * A face in the usual selfie place: centred, eyes at 40% of the height, mouth at 60%.
	 */
	public static FaceInfo createDefaultFace(int imgW, int imgH) {
		// For 1000×800: eyeDist 160, eyes at (420,320) and (580,320), mouth at (500,480);
		// createFace then gives 80×40 eye boxes and a face box from (324,160) to (676,608).
		int eyeDist = Math.min(imgW, imgH) / 5;
		int cx = imgW / 2;
		int eyeY = imgH * 2 / 5;
		int mouthY = imgH * 3 / 5;
		return createFace(cx - eyeDist / 2, eyeY, cx + eyeDist / 2, eyeY, cx, mouthY);
	}

	/**
	 * The eye boxes are half the eye distance wide, the mouth box as wide as the eye distance, and
	 * the face box reaches about one eye distance above the eyes and below the mouth.
	 */
	public static FaceInfo createFace(int lEyeX, int lEyeY, int rEyeX, int rEyeY, int mouthX, int mouthY) {
		FaceInfo face = new FaceInfo();
		// The floors keep the distance at least 2 and the eye half-width at least 1, so eyes on
		// the same point still give boxes with some width.
		int dist = Math.max(2, (int) Math.hypot(rEyeX - lEyeX, rEyeY - lEyeY));
		int eye = Math.max(1, dist / 4);
		face.leftEye = new Rect(lEyeX - eye, lEyeY - eye / 2, lEyeX + eye, lEyeY + eye / 2);
		face.rightEye = new Rect(rEyeX - eye, rEyeY - eye / 2, rEyeX + eye, rEyeY + eye / 2);
		face.mouth = new Rect(mouthX - dist / 2, mouthY - dist / 6, mouthX + dist / 2, mouthY + dist / 6);
		int cx = (lEyeX + rEyeX + mouthX) / 3;
		int top = Math.min(lEyeY, rEyeY) - dist;
		face.faceRect = new Rect(cx - dist * 11 / 10, top, cx + dist * 11 / 10, mouthY + dist * 4 / 5);
		face.marks = new int[] { lEyeX, lEyeY, rEyeX, rEyeY, mouthX, mouthY };
		return face;
	}
}
