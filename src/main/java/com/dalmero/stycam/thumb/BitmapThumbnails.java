package com.dalmero.stycam.thumb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

public class BitmapThumbnails {

	/**
	 * Thumbnail kind whose decoded bitmap is additionally scaled and
	 * center-cropped to 128x128.
	 */
	private static final int TARGET_SIZE =3;
	
	/**
	 * Decodes a down-sampled bitmap from the given image file.
	 * 
	 * @param filePath
	 *            The path of image file.
	 * @param kind
	 *            The desired thumbnail size.
	 * @return The bitmap of specific thumbnail kind.
	 */

	public static Bitmap decodeThumbnail(String filePath, int kind) {
		// Kind 1 bounds output to 320 px and 196608 pixels, any other kind to 128 px and 36864
		// pixels. MICRO_KIND equals TARGET_SIZE, so those results are also cropped to 128x128.
		// Returns null if the bounds cannot be read.
		Bitmap bitmap = null;

		// compute the thumbnail dimensions
		int targetSize = 128;
		int maxPixels = 36864;
		boolean isMini = kind == 1;
		if (isMini) {
			targetSize = 320;
			maxPixels = 196608;
		}

		// get the thumbnail
		Marker marker = new Marker();
		if (marker == null){
			return null;
		}
		try{
			// compute the scale factor
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// First pass reads only the dimensions, so a large image is never fully decoded before
			// the sample size is known.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			if (options.mCancel || options.outWidth == -1
					|| options.outHeight == -1) {
				return null;
			}
			options.inSampleSize = BitmapThumbnails.computeSampleSize(options,
					targetSize, maxPixels);

			// decode the image data
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeFile(filePath, options);

		}catch(Exception ex){
			Log.e("ThumbnailUtils", "", ex);
			bitmap = null;	
		}
		
		if(kind == TARGET_SIZE){
			// 2: recycle the decoded bitmap after cropping
			bitmap = scaleAndCrop(bitmap, 128, 128, 2);
		}

