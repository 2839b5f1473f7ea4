/*
 * A catalogue entry carrying its download key and its thumbnail and zip addresses. Its name is
 * always the key, never read from config.json, so it has a name before its files exist.
 */
package com.dalmero.stycam.makeup.model;

import android.app.Application;

/**
 * A makeup item of the server's catalogue that is not on the device yet. Its path is where it is
 * unpacked once downloaded.
 */
public class DownloadableMakeUpItem extends MakeUpItem {
	private final String key;
	private final String thumbUrl;
	/**
	 * Package-private, so only code in this package reads the zip address.
	 */
	final String zipUrl;

	public DownloadableMakeUpItem(Application app, String path, String key, String thumbUrl, String zipUrl) {
		super(app, path);
		this.key = key;
		this.thumbUrl = thumbUrl;
		this.zipUrl = zipUrl;
	}

	public String getDownloadKey() {
		return key;
	}

	public String getDownloadThumbnail() {
		return thumbUrl;
	}

	@Override
	public String getName() {
		return key;
	}
}
