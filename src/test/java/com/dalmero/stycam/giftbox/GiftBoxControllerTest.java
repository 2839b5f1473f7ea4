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

/** Shell J5: a tap on the home gift box loads interstitial 194 behind a dialog and shows it; offline it only tells so. */
@RunWith(RobolectricTestRunner.class)
public class GiftBoxControllerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        resetAds();
        AppSettings.instance().prefsInitialized = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity home() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        box.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SharedPreferences shows = activity.getSharedPreferences("sp_name_ad_show", 0);
        String key = waitFor(() -> shows.getAll().keySet().stream()
                .filter(k -> k.endsWith("_194_18_gift_194")).findFirst().orElse(null));
        assertFalse(dialog.isShowing());
        assertEquals(1, shows.getInt(key, 0));
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertNull("the timeout toast is cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineATapOnlyTellsSo() throws Exception {
        MainActivity activity = home();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.box_ad).performClick();
        assertEquals(activity.getString(R.string.sns_msg_network_unavailable), ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse("no loading dialog", dialog != null && dialog.isShowing() && dialog.findViewById(R.id.giftbox_loading) != null);
    }
}
