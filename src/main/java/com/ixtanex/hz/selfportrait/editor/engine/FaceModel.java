/*
 * Picks the face for the session's input image, preferring one set by hand over detection on the
 * input.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import com.ixtanex.hz.selfportrait.detect.FaceInfo;

/**
 * The face of the session's input image: the one set by hand wins over the detected one.
 */
public class FaceModel {
	private final EditSession session;
	private FaceInfo manualFace = null;

	public FaceModel(EditSession session) {
		this.session = session;
	}

	/**
	 * Returns the face, or null when the image has none.
	 */
	public FaceInfo detectFace() {
		if (manualFace != null) {
			return manualFace;
		}
		EditBitmap input = session.getInput();
		if (input == null || input.getBitmap() == null) {
			return null;
		}
		// Detection is cached in the input's EditBitmap, so only the first call runs it;
		// setFace(null) goes back to the detected face.
		FaceInfo[] faces = input.getFaceInfos();
		return faces.length > 0 ? faces[0] : null;
	}

	public void setFace(FaceInfo face) {
		manualFace = face;
	}
}
