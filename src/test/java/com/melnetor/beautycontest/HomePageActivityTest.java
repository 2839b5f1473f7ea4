/*
 * Drives the contest home and details screens against the stub contest server. Starting the home
 * with a photo URI forwards at once to JoinActivity with that photo's path. The rank list fills
 * with five works, and tapping the second opens the details with its position and the parcelled
 * work list. The personal tab asks for page 1 of the user's works, and the vote icon opens
 * VoteActivity. DetailsActivity, built from the captured details intent, shows that work's fields.
 * The other tests check that with no network the home finishes with a toast before any contest
 * request, and that details with no works finish.
 */
package com.melnetor.beautycontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.dalmero.stycam.R;
import com.melnetor.beautycontest.model.infos.DetailWorkInfo;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StubServer;

/** The contest home and the work details, from the contest server's data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageActivityTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted for every test in this class, so the screens run as
        // if the user had allowed them.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeShowsRankAndMyWorksAndOpensJoinDetailsAndVote() throws Exception {
        // A real 60×80 JPEG is written, because the home receives it as a file URI and passes its
        // path on.
        File photo = new File(app.getCacheDir(), "entry.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // visible() attaches the window so the RecyclerViews are measured and laid out; the
        // child-count checks below depend on that.
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class,
                new Intent().setData(Uri.fromFile(photo))).setup().visible().get();
        // The join screen is the first activity started, so it is taken off the queue here; the
        // next getNextStartedActivity call then returns the details intent.
        Intent join = shadowOf(activity).getNextStartedActivity();
        assertEquals(JoinActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(photo.getPath(), join.getStringExtra("img_path"));

        RecyclerView rank = activity.findViewById(R.id.recyclerview_ranklist);
        // The shared waitFor stops on the first non-null value, so the check returns the list only
        // once its adapter is set and at least one row has been laid out.
        com.melnetor.event.EventActivityTest.waitFor(() -> rank.getAdapter() != null && rank.getChildCount() > 0 ? rank : null);
        assertEquals(5, rank.getAdapter().getItemCount());
        // Adapter position 1 is the second row; the details intent must carry that position and
        // the list, whose second work has 900 likes.
        rank.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_content).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, details.getIntExtra("key_position", -1));
        ArrayList<DetailWorkInfo> works = details.getParcelableArrayListExtra("key_detailinfo");
        assertEquals(900, works.get(1).getLikesCount());

        activity.findViewById(R.id.tv_post_pic_me_list).performClick();
        RecyclerView mine = activity.findViewById(R.id.recyclerview_personalwks);
        com.melnetor.event.EventActivityTest.waitFor(() -> mine.getAdapter() != null ? mine : null);
        assertEquals(2, mine.getAdapter().getItemCount());
        // The request list is the failure message, so a failing run shows what was actually asked
        // of the server.
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("GET contest/works?") && r.contains("page=1")));

        activity.findViewById(R.id.iv_vote).performClick();
        assertEquals(VoteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The captured details intent is reused as is, so the details page reads the same position
        // and work list the home sent.
        DetailsActivity page = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        assertEquals("member2", ((TextView) page.findViewById(R.id.tv_instgramid)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.tv_likes)).getText().toString().contains("900"));
        assertEquals("2026-12-02", ((TextView) page.findViewById(R.id.tv_post_time)).getText().toString());
    }

    @Test
    public void withoutNetworkTheHomeCloses() {
        // Every network the connectivity service reports is marked disconnected, so the app sees
        // no connection at all.
        for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertNotNull(ShadowToast.getLatestToast());
        // No contest request may appear: the network check must come before any call to the
        // contest server.
        assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("GET contest/")));
    }

    @Test
    public void detailsWithoutWorksClose() {
        // Started with no extras, the details screen has no works to show and must finish.
        assertTrue(Robolectric.buildActivity(DetailsActivity.class).setup().get().isFinishing());
    }
}
