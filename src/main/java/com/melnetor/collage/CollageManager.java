/*
 * Keeps the app's ordered list of collage layouts, each a CollageConfig built from a directory
 * path. getCollages first tries the paths saved in the private file collage_list. If that yields
 * nothing, it parses the "list" array of config.json under the store's root directory. It then
 * inserts one extra layout at position 2 and drops hidden entries. saveCollages writes the current
 * order back, and notifyListeners clears "new" markers before calling weakly held listeners. The
 * shared collages field is filled lazily, so indexOf and saveCollages assume getCollages has
 * already run.
 */
package com.melnetor.collage;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.DebugLogger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageManager extends FileStore {
    /**
     * Created on the first getInstance call; the Context passed to later calls is ignored.
     */
    private static CollageManager instance = null;
    private List<CollageConfig> collages = null;

    public static CollageManager getInstance(Context context) {
        if (instance == null) {
            instance = new CollageManager(context);
        }

        return instance;
    }

    private CollageManager(Context context) {
        super(context, "collage");
    }

    private synchronized void loadConfig() {
        // A list that exists but is empty is parsed again, so an earlier failed parse is retried
        // on the next call.
        if(collages != null && collages.size() != 0){
            return;
        }

        DebugLogger.begin("loadConfig");

        String s = readText("config.json");
        // The list is replaced before parsing, so a JSONException leaves it holding only the
        // entries added before the bad element.
        collages = new ArrayList<CollageConfig>();

        try {
            JSONObject root = new JSONObject(s);
            JSONArray list = root.getJSONArray("list");

            int len = list.length();
            for (int i = 0; i < len; i++) {
                String tag = list.getString(i);
                // Each array element is a subdirectory name, so a tag "x" becomes the path rootDir
                // + "/x".
                CollageConfig collage = new CollageConfig(context, rootDir + "/" + tag);

                collages.add(collage);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        DebugLogger.end("loadConfig");
    }

    public List<CollageConfig> getCollages() {
        // readCollageList returns null on any failure, such as a missing file, which sends control
        // on to loadConfig.
        if(collages == null || collages.size() == 0){
            collages = readCollageList(context, "collage_list");
        }
        if(collages == null || collages.size() < 1){
            loadConfig();
        }
        try {
            // Requires more than two entries so that index 2 exists. contains depends on
            // CollageConfig.equals, and that check is what keeps repeated calls from inserting the
            // entry twice.
            if(collages != null && collages.size()>2){
                CollageConfig c = new CollageConfig(context,"collage/16_9_1_1");
                if(!collages.contains(c)){
                    collages.add(2,c);
                }
            }
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }

        // Hidden entries are gathered first and removed afterwards, because removing inside the
        // for-each would throw ConcurrentModificationException. They leave the shared list itself,
        // so a later saveCollages no longer writes them.
        List<CollageConfig> forRemove = new LinkedList<CollageConfig>();
        for ( CollageConfig c : collages ) {
            if(c.isHidden()){
                forRemove.add(c);
            }
        }

        collages.removeAll(forRemove);
        return collages;
    }

    public int indexOf(CollageConfig collage){
        // A collage that is not in the list maps to 0 rather than -1. For example, indexOf
        // returning -1 gives Math.max(-1, 0) = 0.
        return Math.max(collages.indexOf(collage), 0);
    }

    public void saveCollages() {
        writeCollageList(context, collages, "collage_list");
    }

    public interface CollageListener {
        public void onCollagesChanged();
    }

    /**
     * Held weakly so the manager does not keep listeners alive; cleared references are skipped
     * when notifying but are never removed from the list.
     */
    private List<WeakReference<CollageListener>> listeners = new LinkedList<WeakReference<CollageListener>>();

    public void addListener(CollageListener listener) {
        listeners.add(new WeakReference<CollageListener>(listener));
    }

    public void notifyListeners() {
        // Every collage in state 1 is set back to 0 before listeners run. Listeners are called
        // only once the list has been loaded.
        CollageConfig.resetNewFlags();
        if (collages != null) {
            for (CollageConfig c : collages) {
                if (c != null && c.state == 1) {
                    c.state = 0;
                }
            }
            for (WeakReference<CollageListener> w : listeners) {
                if (w != null && w.get() != null) {
                    w.get().onCollagesChanged();
                }
            }
        }
    }

    private static List<CollageConfig> readCollageList(Context context, String fileName) {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try{
            fis = context.openFileInput(fileName);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            List<CollageConfig> tmplist = new ArrayList<CollageConfig>();
            String line;
            // One path per line, and reading stops at the first empty line. Because
            // writeCollageList ends every path with '\n', the final path still comes back as a
            // complete line.
            while((line = br.readLine()) != null) {
                if (line.isEmpty())
                    break;
                // A saved path that names the external storage root is remapped onto the app's
                // private files directory, and "/Candystycam/" becomes "/.Candystycam/".
                String str = line.replace("/Candystycam/",
                        "/.Candystycam/").replace(Environment.getExternalStorageDirectory().getAbsolutePath(),
                        context.getFilesDir().getAbsolutePath());
                Log.d("initCollageResourceList","loadCollagesFromFile" + str);
                tmplist.add(new CollageConfig(context, str));
            }
            return tmplist;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtil.closeQuietly(br);
            CommonUtil.closeQuietly(isr);
            CommonUtil.closeQuietly(fis);
        }
        return null;
    }
    private static void writeCollageList(Context context, List<CollageConfig> data, String fileName) {
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;

        try {
            // MODE_PRIVATE replaces the previous file contents. An exception during the loop is
            // only logged and leaves whatever was already written.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fos);

            for (CollageConfig collage : data) {
                String item = collage.getPath();
                osw.write(item);
                osw.write('\n');
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The writer is closed before the stream so that its buffered characters are flushed
            // into fos first.
            CommonUtil.closeQuietly(osw);
            CommonUtil.closeQuietly(fos);
        }
    }
}
