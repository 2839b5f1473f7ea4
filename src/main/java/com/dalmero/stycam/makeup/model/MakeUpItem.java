/*
 * Wraps one makeup folder and reads its config.json lazily, at most once for validity and once for
 * the name. An absolute path is read from the files and any other path from the assets. The same
 * rule shapes the thumbnail address.
 */
package com.dalmero.stycam.makeup.model;

import android.app.Application;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * A makeup item: a folder ending in makeup_v2/<name>, in the assets or under the app's files,
 * holding config.json (its "name" and "parts") and thumb.png.
 */
public class MakeUpItem {
	protected final Application app;
	protected final String path;
	private String name = null;
	/**
	 * Boxed so that null means not checked yet.
	 */
	private Boolean valid = null;

	public MakeUpItem(Application app, String path) {
		this.app = app;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	protected boolean isAsset() {
		return !path.startsWith("/");
	}

	/** True when the item's config.json can be read. */
	public boolean isValid() {
		if (valid == null) {
			valid = readName() != null;
		}
		return valid;
	}

	public String getName() {
		if (name == null) {
			String n = readName();
			// An empty or missing "name" falls back to the folder name; for example,
			// "makeup_v2/rose" gives "rose".
			name = n != null && n.length() > 0 ? n : new File(path).getName();
		}
		return name;
	}

	private String readName() {
		InputStream in = null;
		try {
			String config = path + "/config.json";
			in = isAsset() ? app.getAssets().open(config) : new FileInputStream(config);
			// The buffer is sized by available(), or 8192 bytes when that reports nothing. It is
			// then filled until full or end of stream.
			byte[] buf = new byte[in.available() > 0 ? in.available() : 8192];
			int len = 0, n;
			while (len < buf.length && (n = in.read(buf, len, buf.length - len)) > 0) {
				len += n;
			}
			return new JSONObject(new String(buf, 0, len, "UTF-8")).optString("name", "");
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception ignore) {
			}
		}
	}

	/** The thumbnail as an address an image loader takes. */
	public String getThumbnail() {
		return isAsset() ? "file:///android_asset/" + path + "/thumb.png" : path + "/thumb.png";
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MakeUpItem && ((MakeUpItem) o).path.equals(path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}
}
