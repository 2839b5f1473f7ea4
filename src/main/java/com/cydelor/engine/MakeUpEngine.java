/*
 * Holds one picture, a set of 77 face points built from a detected face, and the parts of every
 * makeup item it has loaded. It renders an item by tinting regions taken from the points, or by
 * drawing the item's pictures, onto a fresh copy of the picture. Callers set the picture with
 * setBitmap, place the points with detectFaces mode 1 or setFaceInfo, then call applyMakeup;
 * without points nothing is drawn. Detection mode 0 and the crop methods work in the original
 * file's coordinates, scaled from originalWidth and originalHeight, to cut a portrait out of
 * originalData. The last result is kept, so showOriginal and showMakeup can switch a target
 * between before and after.
 */
package com.cydelor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cydelor.engine.jni.FaceNative;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditBitmap;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;

/**
 * The makeup engine. It keeps the picture it is given and 77 face points found on it, and draws
 * a makeup item over the picture: each part of the item (eye shadow, eyebrows, blush, lips, a
 * face picture, a frame) in the place the points give, at the chosen level. An item is a folder
 * (an asset path or a file path) with a config.json naming its parts:
 * {"name": "...", "parts": {"5": "#c83250", "101": "#f08c8c", "75,106,109,110,111": "frame.png"}}.
 * Points: 0-15 face outline, 16-21 and 22-27 eyebrows, 28-37 and 38-47 eyes, 48-61 nose
 * (59 its tip), 62-75 mouth, 76 chin.
 */
public class MakeUpEngine {
	/**
	 * These keys are compared with the config keys as exact strings, so "2,7,8,107,108" must
	 * appear in the config just as written.
	 */
	public static final String PART_EYE = "2,7,8,107,108";
	public static final String PART_EYEBROW = "9,10";
	public static final String PART_BLUSH = "101";
	public static final String PART_MOUTH = "5";
	public static final String PART_FACE = "3,28,103,78,104,105";
	public static final String PART_FRAME = "75,106,109,110,111";

	/**
	 * Size of the original file's picture; 0 means unknown, and then the kept picture's own size
	 * is used instead.
	 */
	public int originalWidth;
	public int originalHeight;
	/**
	 * Encoded bytes of the original file, which cropImage decodes again.
	 */
	public byte[] originalData;
	/** The edit state: the parts of the loaded items and the point snapshots. */
	public MakeupState state = new MakeupState();
	/** The path of the item applied last. */
	public String currentItem = null;

	private final Context context;
	private Bitmap source = null;
	private Bitmap result = null;
	private Point[] points = null;
	private Rect originalFace = null;

	public MakeUpEngine(Context context) {
		this.context = context;
	}

	public void setBitmap(Bitmap bitmap) {
		// An immutable ARGB_8888 copy, so later changes to the caller's bitmap do not reach the
		// engine; the face points stay as they were.
		source = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
		result = null;
	}

	public boolean isInitialized() {
		return source != null;
	}

	public void release() {
		source = null;
		result = null;
		points = null;
	}

	/**
	 * Mode 0 finds the face for cropping, in the coordinates of the original file; mode 1 finds it
	 * on the picture and places the face points. Returns the number of faces.
	 */
	public int detectFaces(int mode) {
		if (source == null) {
			return 0;
		}
		// Only the first face is used, though the returned count includes every face.
		FaceInfo[] faces = new EditBitmap(source).getFaceInfos();
		if (faces.length == 0) {
			return 0;
		}
		if (mode == 0) {
			// Scales from the kept picture to the file: a 1000 px wide picture of a 4000 px file
			// gives 4, so a face with left 100 becomes 400.
			float sx = originalWidth > 0 ? originalWidth / (float) source.getWidth() : 1;
			float sy = originalHeight > 0 ? originalHeight / (float) source.getHeight() : 1;
			Rect r = faces[0].faceRect;
			originalFace = new Rect((int) (r.left * sx), (int) (r.top * sy), (int) (r.right * sx), (int) (r.bottom * sy));
		} else {
			setFaceInfo(faces[0]);
		}
		return faces.length;
	}

