/*
 * Tracks shop resource package downloads and decides whether each package is already present on
 * the device. One shared instance is created by getInstance from the first non-null context, and
 * that call also fixes three storage directories under the app files dir. download starts one
 * ResourceDownloadTask per package id through ShopDownloader and keeps it in downloadTasks until
 * the task's onSuccess or onError runs. On success, category 4 filters are registered with
 * FilterManager before the listener hears back. getDownloadState reports 1 while a task is stored
 * and otherwise asks checkLocalState, which looks in the folder, filter list or collage store for
 * that category; deleteResource undoes the same per-category placement.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterManager;
import com.melnetor.util.CommonUtil;
import com.cydelor.collage.CollageAvailability;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV2;
import com.cydelor.shop.model.ShopModelHelper;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopResourceManager {
	/**
	 * Receives a package's download outcome; ResourceDownloadTask forwards progress and then
	 * reports one final onSuccess or onError.
	 */
	public interface DownloadListener2 {
		public void onSuccess();
		public void onError(String msg);
		public void onProgress(int percent);
	}
	
	/**
	 * Base for per-package callbacks handed to ShopDownloader. The listener can be swapped while
	 * the download runs, and attachListener relies on this so that a rebound list item picks up
	 * progress.
	 */
	public abstract class DownloadTask implements ShopDownloader.DownloadCallback {
		protected DownloadListener2 listener = null;
		public void setListener(DownloadListener2 listener) {
			this.listener = listener;
		}
	}

    /**
     * These paths end with a separator so callers can append a folder name directly; they stay
     * null until getInstance sees a non-null context.
     */
    public static String rootDir = null;
	public static String makeupDir = null;
	public static String collageDir = null;
	private static ShopResourceManager instance = null;
	/**
	 * Cached listing of the makeup_v2 assets folder, filled on the first isInAssets call that gets
	 * past the category and emoji checks.
	 */
	private static List<String> makeupAssets = null;
	
	public Map<Integer, ShopResourceResponseV2> resourceResponses = new HashMap<Integer, ShopResourceResponseV2>();
	/**
	 * Tasks in flight, keyed by package id. An id being present here is what marks a package as
	 * downloading, and each task removes its own entry when it finishes.
	 */
	public Map<Integer, DownloadTask> downloadTasks = new HashMap<Integer, DownloadTask>();
	
	private Context context = null;
	private ShopDownloader downloader = new ShopDownloader();
	
	private ShopResourceManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns null when no instance exists and context is null. Later calls ignore their context
	 * and reuse the first one, including its directory paths.
	 */
	public static ShopResourceManager getInstance(Context context) {
		if (instance == null) {
			if (context != null) {
				rootDir = context.getFilesDir().getAbsolutePath() + File.separator + ".Candystycam" + File.separator;
				makeupDir = context.getFilesDir().getAbsolutePath() + File.separator + "makeup_v2" + File.separator;
				collageDir = context.getFilesDir().getAbsolutePath() + File.separator + "new_collage_list" + File.separator;
				instance = new ShopResourceManager(context);
			}
		}
		return instance;
	}

	public void download(ShopResourcePackageV2 pkg, DownloadListener2 listener) {
		// Fails at once through the listener without creating a task, so the package stays in
		// state 0.
		if(!CommonUtil.isNetworkConnected(context)) {
			listener.onError("net error");
			return;
		}
		// A second call for an id already in flight is ignored, including its listener;
		// attachListener is the way to replace the listener.
		if (!downloadTasks.containsKey(pkg.getId())) {
			DownloadTask task = new ShopResourceManager.ResourceDownloadTask(pkg); 
			task.setListener(listener);
			downloadTasks.put(pkg.getId(), task);
			downloader.download(context, task, pkg);
		}
	}
	
	/**
	 * Does nothing if the package is no longer downloading, for instance when it finished between
	 * the caller's state check and this call.
	 */
	public void attachListener(ShopResourcePackageV2 pkg, DownloadListener2 listener) {
		if (downloadTasks.containsKey(pkg.getId())) {
			downloadTasks.get(pkg.getId()).setListener(listener);
		}
	}
	
	/**
	 * Registers a downloaded package with the app. For category 4 it builds the FilterCategory
	 * named filters/<eventname>, adds it and any new filters to FilterManager, and creates an
	 * empty marker file per filter under rootDir/Filters; it returns true only if that category
	 * has at least one filter. Every other category needs no registration and returns true.
	 */
	final boolean prepareFilters(ShopResourcePackageV2 pkg) {
		boolean ret = false;
		switch (pkg.getCategory()) {
		case 4:
			FilterCategory category = new FilterCategory(context, "filters/" + pkg.getEventname());
			// The contains check, judged by FilterCategory equality, keeps a repeated download
			// from adding the category twice.
			if (!FilterManager.getCategories().contains(category)) {
				FilterManager.getCategories().add(category);
			}
			List<Filter> filters = category.getFilters();
			String dstDir = ShopResourceManager.rootDir + "Filters/";
			try {
				File dirFile = new File(dstDir);
				if (!dirFile.exists()) {
					dirFile.mkdir();
				}
				for (Filter filter : filters) {
					if (!FilterManager.getFilters().contains(filter)) {
						FilterManager.getFilters().add(filter);
						ShopModelHelper smHelper = new ShopModelHelper();
						smHelper.setFilter(filter);
					}
					try {
						// Slashes in the filter path become underscores so each marker is a single
						// file directly in Filters; for example, path a/b.png gives
						// Filters/a_b.png.
						File fxFile = new File(dstDir + filter.path.replace('/', '_'));
						fxFile.createNewFile();
					} catch (Exception e2) {
						
					}
					
				}
			} catch (NullPointerException npe) {
				
			} finally {
				CommonUtil.closeQuietly((Closeable) null);
			}
			// Runs even when the category produced no filters.
			FilterManager.update();
			ret = filters.size() > 0;
			break;
		default:
			ret = true;
			break;
		}
		return ret;
	}
	
	class ResourceDownloadTask extends DownloadTask {
		protected ShopResourcePackageV2 pkg = null;
         
		public ResourceDownloadTask(ShopResourcePackageV2 pkg) {
			this.pkg = pkg;
		}

		@Override
		public void onSuccess() {
			// Filters are registered before the entry is removed, so getDownloadState keeps
			// returning 1 until checkLocalState can see the category.
			boolean ret = prepareFilters(pkg);
            
			downloadTasks.remove(pkg.getId());
		    if (ret) {
		        if (listener != null) {
		            listener.onSuccess();
		        }
            } else {
                if (listener != null) {
                    // An empty filter category is reported as an error even though the download
                    // itself completed.
                    listener.onError("data error");
                }
            }
		}
		
		@Override
		public void onError(String msg) {
			// Removing the entry hands the state back to checkLocalState, so the package can be
			// downloaded again.
			downloadTasks.remove(pkg.getId());
			if (listener != null) {
				listener.onError(msg);
			}
		}

		@Override
		public void onProgress(int percent) {
			if (listener != null) {
				listener.onProgress(percent);
			}
		}
	}

	/**
	 * Builds the on-disk folder for categories 7, 13 and 9 from the static roots; any other
	 * category yields an empty string. Example: category 13 with event name lips gives makeupDir +
	 * "lips".
	 */
	public static String getResourceDir(ShopResourcePackageV2 pkg){
		String dir = "";
		switch(pkg.getCategory()){
		case 7:
			dir = rootDir + "stamp_" + pkg.getEventname();
			break;
		case 13:
			dir = makeupDir + pkg.getEventname();
			break;
		case 9:
		    dir = collageDir + pkg.getTitle();
		    break;
		}
		return dir;
	}
	
	// 0: not downloaded, 1: downloading, 2: downloaded
	public int getDownloadState(Context context, ShopResourcePackageV2 pkg) {
		if (downloadTasks.containsKey(pkg.getId())) {
			return 1;
		}
		return checkLocalState(context, pkg);
	}
	
	/**
	 * Returns only 2 or 0; the in-flight state 1 comes from getDownloadState.
	 */
	public int checkLocalState(Context context, ShopResourcePackageV2 pkg) {
		boolean localReady = false;
		switch(pkg.getCategory()) {
			case 4:
				FilterCategory category = new FilterCategory(context, "filters/" + pkg.getEventname());
				localReady = FilterManager.getCategories().contains(category);
				break;
			case 7:
				// Category 7 counts as ready only when its folder holds a config.json, matched
				// case-insensitively; a missing folder makes list() return null.
				String fileName = "config.json";
				String dir = getResourceDir(pkg);
				File file = new File(dir);
				String[] files = file.list();
				if (files == null) {
					localReady = false;
					break;
				}
				for (String item : files) {
					if(item.equalsIgnoreCase(fileName)) {
						localReady = true;
						break;
					}
				}
				break;
	
			case 13:
                String path = getResourceDir(pkg);
                File makeupFile = new File(path);
                if (makeupFile.exists()) {
                    String[] makeupFiles = makeupFile.list();
                    // A makeup folder counts as ready if it contains any entry at all.
                    localReady = (makeupFiles != null && makeupFiles.length > 0);
                } else {
                    localReady = false;
                }
                break;
	           
           case 9:
               localReady = CollageAvailability.isInstalled(context, pkg.getTitle());
               break;
		}
		// Categories without a case above always report 0.
		return localReady ? 2 : 0;
	}


	/**
	 * Undoes per category what checkLocalState tests for. Filters are dropped from the all, recent
	 * and category lists, and stamp or makeup folders are deleted; other categories are left
	 * alone.
	 */
	public void deleteResource(ShopResourcePackageV2 pkg) {
		switch(pkg.getCategory()) {
			case 4:
				FilterCategory category = new FilterCategory(context, "filters/" + pkg.getEventname());
				FilterManager.getFilters().removeAll(category.getFilters());
				FilterManager.getRecentFilters().removeAll(category.getFilters());
				FilterManager.getCategories().remove(category);
				FilterManager.update();
				break;
				
			case 7:
                com.cydelor.common.utils.FileUtil.delete(getResourceDir(pkg));
				break;
				
			case 13:
				com.cydelor.common.utils.FileUtil.delete(getResourceDir(pkg));
                break;
                
            case 9:
                CollageAvailability.uninstall(context, pkg.getTitle());
                break;
		}
	}
	
	/**
	 * Category 4 packages, and any package whose event name is emoji, count as bundled; otherwise
	 * a package counts as bundled when its event name is an entry of the makeup_v2 assets folder.
	 * An IOException while listing assets yields false and leaves the cache null, so the next call
	 * retries.
	 */
	public static boolean isInAssets(Context context, ShopResourcePackageV2 pkg) {
		if (pkg.getCategory() == 4 ||
			pkg.getEventname().equalsIgnoreCase("emoji")) {
			return true;
		}
		try {
			if (makeupAssets == null) {
				makeupAssets = Arrays.asList(context.getAssets().list("makeup_v2"));
			}
			return makeupAssets.contains(pkg.getEventname());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
