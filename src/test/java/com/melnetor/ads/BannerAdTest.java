/*
 * Checks BannerAd against a StubServer. After AdSdk has loaded a config in which slot 107's
 * request limit reads 2, two banners are built in one activity and each must turn visible with the
 * network banner inside AdView. A third must stay invisible. resetAds clears SDK state before each
 * test so the day's count starts at zero.
 */
package com.melnetor.ads;

import static com.cydelor.ad.AdSdkTest.resetAds;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.bannerad.AdView;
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

/** The collage gallery's banner (slot 107) loads through AdView's waterfall, at most requestLimit times a day. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        resetAds();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Adds an invisible container to the activity's content, hands it to a new BannerAd and runs
     * one second of looper time. The container is left visible only when an ad was served.
     */
    private RelativeLayout banner(Activity activity) {
        RelativeLayout container = new RelativeLayout(activity);
        container.setVisibility(View.INVISIBLE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        new BannerAd(activity, new Handler(), container);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return container;
    }

    @Test
    public void twoBannersADayThenNone() throws Exception {
        AdSdk.getInstance().init(RuntimeEnvironment.getApplication());
        // The config arrives asynchronously; this waits up to 500 rounds of 10 ms for slot 107
        // with requestLimit 2, so the limit tested is the server's.
        for (int i = 0; i < 500 && (AdSdk.getInstance().getAdItem(107) == null
                || AdSdk.getInstance().getAdItem(107).requestLimit != 2); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < 2; i++) {
            RelativeLayout container = banner(activity);
            assertEquals(View.VISIBLE, container.getVisibility());
            AdView adView = (AdView) container.getChildAt(0);
            // The AdView's first child must be the Facebook banner class, showing which waterfall
            // entry filled it.
            assertEquals("the Facebook banner is in place", com.facebook.ads.AdView.class, adView.getChildAt(0).getClass());
        }
        // Each BannerAd uses one request of the day, so the third goes past the limit of 2 and its
        // container stays invisible.
        assertEquals("the third request of the day is refused", View.INVISIBLE, banner(activity).getVisibility());
    }
}
