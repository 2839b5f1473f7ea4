/*
 * Checks the screen that lists downloaded shop packages by tab and deletes them. A stub HTTP
 * server runs for the whole class. The test first downloads one sticker package through a freshly
 * reset ShopResourceManager, then opens ManagerActivity. Its default tab shows the empty message.
 * On the sticker tab, after the server is asked for category 7, one row appears. Deleting that row
 * empties the list and removes the package folder from disk.
 */
package com.melnetor.shop;

import static com.melnetor.shop.ShopActivityTest.resetSingleton;
import static com.melnetor.shop.ShopActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.extension.model.ShopResourceManagerTest;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The resource manager lists the downloaded packages of a tab and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class ManagerActivityTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void listsDownloadedStickersAndDeletesOne() throws Exception {
        // Clears the singleton so getInstance binds the manager to this test's Application and its
        // files directory.
        resetSingleton(ShopResourceManager.class);
        ShopResourceManager manager = ShopResourceManager.getInstance(RuntimeEnvironment.getApplication());
        final List<String> done = new ArrayList<String>();
        ShopResourcePackageV2 hearts = ShopResourceManagerTest.pkg(701, 7, "hearts", "Hearts", "hearts.zip");
        manager.download(hearts, new ShopResourceManager.DownloadListener2() {
            public void onSuccess() { done.add("ok"); }
            public void onError(String msg) { done.add(msg); }
            public void onProgress(int percent) { }
        });
        // The download finishes off the main thread; waitFor keeps idling the looper until a
        // callback has recorded either "ok" or an error message.
        waitFor(() -> !done.isEmpty());

        final Activity activity = Robolectric.buildActivity(ManagerActivity.class, new Intent()).setup().get();
        final TextView message = activity.findViewById(R.id.shop_message);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        // Nothing is downloaded for the default tab, so it shows the empty-list message.
        assertEquals(activity.getString(R.string.shop_manager_empty), message.getText().toString());

        activity.findViewById(R.id.shop_tab_sticker).performClick();
        final RecyclerView list = activity.findViewById(R.id.shop_list);
        // Both conditions are needed: the request proves the tab's list was fetched, and the count
        // of one proves the downloaded package was matched against it.
        waitFor(() -> server.requests().contains("GET shop/list?category=7") && list.getAdapter().getItemCount() == 1);
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at 480x800 so the RecyclerView creates its row
        // views; without a layout pass, getChildAt(0) is null.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("Hearts", ((TextView) row.findViewById(R.id.shop_manager_item_title)).getText().toString());
        row.findViewById(R.id.shop_manager_item_delete).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        // Deleting removes the package's own folder but keeps the parent .Candystycam directory.
        assertFalse(new File(activity.getFilesDir(), ".Candystycam/stamp_hearts").exists());
        assertTrue(new File(activity.getFilesDir(), ".Candystycam").isDirectory());
    }
}
