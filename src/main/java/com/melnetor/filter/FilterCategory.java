/*
 * Lists the filters of one category on first request and keeps them. Names come from the package
 * directory when FilterManager has one for the category, else from the asset folder. A filters.txt
 * in the same place replaces that listing and fixes the order. Entries containing a dot are files,
 * not filters, and are skipped.
 */
package com.melnetor.filter;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A group of filters under "filters/<category>": a downloaded package directory or an asset
 * folder, one sub-folder per filter, in the order of its filters.txt, else in name order. Two categories are equal when their
 * paths are.
 */
public class FilterCategory {
    public String path = null;
    private String title = null;
    private List<Filter> filters = null;
    private Context context = null;

    public FilterCategory(Context ctxt, String categoryPath) {
        context = ctxt.getApplicationContext() != null ? ctxt.getApplicationContext() : ctxt;
        path = categoryPath;
        title = categoryPath.substring(categoryPath.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    /** The category's own list of filters, read once; empty when the category has none. */
    public List<Filter> getFilters() {
        if (filters == null) {
            filters = new ArrayList<Filter>();
            String[] names = null;
            // The dummy third segment "x" only lets getPackageDir find the package. Example:
            // "filters/basic/x" returns the package's "x", whose parent is the folder holding the
            // filter folders.
            File dir = FilterManager.getPackageDir(context, path + "/x");
            if (dir != null) {
                names = dir.getParentFile().list();
            } else {
                names = FilterManager.listAssets(context, path);
            }
            String order = readOrder(dir);
            if (order != null) {
                // One name per line; whitespace around the line breaks and at both ends is
                // dropped, and the file's order is kept without sorting.
                names = order.trim().split("\\s*\n\\s*");
            }
            if (names != null) {
                if (order == null) {
                    Arrays.sort(names);
                }
                for (String name : names) {
                    // Filter names are folder names, so a dotted entry such as filters.txt or a
                    // stray image is not treated as a filter.
                    if (name.indexOf('.') < 0) {
                        filters.add(new Filter(context, path + "/" + name));
                    }
                }
            }
        }
        return filters;
    }

    /** filters.txt of the category (one filter name a line), or null. */
    private String readOrder(File dir) {
        InputStream in = null;
        try {
            in = dir != null ? new FileInputStream(new File(dir.getParentFile(), "filters.txt"))
                    : context.getAssets().open(path + "/filters.txt");
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            // A missing or unreadable file means the category has no fixed order.
            return null;
        } finally {
            if (in != null) {
                try { in.close(); } catch (Exception e) { }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FilterCategory && path != null && path.equals(((FilterCategory) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