		return bitmap;
	}

	private static class Marker {
	}

	/**
	 * Rounds up to a power of two up to 8, then to a multiple of 8: 5 becomes 8, 23 becomes 24.
	 */
	private static int computeSampleSize(BitmapFactory.Options options,
			int targetSize, int maxPixels) {
		int size = BitmapThumbnails.calculateInSampleSize(options, targetSize,
				maxPixels);
		if (size <= 8) {
			int k;
			for (k = 1; k < size; k <<= 1)
				;
			return k;
		}
		return (size + 7) / 8 * 8;
	}

	/**
	 * Compute the sample size as a function of minSideLength and
	 * maxNumOfPixels. minSideLength is used to specify that minimal width or
	 * height of a bitmap. maxNumOfPixels is used to specify the maximal size in
	 * pixels that is tolerable in terms of memory usage. It's mainly used to
	 * cacluate the maximal sample size to not consuming memory more than
	 * dstSize. The function returns a sample size based on the constaints.
	 * Both size and minSideLength can be passed in as -1 which indicates no
	 * care of it.
	 * @param options this is the options used to decode the bitmap
	 * @param minSideLength the mininum side length of the resulting bitmap
	 * @param maxNumOfPixels the maximum number of pixels that the resulting
	 *            bitmap can have
	 * @return the sample size
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		// in case we have set to ignore the dimension of the thumbnail
		int maxNumOfPixelsSample;
		if (maxNumOfPixels == -1) {
			maxNumOfPixelsSample = 1;
		} else {
			maxNumOfPixelsSample = (int) Math.ceil(Math.sqrt(w * h
					/ maxNumOfPixels));
		}

		int minSideLengthSample;
		if (minSideLength == -1) {
			minSideLengthSample = 128;
		} else {
			minSideLengthSample = (int) Math.min(Math.floor(w / minSideLength),
					Math.floor(h / minSideLength));
		}

		int initialSize;
		// When both limits are given, the larger sample wins. For 4000x3000 at 128 px and 36864
		// pixels: ceil(sqrt(12000000/36864)) = 19 against min(31, 23) = 23, so 23, rounded to 24
		// for about a 166x125 decode.
		if (minSideLengthSample >= maxNumOfPixelsSample) {
			if (maxNumOfPixels == -1 && minSideLength == -1) {
				initialSize = 1;
			} else if (minSideLength != -1) {
				initialSize = minSideLengthSample;
			} else {
				initialSize = maxNumOfPixelsSample;
			}
		} else {
			initialSize = maxNumOfPixelsSample;
		}
		return initialSize;
	}

	public static Bitmap scaleAndCrop(Bitmap source, int newWidth,
			int newHeight, int options) {
		Bitmap result = null;
		if (source == null) {
			return null;
		}
		float scale;
		
		if(source.getWidth() < source.getHeight()){
			scale = ((float) newWidth) / source.getWidth();
		}else{
			scale = ((float) newHeight) / source.getHeight();
		}

		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);

		// 1: allow scaling up
		options |= 1;

		try{
			result = BitmapThumbnails.transformBitmap(matrix, source, newWidth, newHeight, options);
		}catch(NullPointerException ne){
			Log.e("ThumbnailUtils", "Error while transform",ne);
			result = null;
		}
		return result;
	};

	public static void recycleBitmap(Bitmap bitmap){
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	private static Bitmap transformBitmap(Matrix matrixSource, Bitmap source,
			int newWidth, int newHeight, int options) {
		Bitmap result = null;
		Matrix matrix = null;
		Bitmap scaledSource = source;
		boolean scaleUp = (options & 1) != 0;
		boolean recycle =  (options & 2) != 0;

		int dx = source.getWidth() - newWidth;
		int dy = source.getHeight() - newHeight;
		
		if (!scaleUp && (dx < 0 || dy < 0)) {
			// while small image
			result = Bitmap.createBitmap(newWidth, newHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);

			int left = Math.max(0, dx / 2);
			int top = Math.max(0, dy / 2);
			Rect srcRect = new Rect(left, top, left
					+ Math.min(newWidth, source.getWidth()), top
					+ Math.min(newHeight, source.getHeight()));

			int dstLeft = (newWidth - srcRect.width()) / 2;
			int dstTop = (newHeight - srcRect.height()) / 2;
			Rect dstRect = new Rect(dstLeft, dstTop, newWidth - dstLeft,
					newHeight - dstTop);
			canvas.drawBitmap(source, srcRect, dstRect, null);
			if (recycle) {
				source.recycle();
			}
		} else {
			float bitmapWidthF = source.getWidth();
			float bitmapHeightF = source.getHeight();
			float bitmapAspect = bitmapWidthF / bitmapHeightF;
			float viewAspect = (float) newWidth / newHeight;
			
			// Fits the side that would come out short; a 166x125 source for 128x128 scales by
			// 1.024 to about 170x128, and the crop starts at x 21.
			if (bitmapAspect > viewAspect) {

				float scale = newHeight / bitmapHeightF;
				// Scales in [0.9, 1] skip the copy; the source is then already at least the target
				// size, so the crop still fits.
				if (scale < .9F || scale > 1F) {
					matrix = matrixSource;
					matrix.setScale(scale, scale);
				} else {
					matrix = null;
				}

			} else {
				float scale = newWidth / bitmapWidthF;
				if(scale < .9F || scale > 1F){
					matrix = matrixSource;
					matrix.setScale(scale,scale);
				}else{
					matrix = null;
				}

			}
			try {
				// scale the source bitmap
				if (matrix != null) {
					scaledSource = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
							matrix, true);
				}
			} catch (java.lang.OutOfMemoryError e) {
				// On out-of-memory the source is recycled even without the recycle flag, and null
				// is returned.
				recycleBitmap(source);
				return result;
			}
			
			if (recycle && scaledSource != source) {
				source.recycle();
			}

			int dx1 = Math.max(0, scaledSource.getWidth() - newWidth);
			int dy1 = Math.max(0, scaledSource.getHeight() - newHeight);

			result = Bitmap.createBitmap(scaledSource, dx1 / 2, dy1 / 2,
					newWidth, newHeight);

			// A scaled intermediate copy is always recycled; the untouched source only when the
			// recycle flag is set.
			if (result != scaledSource && (recycle || scaledSource != source)) {
				scaledSource.recycle();
			}
		}
		return result;
	}
}
