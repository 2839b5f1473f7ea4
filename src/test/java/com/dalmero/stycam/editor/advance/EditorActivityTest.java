package com.dalmero.stycam.editor.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import com.dalmero.stycam.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditHistory;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J3: the advanced face editor from ACTION_EDIT on a picture with a skin-coloured face. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /** A blue picture with a skin-coloured oval (the face) and two dark eyes. */
    public static File makeFacePicture(String name) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.rgb(40, 70, 160));
        Paint p = new Paint();
        p.setColor(Color.rgb(224, 172, 140));
        c.drawOval(60, 70, 180, 250, p);
        p.setColor(Color.rgb(150, 100, 80));
        for (int i = 0; i < 40; i++) {
            c.drawPoint(80 + (i * 37) % 80, 120 + (i * 53) % 100, p);
        }
        p.setColor(Color.rgb(30, 20, 20));
        c.drawCircle(95, 140, 8, p);
        c.drawCircle(145, 140, 8, p);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    public static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void softenSaveUndoRedo() throws Exception {
        stubs.shadows.MediaStoreProvider.install();
        EditEngine.getInstance().release();
        File in = makeFacePicture("editor_in.jpg");
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(in));
        EditorActivity a = Robolectric.buildActivity(EditorActivity.class, intent).setup().visible().get();
        waitFor(() -> EditHistory.getInstance().getStep() == 0);
        assertEquals(0, EditHistory.getInstance().getStep());

        click(a, R.id.editor_button_facesoften);
        waitFor(() -> a.findViewById(R.id.editor_trim_seek) != null);
        SeekBar seek = a.findViewById(R.id.editor_trim_seek);
        seek.setProgress(90);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        click(a, R.id.editor_button_confirm);
        waitFor(() -> a.findViewById(R.id.recyclerview_editmain_option) != null);
        assertEquals(1, EditHistory.getInstance().getStep());
        assertTrue("soften changed the face",
                differs(EditHistory.getInstance().getBitmap(true), EditHistory.getInstance().getBitmap(false)));

        click(a, R.id.last_opter_rl);
        assertEquals(0, EditHistory.getInstance().getStep());
        click(a, R.id.next_opter_rl);
        assertEquals(1, EditHistory.getInstance().getStep());

        File dir = new File(com.melnetor.util.MediaSaver.DIRECTORY);
        int n = dir.isDirectory() ? dir.list().length : 0;
        click(a, R.id.iv_save_img);
        android.widget.TextView tip = a.findViewById(R.id.tv_save_tips);
        waitFor(() -> tip.getText().length() > 0);
        assertEquals(n + 1, dir.list().length);
        assertEquals(a.getString(R.string.edit_save_succeed),
                tip.getText().toString());
        a.onBackPressed();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    private static boolean differs(Bitmap a, Bitmap b) {
        int diff = 0;
        for (int y = 0; y < a.getHeight(); y += 4) {
            for (int x = 0; x < a.getWidth(); x += 4) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    diff++;
                }
            }
        }
        return diff > 20;
    }
}
