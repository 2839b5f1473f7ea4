/*
 * Starts the home screen with notification extras and checks the page each action type opens. Type
 * "2" opens the web address as a new-task view intent, or the named activity when the address is
 * empty; type "3" parses an intent URI and starts it for a result; an unknown type starts nothing.
 */
package com.melnetor.push.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import com.dalmero.stycam.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A notification's extras open the page it names when the home screen starts. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseActionHandlerTest {
    private Application app;

    @Before
    public void setUp() {
        app = com.dalmero.stycam.MainActivityTest.bindSingletons();
        // Storage is granted up front so the home screen skips its permission request and the push
        // action is the first activity started.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds a MAIN intent carrying the three push extras and returns the shadow of the started
     * home screen.
     */
    private ShadowActivity open(String actionType, String webUrl, String appActivity) {
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra("actiontype", actionType)
                .putExtra("weburl", webUrl).putExtra("appactivity", appActivity);
        return shadowOf(Robolectric.buildActivity(MainActivity.class, push).setup().get());
    }

    @Test
    public void notificationExtrasOpenTheirPage() {
        Intent web = open("2", "https://example.org/news", "").getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/news", web.getDataString());
        // The new-task flag is set on the view intent for the web address.
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // No web address: the activity named instead.
        Intent named = open("2", "", "com.melnetor.event.EventActivity").getNextStartedActivity();
        assertEquals("com.melnetor.event.EventActivity", named.getComponent().getClassName());

        ShadowActivity fromPush = open("3", "",
                "#Intent;component=com.dalmero.face.stycam.camera/com.melnetor.shop.ShopActivity;end");
        ShadowActivity.IntentForResult shop = fromPush.getNextStartedActivityForResult();
        // The shop from a type "3" push is started for result with request code 71 and
        // "extra_key_shop_from_push" set, and the same intent is also the next started activity.
        assertEquals(71, shop.requestCode);
        assertTrue(shop.intent.getBooleanExtra("extra_key_shop_from_push", false));
        assertEquals(shop.intent, fromPush.getNextStartedActivity());

        // An action type the handler does not know leads to no activity being started.
        assertNull(open("x", "https://example.org/news", "").getNextStartedActivity());
    }
}
