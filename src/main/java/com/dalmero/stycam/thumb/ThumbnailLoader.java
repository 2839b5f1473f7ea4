/*
 * Queries the media store for images whose file path starts with MediaSaver.savePath, newest
 * first, and wraps the first row's id, content uri and orientation in a MediaThumbnail.
 */
package com.dalmero.stycam.thumb;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.melnetor.util.MediaSaver;

/**
 * Finds the newest picture in the app's save folder and builds its thumbnail.
 */
public class ThumbnailLoader {

	/**
	 * Returns null when the folder holds no picture or the media store cannot be read. Runs off
	 * the UI thread.
	 */
	public MediaThumbnail loadThumbnail(Activity activity, ContentResolver resolver) {
		Cursor cursor = null;
		try {
			// Sorted by date taken and then by id when two share a date, so the first row is the
			// newest.
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION },
					MediaStore.Images.Media.DATA + " LIKE ?", new String[] { MediaSaver.savePath + "%" },
					MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " DESC");
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			long id = cursor.getLong(0);
			Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			return new MediaThumbnail(resolver, id, uri, cursor.getInt(1), 0);
		} catch (Exception e) {
			return null;
		} finally {
			// The cursor is closed on every path, including the early null return and exceptions.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