	public void resetFaceRect() {
		originalFace = null;
	}

	/**
	 * A 3:4 crop around the face (or the middle when there is none): in the original file's
	 * coordinates for the engine's crop, else in the picture's.
	 */
	public RectF getFaceCropRect(boolean engineCrop) {
		if (source == null) {
			return null;
		}
		// Size of whichever space the rect is wanted in.
		int w = engineCrop && originalWidth > 0 ? originalWidth : source.getWidth();
		int h = engineCrop && originalHeight > 0 ? originalHeight : source.getHeight();
		float cx = w / 2f, cy = h / 2f;
		if (originalFace != null) {
			// originalFace is stored in file coordinates, and this brings its centre into the
			// wanted space: 0.25 when a 1000 px picture stands for a 4000 px file, and 1 for the
			// engine crop.
			float sx = w / (float) (originalWidth > 0 ? originalWidth : source.getWidth());
			float sy = h / (float) (originalHeight > 0 ? originalHeight : source.getHeight());
			cx = originalFace.exactCenterX() * sx;
			cy = originalFace.exactCenterY() * sy;
		}
		// The widest 3:4 portrait that fits, so a 4000 by 3000 picture gives 2250 by 3000.
		float cropW = Math.min(w, h * 0.75f);
		float cropH = cropW / 0.75f;
		// Clamped so the crop stays inside the picture: with a face centre at x 3500 the left edge
		// would be 2375, but it stops at 4000 - 2250 = 1750.
		float left = Math.max(0, Math.min(w - cropW, cx - cropW / 2));
		float top = Math.max(0, Math.min(h - cropH, cy - cropH / 2));
		return new RectF((int) left, (int) top, (int) (left + cropW), (int) (top + cropH));
	}

