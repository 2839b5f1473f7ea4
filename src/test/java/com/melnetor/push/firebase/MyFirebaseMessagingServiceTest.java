/*
 * Checks that a push message delivered to the messaging service posts a notification, and that
 * tapping it opens either a web page or a named screen. push() packs key/value extras into a
 * messaging-event intent, runs the service through create and startCommand, then drains the main
 * looper so the posted notification can be read back. tap() fires that notification's content
 * intent, which the PushClickReceiver registered before each test receives, and returns the
 * activity it started. A test therefore always calls push before tap.
 */
package com.melnetor.push.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.melnetor.push.PushClickReceiver;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void registerClickReceiver() {
        // Registered before every test so the click broadcast sent by tap() has a receiver in this
        // Application; with no receiver, getNextStartedActivity would return null.
        app.registerReceiver(new PushClickReceiver(), new IntentFilter("com.ufoto.click.action_stylish"));
    }

    /** Delivers a push message to the service and returns the notification shown, if any. */
    private Notification push(String... data) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException when the last key has no value.
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Runs whatever the service posted to the main thread, so a notification posted after the
        // message is handled exists before it is read.
        ShadowLooper.idleMainLooper();
        // Returns null when nothing was posted under id 22168; the last test relies on that.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(22168);
    }

    /** Taps the notification: its click broadcast goes to the app's receiver. */
    private Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        // The broadcast reaches the receiver through the main looper, so idling it first lets the
        // receiver start its activity before the started activity is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void webPushOpensItsPage() throws Exception {
        Notification shown = push("actiontype", "2", "notifytype", "0", "viewtype", "1",
                "weburl", "http://127.0.0.1/news.html", "title", "New filters", "description", "Try them");
        assertEquals("New filters", shown.tickerText.toString());
        Intent opened = tap(shown);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/news.html", opened.getDataString());
    }

    @Test
    public void activityPushOpensTheNamedScreenAndAnEmptyUrlFallsBackToHome() throws Exception {
        Intent opened = tap(push("actiontype", "3", "notifytype", "0", "viewtype", "2", "title", "About",
                "appactivity", "com.dalmero.stycam.setting.AboutActivity"));
        assertEquals("com.dalmero.stycam.setting.AboutActivity", opened.getComponent().getClassName());
        // The second push's notification is read under the same id; with an empty weburl the tap
        // lands on the main screen instead of a view intent.
        opened = tap(push("actiontype", "2", "notifytype", "0", "viewtype", "3", "weburl", ""));
        assertEquals("com.dalmero.stycam.MainActivity", opened.getComponent().getClassName());
    }

    @Test
    public void messageWithoutItsTypesShowsNothing() {
        // With no actiontype or notifytype extra, nothing is posted and the lookup returns null.
        assertNull(push("title", "no action type"));
    }
}
