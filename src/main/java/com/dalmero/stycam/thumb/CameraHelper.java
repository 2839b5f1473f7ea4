/*
 * Keeps the last thumbnail as a MediaThumbnail and shows it on an ImageView, which bindView can
 * swap; loadThumbnail replaces the kept thumbnail and updates the current view.
 */
package com.dalmero.stycam.thumb;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * Shows the thumbnail of the last photo on the camera's gallery button.
 */
public class CameraHelper {
	private final Resources resources;
	private final ContentResolver resolver;
	private ImageView view;
	private MediaThumbnail thumbnail;

	public CameraHelper(Resources resources, ImageView view, ContentResolver resolver) {
		this.resources = resources;
		this.view = view;
		this.resolver = resolver;
	}

	public void bindView(ImageView view) {
		this.view = view;
		if (thumbnail != null && thumbnail.getThumbnail() != null) {
			// A newly bound view shows the kept thumbnail at once; before any loadThumbnail it is
			// left as it is.
			view.setImageDrawable(new BitmapDrawable(resources, thumbnail.getThumbnail()));
		}
	}

	/**
	 * Shows the bitmap cropped to the button's square; animate fades it in.
	 */
	public void loadThumbnail(Uri uri, Bitmap bitmap, boolean animate) {
		int size = Math.max(view.getWidth(), view.getHeight());
		// A view not yet laid out reports 0, so the bitmap's width is used instead, for example
		// 640 for a 640x480 photo.
		if (size <= 0) size = bitmap.getWidth();
		Bitmap square = BitmapThumbnails.scaleAndCrop(bitmap, size, size, 0);
		// Falls back to the uncropped bitmap when the crop gives null.
		thumbnail = new MediaThumbnail(uri, square != null ? square : bitmap);
		view.setImageDrawable(new BitmapDrawable(resources, thumbnail.getThumbnail()));
		if (animate) {
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(300);
			view.startAnimation(fade);
		}
	}
}
