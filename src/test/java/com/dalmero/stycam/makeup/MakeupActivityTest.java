package com.dalmero.stycam.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import com.dalmero.stycam.R;
import com.dalmero.stycam.editor.advance.EditorActivityTest;
import com.melnetor.share.MakeupShareActivity;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J4: the makeup editor on a picture with a skin-coloured face: apply an item, save, share. */
@RunWith(RobolectricTestRunner.class)
public class MakeupActivityTest {

    @Test
    public void applySaveAndShare() throws Exception {
        stubs.shadows.MediaStoreProvider.install();
        File in = EditorActivityTest.makeFacePicture("makeup_in.jpg");
        Bitmap original = BitmapFactory.decodeFile(in.getPath());
        Intent intent = new Intent().setData(Uri.fromFile(in)).putExtra("share_from_activity", 2);
        MakeupActivity a = Robolectric.buildActivity(MakeupActivity.class, intent).setup().visible().get();
        RecyclerView list = a.findViewById(R.id.rv_makeup);
        EditorActivityTest.waitFor(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1);
        assertTrue("local makeup items listed", list.getAdapter().getItemCount() >= 2);

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(1).performClick();
        EditorActivityTest.waitFor(() -> a.findViewById(R.id.makeup_btn_compare).isEnabled() && !a.applying);

        a.findViewById(R.id.iv_makeup_save).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(MakeupShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(2, share.getIntExtra("share_from_activity", 0));
        File saved = new File(share.getStringExtra("share_Image_Path"));
        assertTrue(saved.length() > 0);
        Bitmap out = BitmapFactory.decodeFile(saved.getPath());
        Bitmap scaled = Bitmap.createScaledBitmap(original, out.getWidth(), out.getHeight(), true);
        int changed = 0;
        for (int y = out.getHeight() / 4; y < out.getHeight() * 3 / 4; y += 2) {
            for (int x = out.getWidth() / 4; x < out.getWidth() * 3 / 4; x += 2) {
                int p = out.getPixel(x, y), q = scaled.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q)) > 30) {
                    changed++;
                }
            }
        }
        assertTrue("makeup changed the face", changed > 20);
    }
}
