/*
 * Drives OptimizeReceiver with two broadcasts and reads Robolectric's record of started and
 * stopped services. With no switches stored, HelperService is started. Once switches 7 and 29 are
 * stored off and both services are reported running, nothing starts, and OptimizeService and then
 * HelperService are stopped.
 */
package com.cydelor.ad.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import com.mobi.sdk.HelperService;
import com.zeus.ads.service.OptimizeService;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A broadcast to the receiver starts or stops the SDK services by the stored switches. */
@RunWith(RobolectricTestRunner.class)
public class OptimizeReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void send() {
        // No sender and no action are in the code: the broadcast is addressed to the receiver.
        app.sendBroadcast(new Intent("com.example.optimize").setClass(app, OptimizeReceiver.class));
        // The receiver runs on the main looper, so idling it delivers the broadcast before the
        // shadow's queues are read.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only the service component is filled in on the info the shadow ActivityManager reports.
     */
    private static ActivityManager.RunningServiceInfo running(Class<?> cls) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), cls);
        return info;
    }

    @Test
    public void switchesStartAndStopTheSdkServices() {
        send();
        assertEquals("no switch stored: Altamob's service starts", HelperService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStoppedService());

        // commit writes synchronously, so the second broadcast sees the new switches.
        app.getSharedPreferences("sp_name_switch_for_ad", 0).edit()
                .putBoolean("switch_for_7", false).putBoolean("switch_for_29", false).commit();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Both services are reported running, so there is something for the receiver to stop.
        shadowOf(am).setServices(Arrays.asList(running(OptimizeService.class), running(HelperService.class)));
        send();
        // The shadow's queues are consumed as they are read. The first start was taken above, so
        // anything here comes from the second broadcast.
        assertNull("switch 7 off: nothing starts", shadowOf(app).getNextStartedService());
        // Stopped services come out in order: OptimizeService first, then HelperService.
        assertEquals(OptimizeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(HelperService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
