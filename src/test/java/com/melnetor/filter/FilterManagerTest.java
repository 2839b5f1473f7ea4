/*
 * Checks the filter lists behind the camera strip: the category and filter order read at init, the
 * favourites placed ahead of the list, removal and its reported index, that both survive a new
 * init, and the lock that sharing lifts.
 */
package com.melnetor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import com.melnetor.util.AppUtil;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The filter lists of the camera strip: categories, order, favourites, removal and the share unlock. */
@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {

    /**
     * Reduces filters to their names so a whole ordered list can be compared as one string.
     */
    private static List<String> names(List<Filter> filters) {
        List<String> names = new ArrayList<String>();
        for (Filter filter : filters) names.add(filter.getName());
        return names;
    }

    @Test
    public void listsFavouritesRemovalAndUnlock() {
        Context context = RuntimeEnvironment.getApplication();
        // init reads the categories and stored selections; it is called again below to show what
        // persists.
        FilterManager.init(context);
        // The default category first, its filters in the order of filters.txt, the others in name order.
        assertEquals("filters/basic", FilterManager.getCategories().get(0).getPath());
        assertEquals("[Origin, Mono, Warm, Cool, Muddy, Smoke, Aurora]", names(FilterManager.getFilters()).toString());
        Filter aurora = FilterManager.getFilters().get(6);
        assertEquals(1, aurora.getType());
        // Aurora is the one filter of type 1 here, with its second parameter 0.35 and its own
        // shader source.
        assertEquals(0.35f, aurora.getParams()[1], 0f);
        assertNotNull(aurora.getShaderSource());

        // A favourite leads the strip; a filter taken out of the list reports where it stood.
        Filter warm = new Filter(context, "filters/basic/Warm");
        FilterManager.getFavoriteFilters().add(warm);
        assertEquals(0, FilterManager.indexOf(warm));
        // Mono comes out at 2: the favourite Warm takes 0, then the list starts with Origin at 1
        // and Mono at 2.
        assertEquals(2, FilterManager.indexOf(new Filter(context, "filters/basic/Mono")));
        List<Filter> kept = new ArrayList<Filter>(FilterManager.getFilters());
        kept.remove(new Filter(context, "filters/basic/Cool"));
        FilterManager.setSelectedFilters(kept);
        // Cool stood at 3 in the list (Origin 0, Mono 1, Warm 2, Cool 3), and the one favourite
        // ahead of it shifts the reported index to 4.
        assertEquals(1 + 3, FilterManager.getDeletedFilterIndex());
        assertEquals(-1, FilterManager.indexOf(new Filter(context, "filters/basic/Cool")));

        // Stored: a new start reads the same lists back.
        FilterManager.init(context);
        assertEquals("[Warm]", names(FilterManager.getFavoriteFilters()).toString());
        // Six filters remain after Cool was taken out, read back from storage rather than kept in
        // memory.
        assertEquals(6, FilterManager.getFilters().size());

        // Muddy is locked until shared; the unlock is stored under isCollageUnlocked.
        Filter muddy = new Filter(context, "filters/art/Muddy");
        assertEquals(1, muddy.getLockState());
        assertEquals(0, new Filter(context, "filters/art/Smoke").getLockState());
        // After the unlock call the same Filter object reports 0 at once, and a new init keeps it
        // unlocked.
        AppUtil.unlockCollageFeature(context, 2);
        assertEquals(0, muddy.getLockState());
        FilterManager.init(context);
        assertEquals(0, muddy.getLockState());
    }
}
