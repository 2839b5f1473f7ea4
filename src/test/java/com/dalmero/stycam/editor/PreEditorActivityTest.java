/*
 * Drives PreEditorActivity under Robolectric with a generated face picture and checks what each
 * user action produces. Saving writes to the media directory only while external storage is
 * mounted, and sharing opens ShareActivity with a content uri. Swipes change the filter and the
 * brightness, the filter, watermark and beauty panels apply their choice, and the done button
 * writes the picture for a calling app. Each test builds the activity from an intent, then
 * alternates clicks or touch events with looper idling or EditorActivityTest.waitFor, so
 * background work and posted updates finish before each assertion. Static state in AppSettings and
 * ClickGuard is set around the steps that depend on it, and AppSettings values are put back
 * afterwards.
 */
package com.dalmero.stycam.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.R;
import com.dalmero.stycam.editor.advance.EditorActivityTest;
import com.dalmero.stycam.viewmode.FilterAdapter;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.ui.FilterListView;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.ClickGuard;
import com.melnetor.util.MediaSaver;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The pre-editor as the camera starts it: filters, beauty, brightness, watermark; save, share, done mode, return routes. */
@RunWith(RobolectricTestRunner.class)
public class PreEditorActivityTest {

    @Test
    public void saveThenShare() throws Exception {
        // Installed at the start of every test, before any activity is built.
        stubs.shadows.MediaStoreProvider.install();
        // Both storage permissions are granted before the activity starts, so the two save
        // attempts below differ only in the storage state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // No picture: the pre-editor refuses and closes.
        PreEditorActivity empty = Robolectric.buildActivity(PreEditorActivity.class, new Intent()).create().get();
        // Only create() runs here, so the activity decides to finish during onCreate itself.
        assertTrue(empty.isFinishing());

        File in = EditorActivityTest.makeFacePicture("preeditor_in.jpg");
        // Mimics the camera's hand-off. The face rectangle is given as fractions of the picture:
        // the middle half horizontally and 0.2 to 0.8 vertically.
        Intent intent = new Intent().setData(Uri.fromFile(in))
                .putExtra("strength", 0.7f).putExtra("blur", 0f).putExtra("vignette", 0f)
                .putExtra("brightness", 0.6f).putExtra("beauty", 0.5f).putExtra("mirror", true)
                .putExtra("cameraId", 1).putExtra("filterDegree", 0).putExtra("aspect", 0.75f)
                .putExtra("camera_start_from_what_intent", false).putExtra("deviceRotation", 0)
                .putExtra("faceRect", new RectF(0.25f, 0.2f, 0.75f, 0.8f)).putExtra("settingact_openeffect", true);
        // setup() runs the lifecycle through resume, and visible() attaches the window so views
        // are laid out and clickable. The one-second idle then lets posted loading run.
        PreEditorActivity a = Robolectric.buildActivity(PreEditorActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        File dir = new File(MediaSaver.DIRECTORY);
        // A missing directory counts as zero files, which also keeps list() from being called on
        // it.
        int n = dir.isDirectory() ? dir.list().length : 0;
        // No storage mounted: nothing is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The click guard is static state, so it is reset before each save click. A state left
        // over from another test or from the first click then cannot decide the outcome.
        ClickGuard.setClicked(false);
        a.findViewById(R.id.iv_save_img).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(n, dir.isDirectory() ? dir.list().length : 0);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ClickGuard.setClicked(false);
        a.findViewById(R.id.iv_save_img).performClick();
        // Saving completes asynchronously, so the test polls until the activity records the uri of
        // the written picture.
        EditorActivityTest.waitFor(() -> a.savedUri != null);
        // Exactly one new file; the directory now exists, so list() is no longer guarded.
        assertEquals(n + 1, dir.list().length);

        // Robolectric puts DCIM outside its external storage root; the FileProvider maps files under that root.
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().getParentFile().toPath());
        // The picture is already saved and unchanged, and the assertion further down checks that
        // sharing reuses that file.
        a.findViewById(R.id.share_image).performClick();
        // A one-element array lets the lambda store its result. getNextStartedActivity consumes
        // the intent it returns, so the value is kept from the call that found it.
        Intent[] started = new Intent[1];
        EditorActivityTest.waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        Intent share = started[0];
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("shareImagePath"));
        assertEquals(dir, saved.getParentFile());
        assertTrue(saved.length() > 0);
        // The external storage root was set two levels above dir, so the file's path under that
        // root, DCIM/Camera/ plus its name, appears after the provider's external prefix.
        assertEquals("content://com.dalmero.face.stycam.camera.provider/external/DCIM/Camera/" + saved.getName(),
                String.valueOf(share.getData()));
        assertEquals("an unchanged picture is not written twice", n + 1, dir.list().length);

