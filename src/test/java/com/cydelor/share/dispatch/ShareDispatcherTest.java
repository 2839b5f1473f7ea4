/*
 * Builds a ShareDispatcher for one picture file and calls shareTo with numeric codes, then reads
 * what the activity started or which dialog or toast appeared. The package names passed to
 * ShareActivityTest.picture are the targets the first test expects to reach. Codes for other apps
 * produce a not-installed alert and start nothing. The second test shows that an empty file, or no
 * network, stops the share before any intent is started.
 */
package com.cydelor.share.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cydelor.share.R;
import com.melnetor.share.ShareActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** One picture handed to the app each code names, and the checks before it. */
@RunWith(RobolectricTestRunner.class)
public class ShareDispatcherTest {

    @Test
    public void eachCodeReachesItsAppOrSaysItIsMissing() throws Exception {
        // A file URI goes in, yet every stream checked below has the content scheme, so the
        // dispatcher converts the file before handing it to another app.
        File file = ShareActivityTest.picture("com.instagram.android", "com.facebook.orca");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDispatcher dispatcher = new ShareDispatcher(file.getPath(), Uri.fromFile(file));

        // This code targets the package directly and adds the app's hashtag as text.
        dispatcher.shareTo(activity, 65554);
        Intent instagram = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("#stylishstycam", instagram.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("content", ((Uri) instagram.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // This code goes through a chooser whose inner intent is an ACTION_SEND carrying the same
        // content stream.
        dispatcher.shareTo(activity, 65552);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals("content", ((Uri) ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // Each missing app gets its own message in an alert dialog. The null check after the two
        // calls confirms that neither call started an activity.
        dispatcher.shareTo(activity, 65537);
        assertEquals(activity.getString(R.string.qq_notinstall_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        dispatcher.shareTo(activity, 65545);
        assertEquals(activity.getString(R.string.twitter_notinstall_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // This target is started for a result, so it is read from the for-result queue rather than
        // the plain one.
        dispatcher.shareTo(activity, 65556);
        Intent messenger = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.orca", messenger.getPackage());
        assertEquals("image/jpeg", messenger.getType());
    }

    @Test
    public void emptyFileOrNoNetworkSharesNothing() throws Exception {
        File file = ShareActivityTest.picture("com.instagram.android");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A zero-length file beside the real picture is rejected with the load-failed toast
        // instead of being shared.
        File empty = new File(file.getParent(), "empty.jpg");
        empty.createNewFile();
        new ShareDispatcher(empty.getPath(), Uri.fromFile(empty)).shareTo(activity, 65554);
        assertEquals(activity.getString(R.string.edt_tst_load_failed), ShadowToast.getTextOfLatestToast());

        // Offline, even the valid picture starts no activity.
        com.melnetor.shop.ShopActivityTest.goOffline(activity);
        new ShareDispatcher(file.getPath(), Uri.fromFile(file)).shareTo(activity, 65554);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
