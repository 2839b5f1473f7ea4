/*
 * Holds one editing session's images and the state around them. Loading decodes the image at a
 * reduced size into an input copy and a separate working copy. Each tool renders a pending result:
 * effects through setResult, stickers through composeStamps. applyResult turns that result into
 * the new working image, and revert drops it. getBitmap and getDisplayMatrix decide what the
 * display shows and where, and saveToUri writes the current result.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import com.ixtanex.hz.selfportrait.editor.engine.history.StampHistory;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.melnetor.gles.ShaderUtil;
import com.melnetor.util.CameraHelper;
import com.melnetor.util.MediaSaver;

import java.io.InputStream;

/**
 * One editing session of the face editor. It holds the input image, the working image that each
 * confirmed tool replaces, and the pending result of the current tool (an effect or stickers)
 * until it is applied or reverted. It is also the bitmap source of the display view.
 */
public class EditSession {
	/**
	 * Longest side allowed after decoding; see sampleSize.
	 */
	private static final int MAX_SIDE = 1600;
	/**
	 * Most stickers one sticker session can hold.
	 */
	private static final int MAX_STAMPS = 10;

	/**
	 * Usage flags, '0' or '1', set by markUsed and setBitmap for the save statistics; nothing here
	 * sets them back to '0'.
	 */
	public String filterStat = "0", makeupStat = "0", stickersStat = "0", smoothStat = "0",
			lightenStat = "0", slimStat = "0", bigEyeStat = "0", removeDarkCirclesStat = "0",
			lightEyesStat = "0", cleanTeethStat = "0";
	public String enlargeEyesStrength = "";
	public String selectedSticker = "";
	public String filterName = "";

	/**
	 * Stickers of the current sticker session; replacing, applying or reverting the working image
	 * clears it.
	 */
	public final StampHistory<StampItem> history = new StampHistory<StampItem>();

	private final Context context;
	private final FaceModel faceModel = new FaceModel(this);
	private final MakeupEngine effectEngine = new MakeupEngine(this);
	/**
	 * The loaded image, kept apart from the working copy; FaceModel detects faces on it.
	 */
	private EditBitmap input = null;
	/**
	 * The working image; each apply or setBitmap wraps a new EditBitmap, so face detection on it
	 * starts afresh.
	 */
	private EditBitmap image = null;
	/**
	 * The pending output of the current tool; null means nothing pending, which is what hasChanges
	 * tests.
	 */
	private Bitmap result = null;
	/**
	 * The current tool as a number; it picks the statistic in markUsed and setBitmap, and any
	 * value but 2 ends sticker editing.
	 */
	private int mode = 0;
	/**
	 * False shows the working image instead of the pending result; any new result turns it back
	 * on.
	 */
	private boolean effectEnabled = true;
	private boolean showOriginal = false;
	private boolean touchEnabled = true;
	private boolean stampEditing = false;
	private int viewWidth = 0;
	private int viewHeight = 0;

	/** A sticker on the working image, its centre and width in image pixels. */
	public static class StampItem {
		Bitmap bitmap;
		float cx, cy, width;
	}

	public EditSession(Context context) {
		this.context = context;
	}

