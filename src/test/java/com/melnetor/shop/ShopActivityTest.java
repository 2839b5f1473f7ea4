/*
 * Checks the shop home screen and also provides helpers that the other shop tests import. The
 * screen loads package lists by category from a stub server that runs for the whole class. Its
 * status button downloads a package on the first tap and hands it on as a result on the second.
 * resetSingleton, waitFor and item handle per-test singletons, asynchronous loads and row lookup.
 * The offline test stops the shared server and always starts a new one, because later tests and
 * stopServer depend on it running.
 */
package com.melnetor.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.manager.ShopManager;
import com.cydelor.stamp.Stamp;
import com.dalmero.stycam.camera.CameraConfig;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.gallery.GalleryActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** The shop home lists the server's packages by category, downloads one and hands it on. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    /**
     * Static and reassigned by noServerShowsTheRetryMessage, so it always points at the server
     * currently running.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The manager keeps the directories of the first context; each test has its own files. */
    @Before
    public void resetShop() throws Exception {
        resetSingleton(ShopResourceManager.class);
    }

    /**
     * Sets the class's static field "instance" to null so the next getInstance builds against the
     * current context; it throws NoSuchFieldException if the class has no such field.
     */
    public static void resetSingleton(Class<?> cls) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Every network of the device disconnected. */
    public static void goOffline(android.content.Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {android.net.ConnectivityManager.TYPE_WIFI, android.net.ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
        }
    }

    /**
     * Polls up to 400 times. Each pass idles the main looper so background results posted there
     * get delivered, then sleeps 10 ms, giving about four seconds plus the work itself. The final
     * check runs the condition once more and fails with "timed out"; an exception thrown by the
     * condition propagates.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Lays the decor view out at 480x800 on every call so the returned child reflects the current
     * adapter; getChildAt returns null for an empty list or a position that was not laid out.
     */
    static View item(ShopActivity activity, int position) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return ((RecyclerView) activity.findViewById(R.id.shop_list)).getChildAt(position);
    }

    @Test
    public void stickerIsDownloadedOfferedToTheEditorAndOpensTheGallery() throws Exception {
        final ShopActivity activity = Robolectric.buildActivity(ShopActivity.class, new Intent()).setup().get();
        final RecyclerView list = activity.findViewById(R.id.shop_list);
        // The default tab lists two packages.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        activity.findViewById(R.id.shop_tab_sticker).performClick();
        // Right after the tab click, the list may still show the previous tab's two items, so the
        // wait also checks the first row's name.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && item(activity, 0) != null
                && "Hearts".equals(((TextView) item(activity, 0).findViewById(R.id.tv_txtName)).getText().toString()));

        item(activity, 0).findViewById(R.id.iv_resourece_status).performClick();
        final File config = new File(activity.getFilesDir(), ".Candystycam/stamp_hearts/config.json");
        // The download counts as done only when the zip has been unpacked to config.json and the
        // row has hidden its progress view.
        waitFor(() -> config.isFile() && item(activity, 0).findViewById(R.id.progress).getVisibility() == View.GONE);
        assertTrue(server.requests().contains("GET shop/files/hearts.zip"));

        // The editor's sticker panel lists the old shop's sets; the downloaded one now has pictures.
        final List<Stamp> stamps = new ArrayList<Stamp>();
        ShopManager.getInstance().loadStamps(activity, stamps::addAll);
        waitFor(() -> !stamps.isEmpty());
        Stamp hearts = null;
        for (Stamp s : stamps) {
            // The last set whose path ends in stamp_hearts wins; if none matches, hearts stays
            // null and the next line throws NullPointerException.
            if (s.path.endsWith("stamp_hearts")) hearts = s;
        }
        assertEquals(2, hearts.getItems().size());
        assertTrue(hearts.getItems().get(0).endsWith("pics/heart_1.png"));

        // The second tap on a downloaded sticker finishes the shop with a gallery result that asks
        // to open the sticker panel.
        item(activity, 0).findViewById(R.id.iv_resourece_status).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(GalleryActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("hearts", result.getStringExtra("sticker_type"));
        assertTrue(result.getBooleanExtra("go_to_sticker", false));
    }

    @Test
    public void filterOpenedForItsCategoryJoinsTheCameraStrip() throws Exception {
        // Opening with a category shows only that category, so the tab bar is hidden.
        Intent intent = new Intent().putExtra("packageCategoryId", 4);
        final ShopActivity activity = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.shop_tabs).getVisibility());
        final RecyclerView list = activity.findViewById(R.id.shop_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && item(activity, 0) != null);

        item(activity, 0).findViewById(R.id.iv_resourece_status).performClick();
        final Filter peach = new Filter(activity, "filters/pastel/Peach");
        waitFor(() -> FilterManager.getFilters().contains(peach));
        // Downloading one filter adds the whole pastel set, so Mint joins the strip along with
        // Peach.
        assertTrue(FilterManager.getFilters().contains(new Filter(activity, "filters/pastel/Mint")));
        assertEquals("Peach", peach.getName());

        item(activity, 0).findViewById(R.id.iv_resourece_status).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("filter_use", false));
        assertEquals(4, result.getIntExtra("packageCategoryId", 0));
        // Using the filter stores its strip index as the camera's last filter, and returns
        // category 4 in the result.
        assertEquals(FilterManager.indexOf(peach), CameraConfig.getInstance(activity).getLastFilterIndex());
    }

    @Test
    public void cachedTabHidesTheSpinnerOfAnotherTabsLoad() throws Exception {
        final ShopActivity activity = Robolectric.buildActivity(ShopActivity.class, new Intent()).setup().get();
        final RecyclerView list = activity.findViewById(R.id.shop_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        activity.findViewById(R.id.shop_tab_sticker).performClick();
        // Switching back before the sticker load ends: the filter tab's cached list is shown and
        // its spinner hidden, even though the other tab's request is still pending.
        activity.findViewById(R.id.shop_tab_filter).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.shop_loading).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void noServerShowsTheRetryMessage() throws Exception {
        // With the server stopped, the first list load fails and the retry message appears.
        server.stop();
        try {
            final ShopActivity activity = Robolectric.buildActivity(ShopActivity.class, new Intent()).setup().get();
            final TextView message = activity.findViewById(R.id.shop_message);
            waitFor(() -> message.getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string.shop_load_failed), message.getText().toString());
        } finally {
            // Runs even when an assertion fails, so later tests and stopServer find a running
            // server.
            server = StubServer.start();
        }
    }
}
