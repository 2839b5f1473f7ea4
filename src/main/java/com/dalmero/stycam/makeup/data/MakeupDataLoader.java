/*
 * Downloads the makeup catalogue and mirrors it to a single file in the app's files directory.
 * load runs fetchCatalogue on a new named thread, and fetchCatalogue can also be called directly
 * but then blocks. readCatalogue returns the last cached copy, or null when no fetch has succeeded
 * yet.
 */
package com.dalmero.stycam.makeup.data;

import android.content.Context;
import android.util.Log;

import com.cydelor.common.network.NetworkConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the server's makeup catalogue (makeup/list) in the background and keeps it in the app's
 * files, so the makeup editor lists the items to download without waiting.
 */
public class MakeupDataLoader {
	private static final String TAG = "MakeupDataLoader";
	private final Context context;

	public MakeupDataLoader(Context context) {
		// The application context is kept, so the background thread holds no activity.
		this.context = context.getApplicationContext();
	}

	public void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetchCatalogue(context);
			}
		}, TAG).start();
	}

	private static File cacheFile(Context context) {
		return new File(context.getFilesDir(), "makeup_catalogue.json");
	}

	public static String readCatalogue(Context context) {
		File file = cacheFile(context);
		if (!file.exists()) {
			return null;
		}
		try {
			return new String(readAll(new FileInputStream(file)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** Fetches the catalogue and caches it; null when the server can't be reached. */
	public static String fetchCatalogue(Context context) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(NetworkConfig.getUrl("makeup/list")).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Any status other than 200 returns null and leaves the previous cache untouched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			byte[] data = readAll(conn.getInputStream());
			// The body is read in full before the file is opened, so a failed download never
			// truncates the old copy.
			FileOutputStream out = new FileOutputStream(cacheFile(context));
			out.write(data);
			out.close();
			return new String(data, "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "catalogue not loaded: " + e);
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads until read returns -1 or 0. The stream is closed in finally, even when reading
			// throws.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
