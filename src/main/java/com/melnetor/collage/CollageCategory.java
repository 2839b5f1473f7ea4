/*
 * Builds the list of collage templates found under one folder: each sub-folder, taken in sorted
 * path order, becomes one CollageConfig read from its absolute path.
 */
package com.melnetor.collage;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The collages of one shop package: each sub-directory of the package's directory is one collage.
 */
public class CollageCategory {
    private List<CollageConfig> collages = new ArrayList<CollageConfig>();

    public CollageCategory(Context context, String dir) {
        // listFiles gives null when the folder is missing or is not a folder, which leaves the
        // list empty.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    // An absolute path starts with '/', so FileStore reads this template from
                    // storage, not from the assets.
                    collages.add(new CollageConfig(context, file.getAbsolutePath()));
                }
            }
        }
    }

    public List<CollageConfig> getCollages() {
        return collages;
    }
}
