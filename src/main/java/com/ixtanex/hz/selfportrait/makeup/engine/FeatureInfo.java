/*
 * Pairs an effect type from the constants below with a strength; MakeupEngine switches on the type
 * and divides the strength by 100.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

/**
 * One face effect and its strength, 0 to 100.
 */
public class FeatureInfo {
	public static final int SOFTEN = 1;
	public static final int WHITEN = 2;
	public static final int SLIM = 3;
	public static final int FACE_COLOR = 4;
	public static final int ENLARGE_EYES = 5;
	public static final int EYE_BAG = 6;
	public static final int EYE_CIRCLE = 7;
	public static final int EYE_SHINE = 8;
	public static final int DEBLEMISH = 9;
	public static final int TEETH_WHITEN = 10;
	public static final int FLECKER_REMOVE = 11;
	public static final int THIN_WING = 12;
	public static final int ONE_KEY = 13;
	public static final int FRAME = 14;

	private final int type;
	private int intensity = 0;

	public FeatureInfo(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Out-of-range values are clamped, e.g. 150 becomes 100 and -5 becomes 0; before any call the
	 * strength is 0.
	 */
	public void setIntensity(int intensity) {
		this.intensity = Math.max(0, Math.min(100, intensity));
	}

	public int GetIntensity() {
		return intensity;
	}
}
