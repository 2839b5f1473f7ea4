/*
 * Reuses resetAds and waitFor from AdSdkTest, so the static ad state starts empty and background
 * loads get main-looper time. The first test waits for the config and the switches, then opens
 * ShareActivity on a small JPEG. It checks that the native view shows the house ad's title and
 * button, that an impression report (event=1) reaches ad/report, and that tapping the title opens
 * the ad's URL with ACTION_VIEW and sends a click report (event=2). The second test hands an empty
 * result list to the Altamob listener and expects NO_FILL.
 */
package com.melnetor.ads.nativead;

import static com.cydelor.ad.AdSdkTest.resetAds;
import static com.cydelor.ad.AdSdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.AdEventListener;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.AdSwitchManager;
import com.cydelor.ad.nativead.AltamobNativeAd;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.R;
import com.melnetor.share.ShareActivity;
import com.mobi.sdk.ADListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.StubServer;

/** The share page shows slot 9; type 9 is switched off, so the house ad of the server fills it and a tap opens its page. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdHelperTest {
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

    @Test
    public void theShareAdIsTheHouseAd() throws Exception {
        AppSettings.instance().init(RuntimeEnvironment.getApplication());
        // The wait ends only after both the config answer and the switch answer are in. Slot 9
        // must be open and list two ads, the second being share_house_9.
        waitFor(() -> AdSdk.getInstance().getAdConfig() != null && AdSwitchManager.isSwitchOpen(9)
                && AdSdk.getInstance().getAdInfos(9).length == 2 && "share_house_9".equals(AdSdk.getInstance().getAdInfos(9)[1].advertiseKey));
        // A 40×30 JPEG in the cache directory is passed both as the intent data and as the
        // shareImagePath extra.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent().setData(Uri.fromFile(photo)).putExtra("shareImagePath", photo.getPath());
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        View root = activity.findViewById(R.id.share_overlay_view);
        TextView title = root.findViewById(R.id.native_title);
        // The title is set only after the house ad has loaded, so the test polls for it rather
        // than reading it right away.
        waitFor(() -> "Stycam Pro".equals(title.getText().toString()));
        assertEquals("Try it", ((TextView) root.findViewById(R.id.native_titleForAdButton)).getText().toString());
        // The report is matched as an exact request string, including the order of its query
        // parameters.
        waitFor(() -> server.requests().contains("GET ad/report?placementId=share_house_9&event=1"));

        title.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com/house", opened.getDataString());
        waitFor(() -> server.requests().contains("GET ad/report?placementId=share_house_9&event=2"));
    }

    @Test
    public void anAltamobAnswerWithoutAdsIsANoFill() throws Exception {
        AltamobNativeAd ad = new AltamobNativeAd(RuntimeEnvironment.getApplication(), "alta_1");
        // A one-element array lets the anonymous listener hand the error back to the test method.
        AdError2[] error = new AdError2[1];
        ad.setAdListener(new AdEventListener() {
            @Override
            public void onAdLoaded(Ad2 loaded) {
            }

            @Override
            public void onAdError(AdError2 e) {
                error[0] = e;
            }
        });
        // load() has to run first, so that the inner nativeAd field and its listener exist for the
        // reflective reads below.
        ad.load();
        ADListener network = ReflectionHelpers.getField(ReflectionHelpers.getField(ad, "nativeAd"), "listener");
        network.onLoaded(new ArrayList<>(), "alta_1"); // the network answers with no ad
        // An empty ad list passed to onLoaded must reach the listener as NO_FILL, not as a load.
        assertEquals(AdError2.NO_FILL, error[0]);
    }
}
