/*
 * Drives MainActivity's home banner against a StubServer. Once the config holds slot 115, the
 * native view must show a home ad and the gift box. Each pause and resume then moves to the next
 * slot's ad, ending with the house ad served for slot 9. A second test stores the VIP flag in
 * config_pref before launch and expects no ad and no gift box.
 */
package com.melnetor.ads.launch;

import static com.cydelor.ad.AdSdkTest.resetAds;
import static com.cydelor.ad.AdSdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.StubServer;

/** The home banner rotates through slots 115, 106 and 9 on each resume; VIP shows no ad. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdControllerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        resetAds();
        // Forces AppSettings to read its preferences again, so a VIP value written by a test is
        // seen at launch.
        AppSettings.instance().prefsInitialized = false;
    }

    @After
    public void tearDown() {
        server.stop();
        AppSettings.instance().setVipAdsEnabled(false);
    }

    /**
     * Reads the native title inside the home ad slot; an empty string means no ad was bound.
     */
    private static String title(MainActivity activity) {
        View slot = activity.findViewById(R.id.main_native_ad_imageview);
        return ((TextView) slot.findViewById(R.id.native_title)).getText().toString();
    }

    @Test
    public void eachResumeShowsTheNextSlot() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Waits first for slot 115's config with the home_115 key, then for a bound ad whose title
        // starts with Ad home_.
        waitFor(() -> AdSdk.getInstance().getAdConfig() != null
                && "home_115".equals(AdSdk.getInstance().getAdInfos(115)[0].advertiseKey));
        waitFor(() -> title(activity).startsWith("Ad home_"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_native_ad_imageview).getVisibility());
        assertEquals("the gift box sits in box_ad", View.VISIBLE, activity.findViewById(R.id.box_ad).getVisibility());

        // Each pause and resume moves the rotation on by one slot, so the second resume reaches
        // slot 9.
        controller.pause().resume();
        waitFor(() -> "Ad gallery_106".equals(title(activity)));
        controller.pause().resume();
        // slot 9: type 9 is switched off by the server, so the house ad (type 25) of ad/native serves
        waitFor(() -> "Stycam Pro".equals(title(activity)));
    }

    @Test
    public void vipShowsNoAd() throws Exception {
        // commit writes synchronously, so the flag is stored before MainActivity reads
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("config_pref", 0).edit()
                .putBoolean("sp_key_vip_ads", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.box_ad).getVisibility());
        // After two seconds no ad is bound, and the slot is not shown on screen.
        assertEquals("", title(activity));
        assertFalse(activity.findViewById(R.id.main_native_ad_imageview).isShown());
    }
}
