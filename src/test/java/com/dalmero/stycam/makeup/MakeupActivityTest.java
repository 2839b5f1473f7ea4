/*
 * Builds MakeupActivity on face pictures generated by EditorActivityTest and checks the editor end
 * to end. Applying a list item must change the face, holding compare shows the original, and a
 * weaker strength lies nearer the original. Saving must start MakeupShareActivity, and a picture
 * with no face makes the editor ask for face points by hand. Each test installs MediaStoreProvider
 * first. A finished render is marked by the compare button being enabled while applying is false.
 * Pictures are compared through shown() and distance().
 */
package com.dalmero.stycam.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import com.dalmero.stycam.R;
import com.dalmero.stycam.editor.advance.EditorActivityTest;
import com.melnetor.share.MakeupShareActivity;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The makeup editor: apply an item, compare, strength, save, share and return; a picture with no face. */
@RunWith(RobolectricTestRunner.class)
public class MakeupActivityTest {

    @Test
    public void applySaveAndShare() throws Exception {
        stubs.shadows.MediaStoreProvider.install();
        File in = EditorActivityTest.makeFacePicture("makeup_in.jpg");
        Bitmap original = BitmapFactory.decodeFile(in.getPath());
        Intent intent = new Intent().setData(Uri.fromFile(in)).putExtra("share_from_activity", 2);
        MakeupActivity a = Robolectric.buildActivity(MakeupActivity.class, intent).setup().visible().get();
        RecyclerView list = a.findViewById(R.id.rv_makeup);
        // Needs at least two adapter items and laid-out rows, because the row at position 1 is
        // clicked next.
        EditorActivityTest.waitFor(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1);
        assertTrue("local makeup items listed", list.getAdapter().getItemCount() >= 2);

        // Clicks the child with view id 1 inside the row at position 1.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(1).performClick();
        EditorActivityTest.waitFor(() -> a.findViewById(R.id.makeup_btn_compare).isEnabled() && !a.applying);

        a.findViewById(R.id.iv_makeup_save).performClick();
        // 500 ms of looper time lets the save finish and post the start of the share screen.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(MakeupShareActivity.class.getName(), share.getComponent().getClassName());
        // The value 2 given at start is passed on unchanged.
        assertEquals(2, share.getIntExtra("share_from_activity", 0));
        File saved = new File(share.getStringExtra("share_Image_Path"));
        assertTrue(saved.length() > 0);
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        // The original is scaled to the saved size so the two can be compared pixel for pixel.
        Bitmap scaled = Bitmap.createScaledBitmap(original, out.getWidth(), out.getHeight(), true);
        int changed = 0;
        // Samples every second pixel of the central half in each direction. For a 240 by 320
        // output that is x from 60 to 178 and y from 80 to 238, so 60 by 80 points. A point counts
        // as changed when its summed RGB difference exceeds 30, and more than 20 such points are
        // needed.
        for (int y = out.getHeight() / 4; y < out.getHeight() * 3 / 4; y += 2) {
            for (int x = out.getWidth() / 4; x < out.getWidth() * 3 / 4; x += 2) {
                int p = out.getPixel(x, y), q = scaled.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q)) > 30) {
                    changed++;
                }
            }
        }
        assertTrue("makeup changed the face", changed > 20);
    }
    @Test
    public void saveWithTheWatermarkSwitchedOff() throws Exception {
        stubs.shadows.MediaStoreProvider.install();
        // The settings switch turns the watermark off and leaves the watermark index as it was.
        com.dalmero.stycam.AppSettings settings = com.dalmero.stycam.AppSettings.instance();
        // The old value is restored in finally, because the settings singleton carries over to
        // later tests.
        boolean kept = settings.isWatermarkSet();
        settings.storeBoolean("set_watermark", false);
        try {
            Intent intent = new Intent().setData(Uri.fromFile(EditorActivityTest.makeFacePicture("makeup_nomark.jpg")))
                    .putExtra("share_from_activity", 2);
            MakeupActivity a = Robolectric.buildActivity(MakeupActivity.class, intent).setup().visible().get();
            EditorActivityTest.waitFor(() -> a.findViewById(R.id.makeup_btn_compare).isEnabled() && !a.applying);
            a.findViewById(R.id.iv_makeup_save).performClick();
            // The share start is read straight after the click, with no idle in between.
            Intent share = shadowOf(a).getNextStartedActivity();
            assertNotNull(share);
            assertTrue(new File(share.getStringExtra("share_Image_Path")).length() > 0);
        } finally {
            settings.storeBoolean("set_watermark", kept);
        }
    }

    @Test
    public void pictureGivenOnlyByUriIsCropped() throws Exception {
        stubs.shadows.MediaStoreProvider.install();
        // A picture narrower than 3:4 handed over as a uri alone, with no path extra.
        Bitmap face = BitmapFactory.decodeFile(EditorActivityTest.makeFacePicture("makeup_uri.jpg").getPath());
        // 240 by 420 gives a width-to-height ratio of about 0.57, below the 0.75 of 3:4.
        File in = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "makeup_tall.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(in)) {
            Bitmap.createScaledBitmap(face, 240, 420, true).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        MakeupActivity a = Robolectric.buildActivity(MakeupActivity.class,
                new Intent().setData(Uri.fromFile(in)).putExtra("share_from_activity", 2)).setup().visible().get();
        // The test passes as long as a picture is displayed; the cropped size itself is not
        // checked.
        EditorActivityTest.waitFor(() -> ((android.widget.ImageView) a.findViewById(R.id.iv_display)).getDrawable() != null);
        assertNotNull("the picture is shown", ((android.widget.ImageView) a.findViewById(R.id.iv_display)).getDrawable());
    }

    /** A copy of the picture on screen (the engine draws into that one bitmap). */
    private static Bitmap shown(MakeupActivity a) {
        android.graphics.drawable.BitmapDrawable d = (android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) a.findViewById(R.id.iv_display)).getDrawable();
        // Copying fixes the pixels at this moment. Without the copy, full and original in the
        // tests would be the same bitmap and every distance would be zero.
        return d.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The summed colour distance between the two pictures. */
    private static long distance(Bitmap a, Bitmap b) {
        // Walks every second row and column of a; b must be at least as large as a, or getPixel
        // throws.
        long sum = 0;
        for (int y = 0; y < a.getHeight(); y += 2) {
            for (int x = 0; x < a.getWidth(); x += 2) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q));
            }
        }
        return sum;
    }

    /**
     * Each call sends one touch at the view's centre, so separate down and up calls hold the
     * button pressed in between.
     */
    private static void press(android.view.View v, int action) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    @Test
    public void compareStrengthAndReturn() throws Exception {
        stubs.shadows.MediaStoreProvider.install();
        File in = EditorActivityTest.makeFacePicture("makeup_strength.jpg");
        // The camera hands over a path and the makeup chosen there.
        Intent intent = new Intent().putExtra("path", in.getPath()).putExtra("share_from_activity", 1)
                .putExtra("makeup_resfolder_name", "coral");
        MakeupActivity a = Robolectric.buildActivity(MakeupActivity.class, intent).setup().visible().get();
        android.view.View compare = a.findViewById(R.id.makeup_btn_compare);
        EditorActivityTest.waitFor(() -> compare.isEnabled() && !a.applying);
        // The makeup_resfolder_name from the camera is stored as the previous item index, which
        // ends with the folder name.
        assertTrue(com.dalmero.stycam.AppSettings.instance().getMakeupItemIndexPre().endsWith("coral"));
        Bitmap full = shown(a);

        // While compare is held, the display shows the original. After release it must match the
        // full render exactly, at distance 0.
        press(compare, android.view.MotionEvent.ACTION_DOWN);
        Bitmap original = shown(a);
        press(compare, android.view.MotionEvent.ACTION_UP);
        assertEquals(0, distance(full, shown(a)));
        long strong = distance(original, full);
        assertTrue("compare shows the picture without makeup", strong > 0);

        // A weaker makeup lies nearer the original.
        android.widget.SeekBar seek = a.findViewById(R.id.makeup_seek);
        // Dragging to 0.2 of the bar lowers the strength. The new render must be less than half as
        // far from the original as the full one, while still differing from it.
        EditorActivityTest.drag(seek, 0.2f);
        EditorActivityTest.waitFor(() -> seek.isEnabled() && !a.applying);
        long weak = distance(original, shown(a));
        assertTrue(weak + " < " + strong, weak > 0 && weak < strong / 2);

        a.findViewById(R.id.iv_makeup_save).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent share = shadowOf(a).getNextStartedActivity();
        // When opened from the camera, the share screen gets 1 and a data uri.
        assertEquals(1, share.getIntExtra("share_from_activity", 0));
        assertNotNull(share.getData());
        // The share screen sends the user back to the camera: the editor passes that on and closes.
        shadowOf(a).receiveResult(share, android.app.Activity.RESULT_OK,
                new Intent().putExtra("toback", "com.dalmero.stycam.makeup.MKCameraActivity"));
        assertTrue(a.isFinishing());
        assertEquals("com.dalmero.stycam.makeup.MKCameraActivity", shadowOf(a).getResultIntent().getStringExtra("toback"));
    }
    @Test
    public void noFaceAsksForTheFacePoints() throws Exception {
        stubs.shadows.MediaStoreProvider.install();
        // A flat grey picture has no face to detect.
        Bitmap flat = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.rgb(120, 120, 130));
        File in = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "makeup_noface.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(in)) {
            flat.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        MakeupActivity a = Robolectric.buildActivity(MakeupActivity.class,
                new Intent().setData(Uri.fromFile(in))).setup().visible().get();
        // the loading dialog may show first: wait for the question
        EditorActivityTest.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.back_dialog_confirm) != null);
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no face: the editor asks", ask.isShowing());
        ask.findViewById(R.id.back_dialog_confirm).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult points = shadowOf(a).getNextStartedActivityForResult();
        // Confirming starts the face point screen for result with request code 4353.
        assertEquals(4353, points.requestCode);

        // The face point screen shows the editor's picture and hands back the face placed on it.
        com.ixtanex.hz.selfportrait.makeup.MKFacePointActivity fp = Robolectric.buildActivity(
                com.ixtanex.hz.selfportrait.makeup.MKFacePointActivity.class, points.intent).setup().visible().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) fp.findViewById(android.R.id.content)).getChildAt(0);
        ((android.view.ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        Intent face = shadowOf(fp).getResultIntent();
        assertNotNull(face.getParcelableExtra("mk_face_info"));
        // Handing the face result back makes the editor render makeup on the flat picture.
        shadowOf(a).receiveResult(points.intent, android.app.Activity.RESULT_OK, face);
        EditorActivityTest.waitFor(() -> a.findViewById(R.id.makeup_btn_compare).isEnabled() && !a.applying);
        Bitmap made = shown(a), read = BitmapFactory.decodeFile(in.getPath());
        // The render must differ from the file by more than 1000 in total, while the corner pixel
        // at (2, 2) must keep the colour read from the file.
        assertTrue("the makeup sits on the face placed by hand", distance(read, made) > 1000);
        assertEquals(read.getPixel(2, 2), made.getPixel(2, 2));
    }
}
