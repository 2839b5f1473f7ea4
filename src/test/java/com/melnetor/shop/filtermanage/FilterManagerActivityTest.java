/*
 * Tests the filter manager screen. firstArtItem lays out the screen at a fixed size so the
 * RecyclerViews create child views, then returns the first filter of the first category row, which
 * must be art. The first test unchecks that filter and checks that it leaves the selected filters
 * while basic/Mono stays, that the shop button opens ShopActivity, and that done sets result code
 * 1111. The second test checks that the camera's last filter index, once set by done, is not moved
 * again when the screen pauses.
 */
package com.melnetor.shop.filtermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalmero.stycam.R;
import com.dalmero.stycam.camera.CameraConfig;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterManager;
import com.melnetor.shop.ShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The filter manager hides the filters unchecked in it from the camera strip. */
@RunWith(RobolectricTestRunner.class)
public class FilterManagerActivityTest {

    /** The first filter of the first listed category, art. */
    private static View firstArtItem(Activity activity) {
        // An exact 480×4000 measure and layout are needed for the RecyclerViews to attach their
        // children; without them, getChildAt would find no rows.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        RecyclerView categories = activity.findViewById(R.id.filter_category);
        // The list shows one category fewer than FilterManager returns.
        assertEquals(FilterManager.getCategories().size() - 1, categories.getAdapter().getItemCount());
        View row = categories.getChildAt(0);
        assertEquals("art", ((TextView) row.findViewById(R.id.filter_category_title)).getText().toString());
        RecyclerView items = row.findViewById(R.id.filter_items_recyview);
        return items.getChildAt(0);
    }

    @Test
    public void uncheckedFilterLeavesTheStripAndTheShopButtonOpensTheShop() throws Exception {
        Activity activity = Robolectric.buildActivity(FilterManagerActivity.class, new Intent()).setup().get();
        View item = firstArtItem(activity);
        RecyclerView categories = activity.findViewById(R.id.filter_category);
        String name = ((TextView) item.findViewById(R.id.filter_name)).getText().toString();
        // A new Filter built from the same asset path is what the contains checks compare against.
        Filter hidden = new Filter(activity, "filters/art/" + name);
        assertTrue(FilterManager.getSelectedFilters().contains(hidden));

        item.findViewById(R.id.filter_relativelayout).performClick();
        activity.findViewById(R.id.top_gotoshop).performClick();
        assertEquals(ShopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(FilterManager.getSelectedFilters().contains(hidden));
        // Unchecking an art filter must leave the selection of other categories untouched.
        assertTrue(FilterManager.getSelectedFilters().contains(new Filter(activity, "filters/basic/Mono")));

        activity.findViewById(R.id.filter_manager_done).performClick();
        // Done returns 1111 in the filterManagerActivityReturnType extra; the number of category
        // rows stays the same.
        assertEquals(1111, shadowOf(activity).getResultIntent().getIntExtra("filterManagerActivityReturnType", 0));
        assertEquals(FilterManager.getCategories().size() - 1, categories.getAdapter().getItemCount());
    }

    @Test
    public void theCameraFilterMovesOnlyOnceWhenDoneClosesTheScreen() throws Exception {
        // The controller is kept so the screen can be paused after done.
        ActivityController<FilterManagerActivity> controller = Robolectric.buildActivity(FilterManagerActivity.class, new Intent()).setup();
        FilterManagerActivity activity = controller.get();
        View item = firstArtItem(activity);
        String name = ((TextView) item.findViewById(R.id.filter_name)).getText().toString();
        // Adding the art filter to the favourites places it before index 1, the index the camera's
        // last filter is set to next.
        FilterManager.getFavoriteFilters().add(new Filter(activity, "filters/art/" + name));
        CameraConfig config = CameraConfig.getInstance(activity);
        config.setLastFilterIndex(1); // the first filter after the favourite

        item.findViewById(R.id.filter_relativelayout).performClick();
        activity.findViewById(R.id.filter_manager_done).performClick();
        int afterDone = config.getLastFilterIndex();
        // Pausing after done must leave the index where done put it, so the index moves once, not
        // twice.
        controller.pause();
        assertEquals(afterDone, config.getLastFilterIndex());
    }
}
