/*
 * ShareLinkHelper sends web links to Facebook and app links to the store. Without the Facebook
 * app, shareWebLink opens the sharer web page with the link URL-encoded. Once an activity in the
 * Facebook package accepts ACTION_SEND of text/plain, the same call sends the link plus hashtag to
 * that package. The order of steps matters, because the first call must run before that activity
 * is registered.
 */
package com.cydelor.share.module.sharing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melnetor.share.ShareActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Links go to Facebook (through the share SDK stand-in) with the app's hashtag. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkHelperTest {

    @Test
    public void webLinkGoesToTheFacebookAppOrItsWebPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareLinkHelper.shareWebLink(activity, "", "http://eventsite.example/a", "Spring contest");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2Feventsite.example%2Fa", web.getDataString());

        ShareActivityTest.picture();
        android.content.ComponentName fb = new android.content.ComponentName("com.facebook.katana", "com.facebook.katana.Share");
        // The component and a matching filter (SEND, DEFAULT category, text/plain) are both
        // registered. Only then does the share resolve to the app.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(fb);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(fb, filter);
        // With a null title, the text is just the link, one space and the hashtag.
        ShareLinkHelper.shareWebLink(activity, "http://eventsite.example/a.png", "http://eventsite.example/b", null);
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", app.getPackage());
        assertEquals("http://eventsite.example/b #stylishstycam", app.getStringExtra(Intent.EXTRA_TEXT));

        ShareLinkHelper.shareAppLink(activity);
        String text = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // Only the start of the text is checked, so anything may follow the store URL.
        assertEquals(true, text.startsWith("https://play.google.com/store/apps/details?id=com.dalmero.face.stycam.camera"));
    }
}
