/*
 * Opens ShareActivity for a picture and clicks each invite card in its list. The Facebook card
 * opens a plain web link with no package, so any handler may take it. The Instagram card's link is
 * addressed to the Instagram package, which ShareActivityTest.picture was given. The decor view is
 * measured and laid out by hand before the list is read.
 */
package com.cydelor.share.ui.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydelor.share.R;
import com.melnetor.share.ShareActivity;
import com.melnetor.share.ShareActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The invite cards of the share page open the app's Facebook and Instagram pages. */
@RunWith(RobolectricTestRunner.class)
public class InviteAdapterTest {

    @Test
    public void cardsOpenTheSocialPages() throws Exception {
        File file = ShareActivityTest.picture("com.instagram.android");
        // The activity receives the picture both as intent data and as the shareImagePath extra.
        Intent intent = new Intent().setData(Uri.fromFile(file)).putExtra("shareImagePath", file.getPath());
        Activity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The RecyclerView only creates its child views during layout. Without this pass
        // getChildCount would be 0 and the card clicks below would fail.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        RecyclerView list = activity.findViewById(R.id.share_overlay_invite_list);
        assertEquals(2, list.getChildCount());

        list.getChildAt(0).findViewById(R.id.overlay_invite).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.facebook.com/example.page/", facebook.getDataString());
        // With no package, the system may resolve the page to any app or browser.
        assertNull(facebook.getPackage());
        list.getChildAt(1).findViewById(R.id.overlay_invite).performClick();
        Intent instagram = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.instagram.com/_u/example_account/", instagram.getDataString());
        assertEquals("com.instagram.android", instagram.getPackage());
    }
}