	/**
	 * Two passes: the first reads only the size, the second decodes at the sample size that keeps
	 * the longest side within MAX_SIDE. A file that can't be decoded returns false and keeps the
	 * current images.
	 */
	public boolean loadImage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		return setInput(BitmapFactory.decodeFile(path, opts));
	}

	public boolean loadImage(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// The stream is opened twice because the bounds pass has used it up; any exception
			// returns false.
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
			opts.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return setInput(bmp);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static int sampleSize(int w, int h) {
		int size = 1;
		// Doubles until the longest side fits, with integer division: for 4000x3000 the checks see
		// 4000, 2000, then 1000, so the size is 4; a failed bounds read leaves 0x0 and gives 1.
		while (Math.max(w, h) / size > MAX_SIDE) {
			size *= 2;
		}
		return size;
	}

	private boolean setInput(Bitmap bmp) {
		if (bmp == null) {
			return false;
		}
		// A mutable ARGB_8888 copy, with a second copy for the working image, so drawing on the
		// working image leaves the input as it was.
		Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, true);
		input = new EditBitmap(copy);
		image = new EditBitmap(copy.copy(Bitmap.Config.ARGB_8888, true));
		result = null;
		return true;
	}

	public EditBitmap getInput() {
		return input;
	}

	public FaceModel getFaceModel() {
		return faceModel;
	}

	public MakeupEngine getEffectEngine() {
		return effectEngine;
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Setting 2 does not start sticker editing; setStampEditing does.
		if (mode != 2) {
			stampEditing = false;
		}
	}

	public EditBitmap getImage() {
		return image;
	}

	/** The input of the filter tool: the working image. */
	public EditBitmap getLayer() {
		return image;
	}

	/** Replaces the working image (filter output, undo, redo) and drops any pending result. */
	public void setBitmap(Bitmap bitmap) {
		// Only the mode 4 tool is counted here; other tools are counted in applyResult.
		if (mode == 4) {
			filterStat = "1";
		}
		image = new EditBitmap(bitmap);
		result = null;
		// The stickers belonged to the old working image, so they go with it.
		history.clear();
	}

	/** Called by the effect engine with a freshly rendered effect. */
	public void setResult(Bitmap bitmap) {
		result = bitmap;
		// A fresh render is shown even if the effect had been switched off.
		effectEnabled = true;
	}

	public Bitmap getResult() {
		return result;
	}

	/**
	 * A null bitmap applies nothing and acts like revert; otherwise the bitmap becomes the working
	 * image and the current mode is marked used.
	 */
	public void applyResult(Bitmap bitmap) {
		if (bitmap != null) {
			image = new EditBitmap(bitmap);
			markUsed();
		}
		result = null;
		history.clear();
	}

	/** Marks the tool of the current mode as used, for the save statistics. */
	private void markUsed() {
		// Modes not listed, mode 4 among them, mark nothing here.
		switch (mode) {
		case 2: stickersStat = "1"; break;
		case 14: smoothStat = "1"; break;
		case 6: lightenStat = "1"; break;
		case 7: slimStat = "1"; break;
		case 8: bigEyeStat = "1"; break;
		case 10: case 11: removeDarkCirclesStat = "1"; break;
		case 9: lightEyesStat = "1"; break;
		case 17: cleanTeethStat = "1"; break;
		case 15: makeupStat = "1"; break;
		default: break;
		}
	}

	public boolean hasChanges() {
		return result != null;
	}

	public void revert() {
		result = null;
		history.clear();
	}

	public void setEffectEnabled(boolean enabled) {
		effectEnabled = enabled;
	}

	public void setShowOriginal(boolean show) {
		showOriginal = show;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public boolean isStampEditing() {
		// Sticker gestures count only while editing is on, touch is allowed and the original is
		// not being shown.
		return stampEditing && touchEnabled && !showOriginal;
	}

	public int getStampCount() {
		return history.getItems().size();
	}

	public void setStampEditing(boolean editing) {
		stampEditing = editing;
	}

	/**
	 * Puts the sticker (a file path or an asset path) in the middle of the image, a quarter of its
	 * width wide. False when the limit is reached or the sticker can't be read.
	 */
	public boolean addStamp(Object content) {
		// With MAX_STAMPS at 10, the eleventh sticker is refused.
		if (image == null || getStampCount() >= MAX_STAMPS) {
			return false;
		}
		Bitmap bmp = null;
		// The path is tried as a file first, then as an asset; a read failure is printed and ends
		// in false.
		String path = String.valueOf(content);
		try {
			if (new java.io.File(path).exists()) {
				bmp = BitmapFactory.decodeFile(path);
			} else {
				InputStream in = context.getAssets().open(path);
				bmp = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bmp == null) {
			return false;
		}
		StampItem item = new StampItem();
		item.bitmap = bmp;
		// Example: on a 1200x900 image a new sticker is centred at (600, 450) and is 300 wide.
		item.cx = image.getWidth() / 2f;
		item.cy = image.getHeight() / 2f;
		item.width = image.getWidth() / 4f;
		history.add(item);
		composeStamps();
		return true;
	}

	/** Moves the last placed sticker by the given distance in image pixels. */
	public void moveStamp(float dx, float dy) {
		if (getStampCount() > 0) {
			// The last added sticker is the one moved; it is also drawn last, on top.
			StampItem item = history.getItems().get(getStampCount() - 1);
			item.cx += dx;
			item.cy += dy;
			composeStamps();
		}
	}

	private void composeStamps() {
		// Each compose starts from a fresh copy of the working image and draws every sticker
		// again, so a moved sticker leaves no trace at its old place.
		Bitmap out = image.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(out);
		for (StampItem item : history.getItems()) {
			// The height keeps the sticker's aspect ratio: a 200x100 sticker drawn 300 wide is 150
			// tall, so its box runs from cy - 75 to cy + 75.
			float h = item.width * item.bitmap.getHeight() / item.bitmap.getWidth();
			canvas.drawBitmap(item.bitmap, null, new RectF(item.cx - item.width / 2, item.cy - h / 2,
					item.cx + item.width / 2, item.cy + h / 2), null);
		}
		result = out;
		effectEnabled = true;
	}

	public Bitmap getResultBitmap() {
		// The pending result if any, else the working image; this is what saveToUri writes.
		return result != null ? result : (image == null ? null : image.getBitmap());
	}

	/** Writes the result as a JPEG to a new photo path and returns its media store uri. */
	public Uri saveToUri() {
		long time = System.currentTimeMillis();
		String path = CameraHelper.createPhotoPath(time);
		MediaSaver.ensureSaveDir();
		ShaderUtil.compressBitmapToJpeg(getResultBitmap(), path);
		// The file length is read after the JPEG is written, so it is the size of the saved file.
		return MediaSaver.insertImage(path, time, 0, new java.io.File(path).length(), null,
				context.getContentResolver());
	}

	/** The bitmap shown: the working image while comparing, else the pending result if any. */
	public EditBitmap getBitmap() {
		if (image == null) {
			return null;
		}
		// The working image is shown while comparing, while the effect is off, or when nothing is
		// pending.
		if (showOriginal || !effectEnabled || result == null) {
			return image;
		}
		// A new wrapper around the result on every call, so its faces are not cached between
		// calls.
		return new EditBitmap(result);
	}

	public EditBitmap getEditBitmap() {
		return image;
	}

	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	/** Maps the shown bitmap into the view, centred and fitted. */
	public Matrix getDisplayMatrix() {
		Matrix matrix = new Matrix();
		EditBitmap shown = getBitmap();
		if (shown != null && viewWidth > 0 && viewHeight > 0) {
			// CENTER scales evenly and centres: a 1600x1200 bitmap in an 800x800 view is drawn
			// 800x600 at y 100. Without a view size or a bitmap the matrix stays identity.
			matrix.setRectToRect(new RectF(0, 0, shown.getWidth(), shown.getHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		return matrix;
	}

	/**
	 * Drops the references only; afterwards getBitmap and getResultBitmap return null.
	 */
	public void release() {
		input = null;
		image = null;
		result = null;
	}
}
