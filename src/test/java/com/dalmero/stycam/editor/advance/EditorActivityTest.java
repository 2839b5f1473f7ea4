/*
 * Exercises EditorActivity under Robolectric on pictures drawn in code, and provides static
 * helpers that PreEditorActivityTest also uses: makeFacePicture writes a JPEG face, and waitFor
 * polls a condition while advancing the main looper. Each test releases the EditEngine singleton,
 * opens the editor from an intent, waits for EditHistory to reach step 0, then drives tool panels
 * by clicking ids and dragging seek bars. Results are read back from EditHistory, with
 * getBitmap(true) taken as the starting picture and getBitmap(false) as the current one. They are
 * compared pixel by pixel with changed or differs, showing that each edit touches the face and
 * leaves the rest alone.
 */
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
import android.view.MotionEvent;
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

/** The advanced face editor from ACTION_EDIT, ACTION_SEND or a picture's uri, on pictures made here. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /** A blue picture with a skin-coloured oval (the face) and two dark eyes. */
    public static File makeFacePicture(String name) throws Exception {
        // A 240 by 320 picture. The oval spans x 60 to 180 and y 70 to 250, and the eyes are
        // radius-8 circles at (95, 140) and (145, 140).
        Bitmap bmp = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.rgb(40, 70, 160));
        Paint p = new Paint();
        p.setColor(Color.rgb(224, 172, 140));
        c.drawOval(60, 70, 180, 250, p);
        p.setColor(Color.rgb(150, 100, 80));
        // Forty brown points scattered inside the oval: x is 80 + (i*37) mod 80, giving 80 to 159,
        // and y is 120 + (i*53) mod 100, giving 120 to 219. For example, i = 1 gives (117, 173).
        for (int i = 0; i < 40; i++) {
            c.drawPoint(80 + (i * 37) % 80, 120 + (i * 53) % 100, p);
        }
        p.setColor(Color.rgb(30, 20, 20));
        c.drawCircle(95, 140, 8, p);
        c.drawCircle(145, 140, 8, p);
        // Files go to the app cache under the caller's name, so calling twice with one name
        // overwrites the earlier picture.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    /**
     * Up to 400 rounds: each advances the main looper by 50 ms and sleeps 10 ms of real time so
     * background threads can progress. That is about 4 s real and 20 s of looper time. It returns
     * quietly if the condition never holds, so callers assert afterwards.
     */
    public static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // One more idle runs the callbacks posted by the work that made the condition true.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // A missing view fails with the id's resource entry name in the message. The 600 ms idle
        // after the click lets posted updates finish.
        assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void softenSaveUndoRedo() throws Exception {
        stubs.shadows.MediaStoreProvider.install();
        // EditEngine is a process-wide singleton, so it is released before each editor is built
        // and earlier tests do not affect it.
        EditEngine.getInstance().release();
        File in = makeFacePicture("editor_in.jpg");
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(in));
        EditorActivity a = Robolectric.buildActivity(EditorActivity.class, intent).setup().visible().get();
        // Step 0 is reached once the picture is loaded and no edit has been confirmed.
        waitFor(() -> EditHistory.getInstance().getStep() == 0);
        assertEquals(0, EditHistory.getInstance().getStep());

        click(a, R.id.editor_button_facesoften);
        waitFor(() -> a.findViewById(R.id.editor_trim_seek) != null);
        SeekBar seek = a.findViewById(R.id.editor_trim_seek);
        // Progress is set directly here; the other tests drag instead.
        seek.setProgress(90);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        click(a, R.id.editor_button_confirm);
        // The main option list comes back once the tool panel has closed.
        waitFor(() -> a.findViewById(R.id.recyclerview_editmain_option) != null);
        assertEquals(1, EditHistory.getInstance().getStep());
        assertTrue("soften changed the face",
                differs(EditHistory.getInstance().getBitmap(true), EditHistory.getInstance().getBitmap(false)));

        // Undo takes the history back to step 0, and redo returns it to step 1.
        click(a, R.id.last_opter_rl);
        assertEquals(0, EditHistory.getInstance().getStep());
        click(a, R.id.next_opter_rl);
        assertEquals(1, EditHistory.getInstance().getStep());

        File dir = new File(com.melnetor.util.MediaSaver.DIRECTORY);
        int n = dir.isDirectory() ? dir.list().length : 0;
        click(a, R.id.iv_save_img);
        android.widget.TextView tip = a.findViewById(R.id.tv_save_tips);
        // The tip text is filled only when saving ends, so non-empty text marks completion.
        waitFor(() -> tip.getText().length() > 0);
        assertEquals(n + 1, dir.list().length);
        assertEquals(a.getString(R.string.edit_save_succeed),
                tip.getText().toString());
        // Leaving the editor after the save answers RESULT_OK.
        a.onBackPressed();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** A face whose skin carries a fine texture, so that blurring, lightening and warping all show. */
    private static File makeTexturedFace(String name) throws Exception {
        // Uses the same 240 by 320 size and blue as makeFacePicture, but the skin is textured so
        // that blurring and warping show.
        Bitmap bmp = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(40, 70, 160));
        for (int y = 70; y < 250; y++) {
            for (int x = 60; x < 180; x++) {
                float dx = (x - 120) / 60f, dy = (y - 160) / 90f;
                // Inside the ellipse centred at (120, 160) with radii 60 and 90. At x 60, y 160,
                // dx is -1 and dy is 0, so the sum is 1 and that edge pixel stays blue.
                if (dx * dx + dy * dy < 1) {
                    // t is 0 or 30 on a checkerboard of 3-pixel blocks, giving skin of (200, 150,
                    // 120) or (215, 180, 150).
                    int t = ((x / 3 + y / 3) % 2) * 30;
                    bmp.setPixel(x, y, Color.rgb(200 + t / 2, 150 + t, 120 + t));
                }
            }
        }
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the background has no compression noise; the tool test relies on
            // this when it expects zero changed pixels there.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Drags the seek bar from its start to the given fraction of its width, as a finger would. */
    public static void drag(SeekBar seek, float fraction) {
        long t = android.os.SystemClock.uptimeMillis();
        // x is the track start plus the fraction of the track width. For a 500 px bar with 20 px
        // padding on each side, 0.9 gives 20 + 460 * 0.9 = 434. The bar must be laid out for its
        // width to be non-zero.
        float y = seek.getHeight() / 2f, x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft()
                - seek.getPaddingRight()) * fraction;
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.getPaddingLeft(), y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Clicks the tool's entry of the menu list, scrolled into view. */
    private static void openTool(EditorActivity a, int id) throws Exception {
        android.support.v7.widget.RecyclerView list = a.findViewById(R.id.recyclerview_editmain_option);
        // Scrolls one position at a time until the tool's view exists or the list ends. If it
        // never appears, click fails on the null view.
        for (int i = 0; i < list.getAdapter().getItemCount() && a.findViewById(id) == null; i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        click(a, id);
    }

    /** Opens the tool and waits for its panel to replace the menu. */
    private static void openPanel(EditorActivity a, int id) throws Exception {
        openTool(a, id);
        // The option list disappears when a tool panel replaces it, which marks the panel as open.
        waitFor(() -> a.findViewById(R.id.recyclerview_editmain_option) == null);
    }

    @Test
    public void eachToolChangesThePictureWhereItActs() throws Exception {
        stubs.shadows.MediaStoreProvider.install();
        EditEngine.getInstance().release();
        File in = makeTexturedFace("editor_tools.png");
        // Opened through ACTION_SEND with the picture in EXTRA_STREAM rather than as the intent's
        // data.
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(in));
        EditorActivity a = Robolectric.buildActivity(EditorActivity.class, intent).setup().visible().get();
        waitFor(() -> EditHistory.getInstance().getStep() == 0);
        // The face is found in the decoded source picture, and its rectangle bounds the regions
        // checked for every tool.
        android.graphics.Rect face = com.cydelor.engine.jni.FaceNative.detectFace(
                android.graphics.BitmapFactory.decodeFile(in.getPath()));
        int[] tools = {R.id.editor_button_facewhiten, R.id.editor_button_facetrim, R.id.editor_button_enlargeeyes,
                R.id.editor_button_brighteyes, R.id.editor_button_eyecircle, R.id.editor_button_teethwhiten,
                R.id.editor_button_fleckerremove, R.id.editor_button_thinofwing, R.id.one_key_beautify};
        Bitmap before = null;
        for (int i = 0; i < tools.length; i++) {
            String tool = a.getResources().getResourceEntryName(tools[i]);
            openPanel(a, tools[i]);
            SeekBar seek = a.findViewById(R.id.editor_trim_seek);
            drag(seek, 0.9f);
            // Dragging to 90% of the track must leave progress above 80.
            assertTrue(tool, seek.getProgress() > 80);
            click(a, R.id.editor_button_confirm);
            waitFor(() -> a.findViewById(R.id.recyclerview_editmain_option) != null);
            // Each confirmed tool adds exactly one history step, so after tool i the step is i +
            // 1.
            assertEquals(tool, i + 1, EditHistory.getInstance().getStep());
            Bitmap after = EditHistory.getInstance().getBitmap(false);
            // The first tool is compared with the starting picture and each later tool with the
            // previous tool's result, so each check isolates one tool.
            before = before == null ? EditHistory.getInstance().getBitmap(true) : before;
            assertTrue(tool + " changed the face", changed(before, after, face) > 10);
            // The rows above face.top must stay exactly unchanged.
            assertEquals(tool + " left the background", 0, changed(before, after,
                    new android.graphics.Rect(0, 0, before.getWidth(), face.top)));
            before = after;
        }
        // The frame keeps the whole picture on a white square.
        openPanel(a, R.id.editor_button_nocrop);
        drag(a.findViewById(R.id.editor_trim_seek), 1f);
        click(a, R.id.editor_button_confirm);
        waitFor(() -> a.findViewById(R.id.recyclerview_editmain_option) != null);
        Bitmap framed = EditHistory.getInstance().getBitmap(false);
        // The frame result is square and larger than the 320 px height of the picture it frames.
        assertEquals(framed.getWidth(), framed.getHeight());
        assertTrue(framed.getWidth() > before.getHeight());
        assertEquals(Color.WHITE, framed.getPixel(2, 2));
        // The source is centred on the square. If the square were 400 px, the centre pixel (120,
        // 160) would land at (120 + 80, 160 + 40) = (200, 200).
        assertEquals(before.getPixel(120, 160), framed.getPixel(120 + (framed.getWidth() - 240) / 2,
                160 + (framed.getHeight() - 320) / 2));
    }

    private static Bitmap drawn(View v) {
        // Renders the view at its current size, so it must already be laid out.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static Intent started(Activity a) throws Exception {
        Intent[] next = new Intent[1];
        // Same one-element array pattern as in the pre-editor test; the result is null if nothing
        // starts within waitFor's rounds.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void stickerThenSaveAndShare() throws Exception {
        stubs.shadows.MediaStoreProvider.install();
        EditEngine.getInstance().release();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File in = makeFacePicture("editor_sticker.jpg");
        // an event's sticker set (the shop's preview names it): the editor opens on it by itself
        Intent intent = new Intent().setData(Uri.fromFile(in)).putExtra("shareActivityCallFromGallery", 2)
                .putExtra("sticker_type", "emojis");
        EditorActivity a = Robolectric.buildActivity(EditorActivity.class, intent).setup().visible().get();
        // The editor opens on the named sticker set without a click, so the test waits for its
        // list to fill.
        waitFor(() -> a.findViewById(R.id.stamp_list) != null && ((android.view.ViewGroup) a.findViewById(R.id.stamp_list)).getChildCount() > 0);
        android.support.v7.widget.RecyclerView stamps = a.findViewById(R.id.stamp_list);
        assertEquals("the built-in emoji stickers", 3, stamps.getAdapter().getItemCount());
        android.support.v7.widget.RecyclerView categories = a.findViewById(R.id.recyclerview_stamp_cate);
        categories.getChildAt(0).performClick(); // the shop entry
        Intent shop = started(a);
        assertEquals(com.melnetor.shop.ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(7, shop.getIntExtra("packageCategoryId", 0));
        // Clicking the first emoji places it on the picture.
        stamps.getChildAt(0).performClick();
        // compare: holding the before/after button shows the picture without the sticker, letting go shows it again
        View display = a.findViewById(R.id.editor_display_view), ba = a.findViewById(R.id.editor_button_ba);
        Bitmap withSticker = drawn(display);
        ba.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.editor_label_ba).getVisibility());
        Bitmap before = drawn(display);
        ba.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        // An 8 px band across the middle quarter of the display. For a 480 by 800 view this is x
        // 180 to 300 and y 396 to 404.
        android.graphics.Rect middle = new android.graphics.Rect(display.getWidth() * 3 / 8, display.getHeight() / 2 - 4,
                display.getWidth() * 5 / 8, display.getHeight() / 2 + 4);
        // The band must differ both while the button is held and after release, so the sticker is
        // hidden while the button is pressed and shown again once it is let go.
        assertTrue(changed(before, withSticker, middle) > 20);
        assertTrue(changed(before, drawn(display), middle) > 20);
        click(a, R.id.editor_button_confirm);
        waitFor(() -> a.findViewById(R.id.recyclerview_editmain_option) != null);
        Bitmap original = EditHistory.getInstance().getBitmap(true), stuck = EditHistory.getInstance().getBitmap(false);
        int w = original.getWidth(), h = original.getHeight();
        // The same band, taken in picture coordinates, must change after confirming, while the
        // top-left quarter must not change at all.
        assertTrue("the sticker sits in the middle", changed(original, stuck, new android.graphics.Rect(
                w * 3 / 8, h / 2 - 4, w * 5 / 8, h / 2 + 4)) > 20);
        assertEquals(0, changed(original, stuck, new android.graphics.Rect(0, 0, w / 4, h / 4)));

        click(a, R.id.editor_button_save);
        Intent share = started(a);
        assertEquals(com.melnetor.share.ShareActivity.class.getName(), share.getComponent().getClassName());
        // The gallery extra passed in is forwarded to the share screen.
        assertEquals(2, share.getIntExtra("shareActivityCallFromGallery", 0));
        // The extra arrived as the string "emojis" but is read on the share intent as a boolean,
        // which must be true.
        assertTrue(share.getBooleanExtra("sticker_type", false));
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(share.getStringExtra("shareImagePath"));
        assertEquals(w, saved.getWidth());
        assertNotNull(share.getData());
        // The share screen's "back to home" answer is handed up and the editor closes.
        shadowOf(a).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("shareActivityReturnType", 1));
        assertTrue(a.isFinishing());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("shareActivityReturnType", 0));
    }

    @Test
    public void stickersDownloadedFromTheShop() throws Exception {
        stubs.shadows.MediaStoreProvider.install();
        EditEngine.getInstance().release();
        // The stub server is stopped and restarted inside the try. The variable is reassigned, so
        // the finally block always stops the latest server.
        stubs.server.StubServer server = stubs.server.StubServer.start();
        try {
            EditorActivity a = Robolectric.buildActivity(EditorActivity.class,
                    new Intent().setData(Uri.fromFile(makeFacePicture("editor_hearts.jpg")))).setup().visible().get();
            waitFor(() -> EditHistory.getInstance().getStep() == 0);
            openPanel(a, R.id.editor_button_stamp);
            android.support.v7.widget.RecyclerView categories = a.findViewById(R.id.recyclerview_stamp_cate);
            // The third category child is expected to be the one labelled hearts.
            waitFor(() -> categories.getChildCount() > 2);
            android.widget.TextView hearts = (android.widget.TextView) categories.getChildAt(2);
            assertEquals("hearts", hearts.getText().toString());
            // The server is gone: the download fails and says so.
            server.stop();
            hearts.performClick();
            waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            assertEquals(a.getString(R.string.common_network_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            // A failed download leaves the sticker list hidden.
            assertEquals(View.GONE, a.findViewById(R.id.stamp_list).getVisibility());

            server = stubs.server.StubServer.start();
            hearts.performClick();
            android.support.v7.widget.RecyclerView stamps = a.findViewById(R.id.stamp_list);
            waitFor(() -> stamps.getChildCount() > 0);
            // The restarted server must log the archive request, and the downloaded set must hold
            // two stickers.
            assertTrue(server.requests().contains("GET shop/files/hearts.zip"));
            assertEquals(2, stamps.getAdapter().getItemCount());
            stamps.getChildAt(1).performClick();
            click(a, R.id.editor_button_confirm);
            waitFor(() -> a.findViewById(R.id.recyclerview_editmain_option) != null);
            Bitmap original = EditHistory.getInstance().getBitmap(true), stuck = EditHistory.getInstance().getBitmap(false);
            int w = original.getWidth(), h = original.getHeight();
            assertTrue(changed(original, stuck, new android.graphics.Rect(w * 3 / 8, h / 2 - 4, w * 5 / 8, h / 2 + 4)) > 20);
        } finally {
            server.stop();
        }
    }

    @Test
    public void filterChoiceAndShopEntry() throws Exception {
        stubs.shadows.MediaStoreProvider.install();
        EditEngine.getInstance().release();
        EditorActivity a = Robolectric.buildActivity(EditorActivity.class,
                new Intent().setData(Uri.fromFile(makeFacePicture("editor_filter.jpg")))).setup().visible().get();
        waitFor(() -> EditHistory.getInstance().getStep() == 0);
        openPanel(a, R.id.editor_button_filter);
        com.ixtanex.hz.selfportrait.editor.EditorViewFilter panel =
                (com.ixtanex.hz.selfportrait.editor.EditorViewFilter) a.currentView;
        waitFor(() -> panel.filterList.getChildCount() > 2);
        int chosen = 1;
        // Starting at index 1, locked filters are skipped; the loop expects at least one unlocked
        // filter further on.
        while (panel.filterAdapter.getFilter(chosen).getLockState() != 0) {
            chosen++;
        }
        // Scrolls and idles so the chosen row has a view holder before it is looked up.
        panel.filterList.scrollToPosition(chosen);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        panel.filterList.findViewHolderForAdapterPosition(chosen).itemView.performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(chosen, panel.filterAdapter.getSelectedIndex());
        SeekBar strength = a.findViewById(R.id.editor_filter_seek);
        drag(strength, 0.3f);
        // Dragging to 30% of the track must leave progress below 40.
        assertTrue(strength.getProgress() < 40);
        click(a, R.id.editor_button_confirm);
        waitFor(() -> a.findViewById(R.id.recyclerview_editmain_option) != null);
        assertEquals(1, EditHistory.getInstance().getStep());

        // The last entry of the list opens the filter shop.
        openPanel(a, R.id.editor_button_filter);
        com.ixtanex.hz.selfportrait.editor.EditorViewFilter again =
                (com.ixtanex.hz.selfportrait.editor.EditorViewFilter) a.currentView;
        again.filterList.scrollToPosition(again.filterAdapter.getItemCount() - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        again.filterList.findViewHolderForAdapterPosition(again.filterAdapter.getItemCount() - 1).itemView.performClick();
        // Unlike started, this reads the shop intent together with the request code it was started
        // for.
        org.robolectric.shadows.ShadowActivity.IntentForResult shop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(com.melnetor.shop.ShopActivity.class.getName(), shop.intent.getComponent().getClassName());
        assertEquals(44, shop.requestCode);
        assertEquals(4, shop.intent.getIntExtra("packageCategoryId", 0));
        // Back from the shop with "use this filter": the list shows the last chosen filter.
        com.melnetor.filter.FilterManager.update(); // the shop's filter changes: none deleted
        com.dalmero.stycam.camera.CameraConfig config = com.dalmero.stycam.camera.CameraConfig.getInstance(a);
        int last = config.getLastFilterIndex();
        // The last filter index is set only while the result is delivered and is restored right
        // after. receiveResult calls onActivityResult synchronously, so the panel reads 3 during
        // that call.
        config.setLastFilterIndex(3);
        shadowOf(a).receiveResult(shop.intent, Activity.RESULT_OK, new Intent().putExtra("filter_use", true));
        config.setLastFilterIndex(last);
        assertEquals(3, again.filterAdapter.getSelectedIndex());
    }

    @Test
    public void noFaceAsksForTheFacePoints() throws Exception {
        stubs.shadows.MediaStoreProvider.install();
        EditEngine.getInstance().release();
        Bitmap flat = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // One flat colour across 200 by 200 px gives the detector no face to find.
        flat.eraseColor(Color.rgb(90, 110, 100));
        File in = new File(RuntimeEnvironment.getApplication().getCacheDir(), "editor_noface.png");
        try (FileOutputStream out = new FileOutputStream(in)) {
            flat.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditorActivity a = Robolectric.buildActivity(EditorActivity.class,
                new Intent().setData(Uri.fromFile(in))).setup().visible().get();
        waitFor(() -> EditHistory.getInstance().getStep() == 0);
        // openTool rather than openPanel, because no panel is expected to open.
        openTool(a, R.id.editor_button_facewhiten);
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no face: the editor asks", ask.isShowing());
        // While the dialog is shown, the editor stays on its main view.
        assertTrue(a.currentView instanceof com.ixtanex.hz.selfportrait.editor.EditorViewMain);
        ask.findViewById(R.id.back_dialog_confirm).performClick();
        Intent points = started(a);
        assertEquals(6, points.getIntExtra("target_mode", 0));

        // The face point screen hands back the face placed on the picture; the whitening acts there.
        com.ixtanex.hz.selfportrait.makeup.FacePointActivity fp = Robolectric.buildActivity(
                com.ixtanex.hz.selfportrait.makeup.FacePointActivity.class, points).setup().visible().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        android.view.ViewGroup bar = (android.view.ViewGroup) ((android.view.ViewGroup) fp.findViewById(android.R.id.content)).getChildAt(0);
        ((android.view.ViewGroup) bar.getChildAt(1)).getChildAt(1).performClick();
        Intent face = shadowOf(fp).getResultIntent();
        // The face point screen's result intent is delivered to the editor as the answer to the
        // intent it started.
        shadowOf(a).receiveResult(points, Activity.RESULT_OK, face);
        waitFor(() -> a.findViewById(R.id.editor_trim_seek) != null);
        click(a, R.id.editor_button_confirm);
        waitFor(() -> a.findViewById(R.id.recyclerview_editmain_option) != null);
        Bitmap after = EditHistory.getInstance().getBitmap(false);
        android.graphics.Rect box = ((com.ixtanex.hz.selfportrait.detect.FaceInfo) face.getParcelableExtra("face_info")).faceRect;
        // The flat red is 90, so the face centre must reach a red above 100 after whitening, while
        // the corner pixel (1, 1) stays exactly the same.
        assertTrue(Color.red(after.getPixel(box.centerX(), box.centerY())) > Color.red(flat.getPixel(1, 1)) + 10);
        assertEquals(flat.getPixel(1, 1), after.getPixel(1, 1));
    }

    /** The number of pixels of the region that differ between the two bitmaps. */
    private static int changed(Bitmap a, Bitmap b, android.graphics.Rect r) {
        int n = 0;
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                n += a.getPixel(x, y) != b.getPixel(x, y) ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Samples every fourth pixel in both directions, using a's size, so b must be at least as
     * large. A 240 by 320 picture gives 60 * 80 = 4800 samples, and more than 20 differing samples
     * count as a difference.
     */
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
