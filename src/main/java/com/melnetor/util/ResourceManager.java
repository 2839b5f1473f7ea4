/*
 * Moves app resources from external storage into the app's private files directory on a background
 * thread, until RegionUtil records that the move is done. startMigration launches MigrationTask,
 * which renames the visible external folder to a hidden one, decrypt-copies that tree into an
 * internal hidden folder and copies collage_list to new_collage_list the same way. It then records
 * completion and deletes the external copy. copyDirectory walks trees recursively and passes each
 * regular file through decryptFile. isMigrating and waitForMigration let callers check on, or
 * block for, the worker thread started last.
 */
package com.melnetor.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

public class ResourceManager {
    /**
     * Lazily created singleton; the context from the first call is kept for every later call.
     */
    private static ResourceManager instance = null;

    private Thread workerThread = null;
    private Context context = null;
    private RegionUtil settings = null;

    /**
     * The visible and hidden external folders; moveExternalDir renames the first to the second.
     */
    static String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Candystycam/";
    static String hiddenExternalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Candystycam/";

    private ResourceManager(Context context) {
        this.context = context;
        settings = RegionUtil.getInstance(this.context);
    }

    public static ResourceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceManager(context);
        }
        return instance;
    }

    private class MigrationTask implements Runnable {
        @Override
        public void run() {
            // The same location as hiddenExternalDir, built again here.
            final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Candystycam/";
            try {
                // Any exception skips the remaining steps. settings.setResourceMigrated() and deletion of the
                // external directory therefore run only after both copies have returned.
                moveExternalDir();
                createHiddenDir();
                copyDirectory(path, context.getApplicationContext().getFilesDir().getAbsolutePath()+"/.Candystycam/");
                //collage_list  to  new_ collage_list
                copyDirectory( context.getApplicationContext().getFilesDir().getAbsolutePath() + "/collage_list/", context.getApplicationContext().getFilesDir().getAbsolutePath() + "/new_collage_list/");
                settings.setResourceMigrated();

                deleteRecursive(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startMigration() {
        // A thread starts only while settings.isResourceMigrated() is false. Each such call starts another thread
        // and replaces workerThread.
        if (!settings.isResourceMigrated()) {
            workerThread = new Thread(new MigrationTask());
            workerThread.start();
        }
    }

    /**
     * Makes the internal hidden target folder, along with any missing parents.
     */
    private void createHiddenDir() {
        final String path = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/.Candystycam/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Renames the visible external folder to the hidden one when it exists. It then creates the
     * hidden folder if that folder still does not exist, so the copy step has a source folder
     * either way.
     */
    private void moveExternalDir() {
        File externalDirFile = new File(externalDir);
        if (externalDirFile.exists()) {
            externalDirFile.renameTo(new File(hiddenExternalDir));
        }
        File hiddenDirFile = new File(hiddenExternalDir);
        if (!hiddenDirFile.exists()) {
            hiddenDirFile.mkdir();
        }
    }

    /**
     * Mirrors the tree at sourcePath into targetPath and creates the target folder even when the
     * source is missing or empty. A folder whose name starts with stamp_ is not entered: as a
     * child it is created empty in the target, and its contents are skipped.
     */
    public void copyDirectory(String sourcePath, String targetPath) throws IOException, NullPointerException {
        File thisDir = new File(sourcePath);

        if (thisDir.getName().startsWith("stamp_"))
            return;

        File[] files = thisDir.listFiles();
        File target = new File(targetPath);
        if (target != null) {
            if (!target.exists()) {
                target.mkdirs();
            }
        }

        if (files != null && thisDir != null && thisDir.exists()) {
            for (File file : files) {
                File newTargetFile = new File(targetPath, file.getName());
                if (file.isDirectory()) {
                    if (!newTargetFile.exists()) {
                        newTargetFile.mkdirs();
                    }
                } else {
                    try {
                        decryptFile(file, newTargetFile);
                    } catch (GeneralSecurityException e) {
                        // A failed file is printed and the copy stops with an IOException.
                        e.printStackTrace();
                        throw new IOException(e);
                    }
                }
                // Recurses on every entry. For a regular file, the call gets no listing and
                // returns, since the file's target already exists.
                copyDirectory(file.getPath(), newTargetFile.getPath());
            }
        }
    }

    /**
     * Reads all of src into memory through cipher.a, then flips every bit of the result (0x00
     * becomes 0xFF, 0x3C becomes 0xC3) and writes it to dst in 1024-byte chunks. dst is created or
     * truncated before reading, so a failure can leave it partly written.
     */
    private void decryptFile(File src, File dst) throws IOException, GeneralSecurityException {
        InputStream is = null;
        OutputStream out = null;
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream decryptedStream = null;

        try {
            is = new FileInputStream(src);
            out = new FileOutputStream(dst);

            baos = new ByteArrayOutputStream();
            StreamCipher cipher = new StreamCipher();
            cipher.a(is, baos, "RESOURCE_KEY_PLACEHOLDER");
            byte[] tempBytes = baos.toByteArray();
            for (int i = 0; i < tempBytes.length; i++) {
                tempBytes[i] = (byte) (~tempBytes[i]);
            }
            decryptedStream = new ByteArrayInputStream(tempBytes);
            byte[] buf = new byte[1024];
            int len;
            while ((len = decryptedStream.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (out != null) out.close();
            if (decryptedStream != null) decryptedStream.close();
            if (baos != null) baos.close();
            if (is != null) is.close();
        }
    }

    /**
     * Deletes children depth first, because File.delete fails on a folder that is not empty. Any
     * exception, such as list returning null for an unreadable folder, is logged and ends that
     * branch, which leaves that folder in place.
     */
    public void deleteRecursive(final String path){
        try {
            File fileOrDirectory = new File(path);
            if (fileOrDirectory.isDirectory()) {
                String[] children = fileOrDirectory.list();
                for (int i = 0; i < children.length; i++) {
                    deleteRecursive(path+"//"+children[i]);
                }
            }
            fileOrDirectory.delete();
        } catch (Exception e) {
            Log.d("RES", "removeOldRes res failed!");
        }
    }

    public boolean isMigrating() {
        // This is true only while settings.isResourceMigrated() is still false and the last started thread is
        // alive.
        return (!settings.isResourceMigrated()) && (workerThread != null) && workerThread.isAlive();
    }

    /**
     * Requires an earlier startMigration call that started a thread; otherwise workerThread is
     * null and join throws NullPointerException. Returns at once if the thread has already ended.
     */
    public void waitForMigration() throws InterruptedException {
        workerThread.join();
    }
}
