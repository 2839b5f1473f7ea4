/*
 * Tests drive the ad SDK against a StubServer that is started before each test and stopped after
 * it. resetAds empties the static ad state that earlier tests leave behind, so each test begins
 * with nothing loaded. waitFor runs the main looper between checks, which lets results that
 * background loads post to the main thread arrive. The tests check the config request and its
 * parsed slots, the per-type switches written to preferences, the limiter config, the retry count
 * when the server answers with an error, and the export flag of the debug receiver.
 */
package com.cydelor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import com.cydelor.ad.util.AdLimiter;
import com.dalmero.stycam.AppSettings;
import com.pridefen.ads.receivers.DebugSwitchReceiver;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.StubServer;

/** The ad config and the channel switches come from the ad server; a failing server is asked three times. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        resetAds();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What earlier tests left in the ad singletons: the SDK and its switches, the loaded slots, the ads the factory keeps (about a second). */
    public static void resetAds() throws Exception {
        // The static SDK instance and switch cache are set to null, so the next getInstance or
        // isSwitchOpen builds them again. setAccessible lets the reflective write pass Java access
        // checks whatever the fields' modifiers are.
        for (Field f : new Field[]{AdSdk.class.getDeclaredField("instance"), AdSwitchManager.class.getDeclaredField("switchCache")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(com.melnetor.ads.AdManager.class, "slots")).clear();
        // Clearing the cache while holding the NativeAdFactory class monitor keeps the clear from
        // interleaving with any code that synchronizes on that class.
        synchronized (com.cydelor.ad.nativead.NativeAdFactory.class) {
            ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(com.cydelor.ad.nativead.NativeAdFactory.class, "cache")).clear();
        }
    }

    /**
     * Each of up to 500 rounds runs the main-looper tasks due within the next 10 ms, then calls
     * check, then sleeps 10 ms. The sleeps alone add up to about 5 s (500 × 10 ms) before the
     * timeout. The result type is free, so callers pass Booleans, maps or views.
     */
    public static <T> T waitFor(Callable<T> check) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            T value = check.call();
            // Any non-null value other than Boolean.FALSE counts as done. A returned VoteView ends
            // the wait just as true does.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Counts recorded requests by prefix. For example, "GET ad/config" matches every config fetch
     * whatever its query string.
     */
    private long count(String prefix) {
        return server.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    @Test
    public void configAndSwitchesComeFromTheServer() throws Exception {
        // answered once the start's own load of the stored config is over, which would else overwrite the answer
        String served = new String(java.nio.file.Files.readAllBytes(new java.io.File(StubServer.DATA_DIR, "ad/config.json").toPath()),
                java.nio.charset.StandardCharsets.UTF_8);
        server.route("ad/config", (method, query, body) -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            return served;
        });
        // Initialising AppSettings is what starts the ad load here; this test never calls
        // AdSdk.init.
        AppSettings.instance().init(app);
        // "home_115" as the key of slot 115 only appears once the served config has replaced the
        // stored one. The shipped config has "home_native" there instead.
        waitFor(() -> AdSdk.getInstance().getAdConfig() != null
                && "home_115".equals(AdSdk.getInstance().getAdInfos(115)[0].advertiseKey));
        // Takes the first config fetch; its query must carry the app's package name and a lang
        // parameter.
        String config = server.requests().stream().filter(r -> r.startsWith("GET ad/config")).findFirst().get();
        assertTrue(config, config.contains("pkg=" + app.getPackageName()) && config.contains("lang="));
        assertFalse("slot 194 is in the config", AdSdk.getInstance().hasAdChannel(194));
        assertTrue("slot 500 is not", AdSdk.getInstance().hasAdChannel(500));
        // Slot 9 holds two ad infos; NativeAdHelperTest expects the second to be share_house_9.
        assertEquals(2, AdSdk.getInstance().getAdInfos(9).length);

        // Switches live in this preferences file under "switch_for_<type>". Waiting for
        // switch_for_9 ensures the switch answer has been written before the reads below.
        SharedPreferences sw = app.getSharedPreferences("sp_name_switch_for_ad", 0);
        waitFor(() -> sw.contains("switch_for_9"));
        assertTrue("types 2, 13, 18 are listed with isOpen 0", sw.getBoolean("switch_for_2", false));
        assertFalse("type 9 is listed with isOpen 1", sw.getBoolean("switch_for_9", true));
        // Type 29 must have been written as false, because a missing key would return the default
        // true passed here.
        assertFalse("type 29 is not listed", sw.getBoolean("switch_for_29", true));
        // isSwitchOpen reports the opposite of the stored boolean. Type 9 is stored false and
        // reports open; type 2 is stored true and reports closed.
        assertTrue(AdSwitchManager.isSwitchOpen(9) && !AdSwitchManager.isSwitchOpen(2));
        // Waits until loadConfig returns a non-null limiter config, which must then contain an
        // item for 217.
        waitFor(() -> AdLimiter.loadConfig(app));
        assertNotNull(AdLimiter.loadConfig(app).getAdItem(217));
    }

    @Test
    public void aFailingServerIsAskedThreeTimesAndTheShippedConfigServes() throws Exception {
        // Every config fetch gets a body with code 500, so each attempt counts as a failure.
        server.route("ad/config", (method, query, body) -> "{\"code\":500,\"message\":\"down\"}");
        AdSdk.getInstance().init(app);
        waitFor(() -> count("GET ad/config") == 3 && AdSdk.getInstance().getAdConfig() != null);
        // After three fetches are seen, one more second of main-looper time runs. The next assert
        // then shows that no fourth fetch was made in that second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, count("GET ad/config"));
        assertEquals("the config shipped in the assets", "home_native",
                AdSdk.getInstance().getAdInfos(115)[0].advertiseKey);
    }

    @Test
    public void theDebugSwitchTakesNoBroadcastOfOtherApps() throws Exception {
        // The static registered flag is set to false first, so a registration left by an earlier
        // test cannot carry into this one.
        ReflectionHelpers.setStaticField(DebugSwitchReceiver.class, "registered", false);
        DebugSwitchReceiver.register(app);
        // reduce keeps the last receiver registered for the debug action. Its flags must include
        // RECEIVER_NOT_EXPORTED.
        int flags = shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction("com.pridefen.ads.Debug")).reduce((a, b) -> b).get().flags;
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);
    }
}