        // The share screen asks for stickers: the pre-editor stays; then "back to the camera" closes it.
        shadowOf(a).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("shareActivityReturnType", 3));
        // The activity only records the request and stays open for the sticker step.
        assertTrue(a.openStickerRequested);
        assertFalse(a.isFinishing());
        // A second result on the same share intent takes the close route, and its return type is
        // passed back unchanged as this activity's result.
        shadowOf(a).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("shareActivityReturnType", 2));
        assertTrue(a.isFinishing());
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("shareActivityReturnType", 0));
    }

    /**
     * Builds one single-pointer event and dispatches it straight to the view, so gestures pass
     * through the view's own touch handling. Callers give every event of a gesture the same down
     * time and rising event times.
     */
    private static void touch(View v, int action, float x, float y, long down, long at) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        e.setLocation(x, y);
        v.dispatchTouchEvent(e);
    }

    @Test
    public void filterBeautyAndBrightness() throws Exception {
        stubs.shadows.MediaStoreProvider.install();
        // The camera hands over its filter (a free one other than the original) and strength.
        Filter given = null;
        // The first filter with type 0 and lock state 0 whose name does not end in "Origin" is the
        // one handed over.
        for (Filter f : FilterManager.getFilters()) {
            if (given == null && f.getType() == 0 && f.getLockState() == 0 && !f.getName().endsWith("Origin")) {
                given = f;
            }
        }
        String name = given.getName();
        Intent intent = new Intent().setData(Uri.fromFile(EditorActivityTest.makeFacePicture("preeditor_filter.jpg")))
                .putExtra("isFromCamera", true).putExtra("filter", name).putExtra("strength", 0.4f)
                .putExtra("brightness", 0.5f).putExtra("beauty", 0.5f);
        PreEditorActivity a = Robolectric.buildActivity(PreEditorActivity.class, intent).setup().visible().get();
        // The filter is applied after loading, so the test waits until the view reports that
        // filter by name.
        EditorActivityTest.waitFor(() -> a.filterView.getFilter() != null && a.filterView.getFilter().getName().equals(name));
        assertEquals(name, a.filterView.getFilter().getName());
        assertEquals(0.4f, a.filterView.getStrength(), 0.001f);

        // A leftward fling takes the next free filter at the default strength.
        View touch = a.findViewById(R.id.pre_edit_touch_controller);
        FilterListView list = a.findViewById(R.id.filter_recyclerView_view);
        FilterAdapter adapter = (FilterAdapter) list.getmRecyclerView().getAdapter();
        int before = adapter.getSelectedIndex();
        long t = SystemClock.uptimeMillis();
        // x moves from 600 to 200 in 40 ms with y fixed: 400 px to the left at 10 px per ms.
        touch(touch, MotionEvent.ACTION_DOWN, 600, 400, t, t);
        touch(touch, MotionEvent.ACTION_MOVE, 400, 400, t, t + 20);
        touch(touch, MotionEvent.ACTION_UP, 200, 400, t, t + 40);
        assertNotEquals(before, adapter.getSelectedIndex());
        // The preview and the list's selection must name the same filter after the swipe.
        assertEquals(adapter.getFilterAt(adapter.getSelectedIndex()), a.filterView.getFilter());
        // The strength handed over was 0.4; a swiped-to filter starts at 0.7 instead.
        assertEquals(0.7f, a.filterView.getStrength(), 0.001f);

        // Sliding up 300 px brightens by 0.3; sliding on never passes 1.
        t = SystemClock.uptimeMillis();
        // Brightness starts at the 0.5 passed in. Moving from y 800 to 500 is 300 px up, giving
        // 0.5 + 0.3 = 0.8.
        touch(touch, MotionEvent.ACTION_DOWN, 300, 800, t, t);
        touch(touch, MotionEvent.ACTION_MOVE, 300, 500, t, t + 300);
        assertEquals(0.8f, a.filterView.getBrightness(), 0.01f);
        // Going on to y 0 is 800 px in total, which would give 1.3; the assertion below expects it
        // held at 1.
        touch(touch, MotionEvent.ACTION_MOVE, 300, 0, t, t + 600);
        touch(touch, MotionEvent.ACTION_UP, 300, 0, t, t + 700);
        assertEquals(1f, a.filterView.getBrightness(), 0.001f);

        // The filter panel: tapping an item applies that filter.
        a.findViewById(R.id.ctfilter).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, a.findViewById(R.id.camera_filter_panel).getVisibility());
        // Row 0 has a view holder only once it is laid out, hence the scroll and the idle before
        // the lookup.
        list.getmRecyclerView().scrollToPosition(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((android.view.ViewGroup) list.getmRecyclerView().findViewHolderForAdapterPosition(0).itemView).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(adapter.getFilterAt(0), a.filterView.getFilter());

        // Tapping the watermark opens the watermark list; the one picked is kept.
        View mark = a.findViewById(R.id.iv_watermark);
        // The watermark's click listener is attached later, so the test waits for it before
        // clicking.
        EditorActivityTest.waitFor(mark::hasOnClickListeners);
        mark.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        android.view.ViewGroup marks = a.findViewById(R.id.watermark_list);
        assertEquals(View.VISIBLE, marks.getVisibility());
        android.support.v7.widget.RecyclerView markList = (android.support.v7.widget.RecyclerView) marks.getChildAt(1);
        // The current index is kept so that it can be written back after the pick, leaving the
        // AppSettings singleton as other tests expect.
        int kept = AppSettings.instance().getWatermarkIndex();
        markList.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Read with no idling in between, so the click stores the index synchronously.
        assertEquals(2, AppSettings.instance().getWatermarkIndex());
        AppSettings.instance().setWatermarkIndex(kept);
        marks.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // The beauty panel: the fifth level is full beauty.
        a.findViewById(R.id.ctpercent).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        a.findViewById(R.id.beauty_level_five).performClick();
        // Exact float comparison: level five must give a beauty of exactly 1.
        EditorActivityTest.waitFor(() -> a.filterView.getBeauty() == 1f);
        assertEquals(1f, a.filterView.getBeauty(), 0.001f);
    }

    @Test
    public void doneModeAnswersTheCallingApp() throws Exception {
        stubs.shadows.MediaStoreProvider.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The app that asked for a picture named a file and a content uri to write it to.
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "asked_for.jpg");
        target.delete();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Uri content = Uri.parse("content://com.example.caller/out/1");
        java.io.ByteArrayOutputStream written = new java.io.ByteArrayOutputStream();
        // Anything the activity writes to this uri through the content resolver lands in the
        // in-memory stream.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(content, written);
        AppSettings.instance().clearImageUris();
        // The file uri is added first and the content uri second; the result's send_path reports
        // the file.
        AppSettings.instance().getImageUris().add(Uri.fromFile(target));
        AppSettings.instance().getImageUris().add(content);
        // The finally block clears the shared uri list even when an assertion fails, so it does
        // not carry into other tests.
        try {
            Intent intent = new Intent().setData(Uri.fromFile(EditorActivityTest.makeFacePicture("preeditor_done.jpg")))
                    .putExtra("isFromCamera", true).putExtra("camera_start_from_what_intent", true);
            PreEditorActivity a = Robolectric.buildActivity(PreEditorActivity.class, intent).setup().visible().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // In this mode the share button is hidden.
            assertEquals(View.INVISIBLE, a.findViewById(R.id.share_image).getVisibility());
            a.findViewById(R.id.takePic).performClick(); // the done button
            EditorActivityTest.waitFor(a::isFinishing);
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertEquals(target.getPath(), shadowOf(a).getResultIntent().getStringExtra("send_path"));
            // Both destinations received the picture: the file is non-empty and the bytes sent to
            // the content uri decode as a bitmap.
            assertTrue(target.length() > 0);
            byte[] jpeg = written.toByteArray();
            assertNotNull(android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        } finally {
            AppSettings.instance().clearImageUris();
        }
    }
}
