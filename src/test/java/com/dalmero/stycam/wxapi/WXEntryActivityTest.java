/*
 * Builds WXEntryActivity with different extras and checks when it finishes. An answer code, with
 * or without a transaction, or a transaction alone, finishes it at once. An empty intent leaves it
 * open until a later new intent brings an answer.
 */
package com.dalmero.stycam.wxapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void finishesOnWeChatsAnswerOrRequestOnly() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra("wx_errcode", 0).putExtra("wx_transaction", "share1")).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra("wx_errcode", -2).putExtra("wx_errstr", "cancelled")).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra("wx_transaction", "req7")).setup().get().isFinishing());

        // An intent with neither an error code nor a transaction leaves the activity running.
        ActivityController<WXEntryActivity> other = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup();
        assertFalse(other.get().isFinishing());
        // The same extras arriving through newIntent must also finish it, so the handling is not
        // limited to creation.
        other.newIntent(new Intent().putExtra("wx_errcode", -4).putExtra("wx_transaction", "auth3"));
        assertTrue(other.get().isFinishing());
    }
}