	/** Crops the original file's picture to the rect; JPEG bytes, or null without originalData. */
	public byte[] cropImage(RectF rect) {
		if (originalData == null || rect == null) {
			return null;
		}
		Bitmap full = BitmapFactory.decodeByteArray(originalData, 0, originalData.length);
		if (full == null) {
			return null;
		}
		Rect r = new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
		// intersect trims the rect to the picture, and a rect lying wholly outside gives null.
		if (!r.intersect(0, 0, full.getWidth(), full.getHeight())) {
			return null;
		}
		Bitmap crop = Bitmap.createBitmap(full, r.left, r.top, r.width(), r.height());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		crop.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** Places the 77 face points from a face set by hand or found. */
	public void setFaceInfo(FaceInfo face) {
		Point[] p = new Point[77];
		Rect r = face.faceRect;
		// The points are laid on simple shapes around the detected rectangles, not found one by
		// one.
		float cx = r.exactCenterX(), cy = r.exactCenterY(), rx = r.width() / 2f, ry = r.height() / 2f;
		for (int i = 0; i < 16; i++) {
			double a = Math.PI * i / 15;
			// The lower half of an ellipse in the face rect: point 0 is at the left edge and 15 at
			// the right, and the points run through the bottom because y grows downward.
			p[i] = new Point((int) (cx - rx * Math.cos(a)), (int) (cy + ry * Math.sin(a)));
		}
		Rect[] eyes = { face.leftEye, face.rightEye };
		for (int e = 0; e < 2; e++) {
			Rect eye = eyes[e];
			// The brow line sits half an eye width above the eye's top.
			int browY = eye.top - eye.width() / 2;
			for (int i = 0; i < 6; i++) {
				// Six points across the eye width, raised in the middle by up to a sixth of the
				// eye width to form an arch.
				p[16 + e * 6 + i] = new Point(eye.left + eye.width() * i / 5, (int) (browY - Math.sin(Math.PI * i / 5) * eye.width() / 6));
			}
			for (int i = 0; i < 10; i++) {
				// Ten points around an ellipse that fills the eye rect.
				double a = 2 * Math.PI * i / 10;
				p[28 + e * 10 + i] = new Point((int) (eye.exactCenterX() - eye.width() / 2f * Math.cos(a)),
						(int) (eye.exactCenterY() - eye.height() / 2f * Math.sin(a)));
			}
		}
		int noseX = (face.leftEye.centerX() + face.rightEye.centerX()) / 2;
		int noseTop = (face.leftEye.centerY() + face.rightEye.centerY()) / 2;
		// The nose ends half a mouth height above the mouth.
		int noseBottom = face.mouth.top - face.mouth.height() / 2;
		for (int i = 0; i < 12; i++) {
			// Twelve points straight down from between the eyes, so point 59 lands on noseBottom.
			p[48 + i] = new Point(noseX, noseTop + (noseBottom - noseTop) * i / 11);
		}
		// Points 60 and 61 flank the nose tip, a quarter of the mouth width to each side.
		p[60] = new Point(noseX - face.mouth.width() / 4, noseBottom);
		p[61] = new Point(noseX + face.mouth.width() / 4, noseBottom);
		for (int i = 0; i < 14; i++) {
			// Fourteen points around an ellipse that fills the mouth rect.
			double a = 2 * Math.PI * i / 14;
			p[62 + i] = new Point((int) (face.mouth.exactCenterX() - face.mouth.width() / 2f * Math.cos(a)),
					(int) (face.mouth.exactCenterY() - face.mouth.height() / 2f * Math.sin(a)));
		}
		// The chin copies outline point 7, the one nearest the bottom middle.
		p[76] = new Point(p[7]);
		points = p;
	}

	/** Takes the face points as the user has moved them. */
	public void setMovedPoints(Point[] moved) {
		if (moved == null || points == null) {
			return;
		}
		for (int i = 0; i < Math.min(moved.length, points.length); i++) {
			// A null entry keeps the placed point, and entries beyond the 77 are ignored.
			if (moved[i] != null) {
				// Copied so that later changes to the caller's points do not move the engine's.
				points[i] = new Point(moved[i]);
			}
		}
	}

	/** The 77 face points; null before a face is known. */
	public Point[] getPoints() {
		return points;
	}

	/** The parts of an item, read from its config.json once. */
	private MakeupItemParts loadItem(String itemPath) {
		// Items are cached in state by path, so part states changed there carry over to later
		// calls.
		MakeupItemParts item = state.items.get(itemPath);
		if (item != null) {
			return item;
		}
		item = new MakeupItemParts();
		try {
			JSONObject parts = new JSONObject(new String(read(itemPath + "/config.json"), "UTF-8")).getJSONObject("parts");
			Iterator<String> keys = parts.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				item.partKeys.add(key);
				// Every part starts switched on, with state 1.
				item.partStates.put(key, 1);
				item.values.put(key, parts.getString(key));
			}
		} catch (Exception e) {
			// A missing or broken config still caches the item, holding whatever parts were read
			// before the error.
			e.printStackTrace();
		}
		state.items.put(itemPath, item);
		return item;
	}

