/*
 * Launches one activity under Robolectric with native graphics and lets its main looper run. It
 * then lays the window out at a fixed 480x800 and writes two files: a PNG of the window and an
 * indented text listing of its views. The class-level setup starts the stub server before the
 * test, so the app's own start-up requests find it, and the teardown stops the server only if it
 * was started. show builds the launching intent from system properties, grants permissions, drives
 * the activity to visible, renders it and writes both files. dump walks the view tree depth-first
 * for the text file.
 */
package com.dalmero.stycam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.StubServer;

/**
 * The start harness (README): boots the app's own Application and one activity, then writes
 * target/screens/<Activity>.png and <Activity>.txt (the view tree). Not matched by surefire's
 * default includes. Camera and storage permissions are granted. It starts the replacement server (stubs/server) unless -Dstart.offline is given.
 * Run it with
 *   mvn -B -q test -Dtest=StartHarness -Dsurefire.failIfNoSpecifiedTests=false
 *       [-Dstart.activity=CLASS] [-Dstart.data=URI_OR_FILE] [-Dstart.action=ACTION] [-Dstart.extras="k=v;k2=v2"] [-Dstart.idle=MS] [-Dstart.offline]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHarness {

    /**
     * Null when start.offline is set, which is why stopServer checks it.
     */
    private static StubServer server;

    /** Started before the Application is created, so the requests of its start-up reach it. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Only the presence of start.offline counts, so any value, even an empty one, keeps the
        // server off.
        server = System.getProperty("start.offline") == null ? StubServer.start() : null;
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        show();
    }

    private void show() throws Exception {
        // Must be a fully qualified class name; Class.forName throws if no such class exists, and
        // the cast below is not checked at this point.
        String name = System.getProperty("start.activity", "com.dalmero.stycam.MainActivity");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
        // Empty by default, which leaves the intent without data.
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) {
            intent.setData(data.contains(":") ? Uri.parse(data) : Uri.fromFile(new File(data)));
        }
        // Pairs split on ';' and then at the first '=', so "k=a=b" gives k the value "a=b"; every
        // extra is put as a String.
        for (String pair : System.getProperty("start.extras", "").split(";")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips the empty default, pieces without '=' and pieces with an empty key such
            // as "=v".
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        // the user allows what the app asks for
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup takes the activity through create, start and resume; visible attaches its window
        // so the decor view below can be measured and drawn.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        // With the default 0 only tasks already due run; a positive start.idle advances the looper
        // clock that many milliseconds, so delayed posts run too.
        ShadowLooper.idleMainLooper(Long.getLong("start.idle", 0L), java.util.concurrent.TimeUnit.MILLISECONDS);
        // Fixed portrait size for every screenshot, whatever device the runner emulates.
        int w = 480, h = 800;
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to exactly w by h before layout and draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // start.out, if set, replaces the default folder, which is relative to the working
        // directory.
        File dir = new File(System.getProperty("start.out", "target/screens"));
        // The result of mkdirs is not checked; a folder that cannot be made surfaces as the
        // FileOutputStream below throwing.
        dir.mkdirs();
        // Named by the simple class name, so a later run for the same activity overwrites both
        // files.
        File png = new File(dir, cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect here.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File txt = new File(dir, cls.getSimpleName() + ".txt");
        try (PrintWriter pw = new PrintWriter(txt)) {
            dump(root, "", pw);
        }
        System.out.println("start: wrote " + png.getAbsolutePath() + " and " + txt.getAbsolutePath());
    }

    /**
     * Writes one line per view: class name, resource entry name when the view has an id, left and
     * top within its parent, width x height, the text of TextViews, and "(hidden)" for anything
     * not VISIBLE. For example: android.widget.TextView id=title [0,24 480x56] text="Hi". Children
     * follow, indented two more spaces per level.
     */
    static void dump(View v, String indent, PrintWriter pw) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                // Ids without a resource entry, such as those generated at runtime, make this
                // throw, so the raw number is printed instead.
                id = " id=" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                id = " id=" + v.getId();
            }
        }
        String text = v instanceof TextView ? " text=\"" + ((TextView) v).getText() + "\"" : "";
        String shown = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        pw.println(indent + v.getClass().getName() + id + " [" + v.getLeft() + "," + v.getTop() + " "
                + v.getWidth() + "x" + v.getHeight() + "]" + text + shown);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ", pw);
            }
        }
    }
}
