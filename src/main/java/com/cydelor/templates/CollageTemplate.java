/*
 * Describes a shop template that may not be on the device yet, filled in through chained setters.
 * The title comes from the folder name until setTitle replaces it, and it serves both as the shown
 * name and as the folder name. The photo count stands in for the cell count. toCollageItem builds
 * a fresh CollageItem from the same path, which reads the downloaded config.
 */
package com.cydelor.templates;

import android.content.Context;

import java.io.File;

/**
 * A template of the shop that is not on the device yet: where to download it and what it shows
 * in the list until then. Once downloaded into its folder, toCollageItem reads it.
 */
public class CollageTemplate extends CollageItem {
    private final Context context;
    /**
     * Stays at one photo until setPhotoCount is called.
     */
    private int photoCount = 1;
    private String thumbUrl;
    private String title;
    private String packageUrl;

    public CollageTemplate(Context context, String path) {
        super(context, path);
        this.context = context.getApplicationContext();
        title = new File(path).getName();
    }

    public CollageTemplate setPhotoCount(int count) {
        photoCount = count;
        return this;
    }

    public CollageTemplate setThumbUrl(String url) {
        thumbUrl = url;
        return this;
    }

    public CollageTemplate setTitle(String title) {
        this.title = title;
        return this;
    }

    public CollageTemplate setPackageUrl(String url) {
        packageUrl = url;
        return this;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public int getCellCount() {
        return photoCount;
    }

    @Override
    public boolean isFunny() {
        // Here the flag follows only the title's first letter, not config.json.
        return title != null && title.startsWith("f");
    }

    /** The folder name the package unpacks into. */
    public String getFileName() {
        return title;
    }

    public String getDownloadUrl() {
        return packageUrl;
    }

    public CollageItem toCollageItem() {
        return new CollageItem(context, getPath());
    }
}
