/*
 * Runs the gallery against pictures placed in a stubbed media store, three in the camera folder a
 * day apart and two older ones in Pictures/Trips. Helpers open the gallery and poll the looper
 * until the title shows the expected folder, lay the window out at a fixed size so thumbnails
 * exist, and walk the view tree to find them. The tests then tap, long-press and delete thumbnails
 * and check the started intents, the result extras, the files on disk and the media store rows.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.cydelor.gallery.widget.PhotoView;
import com.dalmero.stycam.R;
import com.dalmero.stycam.editor.advance.EditorActivity;
import com.melnetor.gallery.imgbrowse.BrowseImgActivity;
import com.melnetor.util.MediaSaver;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubs.shadows.MediaStoreProvider;

/** The gallery on pictures held in the media store as on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
    /**
     * The folder MediaSaver writes to, shown under the title "Camera".
     */
    private File camera;
    /**
     * Seconds since the epoch, the unit the media store date columns use.
     */
    private final long now = System.currentTimeMillis() / 1000;
    /**
     * Paths of the camera pictures by index: c0 is newest, c2 oldest.
     */
    private final List<String> cameraShots = new ArrayList<>();

    @Before
    public void pictures() throws Exception {
        // Storage permissions are granted so the gallery reads the media store instead of stopping
        // to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
        camera = new File(MediaSaver.DIRECTORY);
        File trips = new File(Environment.getExternalStorageDirectory(), "Pictures/Trips");
        for (int i = 0; i < 3; i++) {
            // Each picture is one day older than the last and slightly different in colour, so the
            // gallery orders them c0, c1, c2.
            cameraShots.add(MediaStoreProvider.addPicture(camera, "c" + i + ".jpg", 64, 48, 0xff2040c0 + i * 40, now - i * 86400));
        }
        // The Trips pictures are nine and ten days old, older than all camera shots.
        MediaStoreProvider.addPicture(trips, "t0.jpg", 40, 40, 0xffc04020, now - 9 * 86400);
        MediaStoreProvider.addPicture(trips, "t1.jpg", 40, 40, 0xffc08020, now - 10 * 86400);
    }

    /**
     * Loading is asynchronous, so this idles the main looper up to 500 times, 5 ms apart, until
     * the title matches, then asserts it.
     */
    static GalleryActivity open(Intent intent, String title) throws InterruptedException {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
        TextView titleView = activity.findViewById(R.id.top_title);
        for (int i = 0; i < 500 && !title.equals(titleView.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(title, titleView.getText().toString());
        return activity;
    }

    /**
     * Collects every shown view of the given type, depth first; hidden views are skipped, so only
     * visible thumbnails are counted.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view) && view.isShown()) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, out);
        }
        return out;
    }

    /**
     * Measuring and laying out the decor view at 480 by 800 makes the list create its item views
     * before they are searched.
     */
    private static List<PhotoView> photos(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return find(root, PhotoView.class, new ArrayList<PhotoView>());
    }

    /**
     * Counts media store rows whose data column equals the path; 0 means the row was removed with
     * the file.
     */
    private int rows(String path) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{path}, null)) {
            return c.getCount();
        }
    }

    /**
     * The other-bucket button switches the layout to type 2, the folder list; the item whose name
     * matches is clicked through its grandparent, which holds the click handler.
     */
    private static void openFolder(GalleryActivity activity, String folder) {
        activity.findViewById(R.id.top_other_bucket).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        GalleryLayout layout = activity.findViewById(R.id.layout_content_gallery);
        assertEquals(2, layout.getType());
        photos(activity);
        for (TextView name : find(layout, TextView.class, new ArrayList<TextView>())) {
            if (folder.equals(name.getText().toString())) ((View) name.getParent().getParent()).performClick();
        }
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(folder, ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
    }

    @Test
    public void browsesFoldersOpensAPhotoAndDeletesTheSelection() throws Exception {
        GalleryActivity activity = open(new Intent(), "Camera");
        List<PhotoView> shown = photos(activity);
        assertEquals(3, shown.size());
        // a tap opens the browser on the newest photo of the bucket
        shown.get(0).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseImgActivity.class.getName(), browse.getComponent().getClassName());
        // The browser is told the bucket as the hash code of the lower-cased folder path, and
        // index 0 for the newest picture.
        assertEquals(camera.getAbsolutePath().toLowerCase().hashCode(), browse.getIntExtra("img_list_dir", 0));
        assertEquals(0, browse.getIntExtra("index", -1));

        // the folder list, then the other folder and back
        GalleryLayout layout = activity.findViewById(R.id.layout_content_gallery);
        openFolder(activity, "Trips");
        assertEquals(2, photos(activity).size());
        openFolder(activity, "Camera");
        // long-press selects, a tap adds, the delete button asks, confirm deletes
        photos(activity).get(1).performLongClick();
        List<PhotoView> selectable = photos(activity);
        selectable.get(2).performClick();
        // The delete button is the layout's third child and only becomes visible once something is
        // selected.
        View delete = layout.getChildAt(2);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.back_dialog_confirm).performClick();
        assertFalse(new File(cameraShots.get(1)).exists());
        assertFalse(new File(cameraShots.get(2)).exists());
        assertEquals(0, rows(cameraShots.get(1)));
        assertTrue(new File(cameraShots.get(0)).exists());
        assertEquals(1, rows(cameraShots.get(0)));
        // Only c0 is left shown after the confirm dialog deletes both files and their rows.
        assertEquals(1, photos(activity).size());

        // the camera tile outside a pick ends the gallery with return type 2
        activity.findViewById(R.id.go_to_camera).performClick();
        assertTrue(activity.isFinishing());
        // Outside a pick, the camera tile finishes the gallery with return type 2 under
        // "shareActivityReturnType".
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("shareActivityReturnType", 0));
    }

    @Test
    public void pickForAnotherAppAndStickerMode() throws Exception {
        // a file the media store lists but no decoder reads: a toast, nothing opens
        File broken = new File(camera, "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, broken.getAbsolutePath());
        // Dated 60 seconds after now, the unreadable file sorts first, so index 0 is it and index
        // 1 is c0.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, now + 60);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        GalleryActivity pick = open(new Intent(Intent.ACTION_GET_CONTENT), "Camera");
        photos(pick).get(0).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_file), ShadowToast.getTextOfLatestToast());
        // A file that fails to decode leaves the pick open, so another picture can still be
        // chosen.
        assertFalse(pick.isFinishing());
        photos(pick).get(1).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(pick.isFinishing());
        // A pick for another app returns the chosen picture as a file URI in the result and
        // finishes.
        assertEquals(Uri.fromFile(new File(cameraShots.get(0))), shadowOf(pick).getResultIntent().getData());

        Intent sticker = new Intent().putExtra("go_to_sticker", true).putExtra("sticker_type", "hats");
        GalleryActivity gallery = open(sticker, "Camera");
        // The broken file is still listed in this test, so index 2 is c1, not c2.
        photos(gallery).get(2).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getData().getPath().endsWith("/DCIM/Camera/c1.jpg"));
        assertEquals("hats", editor.getStringExtra("sticker_type"));
        // In sticker mode a tap opens the editor with the sticker type passed on and 2 under
        // "shareActivityCallFromGallery".
        assertEquals(2, editor.getIntExtra("shareActivityCallFromGallery", 0));
    }
}
