/*
 * Checks how the home screen lays out its six buttons from the home config, what each button
 * opens, and how the NEW and unread tags clear after a press. One stub server is shared by all
 * tests, and its reply comes from the static homeItems string. Tests therefore set homeItems
 * before building an activity, and setUp puts it back to null. The helpers reach each slot through
 * its index into SLOTS. press sends a real touch down and up, then returns the intent it started.
 */
package com.dalmero.stycam.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.cydelor.common.network.NetworkConfig;
import com.cydelor.service.channel.ChannelUnreadManager;
import com.cydelor.service.home.HomeItem;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.MainActivity;
import com.dalmero.stycam.R;
import com.dalmero.stycam.StylishApplicationTest;
import com.dalmero.stycam.home.widget.HomeBtnItem;
import com.melnetor.util.RegionUtil;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.StubServer;

/** The six home buttons, from the defaults and from the server's home config, and their tags. */
@RunWith(RobolectricTestRunner.class)
public class HomeButtonsControllerTest {
    /**
     * Indexes 0 to 2 are the first line and 3 to 5 the second; the label and target arrays in the
     * tests follow this order.
     */
    private static final int[] SLOTS = {R.id.item_one_line_one, R.id.item_one_line_two, R.id.item_one_line_three,
            R.id.item_two_line_one, R.id.item_two_line_two, R.id.item_two_line_three};
    private static StubServer server;
    /** The home config the server answers; null for its data file. */
    private static volatile String homeItems;

