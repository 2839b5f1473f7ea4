/*
 * Checks that the application's start-up, talking to the stub server, fetches the country code and
 * the blacklist and stores a time stamp. It also checks that start-up does not ask again within a
 * day or while offline. The class setup starts the server before the application is created and
 * clears the region singleton. The test then polls until the answers land, runs onCreate twice
 * more under different conditions, and compares the count of country requests each time.
 */
package com.dalmero.stycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.melnetor.util.RegionUtil;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.StubServer;

/** App start in the main process: the country code and blacklist, at most once a day and only online. */
@RunWith(RobolectricTestRunner.class)
public class StylishApplicationTest {
    /**
     * Records request lines such as "GET user/country"; the counts below read them.
     */
    private static StubServer server;

    /** Started before the Application is created, so the requests of its start-up reach it. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        // an earlier test's region, with its countries, would satisfy the wait below before this start's answers come
        ReflectionHelpers.setStaticField(RegionUtil.class, "instance", null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static long countryRequests() {
        // The method reference to String.equals matches whole request lines only and counts every
        // one so far.
        return server.requests().stream().filter("GET user/country"::equals).count();
    }

    /** Every network of the device disconnected. */
    public static void offline(Context context) {
        // Replaces each network the shadow manager knows with a disconnected one of the same type,
        // so connectivity checks in the app see no network at all.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
    }

    @Test
    public void startFetchesCountryAndBlacklistOncePerDay() throws Exception {
        StylishApplication app = (StylishApplication) RuntimeEnvironment.getApplication();
        RegionUtil region = RegionUtil.getInstance(app);
        // Up to 300 rounds of idle plus a 20 ms sleep, about 6 s. The requests answer off the main
        // thread and post back to it, so the loop ends once a request was made and both the code
        // and the country set hold the stub's answers.
        for (int i = 0; i < 300 && !(countryRequests() > 0 && "BR".equals(region.getCountryCode()) && region.getCountrySet().contains("IR")); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("BR", region.getCountryCode());
        assertEquals(new HashSet<>(Arrays.asList("CN", "IR")), region.getCountrySet());
        assertTrue(server.requests().contains("GET user/blacklist"));
        // Baseline that both restarts below must leave unchanged.
        long count = countryRequests();
        SharedPreferences stamp = app.getSharedPreferences("request_tima", 0);
        assertTrue(stamp.getLong("black_timeout", 0) > 0);

        // A second start right away must find the fresh stamp and send no country request.
        app.onCreate();
        assertEquals(count, countryRequests());

        // 86400001 ms is one day plus one millisecond, so the stamp is just past the daily limit
        // and only the offline state should stop the restart from asking.
        stamp.edit().putLong("black_timeout", System.currentTimeMillis() - 86400001L).commit();
        offline(app);
        app.onCreate();
        // A fixed wait instead of polling, because nothing is expected to arrive.
        Thread.sleep(300);
        assertEquals(count, countryRequests());
    }
}