	private byte[] read(String path) throws Exception {
		// A path that exists on disk is read from the file system; any other path is opened as an
		// asset.
		InputStream in = new File(path).exists() ? new FileInputStream(path) : context.getAssets().open(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads to the end in 8 KB chunks.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Draws the item over the kept picture at level (0..1) into target. */
	public void applyMakeup(String itemPath, int width, int height, float level, Bitmap target) {
		if (source == null || target == null || points == null) {
			return;
		}
		currentItem = itemPath;
		MakeupItemParts item = loadItem(itemPath);
		// Each call starts from a fresh mutable copy, so a new level or a new item replaces the
		// previous look instead of adding to it.
		Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
		// Regions taken from the points: the outlines of the eyes (28-37 and 38-47) and of the
		// mouth (62-75).
		Rect leftEye = bounds(28, 37), rightEye = bounds(38, 47), mouth = bounds(62, 75);
		for (String part : item.partKeys) {
			Integer state = item.partStates.get(part);
			String value = item.values.get(part);
			// Parts switched off (any state but 1) and parts without a value are skipped.
			if (state == null || state != 1 || value == null) {
				continue;
			}
			// A value that starts with "#" is a colour; any other value names a picture file in
			// the item folder.
			if (value.startsWith("#")) {
				int color = Color.parseColor(value);
				if (PART_EYE.equals(part)) {
					// Each part has a fixed strength that is scaled by level (eye 0.4, brow 0.5,
					// blush 0.35, lips 0.5), so level 0.5 gives eye shadow 0.2.
					FaceNative.tint(out, above(leftEye), color, 0.4f * level);
					FaceNative.tint(out, above(rightEye), color, 0.4f * level);
				} else if (PART_EYEBROW.equals(part)) {
					FaceNative.tint(out, grow(bounds(16, 21)), color, 0.5f * level);
					FaceNative.tint(out, grow(bounds(22, 27)), color, 0.5f * level);
				} else if (PART_BLUSH.equals(part)) {
					FaceNative.tint(out, cheek(leftEye, mouth), color, 0.35f * level);
					FaceNative.tint(out, cheek(rightEye, mouth), color, 0.35f * level);
				} else if (PART_MOUTH.equals(part)) {
					FaceNative.tint(out, mouth, color, 0.5f * level);
				}
			} else {
				// The frame fills the whole picture; any other picture is stretched over the face
				// outline and brows, points 0-27.
				overlay(out, itemPath + "/" + value, PART_FRAME.equals(part) ? new Rect(0, 0, out.getWidth(), out.getHeight())
						: bounds(0, 27), level);
			}
		}
		// Kept for showMakeup.
		result = out;
		// Drawn scaled to fill the whole target.
		new Canvas(target).drawBitmap(out, null, new Rect(0, 0, target.getWidth(), target.getHeight()), null);
	}

	private void overlay(Bitmap out, String path, Rect where, float level) {
		try {
			byte[] data = read(path);
			Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (picture != null) {
				Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
				// Level 0.5 gives alpha 127.
				paint.setAlpha((int) (255 * level));
				new Canvas(out).drawBitmap(picture, null, where, paint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Rect bounds(int from, int to) {
		// Starts as a point-sized rect at the first point and grows to take in the rest, up to and
		// including to.
		Rect r = new Rect(points[from].x, points[from].y, points[from].x, points[from].y);
		for (int i = from + 1; i <= to; i++) {
			r.union(points[i].x, points[i].y);
		}
		return r;
	}

	private static Rect above(Rect eye) {
		// Eye shadow area, from one eye height above the eye's top down to its middle, widened by
		// an eighth of the eye on each side: a 100 by 40 eye at (200,300) gives 188,260 to
		// 312,320.
		return new Rect(eye.left - eye.width() / 8, eye.top - eye.height(), eye.right + eye.width() / 8, eye.centerY());
	}

	private static Rect grow(Rect r) {
		// Grows each side by a tenth of the width, at least 2 px, so a rect 80 px wide grows by 8.
		int d = Math.max(2, r.width() / 10);
		return new Rect(r.left - d, r.top - d, r.right + d, r.bottom + d);
	}

	private static Rect cheek(Rect eye, Rect mouth) {
		// Moves a third of the eye width away from the mouth's centre, so each cheek sits outward
		// of its eye.
		int cx = eye.centerX() + (eye.centerX() < mouth.centerX() ? -eye.width() / 3 : eye.width() / 3);
		int cy = (eye.bottom + mouth.centerY()) / 2;
		// An oval box 6/5 eye widths wide and 2/3 of that tall, so an eye 100 wide gives 120 by
		// 80, centred between the eye's bottom and the mouth's centre.
		int r = eye.width() * 3 / 5;
		return new Rect(cx - r, cy - r * 2 / 3, cx + r, cy + r * 2 / 3);
	}

	/** Writes the picture without makeup into target. */
	public void showOriginal(Bitmap target) {
		if (source != null && target != null) {
			// Scaled to fill the target; the kept result is untouched, so showMakeup can bring it
			// back.
			new Canvas(target).drawBitmap(source, null, new Rect(0, 0, target.getWidth(), target.getHeight()), null);
		}
	}

	/** Writes the last makeup result back into target. */
	public void showMakeup(Bitmap target) {
		if (result != null && target != null) {
			new Canvas(target).drawBitmap(result, null, new Rect(0, 0, target.getWidth(), target.getHeight()), null);
		}
	}
}