    @BeforeClass
    public static void startServer() throws Exception {
        // The route reads homeItems on every request, hence the volatile field. When homeItems is
        // null it answers with the data file instead.
        server = StubServer.start().route("home/items", (method, query, body) -> homeItems != null ? homeItems
                : new String(Files.readAllBytes(Paths.get(StubServer.DATA_DIR, "home/items.json")), "UTF-8"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private Application app;

    @Before
    public void setUp() {
        // The app's singletons outlive a test's Application: bind them to this one.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(RegionUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(ChannelUnreadManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        // The new AppSettings gets this test's Application as its context before any activity
        // reads settings.
        AppSettings.instance().context = app;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A test uses the data file's config unless it sets homeItems itself.
        homeItems = null;
    }

    /**
     * Polls up to 300 times, idling the main looper and sleeping 20 ms each round, so about 6
     * seconds in all. This lets results posted back from the server reply get run. The final
     * assertTrue fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static HomeBtnItem slot(MainActivity home, int i) {
        return home.findViewById(SLOTS[i]);
    }

    private static String label(MainActivity home, int i) {
        return ((TextView) slot(home, i).findViewById(R.id.main_btn_txt)).getText().toString();
    }

    private static boolean shown(MainActivity home, int i) {
        // A slot counts as shown by its parent's visibility, not its own.
        return ((View) slot(home, i).getParent()).getVisibility() == View.VISIBLE;
    }

    /**
     * Uses a touch down and up rather than performClick, so the button's touch handling runs.
     * Idling afterwards lets a posted start happen before getNextStartedActivity reads it, and
     * that read gives null when nothing started.
     */
    private static Intent press(MainActivity home, int i) {
        long t = SystemClock.uptimeMillis();
        slot(home, i).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        slot(home, i).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        return shadowOf(home).getNextStartedActivity();
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void serverConfigPlacesSixButtonsEachLeadingToItsScreen() throws Exception {
        MainActivity home = start();
        // The last slot has a label only once the server's config has been applied, so this waits
        // for that.
        await(() -> label(home, 5).length() > 0);
        String[] labels = {"Edit", "Makeup", "Collage", "Challenge", "Shop", "Channel"};
        String[] targets = {"com.melnetor.gallery.GalleryActivity", "com.dalmero.stycam.makeup.MKCameraActivity",
                "com.dalmero.stycam.GalleryCollageActivity", "com.melnetor.beautycontest.HomePageActivity",
                "com.melnetor.shop.ShopActivity", "com.melnetor.event.channeltwo.ChannelListActivity"};
        for (int i = 0; i < 6; i++) {
            assertEquals(labels[i], label(home, i));
            assertTrue(shown(home, i));
        }
        // The config includes the Makeup button, and the app state reports makeup as enabled.
        assertTrue(home.appState.isMakeupEnabled());
        // The channel's unread count on the server shows its badge; the shop's new package its NEW tag.
        await(() -> slot(home, 5).getmNewImage().getVisibility() == View.VISIBLE
                && slot(home, 4).getmNewImage().getVisibility() == View.VISIBLE);
        Intent[] started = new Intent[6];
        for (int i = 0; i < 6; i++) {
            started[i] = press(home, i);
            assertEquals(targets[i], started[i].getComponent().getClassName());
        }
        // Of the six targets, only the Challenge intent is checked for FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started[3].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(NetworkConfig.getUrl("channel/list.html"), started[5].getStringExtra("channel_list_url"));
        assertEquals("Channels", started[5].getStringExtra("channel_list_title"));
        // After the presses, both tags are hidden and the shop tag is recorded as seen. The
        // mainact key holds a positive value, and the channel's unread info is empty.
        assertEquals(View.GONE, slot(home, 4).getmNewImage().getVisibility());
        assertEquals(View.GONE, slot(home, 5).getmNewImage().getVisibility());
        assertTrue(AppSettings.instance().getBooleanOr("sp_key_shop_new_res_tag_hasshow", false));
        assertTrue(AppSettings.instance().getInt("sp_key_shop_new_res_tag_mainact", -1) > 0);
        assertEquals("", ChannelUnreadManager.getInstance().getUnreadInfo());
    }

    @Test
    public void channelNeedsTheNetwork() throws Exception {
        MainActivity home = start();
        await(() -> "Channel".equals(label(home, 5)));
        // The network goes away only after the label has appeared, so layout has already finished
        // and only the press meets the lack of a network.
        StylishApplicationTest.offline(app);
        // A null intent means the press started nothing.
        assertNull(press(home, 5));
        assertEquals(home.getString(R.string.event_network_error_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void defaultsAndRecommendFromTheServer() throws Exception {
        // With an empty data list, the first five slots keep the default labels and the sixth slot
        // is hidden.
        homeItems = "{\"code\":0,\"data\":[]}";
        MainActivity home = start();
        // Gives the looper 200 ms for the reply to be applied before the labels are read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        String[] defaults = {"Edit", "Makeup", "Collage", "Challenge", "Shop"};
        for (int i = 0; i < 5; i++) {
            assertEquals(defaults[i], label(home, i));
        }
        assertFalse(shown(home, 5));

        // Makeup and challenge off, a recommend url: Edit, Collage, Shop, Recommend.
        homeItems = "{\"code\":0,\"data\":[{\"id\":\"90\",\"status\":\"0\"},{\"id\":\"999\",\"status\":\"0\"},"
                + "{\"id\":\"995\",\"url\":\"https://example.org/app\"}]}";
        MainActivity second = start();
        await(() -> "Recommend".equals(label(second, 3)));
        assertEquals("Collage", label(second, 1));
        assertEquals("Shop", label(second, 2));
        assertFalse(shown(second, 4));
        // Recommend opens its url as an ACTION_VIEW intent.
        Intent view = press(second, 3);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/app", view.getDataString());

        // Only the three fixed buttons: the second line goes.
        homeItems = "{\"code\":0,\"data\":[{\"id\":\"90\",\"status\":\"0\"}]}";
        MainActivity third = start();
        await(() -> third.findViewById(R.id.line_two_ll).getVisibility() == View.GONE);
        assertEquals("Shop", label(third, 2));
    }

    @Test
    public void secondLineComesBackWhenTheConfigAddsButtons() throws Exception {
        homeItems = "{\"code\":0,\"data\":[{\"id\":\"90\",\"status\":\"0\"}]}";
        MainActivity home = start();
        await(() -> home.findViewById(R.id.line_two_ll).getVisibility() == View.GONE);

        // Makeup on: Edit, Makeup, Collage, Shop, so Shop moves to the second line.
        HomeItem makeup = new HomeItem();
        makeup.id = "90";
        makeup.status = "1";
        // Calls the update path directly instead of going through the server. Id 90 with status 1
        // turns Makeup on, and idling runs what the call posts before the layout is read.
        home.onHomeItemsUpdated(Collections.singletonList(makeup), true);
        ShadowLooper.idleMainLooper();
        assertEquals("Shop", label(home, 3));
        assertEquals(View.VISIBLE, home.findViewById(R.id.line_two_ll).getVisibility());
    }
}
