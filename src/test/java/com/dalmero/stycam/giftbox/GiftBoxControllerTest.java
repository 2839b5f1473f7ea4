/*
 * Drives the home screen's gift box against a local stub server. The tests check that a tap loads
 * and shows the interstitial for position 194 and records one show, that offline a tap only shows
 * a toast, and that sync entries whose channel is switched off are passed over. setUp gives each
 * test a new StubServer and resets the ad SDK and the settings' prefsInitialized flag. home() then
 * builds MainActivity and waits for the ad config to arrive before the test taps anything.
 */
package com.dalmero.stycam.giftbox;

import static com.cydelor.ad.AdSdkTest.resetAds;
import static com.cydelor.ad.AdSdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import com.cydelor.ad.AdSdk;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.MainActivity;
import com.dalmero.stycam.R;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StubServer;

/** A tap on the home gift box loads interstitial 194 behind a dialog and shows it; offline it only tells so. */
@RunWith(RobolectricTestRunner.class)
public class GiftBoxControllerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, stopped in tearDown, so routes set by one test cannot reach the
        // next.
        server = StubServer.start();
        // AdSdk and AppSettings are singletons that outlive a test, so their state is reset before
        // any activity is built.
        resetAds();
        AppSettings.instance().prefsInitialized = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity home() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ready once a config is loaded and the first entry for position 194 carries the data
        // file's key gift_194. Idling the looper afterwards runs whatever the load posted.
        waitFor(() -> AdSdk.getInstance().getAdConfig() != null
                && "gift_194".equals(AdSdk.getInstance().getAdInfos(194)[0].advertiseKey));
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void aTapShowsTheInterstitial() throws Exception {
        MainActivity activity = home();
        View box = activity.findViewById(R.id.box_ad);
        assertEquals(View.VISIBLE, box.getVisibility());
        // performClick runs at once, so the loading dialog is expected to be showing right after
        // it.
        box.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SharedPreferences shows = activity.getSharedPreferences("sp_name_ad_show", 0);
        // The show is recorded in the sp_name_ad_show preferences under a key with this suffix.
        // The key that waitFor finds is reused to read the count, and by then the dialog must have
        // closed.
        String key = waitFor(() -> shows.getAll().keySet().stream()
                .filter(k -> k.endsWith("_194_18_gift_194")).findFirst().orElse(null));
        assertFalse(dialog.isShowing());
        assertEquals(1, shows.getInt(key, 0));
        // Advancing 31 seconds goes past any timeout toast scheduled at the tap, so a null toast
        // shows that the timer was cancelled once the ad appeared.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertNull("the timeout toast is cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineATapOnlyTellsSo() throws Exception {
        MainActivity activity = home();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no network. This is set only after home(), so
        // the config has already loaded.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.box_ad).performClick();
        assertEquals(activity.getString(R.string.sns_msg_network_unavailable), ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An earlier dialog may still exist, so only a showing dialog that holds the
        // giftbox_loading view counts as the loading dialog.
        assertFalse("no loading dialog", dialog != null && dialog.isShowing() && dialog.findViewById(R.id.giftbox_loading) != null);
    }

    @Test
    public void sync194EntriesWithoutAChannelFallToTheNextOne() throws Exception {
        // Two sync entries of type 22 are spliced in ahead of the data file's entries for position
        // 194, and the position's waitTime is raised to 3000.
        String config = new String(Files.readAllBytes(new File(StubServer.DATA_DIR, "ad/config.json").toPath()), StandardCharsets.UTF_8)
                .replace("{\"id\":194,\"waitTime\":0,\"requestLimit\":0,\"adInfos\":[", "{\"id\":194,\"waitTime\":3000,\"requestLimit\":0,\"adInfos\":["
                        + "{\"type\":22,\"advertiseKey\":\"a_194\",\"cache\":0,\"sync\":1,\"showLimit\":0},"
                        + "{\"type\":22,\"advertiseKey\":\"b_194\",\"cache\":0,\"sync\":1,\"showLimit\":0},");
        server.route("ad/config", (method, query, body) -> config);
        // Prepending an entry to the switch list closes channel 22.
        String switches = new String(Files.readAllBytes(new File(StubServer.DATA_DIR, "ad/switch.json").toPath()), StandardCharsets.UTF_8)
                .replace("[", "[{\"channelId\":22,\"isOpen\":0},");
        server.route("ad/switch", (method, query, body) -> switches);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three entries are the two spliced ones plus gift_194, so this waits until the edited
        // config is in use.
        waitFor(() -> AdSdk.getInstance().getAdConfig() != null && AdSdk.getInstance().getAdInfos(194).length == 3);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.box_ad).performClick();
        SharedPreferences shows = activity.getSharedPreferences("sp_name_ad_show", 0);
        // The test passes only if the show lands on gift_194, which means both entries on the
        // closed channel were skipped.
        waitFor(() -> shows.getAll().keySet().stream().anyMatch(k -> k.endsWith("_194_18_gift_194")));
    }
}
