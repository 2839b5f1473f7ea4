/*
 * Keeps three static lists shared by the whole app: installed categories, selected filters and
 * favourites. init() rebuilds them from the preferences or, on first run, from the assets. Callers
 * then change the returned live lists directly and call update(), or reload, refresh,
 * setSelectedFilters or releaseFilters, which all end in it. update() prunes the favourites, notes
 * the removed strip position and writes everything back. All three lists are stored as paths
 * joined by ';'.
 */
package com.melnetor.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The filter lists of the app. Installed categories are the asset folders under "filters" until a
 * choice is stored, then the stored ones (shop packages add and remove categories). The camera
 * strip shows the favourite filters, then the selected filters (by default every filter of every
 * installed category). All three lists are kept in the "filter_manager" preferences by update().
 */
public class FilterManager {
    private static final String TAG = "FilterManager";
    private static final String PREFS = "filter_manager";
    private static final String DEFAULT_CATEGORY = "filters/basic";

    static final String IDENTITY_FUNCTION = "vec4 filterColor(vec4 color, vec2 uv) {\n    return color;\n}\n";

    /**
     * Set by init(); until then update() does nothing.
     */
    private static Context context = null;
    private static final List<FilterCategory> categories = new ArrayList<FilterCategory>();
    private static final List<Filter> filters = new ArrayList<Filter>();
    private static final List<Filter> favoriteFilters = new ArrayList<Filter>();
    /**
     * Snapshot of filters at the last init or update, used to find which filter was removed.
     */
    private static List<Filter> lastFilters = new ArrayList<Filter>();
    private static int deletedFilterIndex = -1;
    private static boolean shareUnlocked = false;

