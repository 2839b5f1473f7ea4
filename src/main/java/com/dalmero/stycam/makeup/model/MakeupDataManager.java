/*
 * Gathers makeup items from the bundled assets and the download folder, reads the server catalogue
 * and starts downloads. Catalogue items are given paths inside getDownloadDir, the same folder
 * loadLocalItems scans, so an item unpacked there is listed among the local items on the next
 * load. download records each started item in the downloading map, where it stays until removeTask
 * is called with its key.
 */
package com.dalmero.stycam.makeup.model;

import android.app.Application;
import android.util.Log;

import com.cydelor.common.network.NetworkConfig;
import com.dalmero.stycam.makeup.data.MakeupDataLoader;
import com.dalmero.stycam.makeup.widget.MakeListItemView;
import com.melnetor.util.ZipDownloader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The makeup items: those bundled in the assets and those downloaded into <files>/makeup_v2, and
 * the server's catalogue of items to download.
 */
public class MakeupDataManager {
	private static final String TAG = "MakeupDataManager";
	private final Application app;
	/**
	 * Shared with callers through getDownloadingTasks, which returns this very map.
	 */
	private final Map<String, DownloadableMakeUpItem> downloading = new HashMap<String, DownloadableMakeUpItem>();

	public MakeupDataManager(Application app) {
		this.app = app;
	}

	public static File getDownloadDir(Application app) {
		return new File(app.getFilesDir(), "makeup_v2");
	}

	/** The valid local items: the bundled ones first, then the downloaded ones, each by name. */
	public List<MakeUpItem> loadLocalItems(Application app) {
		List<MakeUpItem> items = new ArrayList<MakeUpItem>();
		try {
			String[] names = app.getAssets().list("makeup_v2");
			if (names != null) {
				// Sorted so that, with the insertion-ordered set below, the bundled items come in
				// name order.
				Arrays.sort(names);
				// Some asset managers list the files under the folder ("rose/config.json"), so
				// each item folder is taken once from the first part of the name.
				Set<String> folders = new LinkedHashSet<String>();
				for (String name : names) {
					// For example "rose/config.json" and "rose/mask.png" both give "rose", which
					// the set keeps once.
					folders.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
				}
				for (String name : folders) {
					add(items, new MakeUpItem(app, "makeup_v2/" + name));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "no bundled makeup: " + e);
		}
		// Null when the folder doesn't exist yet, as before the first download; only bundled items
		// are returned then.
		File[] dirs = getDownloadDir(app).listFiles();
		if (dirs != null) {
			Arrays.sort(dirs);
			for (File dir : dirs) {
				if (dir.isDirectory()) {
					add(items, new MakeUpItem(app, dir.getAbsolutePath()));
				}
			}
		}
		return items;
	}

	private static void add(List<MakeUpItem> items, MakeUpItem item) {
		if (item.isValid()) {
			items.add(item);
		}
	}

	/**
	 * The server's catalogue, as cached by MakeupDataLoader (fetched now when there is no cache):
	 * {"items": [{"name": "...", "thumb": "...", "zip": "..."}]}. Empty when it can't be had.
	 */
	public List<DownloadableMakeUpItem> getDownloadableItems() {
		List<DownloadableMakeUpItem> items = new ArrayList<DownloadableMakeUpItem>();
		String json = MakeupDataLoader.readCatalogue(app);
		// The network is tried only when nothing is cached; if both give null the list comes back
		// empty.
		if (json == null) {
			json = MakeupDataLoader.fetchCatalogue(app);
		}
		if (json == null) {
			return items;
		}
		try {
			JSONArray list = new JSONObject(json).getJSONArray("items");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				// getString throws for an entry without a name, which ends the loop: earlier
				// entries are kept and later ones are lost.
				String name = o.getString("name");
				items.add(new DownloadableMakeUpItem(app, new File(getDownloadDir(app), name).getAbsolutePath(), name,
						NetworkConfig.resolve(o.optString("thumb")), NetworkConfig.resolve(o.optString("zip"))));
			}
		} catch (Exception e) {
			Log.e(TAG, "bad catalogue: " + e);
		}
		return items;
	}

	/** Downloads the item's zip and unpacks it at the item's path. */
	public void download(MakeListItemView view, MakeUpItem item, ZipDownloader.DownloadCallback callback) {
		DownloadableMakeUpItem d = (DownloadableMakeUpItem) item;
		downloading.put(d.getDownloadKey(), d);
		// The zip goes to the item's path plus ".zip" inside the download folder, so the folder is
		// created first.
		getDownloadDir(app).mkdirs();
		new ZipDownloader().download(app, callback, d.zipUrl, d.getPath() + ".zip");
	}

	public void removeTask(String key) {
		downloading.remove(key);
	}

	public Map<String, DownloadableMakeUpItem> getDownloadingTasks() {
		return downloading;
	}
}
