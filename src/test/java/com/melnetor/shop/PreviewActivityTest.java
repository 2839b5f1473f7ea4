/*
 * Checks the package preview page, reached through its implicit action. open() builds the intent
 * with a category, a package id and a from-push flag. It confirms the manifest resolves the action
 * to PreviewActivity, starts the activity, and waits until the action button exists. The tests
 * then drive the button through download, use and delete. Both shop singletons are reset before
 * each test so they use the current Application, and one stub server serves the whole class.
 */
package com.melnetor.shop;

import static com.melnetor.shop.ShopActivityTest.resetSingleton;
import static com.melnetor.shop.ShopActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.cydelor.shop.local.LocalResourceManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** The preview page, opened through its implicit action, downloads, deletes and uses a package. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * Intents built from this action are resolved through the manifest, which is how other screens
     * reach this page.
     */
    private static final String ACTION = "android.intent.action.stycam.shopdetail.preview";
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetShop() throws Exception {
        resetSingleton(ShopResourceManager.class);
        resetSingleton(LocalResourceManager.class);
    }

    private static Activity open(int category, int id, boolean fromPush) throws Exception {
        Intent intent = new Intent(ACTION).putExtra("packageCategoryId", category).putExtra("packageId", id)
                .putExtra("extra_key_shop_from_push", fromPush);
        // resolveActivity proves the manifest maps the action to this page; the activity is still
        // built directly because Robolectric does not launch it from the resolved intent.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(PreviewActivity.class.getName(), info.activityInfo.name);
        final Activity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // Waits until the action button can be found, which is what open() treats as the page
        // being ready.
        waitFor(() -> activity.findViewById(R.id.shop_preview_action) != null);
        return activity;
    }

    @Test
    public void filterPackageIsFetchedDownloadedAndDeleted() throws Exception {
        final Activity activity = open(4, 401, false);
        assertEquals("Pastel", ((TextView) activity.findViewById(R.id.shop_preview_title)).getText().toString());
        assertTrue(server.requests().contains("GET shop/detail?id=401"));
        final TextView action = activity.findViewById(R.id.shop_preview_action);
        // Package 401 in category 4 is not yet downloaded, so the button offers a download.
        assertEquals(activity.getString(R.string.shop_action_download), action.getText().toString());

        action.performClick();
        final RecyclerView items = activity.findViewById(R.id.shop_preview_items);
        // Download is complete once the preview list holds the package's two items; the button
        // then switches to "use".
        waitFor(() -> items.getAdapter().getItemCount() == 2);
        assertEquals(activity.getString(R.string.shop_action_use), action.getText().toString());
        // A new Filter for the same asset path is looked up in the camera strip, so this relies on
        // Filter equality rather than identity.
        Filter mint = new Filter(activity, "filters/pastel/Mint");
        assertTrue(FilterManager.getFilters().contains(mint));

        activity.findViewById(R.id.shop_preview_delete).performClick();
        // Delete asks for confirmation first; the dialog's delete button comes from the app's R
        // class, not the shop module's.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.dalmero.stycam.R.id.delete).performClick();
        // Removal is asynchronous; afterwards the button offers a download again and the list is
        // empty.
        waitFor(() -> !FilterManager.getFilters().contains(mint));
        assertEquals(activity.getString(R.string.shop_action_download), action.getText().toString());
        assertEquals(0, items.getAdapter().getItemCount());
    }

    @Test
    public void stickerFromPushOpensTheGalleryOnceDownloaded() throws Exception {
        // Opened from a push, so using the downloaded sticker sets a result that opens the gallery
        // instead of staying in the shop.
        final Activity activity = open(7, 702, true);
        final TextView action = activity.findViewById(R.id.shop_preview_action);
        action.performClick();
        waitFor(() -> activity.getString(R.string.shop_action_use).equals(action.getText().toString()));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.shop_preview_items)).getAdapter().getItemCount());

        // A second click on the button, now in "use" mode, sets a gallery result carrying the
        // sticker type "stars".
        action.performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(GalleryActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("stars", result.getStringExtra("sticker_type"));
    }

    @Test
    public void missingOrUnfitPackagesCloseThePage() throws Exception {
        // With no category extra, the page finishes during setup itself, with no loading step.
        Activity noCategory = Robolectric.buildActivity(PreviewActivity.class, new Intent(ACTION).putExtra("packageId", 401)).setup().get();
        assertTrue(noCategory.isFinishing());
        // Category 9 and the unknown id 499 are rejected only after a load, so these waits poll
        // for isFinishing.
        final Activity collage = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(ACTION).putExtra("packageCategoryId", 9).putExtra("packageId", 901)).setup().get();
        waitFor(collage::isFinishing);
        final Activity unknown = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(ACTION).putExtra("packageCategoryId", 4).putExtra("packageId", 499)).setup().get();
        waitFor(unknown::isFinishing);
        // A failed lookup leaves the camera strip's filters in place.
        assertFalse(FilterManager.getFilters().isEmpty());
    }
}
