/*
 * Tests the event list screen against the stub event server, whose click route counts clicks per
 * event and answers 100 plus that count. The first visit must load two rows. Opening the first
 * row's event starts the web page for a result and updates its view count from the server's reply,
 * and opening the second starts the contest home. A second visit must reuse the cached list
 * without a new list request, and must pass a page's result straight back. With no network the
 * error view must stay up on retry. waitFor here is the polling helper the other test classes
 * share.
 */
package com.melnetor.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.dalmero.stycam.R;
import com.melnetor.beautycontest.HomePageActivity;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.StubServer;

/** The event list and the banner rows: loaded from the event server, clicks counted by the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventActivityTest {
    private StubServer server;
    private final Map<String, Integer> clicks = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        // The reply's data is 100 plus the new click count for that actId, so the first click on
        // an event gets 101 and a second would get 102.
        server = StubServer.start().route("event/click", (method, query, body) ->
                "{\"code\":0,\"data\":" + (100 + clicks.merge(query.get("actId"), 1, Integer::sum)) + "}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listLoadsAndBannersOpenTheirEvent() throws Exception {
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview_event_activity);
        // Both events must be laid out as rows before any of them is read.
        waitFor(() -> list.getChildCount() == 2 ? list : null);
        View summer = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Summer filters", ((TextView) summer.findViewById(R.id.event_title)).getText().toString());
        assertEquals("NEW!", ((TextView) summer.findViewById(R.id.event_hoticon)).getText().toString());
        assertEquals("12", ((TextView) summer.findViewById(R.id.event_view_count)).getText().toString());

        View action = summer.findViewById(R.id.event_action_relativelayout);
        waitFor(() -> action.hasOnClickListeners() ? action : null); // clickable once the cover is loaded
        action.performClick();
        // The event page is started for a result, so it is read from the for-result queue together
        // with its URL extra.
        Intent web = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EventWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://eventsite.example/summer", web.getStringExtra("EXTRA_KEY_WEB_URL"));
        TextView count = summer.findViewById(R.id.event_view_count);
        // The view count changes from 12 to 101, the server's reply to the first click, and the
        // "NEW!" mark on that row is cleared.
        waitFor(() -> "101".contentEquals(count.getText()) ? count : null);
        assertEquals("", ((TextView) summer.findViewById(R.id.event_hoticon)).getText().toString());

        View contest = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.event_action_relativelayout);
        waitFor(() -> contest.hasOnClickListeners() ? contest : null);
        contest.performClick();
        // The second event opens the contest home directly rather than a web page.
        assertEquals(HomePageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a second visit shows the cached list with the counts kept, and the result of a page passes through
        EventActivity again = Robolectric.buildActivity(EventActivity.class).setup().visible().get();
        RecyclerView cached = again.findViewById(R.id.recyclerview_event_activity);
        waitFor(() -> cached.getChildCount() == 2 ? cached : null);
        for (int i = 0; i < 2; i++) { // its covers loaded too, so none arrives after the test
            View row = cached.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.event_action_relativelayout);
            waitFor(() -> row.hasOnClickListeners() ? row : null);
        }
        assertEquals("101", ((TextView) cached.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.event_view_count)).getText().toString());
        // Only one list request in total proves the second screen was filled from the cache, which
        // still holds the count of 101.
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("GET event/list")).count());
        // A result from the event page carrying shareActivityReturnType 5 must make the screen
        // finish with that same value in its own result.
        shadowOf(again).receiveResult(new Intent(again, EventWebViewActivity.class), android.app.Activity.RESULT_OK,
                new Intent().putExtra("shareActivityReturnType", 5));
        assertTrue(again.isFinishing());
        assertEquals(5, shadowOf(again).getResultIntent().getIntExtra("shareActivityReturnType", 0));
    }

    @Test
    public void withoutNetworkTheErrorViewShows() {
        // Every network is marked disconnected before the screen is created, so its first load
        // already sees no connection.
        for (NetworkInfo info : ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.event_network_error).getVisibility());
        // Retrying while still offline must leave the error view up.
        activity.findViewById(R.id.event_network_error_retry).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.event_network_error).getVisibility());
        // (the app's own start-up may still reach the server; the list is not asked for)
        assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("GET event/")));
    }

    /**
     * Each of up to 500 rounds idles the main looper and calls check, returning its first non-null
     * value; between rounds it sleeps 10 ms, so it gives up after roughly five seconds plus looper
     * time with an AssertionError. An exception thrown by check ends the wait at once.
     */
    public static <T> T waitFor(Callable<T> check) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            T value = check.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
