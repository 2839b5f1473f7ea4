/*
 * Stand-in for the native face, beauty and makeup engines (libFacialOutline, libmakeupengine,
 * libfacebeautify_4): plain pixel work in Java on the bitmap it is handed. Face detection places a
 * face box in proportion to the image, centred on its skin-coloured pixels, and finds none in a
 * flat image; the effects smooth, lighten, tint or warp a region of the pixels.
 */
package com.cydelor.engine.jni;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

public class FaceNative {

	/** Returns the face box, or null when the image is flat (no structure to hold a face). */
	public static Rect detectFace(Bitmap bmp) {
		if (bmp == null || bmp.isRecycled()) {
			return null;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int step = Math.max(1, Math.min(w, h) / 64);
		long n = 0, skin = 0;
		double sum = 0, sumSq = 0, sx = 0, sy = 0;
		for (int y = 0; y < h; y += step) {
			for (int x = 0; x < w; x += step) {
				int c = bmp.getPixel(x, y);
				int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
				double lum = 0.299 * r + 0.587 * g + 0.114 * b;
				sum += lum;
				sumSq += lum * lum;
				n++;
				if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15) {
					skin++;
					sx += x;
					sy += y;
				}
			}
		}
		double mean = sum / n;
		if (sumSq / n - mean * mean < 16) {
			return null;
		}
		float cx = w / 2f, cy = h * 0.45f;
		if (skin * 50 > n) {
			cx = (float) (sx / skin);
			cy = (float) (sy / skin);
		}
		int size = Math.min(w, h) / 2;
		int left = clamp((int) cx - size / 2, 0, w - size);
		int top = clamp((int) cy - size * 3 / 5, 0, Math.max(0, h - size * 6 / 5));
		return new Rect(left, top, left + size, Math.min(h, top + size * 6 / 5));
	}

	/** Blends a box blur into the region; level 0..1. */
	public static void smooth(Bitmap bmp, Rect region, float level) {
		Rect r = clip(bmp, region);
		if (r == null || level <= 0) return;
		int w = r.width(), h = r.height();
		int[] src = new int[w * h];
		bmp.getPixels(src, 0, w, r.left, r.top, w, h);
		int radius = Math.max(1, (int) (Math.min(w, h) / 60f * (1 + 2 * level)));
		int[] tmp = blur(src, w, h, radius, true);
		int[] blurred = blur(tmp, w, h, radius, false);
		for (int i = 0; i < src.length; i++) {
			float m = level * mask(i % w, i / w, w, h);
			src[i] = mix(src[i], blurred[i], m);
		}
		bmp.setPixels(src, 0, w, r.left, r.top, w, h);
	}

	/** Moves the pixels of the region towards white; level 0..1. */
	public static void lighten(Bitmap bmp, Rect region, float level) {
		tint(bmp, region, Color.WHITE, level * 0.35f);
	}

	/** Blends a colour into the region with a soft oval edge; level 0..1. */
	public static void tint(Bitmap bmp, Rect region, int color, float level) {
		Rect r = clip(bmp, region);
		if (r == null || level <= 0) return;
		int w = r.width(), h = r.height();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, r.left, r.top, w, h);
		for (int i = 0; i < px.length; i++) {
			px[i] = mix(px[i], color, level * mask(i % w, i / w, w, h));
		}
		bmp.setPixels(px, 0, w, r.left, r.top, w, h);
	}

	/** Takes the colour out of the region and lightens it (teeth); level 0..1. */
	public static void whiten(Bitmap bmp, Rect region, float level) {
		Rect r = clip(bmp, region);
		if (r == null || level <= 0) return;
		int w = r.width(), h = r.height();
		int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, r.left, r.top, w, h);
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			int lum = (Color.red(c) * 3 + Color.green(c) * 6 + Color.blue(c)) / 10;
			int grey = Color.argb(Color.alpha(c), lum, lum, lum);
			px[i] = mix(mix(c, grey, 0.6f), Color.WHITE, 0.3f * level * mask(i % w, i / w, w, h));
		}
		bmp.setPixels(px, 0, w, r.left, r.top, w, h);
	}

	/**
	 * Scales the pixels inside the circle about its centre: strength above 0 enlarges (eyes),
	 * below 0 shrinks (nose wings).
	 */
	public static void warp(Bitmap bmp, float cx, float cy, float radius, float strength) {
		remap(bmp, cx, cy, radius, strength, 0);
	}

	/** Shifts the pixels inside the circle by dx, fading to nothing at its edge (face slimming). */
	public static void shift(Bitmap bmp, float cx, float cy, float radius, float dx) {
		remap(bmp, cx, cy, radius, 0, dx);
	}

	private static void remap(Bitmap bmp, float cx, float cy, float radius, float strength, float dx) {
		if (radius < 2) return;
		Rect r = clip(bmp, new Rect((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius)));
		if (r == null) return;
		int bw = bmp.getWidth(), bh = bmp.getHeight();
		int[] all = new int[bw * bh];
		bmp.getPixels(all, 0, bw, 0, 0, bw, bh);
		int w = r.width(), h = r.height();
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				float px = r.left + x, py = r.top + y;
				float d2 = ((px - cx) * (px - cx) + (py - cy) * (py - cy)) / (radius * radius);
				float sx = px, sy = py;
				if (d2 < 1) {
					float f = (1 - d2);
					sx = cx + (px - cx) * (1 - strength * f) - dx * f * f;
					sy = cy + (py - cy) * (1 - strength * f);
				}
				int ix = clamp(Math.round(sx), 0, bw - 1), iy = clamp(Math.round(sy), 0, bh - 1);
				out[y * w + x] = all[iy * bw + ix];
			}
		}
		bmp.setPixels(out, 0, w, r.left, r.top, w, h);
	}

	private static float mask(int x, int y, int w, int h) {
		float dx = (x - w / 2f) / (w / 2f), dy = (y - h / 2f) / (h / 2f);
		float d = dx * dx + dy * dy;
		return d >= 1 ? 0 : (d < 0.6f ? 1 : (1 - d) / 0.4f);
	}

	private static int[] blur(int[] src, int w, int h, int radius, boolean horizontal) {
		int[] out = new int[src.length];
		for (int i = 0; i < src.length; i++) {
			int x = i % w, y = i / w;
			int a = 0, rs = 0, gs = 0, bs = 0, n = 0;
			for (int k = -radius; k <= radius; k++) {
				int xx = horizontal ? x + k : x, yy = horizontal ? y : y + k;
				if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
				int c = src[yy * w + xx];
				a += Color.alpha(c); rs += Color.red(c); gs += Color.green(c); bs += Color.blue(c);
				n++;
			}
			out[i] = Color.argb(a / n, rs / n, gs / n, bs / n);
		}
		return out;
	}

	private static int mix(int c1, int c2, float t) {
		if (t <= 0) return c1;
		if (t > 1) t = 1;
		return Color.argb(Color.alpha(c1),
				(int) (Color.red(c1) + (Color.red(c2) - Color.red(c1)) * t),
				(int) (Color.green(c1) + (Color.green(c2) - Color.green(c1)) * t),
				(int) (Color.blue(c1) + (Color.blue(c2) - Color.blue(c1)) * t));
	}

	private static Rect clip(Bitmap bmp, Rect region) {
		if (bmp == null || region == null) return null;
		Rect r = new Rect(region);
		if (!r.intersect(0, 0, bmp.getWidth(), bmp.getHeight()) || r.width() < 1 || r.height() < 1) {
			return null;
		}
		return r;
	}

	private static int clamp(int v, int lo, int hi) {
		return v < lo ? lo : (v > hi ? hi : v);
	}
}
