/*
 * Tests GalleryAdController against ad configs served by a StubServer. With the default config,
 * slot 106's native ad fills the view, and VIP hides it. A second controller made before the ad
 * loads still shows it, and controllers built twice over cached ads both show the first cached ad.
 * Each test waits until AdSdk holds slot 106 before building a controller, and loadConfig106 sets
 * the routes before init so the SDK receives the test's own fields.
 */
package com.melnetor.ads.gallery;

import static com.cydelor.ad.AdSdkTest.resetAds;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.cydelor.ad.AdSdk;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.R;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.StubServer;

/** The gallery's first item shows native slot 106 once it loads; with VIP it stays hidden. */
@RunWith(RobolectricTestRunner.class)
public class GalleryAdControllerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        resetAds();
    }

    @After
    public void tearDown() {
        server.stop();
        // VIP is a stored setting, so it is switched back off here so later tests still show ads.
        AppSettings.instance().setVipAdsEnabled(false);
    }

    @Test
    public void theFirstItemShowsSlot106UnlessVip() throws Exception {
        AdSdk.getInstance().init(RuntimeEnvironment.getApplication());
        // Waits up to 500 × 10 ms for slot 106's first entry to carry the gallery_106 key from the
        // default config.
        for (int i = 0; i < 500 && !"gallery_106".equals(AdSdk.getInstance().getAdInfos(106) == null ? null
                : AdSdk.getInstance().getAdInfos(106)[0].advertiseKey); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryAdController ad = new GalleryAdController(activity);
        View view = ad.getAdView();
        // as PhotoGridAdapter adds it to the grid's first row
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        // One second of looper time after attaching lets the ad load, bind its title and make the
        // view visible.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Ad gallery_106", ((TextView) view.findViewById(R.id.title)).getText().toString());
        ad.destroy();

        // With VIP on, a new controller's view must be GONE after the same wait.
        AppSettings.instance().setVipAdsEnabled(true);
        View vip = new GalleryAdController(activity).getAdView();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, vip.getVisibility());
    }

    @Test
    public void reopenedBeforeTheAdLoadsTheGalleryStillShowsIt() throws Exception {
        // A single entry keyed 106 with waitTime 0 and no request limit.
        loadConfig106("\"waitTime\":0,\"requestLimit\":0,"
                + "\"adInfos\":[{\"type\":26,\"advertiseKey\":\"106\",\"cache\":60,\"sync\":0,\"showLimit\":0}]", "106");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first controller is dropped unused, as when the gallery is left before its ad loads;
        // the second must still get the ad and show it.
        new GalleryAdController(activity);
        GalleryAdController ad = new GalleryAdController(activity);
        View view = ad.getAdView();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Ad 106", ((TextView) view.findViewById(R.id.title)).getText().toString());
        ad.destroy();
    }

    @Test
    public void reopenedTheGalleryShowsTheFirstOfTheCachedAds() throws Exception {
        // Two cacheable entries keyed 1 and 2 share the slot. Both openings must show ad 1, so the
        // first cached ad is reused rather than the next one.
        loadConfig106("\"waitTime\":1000,\"requestLimit\":0,\"adInfos\":["
                + "{\"type\":26,\"advertiseKey\":\"1\",\"cache\":60,\"sync\":1,\"showLimit\":0},"
                + "{\"type\":26,\"advertiseKey\":\"2\",\"cache\":60,\"sync\":1,\"showLimit\":0}]", "1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < 2; i++) {
            GalleryAdController ad = new GalleryAdController(activity);
            View view = ad.getAdView();
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("Ad 1", ((TextView) view.findViewById(R.id.title)).getText().toString());
        }
    }

    /** Serves slot 106 with the given fields and channel 26's switch, and waits until the SDK holds them. */
    private void loadConfig106(String fields, String firstKey) throws Exception {
        // The routes are set before init, so the first fetch already returns this test's slot 106
        // config and channel switch.
        server.route("ad/config", (method, query, body) -> "{\"code\":200,\"data\":[{\"id\":106," + fields + "}]}");
        server.route("ad/switch", (method, query, body) -> "{\"code\":200,\"data\":[{\"channelId\":26,\"isOpen\":0}]}");
        AdSdk.getInstance().init(RuntimeEnvironment.getApplication());
        // Polls until the slot's first entry has firstKey, which shows the SDK now holds this
        // config and not an earlier one.
        for (int i = 0; i < 500 && !firstKey.equals(AdSdk.getInstance().getAdInfos(106) == null ? null
                : AdSdk.getInstance().getAdInfos(106)[0].advertiseKey); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
