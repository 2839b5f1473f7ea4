/*
 * Tests the feedback screen against a StubServer. A blank description brings up a prompt dialog. A
 * description, an email and two picked images then go out in one multipart POST to
 * feedback/upload, together with the device brand, OS information and country fields. Once the
 * response is logged, a success dialog appears, and its confirm button clears the description. A
 * second test marks Wi-Fi and mobile as disconnected and expects only a toast and no upload.
 * dialogText and answered let both tests read the dialog text and detect the server's answer.
 */
package com.dalmero.stycam.setting.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;
import com.dalmero.stycam.R;
import com.melnetor.beautycontest.JoinActivityTest;
import com.melnetor.util.RegionUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Asserts that the most recent dialog is showing and returns the text of its description view.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.description)).getText().toString();
    }

    /**
     * True once a log line under the "FeedbackServer" tag equals exactly "onResponsetrue". The
     * test uses this as its only sign that the upload's response was handled.
     */
    private static boolean answered() {
        return ShadowLog.getLogsForTag("FeedbackServer").stream().anyMatch(l -> l.msg.equals("onResponsetrue"));
    }

    @Test
    public void sendsTextContactImageAndDeviceInfoToTheFeedbackServer() throws Exception {
        Activity activity = Robolectric.buildActivity(FeedbackActivity.class, new Intent()).setup().get();
        EditText description = (EditText) activity.findViewById(R.id.editText_description);

        // A description of only spaces counts as empty. Submitting it shows the
        // problem-description prompt, which is dismissed through its conform button before the
        // test goes on.
        description.setText("   ");
        activity.findViewById(R.id.sumbit).performClick();
        assertEquals(activity.getString(R.string.setting_feedback_problem_description), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.conform).performClick();

        File[] pictures = {JoinActivityTest.photo("beach.jpg", 1), JoinActivityTest.photo("dune.jpg", 2)};
        // Each attach click must start an ACTION_PICK for a result. The test answers it with
        // RESULT_OK and a file Uri as data, which attaches that picture.
        for (File picture : pictures) {
            activity.findViewById(R.id.attach_image).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        ((EditText) activity.findViewById(R.id.editText_email)).setText("me@example.org");
        description.setText("The shutter sound stays on");
        activity.findViewById(R.id.sumbit).performClick();

        // Polls for up to 200 × 25 ms = 5 s, running the main looper each round, until a POST body
        // to feedback/upload is recorded.
        for (int i = 0; i < 200 && server.posted("feedback/upload").isEmpty(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // ISO-8859-1 maps each byte to exactly one char, so binary image data cannot break the
        // string searches on multipart headers.
        String body = new String(server.posted("feedback/upload").get(0), StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("The shutter sound stays on"));
        assertTrue(body.contains("me@example.org"));
        assertTrue(body.contains("name=\"feedbackImage\"; filename=\"beach.jpg\""));
        assertTrue(body.contains("name=\"feedbackImage\"; filename=\"dune.jpg\""));
        for (File picture : pictures) {
            // holds compares the raw posted bytes against each picture file, so the image contents
            // are checked and not only the part headers.
            assertTrue(picture.getName(), JoinActivityTest.holds(server.posted("feedback/upload").get(0), picture));
        }
        assertTrue(body.contains("name=\"mobileBrand\""));
        assertTrue(body.contains("name=\"osInformation\""));
        // The pattern skips the remaining header lines of the country part up to the blank line
        // and captures the following value line. That value must equal RegionUtil's country code.
        Matcher country = Pattern.compile("name=\"country\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)\r\n").matcher(body);
        assertTrue(country.find());
        assertEquals(RegionUtil.getInstance(activity).getCountryCode(), country.group(1));

        // Three seconds of main-looper time run before polling, so tasks the screen posted with a
        // delay of up to that long can run.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 200 && !answered(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("the server answered the upload", answered());
        assertEquals(activity.getString(R.string.setting_feedback_dialog_successfully_submitted), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.conform).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the success dialog and idling the looper must leave the description empty.
        assertEquals("", description.getText().toString());
    }

    @Test
    public void offlineSubmitOnlyWarns() {
        Activity activity = Robolectric.buildActivity(FeedbackActivity.class, new Intent()).setup().get();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both connection types are reported as disconnected. Submitting then must show the
        // network-unavailable toast and post nothing.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        ((EditText) activity.findViewById(R.id.editText_description)).setText("crash on start");
        activity.findViewById(R.id.sumbit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.sns_msg_network_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(server.posted("feedback/upload").isEmpty());
    }
}
