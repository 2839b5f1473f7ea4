/*
 * Checks the share screens shown after a picture is saved. picture() makes the listed packages
 * look installed as ACTION_SEND image targets and writes a small file into the app's files
 * directory. Each test then starts a share activity on that file and clicks its buttons. A share
 * button must produce a send intent with a content URI. A button for an app that is not installed
 * must show an alert. The back or follow-up buttons must return a result naming the next screen.
 * picture() also resets FileProvider's static cache, so it must run before the activity is built.
 */
package com.melnetor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.R;
import com.melnetor.shop.ShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The share pages after saving send the picture to an app and hand the next screen back. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** A saved picture, and an app installed that takes ACTION_SEND of images. */
    public static File picture(String... installed) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (String pkg : installed) {
            ComponentName c = new ComponentName(pkg, pkg + ".ShareActivity");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            // CATEGORY_DEFAULT is required for an activity to match implicit intents, so without
            // it the fake activity would not resolve.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
        }
        // The share pages initialise the Facebook SDK, whose context FileProvider is asked with.
        com.facebook.FacebookSdk.sdkInitialize(app);
        // FileProvider keeps the roots of the first files directory it saw; each test has its own.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a static map and is private; clearing it makes FileProvider rebuild its roots
        // from this test's files directory rather than an earlier test's.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        File file = new File(app.getFilesDir(), "saved_1.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Four bytes are enough for the file to exist and be non-empty.
            out.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }
        return file;
    }

    @Test
    public void galleryPictureGoesToWhatsappAndBackToTheGallery() throws Exception {
        File file = picture("com.whatsapp");
        Intent intent = new Intent().setData(Uri.fromFile(file)).putExtra("shareImagePath", file.getPath())
                .putExtra("shareActivityCallFromGallery", 2);
        Activity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Building the activity records the shared picture's path in the AppSettings singleton.
        assertEquals(file.getPath(), AppSettings.instance().getPath());

        activity.findViewById(R.id.share_overlay_button_whatsapp).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is not the file: URI passed in; it is a content URI under the provider's
        // authority, with the "files" root and the file name.
        assertEquals("content://com.dalmero.face.stycam.camera.provider/files/saved_1.jpg", stream.toString());

        activity.findViewById(R.id.share_overlay_button_facebook).performClick();
        // Only the first package was installed here, so the other share button shows the
        // not-installed alert instead of starting an activity.
        assertEquals(activity.getString(R.string.facebook_notinstall_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity.findViewById(R.id.ll_left).performClick();
        // The back control sets a result whose "toback" extra names the main activity, and it
        // records from-type 13 in AppSettings.
        assertEquals("com.dalmero.stycam.MainActivity", shadowOf(activity).getResultIntent().getStringExtra("toback"));
        assertEquals(13, AppSettings.instance().getFromType());
    }

    @Test
    public void collageCallerOpensTheShopAndReturnsWhenItAnswers() throws Exception {
        File file = picture();
        Intent intent = new Intent().setData(Uri.fromFile(file)).putExtra("shareImagePath", file.getPath())
                .putExtra("shareActivityCallFromCollage", 3);
        Activity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        activity.findViewById(R.id.try_something_new_relativelayout).performClick();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertTrue(shop.getBooleanExtra("shopNewFilterEn", false));

        // Simulates the shop answering RESULT_OK; idling the looper lets the activity finish and
        // set its result with return type 5.
        shadowOf(activity).receiveResult(shop, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra("shareActivityReturnType", -1));
    }

    @Test
    public void makeupSharePageGoesBackToTheMakeupCamera() throws Exception {
        File file = picture("com.instagram.android");
        // This page reads its path from the extra "share_Image_Path", not "shareImagePath", and
        // its back control names the makeup camera.
        Intent intent = new Intent().setData(Uri.fromFile(file)).putExtra("share_Image_Path", file.getPath());
        Activity activity = Robolectric.buildActivity(MakeupShareActivity.class, intent).setup().get();
        activity.findViewById(R.id.ll_left).performClick();
        assertEquals("com.dalmero.stycam.makeup.MKCameraActivity",
                shadowOf(activity).getResultIntent().getStringExtra("toback"));
    }
}
