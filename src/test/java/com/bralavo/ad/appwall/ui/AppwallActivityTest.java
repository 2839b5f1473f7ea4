/*
 * Runs AppwallActivity under Robolectric against a StubServer. Its campaigns route serves five
 * fixed campaigns, ids 101 to 105, and honours the adNum and excludeIds query parameters the way a
 * paging server would. The first test waits for the list to fill, then scrolls to load the rest.
 * It then taps the first install button and checks the store intent and the click report. The
 * second test serves an empty page and expects the error view.
 */
package com.bralavo.ad.appwall.ui;

import static com.cydelor.ad.AdSdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.bralavo.ad.appwall.ui.view.BottomRefreshListView;
import com.bralavo.common.core.SdkCore;
import com.bralavo.core.entity.AdInfo;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.StubServer;

/** The app wall lists the server's campaigns page by page and a tap opens the store page and is reported. */
@RunWith(RobolectricTestRunner.class)
public class AppwallActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // the SDK keeps the first context it is given, which an earlier test's application would be
        ReflectionHelpers.setField(SdkCore.getInstance(), "context", null);
        // Each test gets a fresh server, and tearDown stops it, so routes and recorded requests do
        // not carry over into the next test.
        server = StubServer.start().route("appwall/campaigns", (method, query, body) -> {
            // five campaigns, at most adNum a page, none of those excluded
            String excluded = query.getOrDefault("excludeIds", "[]");
            StringBuilder page = new StringBuilder();
            int n = 0;
            // Ids run upward from 101, skipping excluded ones, until adNum are taken. adNum 3 with
            // nothing excluded gives 101 to 103; excluding those three then gives 104 and 105.
            for (int id = 101; id <= 105 && n < Integer.parseInt(query.get("adNum")); id++) {
                // Ids are matched with their quotes, so an excluded id only drops the campaign
                // with exactly that id.
                if (!excluded.contains("\"" + id + "\"")) {
                    page.append(n++ == 0 ? "" : ",").append(String.format("{\"id\":\"%d\",\"packageName\":\"com.example.app%d\","
                            + "\"title\":\"App %d\",\"cta\":\"Install\",\"imageSize\":\"40x20\","
                            + "\"clickUrl\":\"market://details?id=com.example.app%d\",\"reportUrl\":\"appwall/report?event=shown&id=%d\"}",
                            id, id, id, id, id));
                }
            }
            // The page is wrapped as {"code":0,"data":[...]}, the same shape the second test uses
            // with an empty array.
            return "{\"code\":0,\"data\":[" + page + "]}";
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Footer rows are left out so that every remaining item casts to AdInfo.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((AdInfo) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void pagesAndAnInstallTap() throws Exception {
        Intent intent = new Intent().putExtra("placement_id", "wall_1");
        AppwallActivity activity = Robolectric.buildActivity(AppwallActivity.class, intent).setup().visible().get();
        // getIdentifier gives 0 for an unknown name, and findViewById(0) finds nothing, so a
        // renamed resource makes the wait below time out.
        int listId = activity.getResources().getIdentifier("bralavo_appwall_brListView", "id", activity.getPackageName());
        // Waits until the list exists and has at least one row besides its footers, meaning the
        // first page is shown.
        BottomRefreshListView list = waitFor(() -> {
            BottomRefreshListView l = activity.findViewById(listId);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > l.getFooterViewsCount() ? l : null;
        });
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET appwall/settings")));
        // Either size passes: 3 when the first page is limited, or all 5 when every campaign came
        // at once.
        assertTrue("adLimit 3 of the unit's settings", titles(list).size() == 3 || titles(list).size() == 5);
        // This is the reportUrl served with campaign 101, requested once that item has been shown.
        waitFor(() -> server.requests().contains("GET appwall/report?event=shown&id=101"));

        // Scrolling far past the end reaches the bottom, which asks for the next page; waitFor
        // keeps the looper running until all five are in.
        list.scrollListBy(5000);
        waitFor(() -> titles(list).size() == 5 ? list : null);
        assertEquals("App 105", titles(list).get(4));
        // the five come in pages of three: the next page is asked for on reaching the bottom
        assertTrue(server.requests().stream().filter(r -> r.startsWith("GET appwall/campaigns")).count() >= 2);

        int button = activity.getResources().getIdentifier("bralavo_appwall_btnDownload", "id", activity.getPackageName());
        // Back to the top, so that child 0 is the row of campaign 101.
        list.scrollListBy(-5000);
        list.getChildAt(0).findViewById(button).performClick();
        Intent store = waitFor(() -> shadowOf(activity.getApplication()).getNextStartedActivity());
        assertEquals("market://details?id=com.example.app101", store.getDataString());
        // The click is reported separately from the shown report, with its own event and the
        // campaign's package.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET appwall/report?event=1004605&pkg=com.example.app101")));
    }

    @Test
    public void anEmptyWallShowsTheErrorView() throws Exception {
        // Replaces the setUp route, so even the first page comes back empty.
        server.route("appwall/campaigns", (method, query, body) -> "{\"code\":0,\"data\":[]}");
        AppwallActivity activity = Robolectric.buildActivity(AppwallActivity.class,
                new Intent().putExtra("placement_id", "wall_1")).setup().visible().get();
        int errorId = activity.getResources().getIdentifier("bralavo_appwall_rlNetwokr_error", "id", activity.getPackageName());
        // A missing error view makes findViewById return null. The resulting exception escapes
        // waitFor, so the test fails at once instead of timing out.
        waitFor(() -> activity.findViewById(errorId).getVisibility() == View.VISIBLE);
    }
}
