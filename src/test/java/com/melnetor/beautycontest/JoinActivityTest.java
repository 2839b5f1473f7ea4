/*
 * Covers the join screen, which uploads the contest photo with an id the user types in. The id
 * field is pre-filled from a small cache file whose path comes from a private static field. An
 * invalid id shows an error and posts nothing. A valid id is sent in a multipart body together
 * with the photo's exact bytes, the screen finishes with RESULT_OK, and the id is written back to
 * the cache. With an empty id and a server reply of code 2, the limit message and a dialog are
 * shown, the screen stays open and the cached id is cleared. The photo and holds helpers are
 * public so other tests can reuse them.
 */
package com.melnetor.beautycontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import com.dalmero.stycam.R;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StubServer;

/** Joining uploads the picture with the Instagram id; the id rules and the upload limit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoinActivityTest {
    private StubServer server;
    private File photo;
    private File idCache;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // idCachePath is static and fixed when the class loads, so the test reads it by reflection
        // instead of setting its own path.
        java.lang.reflect.Field path = JoinActivity.class.getDeclaredField("idCachePath");
        path.setAccessible(true);
        idCache = new File((String) path.get(null)); // fixed when the class loads, under the external storage dir
        photo = photo("join.jpg", 1);
    }

    /** A photo-like JPEG: a face picture with noise, as a camera gives (its bytes are no form text). */
    public static File photo(String name, long seed) throws Exception {
        // The decoded bitmap is copied with mutable set to true, because setPixel below needs a
        // mutable bitmap.
        Bitmap bmp = BitmapFactory.decodeFile(com.dalmero.stycam.editor.advance.EditorActivityTest
                .makeFacePicture(name).getPath()).copy(Bitmap.Config.ARGB_8888, true);
        // A seeded Random makes the noise, and so the JPEG bytes, the same on every run for a
        // given seed; different seeds give different files.
        java.util.Random random = new java.util.Random(seed);
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                // nextInt(41) gives 0..40, so n lies in -20..20 and is added to all three channels
                // alike, each clamped to 0..255; for example a red of 250 with n = 15 becomes 255,
                // not 265.
                int c = bmp.getPixel(x, y), n = random.nextInt(41) - 20;
                bmp.setPixel(x, y, Color.rgb(Math.max(0, Math.min(255, Color.red(c) + n)),
                        Math.max(0, Math.min(255, Color.green(c) + n)), Math.max(0, Math.min(255, Color.blue(c) + n))));
            }
        }
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Whether the posted body holds the file's exact bytes. */
    public static boolean holds(byte[] body, File file) throws Exception {
        // ISO-8859-1 maps every byte to exactly one char, so any byte sequence survives the
        // conversion and contains() acts as a byte-for-byte substring search of the body.
        return new String(body, StandardCharsets.ISO_8859_1).contains(
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The photo's path goes in the "img_path" extra; without it the screen finishes, as the last
     * test shows.
     */
    private JoinActivity start() {
        return Robolectric.buildActivity(JoinActivity.class, new Intent().putExtra("img_path", photo.getPath()))
                .setup().visible().get();
    }

    @Test
    public void aValidIdUploadsThePictureAndIsRemembered() throws Exception {
        // The cache's parent folder may not exist yet, so it is created before the old id is
        // written for the screen to pre-fill.
        idCache.getParentFile().mkdirs();
        Files.write(idCache.toPath(), "old.id".getBytes(StandardCharsets.UTF_8));
        JoinActivity activity = start();
        EditText id = activity.findViewById(R.id.edit_instagram_id);
        assertEquals("old.id", id.getText().toString());

        // An id with a hyphen and an exclamation mark must be rejected in the screen itself: the
        // error text shows and nothing reaches the upload route.
        id.setText("bad-id!");
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_instagram_id_error_msg).getVisibility());
        assertTrue(server.posted("contest/upload").isEmpty());

        // An id of letters, an underscore, a dot and a digit is accepted; the upload must carry
        // it, the file name "join.jpg" and the photo's bytes, and it replaces the cached id.
        id.setText("new_id.2");
        activity.findViewById(R.id.tv_submit).performClick();
        com.melnetor.event.EventActivityTest.waitFor(() -> activity.isFinishing() ? activity : null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String body = new String(server.posted("contest/upload").get(0), StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("new_id.2"));
        assertTrue(body.contains("filename=\"join.jpg\""));
        assertTrue(holds(server.posted("contest/upload").get(0), photo));
        assertEquals("new_id.2", new String(Files.readAllBytes(idCache.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anEmptyIdIsAllowedAndTheUploadLimitIsShown() throws Exception {
        // Every upload is answered with code 2 and data false, which the screen must treat as the
        // upload limit being reached.
        server.route("contest/upload", (method, query, body) -> "{\"code\":2,\"data\":false}");
        JoinActivity activity = start();
        ((EditText) activity.findViewById(R.id.edit_instagram_id)).setText("");
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals(activity.getString(R.string.text_bct_rules_alter2), ShadowToast.getTextOfLatestToast());
        // The wait ends once more than one dialog has been shown, and the screen must still be
        // open then.
        com.melnetor.event.EventActivityTest.waitFor(() -> ShadowDialog.getShownDialogs().size() > 1 ? activity : null);
        assertFalse(activity.isFinishing());
        assertEquals("the id is forgotten", "", IdCache.read(idCache.getPath()));
    }

    @Test
    public void withoutAPictureJoinCloses() {
        // Started with no "img_path" extra, the join screen finishes.
        assertTrue(Robolectric.buildActivity(JoinActivity.class).setup().get().isFinishing());
    }
}
