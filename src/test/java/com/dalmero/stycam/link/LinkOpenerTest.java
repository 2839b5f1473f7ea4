/*
 * Feeds LinkOpener.openLink one link of each kind in turn on a bare Activity, then reads each
 * started intent back from the shadow's queue. Each read consumes one intent, so the order of
 * calls and reads must match. The last three links are unsupported or empty and must start
 * nothing.
 */
package com.dalmero.stycam.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The home background's link: an intent URI, a class name, a store link or a web page. */
@RunWith(RobolectricTestRunner.class)
public class LinkOpenerTest {

    @Test
    public void eachKindOfLinkOpensItsScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // An intent URI that names the shop screen is started for result with request code 71 and
        // gets the extra_key_shop_from_push flag. It also shows up in the plain started-activity
        // queue, and reading it there keeps the next check from picking it up.
        LinkOpener.openLink(activity, null, "#Intent;component=com.dalmero.face.stycam.camera/com.melnetor.shop.ShopActivity;i.packageCategoryId=9;end");
        ShadowActivity.IntentForResult shop = shadow.getNextStartedActivityForResult();
        assertEquals(71, shop.requestCode);
        assertEquals("com.melnetor.shop.ShopActivity", shop.intent.getComponent().getClassName());
        assertEquals(9, shop.intent.getIntExtra("packageCategoryId", 0));
        assertTrue(shop.intent.getBooleanExtra("extra_key_shop_from_push", false));
        assertEquals(shop.intent, shadow.getNextStartedActivity());

        // An intent URI without the shop component keeps its S. string extra but gets no push
        // flag.
        LinkOpener.openLink(activity, null, "#Intent;action=android.intent.action.VIEW;S.topic=summer;end");
        Intent plain = shadow.getNextStartedActivity();
        assertEquals("summer", plain.getStringExtra("topic"));
        assertFalse(plain.hasExtra("extra_key_shop_from_push"));

        // A bare class name becomes an explicit intent with FLAG_ACTIVITY_NEW_TASK.
        LinkOpener.openLink(activity, null, "com.melnetor.event.EventActivity");
        Intent byName = shadow.getNextStartedActivity();
        assertEquals("com.melnetor.event.EventActivity", byName.getComponent().getClassName());
        assertTrue((byName.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A store link is passed on as ACTION_VIEW with the same data, while any other https link
        // opens WebActivity with the address in load_uri.
        LinkOpener.openLink(activity, null, "https://play.google.com/store/apps/details?id=org.example");
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=org.example", store.getDataString());

        LinkOpener.openLink(activity, null, "https://example.org/summer");
        Intent web = shadow.getNextStartedActivity();
        assertEquals("com.melnetor.event.WebActivity", web.getComponent().getClassName());
        assertEquals("https://example.org/summer", web.getStringExtra("load_uri"));

        // An ftp scheme, an empty string and null all start nothing. One null read covers all
        // three, since any start would have been queued.
        LinkOpener.openLink(activity, null, "ftp://example.org/file");
        LinkOpener.openLink(activity, null, "");
        LinkOpener.openLink(activity, null, null);
        assertNull(shadow.getNextStartedActivity());
    }
}