    public static synchronized void init(Context ctxt) {
        context = ctxt.getApplicationContext() != null ? ctxt.getApplicationContext() : ctxt;
        categories.clear();
        filters.clear();
        favoriteFilters.clear();
        // The share unlock flag comes from a separate preferences file; unlockShareFilters changes
        // only the in-memory copy.
        shareUnlocked = context.getSharedPreferences("isCollageUnlocked", Context.MODE_PRIVATE)
                .getBoolean("filterShareToUnlock", false);

        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String storedCategories = prefs.getString("categories", null);
        if (storedCategories == null) {
            // First run: every asset folder under filters whose name has no dot, in name order.
            try {
                String[] names = listAssets(context, "filters");
                if (names != null) {
                    Arrays.sort(names);
                    for (String name : names) {
                        if (name.indexOf('.') < 0) {
                            categories.add(new FilterCategory(context, "filters/" + name));
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "no filter assets", e);
            }
        } else {
            for (String path : split(storedCategories)) {
                categories.add(new FilterCategory(context, path));
            }
        }
        // The default category is listed first.
        FilterCategory defaultCategory = new FilterCategory(context, DEFAULT_CATEGORY);
        // With nothing stored, the default category is always put first, even when no asset folder
        // has that name. With a stored list, it is moved first only when the list contains it, so
        // a removed default stays removed.
        if (categories.remove(defaultCategory) || storedCategories == null) {
            categories.add(0, defaultCategory);
        }

        String storedFilters = prefs.getString("filters", null);
        if (storedFilters == null) {
            // Calls getFilters on each category, which reads its folder, so the first run selects
            // every installed filter in category order.
            for (FilterCategory category : categories) {
                filters.addAll(category.getFilters());
            }
        } else {
            for (String path : split(storedFilters)) {
                filters.add(new Filter(context, path));
            }
        }
        // An empty stored value yields no favourites.
        for (String path : split(prefs.getString("favorites", ""))) {
            favoriteFilters.add(new Filter(context, path));
        }
        lastFilters = new ArrayList<Filter>(filters);
        deletedFilterIndex = -1;
    }

    private static List<String> split(String value) {
        List<String> list = new ArrayList<String>();
        // Empty items are dropped, so "a;;b" gives [a, b] and "" gives an empty list.
        for (String item : value.split(";")) {
            if (item.length() > 0) {
                list.add(item);
            }
        }
        return list;
    }

    private static String join(List<?> items) {
        List<String> paths = new ArrayList<String>();
        for (Object item : items) {
            // Anything that is not a category is cast to Filter, so only lists of those two types
            // may be passed.
            paths.add(item instanceof FilterCategory ? ((FilterCategory) item).path : ((Filter) item).path);
        }
        return TextUtils.join(";", paths);
    }

    /**
     * The names directly under an asset folder, each once (some asset managers list the files of
     * the sub-folders as "sub/file"); null when the folder cannot be read.
     */
    static String[] listAssets(Context ctxt, String path) {
        try {
            String[] entries = ctxt.getAssets().list(path);
            if (entries == null) {
                return null;
            }
            java.util.LinkedHashSet<String> names = new java.util.LinkedHashSet<String>();
            for (String entry : entries) {
                // Example: the entries "warm/filter.glsl" and "warm/thumb.png" both give "warm";
                // the linked set keeps the first-seen order.
                names.add(entry.split("/")[0]);
            }
            return names.toArray(new String[names.size()]);
        } catch (Exception e) {
            return null;
        }
    }

    /** The directory of a filter when its category came as a downloaded package, else null. */
    static File getPackageDir(Context ctxt, String filterPath) {
        // Needs at least a category segment and a filter segment: "filters/basic/warm" maps to the
        // folder for "basic" under the app's files directory, then to "warm" inside it; only the
        // category folder's existence is checked.
        String[] parts = filterPath.split("/");
        if (parts.length < 3) {
            return null;
        }
        File packageDir = new File(ctxt.getFilesDir(), ".Candystycam" + File.separator + "filter_" + parts[1]);
        if (!packageDir.isDirectory()) {
            return null;
        }
        return new File(packageDir, parts[2]);
    }

    /**
     * Stores the lists after a caller changed them, drops favourites whose category is gone, and
     * records where the first filter that left the main list stood (-1 for none).
     */
    public static synchronized void update() {
        if (context == null) {
            return;
        }
        List<Filter> installed = new ArrayList<Filter>();
        for (FilterCategory category : categories) {
            installed.addAll(category.getFilters());
        }
        // Favourites are compared by path, so a favourite survives as long as some installed
        // category still lists that path.
        favoriteFilters.retainAll(installed);
        deletedFilterIndex = -1;
        for (int i = 0; i < lastFilters.size(); i++) {
            if (!filters.contains(lastFilters.get(i))) {
                // Counted after the favourites are pruned, since the strip shows them first.
                // Example: with 2 favourites, last [a, b, c] and now [a, c], b is missing at index
                // 1, so the result is 3.
                deletedFilterIndex = favoriteFilters.size() + i;
                break;
            }
        }
        // Taken before saving, so the next update compares against this state.
        lastFilters = new ArrayList<Filter>(filters);
        // apply() writes in the background; the static lists already hold the current state.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("categories", join(categories))
                .putString("filters", join(filters))
                .putString("favorites", join(favoriteFilters))
                .apply();
    }

    public static void reload() {
        update();
    }

    public static void refresh() {
        update();
    }

    public static List<FilterCategory> getCategories() {
        // The live list: callers add or remove categories here, then call update() to store the
        // change.
        return categories;
    }

    public static FilterCategory getDefaultCategory() {
        for (FilterCategory category : categories) {
            if (DEFAULT_CATEGORY.equals(category.path)) {
                return category;
            }
        }
        // A new object, not added to categories, when the default category is not installed.
        return new FilterCategory(context, DEFAULT_CATEGORY);
    }

    /** The filters of the camera strip after the favourites. */
    public static List<Filter> getFilters() {
        return filters;
    }

    public static List<Filter> getSelectedFilters() {
        return filters;
    }

    public static void setSelectedFilters(List<Filter> selected) {
        // Copied first because the caller may pass getSelectedFilters() itself, which is the list
        // cleared next.
        selected = new ArrayList<Filter>(selected);
        filters.clear();
        for (Filter filter : selected) {
            // Duplicates are dropped, and each filter keeps the position of its first occurrence.
            if (!filters.contains(filter)) {
                filters.add(filter);
            }
        }
        update();
    }

    public static List<Filter> getStickerList() {
        return filters;
    }

    public static List<Filter> getShopFilters() {
        return filters;
    }

    /** The favourites, shown before getFilters() in the camera strip. */
    public static List<Filter> getFavoriteFilters() {
        return favoriteFilters;
    }

    public static List<Filter> getFilterList() {
        // Every accessor from here to getActiveFilters returns the same live favourites list.
        return favoriteFilters;
    }

    public static List<Filter> getAllFilters() {
        return favoriteFilters;
    }

    public static List<Filter> getNewFilters() {
        return favoriteFilters;
    }

    public static List<Filter> getLeadingFilters() {
        return favoriteFilters;
    }

    public static List<Filter> getHeaderFilters() {
        return favoriteFilters;
    }

    public static List<Filter> getBuiltinFilters() {
        return favoriteFilters;
    }

    public static List<Filter> getRecentFilters() {
        return favoriteFilters;
    }

    public static List<Filter> getActiveFilters() {
        return favoriteFilters;
    }

    /** Position of the filter in the camera strip (favourites, then filters), -1 if absent. */
    public static int indexOf(Filter filter) {
        int index = favoriteFilters.indexOf(filter);
        if (index >= 0) {
            return index;
        }
        index = filters.indexOf(filter);
        // Example: with 2 favourites, a filter third in filters gives 2 + 2 = 4.
        return index < 0 ? -1 : favoriteFilters.size() + index;
    }

    public static int getDeletedFilterIndex() {
        return deletedFilterIndex;
    }

    static boolean isShareUnlocked() {
        return shareUnlocked;
    }

    public static void unlockShareFilters() {
        // Held in memory only, until the next init reads the stored flag again.
        shareUnlocked = true;
    }

    /** Stores the lists (the strip changes the favourites in place) and drops the decoded thumbnails; they are read again when next shown. */
    public static void releaseFilters() {
        update();
        // Only the Filter objects in these two lists are released; the categories' own lists keep
        // their thumbnails.
        for (Filter filter : filters) {
            filter.releaseThumbnail();
        }
        for (Filter filter : favoriteFilters) {
            filter.releaseThumbnail();
        }
    }

    public static String getMatrixShader() {
        // The identity function leaves the colour unchanged, so a pass built from it only copies
        // its input through the matrix.
        return IDENTITY_FUNCTION;
    }

    public static String getCopyShader() {
        return IDENTITY_FUNCTION;
    }
}
