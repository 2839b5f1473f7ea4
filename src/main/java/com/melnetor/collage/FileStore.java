/*
 * Opens and reads files of a resource folder by path. A path beginning with '/' is read from
 * storage, and any other path from the app's assets. Instances just prefix a fixed root folder.
 */
package com.melnetor.collage;

import android.content.Context;

import com.melnetor.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Text files of a resource folder: an absolute folder on storage, else a folder of the app's
 * assets.
 */
public class FileStore {
    protected Context context;
    protected String rootDir;

    public FileStore(Context context, String rootDir) {
        this.context = context.getApplicationContext();
        this.rootDir = rootDir;
    }

    /** The whole file as UTF-8 text; "" when it cannot be read. */
    public String readText(String name) {
        return readText(context, rootDir + "/" + name);
    }

    /**
     * Package-level helper shared with CollageConfig; callers close the returned stream.
     */
    static InputStream open(Context context, String path) throws IOException {
        if (path.startsWith("/")) {
            return new FileInputStream(new File(path));
        }
        return context.getAssets().open(path);
    }

    static String readText(Context context, String path) {
        InputStream in = null;
        try {
            in = open(context, path);
            // The bytes are gathered whole and decoded once, so a UTF-8 character split across two
            // 4 KB reads stays intact.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            CommonUtil.closeQuietly(in);
        }
    }
}
