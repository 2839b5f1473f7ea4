/*
 * Tests the vote deck against a StubServer whose contest/vote route counts calls per workId and
 * always answers success. setUp turns off the new vote animation preference and resets ClickGuard,
 * so state left by an earlier test cannot block the first tap. deckOf waits until the deck can
 * take taps. The tests check that quick repeated taps and taps while a card is moving are dropped,
 * that skips send no vote, that the end dialog fetches the list again, and that a failed list
 * fetch finishes the screen.
 */
package com.melnetor.beautycontest;

import static com.melnetor.event.EventActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import com.dalmero.stycam.R;
import com.melnetor.beautycontest.voteview.VoteView;
import com.melnetor.util.ClickGuard;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.StubServer;

/** The vote list is fetched, each like is counted by the server per work id, skips are not. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoteActivityTest {
    private StubServer server;
    /**
     * A ConcurrentHashMap is used because the route handler writes from the server's thread while
     * the test reads. merge adds 1 per call: a first vote for "3" stores 1, and a second would
     * make it 2.
     */
    private final Map<String, Integer> votes = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start().route("contest/vote", (method, query, body) -> {
            votes.merge(query.get("workId"), 1, Integer::sum);
            return "{\"code\":0,\"data\":true}";
        });
        // commit writes synchronously, so the preference is set before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("config_pref", 0).edit()
                .putBoolean("vote_animation_new", false).commit();
        ClickGuard.setClicked(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Scans the direct children of the root for a VoteView that can take taps. It returns null
     * until one does, which keeps waitFor polling.
     */
    private static VoteView deckOf(VoteActivity activity) throws Exception {
        ViewGroup root = activity.findViewById(R.id.activity_vote);
        return waitFor(() -> {
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getChildAt(i) instanceof VoteView && ((VoteView) root.getChildAt(i)).canInteract()) {
                    return (VoteView) root.getChildAt(i);
                }
            }
            return null;
        });
    }

    @Test
    public void likesAreCountedPerWorkUntilTheDeckEnds() throws Exception {
        VoteActivity activity = Robolectric.buildActivity(VoteActivity.class).setup().visible().get();
        ViewGroup root = activity.findViewById(R.id.activity_vote);
        VoteView deck = deckOf(activity);
        // Traced: the first like votes; the second like comes right after it and is dropped; the
        // unlike skips without voting; the last two likes vote. That makes three votes on three
        // different works and uses up four cards, so the deck ends.
        int[] taps = {R.id.iv_like, R.id.iv_like, R.id.iv_unlike, R.id.iv_like, R.id.iv_like};
        for (int i = 0; i < taps.length; i++) {
            activity.findViewById(taps[i]).performClick();
            if (i == 0) {
                continue; // the second like comes too soon after the first and is dropped
            }
            // After each tap that counts, the test waits until the next card is ready or the deck
            // has ended, then runs 600 ms of main-looper time.
            waitFor(() -> deck.canInteract() || deck.isAtEnd() ? deck : null);
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        }
        waitFor(() -> votes.values().stream().mapToInt(Integer::intValue).sum() == 3 ? votes : null);
        assertEquals("three works liked once each: " + votes, 3, votes.size());
        for (String id : votes.keySet()) {
            assertTrue(id, id.matches("[1-4]"));
        }
        assertTrue(deck.isAtEnd());
        // No thread named RSMessageThread may remain once the deck ends.
        assertEquals("blur contexts are destroyed", 0, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> "RSMessageThread".equals(t.getName())).count());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.alter_dialog_confirm).performClick();
        // Confirming the end dialog must trigger a second votelist request while the activity
        // stays open.
        waitFor(() -> server.requests().stream().filter(r -> r.startsWith("GET contest/votelist")).count() == 2 ? root : null);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aTapWhileTheCardMovesNeitherSkipsNorVotes() throws Exception {
        VoteActivity activity = Robolectric.buildActivity(VoteActivity.class).setup().visible().get();
        VoteView deck = deckOf(activity);
        activity.findViewById(R.id.iv_like).performClick();
        // ClickGuard is reset, so the unlike is not dropped as a repeated click. Only the card
        // that is still moving can then stop it.
        ClickGuard.setClicked(false);
        activity.findViewById(R.id.iv_unlike).performClick(); // the liked card is still flying out
        for (int i = 0; i < 3; i++) {
            waitFor(() -> deck.canInteract() ? deck : null);
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            activity.findViewById(R.id.iv_like).performClick();
        }
        // Four votes on four distinct works, from the first like plus the three in the loop, show
        // that the unlike neither voted nor skipped a card.
        waitFor(() -> votes.values().stream().mapToInt(Integer::intValue).sum() == 4 ? votes : null);
        assertEquals("each of the four cards liked once: " + votes, 4, votes.size());
        waitFor(() -> deck.isAtEnd() ? deck : null);
    }

    @Test
    public void aFailedListClosesTheScreen() throws Exception {
        // A handler that returns null makes the list request fail; the screen must finish, and its
        // request must have carried a deviceId.
        server.route("contest/votelist", (method, query, body) -> null);
        VoteActivity activity = Robolectric.buildActivity(VoteActivity.class).setup().get();
        waitFor(() -> activity.isFinishing() ? activity : null);
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET contest/votelist") && r.contains("deviceId=")));
    }
}
