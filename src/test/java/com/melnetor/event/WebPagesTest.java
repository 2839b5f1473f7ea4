/*
 * Drives the event web page and the general web page in Robolectric, calling the WebView client
 * and the "Android" bridge object directly, since no script runs there. Each test builds an
 * activity, reads the URL the shadow WebView last loaded, then feeds link clicks, bridge calls and
 * activity results in order and checks the intents, toasts and loads they produce. A stub server
 * is started before and stopped after every test, so any network fetch a page or share step makes
 * stays local.
 */
package com.melnetor.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import com.dalmero.stycam.R;
import com.dalmero.stycam.camera.CameraActivity;
import com.melnetor.gallery.GalleryActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import stubs.server.StubServer;

/**
 * The event page (host routing), the web page with JS features, the "Android" bridge calls a page
 * makes, the share helper. A WebView runs no script here: the bridge is called as the page would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPagesTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so each test gets its own server instance.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        stubs.shadows.MediaStoreProvider.install(); // drops FileProvider's folders cached by an earlier test
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventPageRoutesLinksAndHandlesBridgeCalls() throws Exception {
        // The URL extra is what the page loads first; the event name extra is only given here, and
        // the broken case below runs without it.
        EventWebViewActivity activity = Robolectric.buildActivity(EventWebViewActivity.class, new Intent()
                .putExtra("EXTRA_KEY_WEB_URL", "http://eventsite.example/summer")
                .putExtra("EXTRA_KEY_EVENT_NAME", "Summer filters")).setup().get();
        WebView web = activity.findViewById(R.id.model_search_web_view);
        ShadowWebView page = shadowOf(web);
        assertEquals("http://eventsite.example/summer", page.getLastLoadedUrl());

        // A link on the same site's mobile host is kept inside the WebView: the client reports it
        // handled and the page loads it.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "http://m.eventsite.example/p2"));
        assertEquals("http://m.eventsite.example/p2", page.getLastLoadedUrl());
        // An Instagram link leaves the WebView as an ACTION_VIEW intent carrying the same address.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "https://www.instagram.com/someone");
        Intent insta = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, insta.getAction());
        assertEquals("https://www.instagram.com/someone", insta.getDataString());
        // A link to an unrelated host is also handed out as a view intent rather than loaded in
        // place.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/x");
        assertEquals("http://other.example/x", shadowOf(activity).getNextStartedActivity().getDataString());

        // The bridge is fetched under the same name a page script would use, so calls on it stand
        // in for page calls.
        WebJsBridge bridge = (WebJsBridge) page.getJavascriptInterface("Android");
        assertFalse(bridge.getDeviceId().isEmpty());
        // Two calls returning the same value show the device id is stable within a run, not
        // regenerated per call.
        assertEquals(bridge.getDeviceId(), bridge.getDeviceId());
        bridge.showToast("hello page");
        bridge.onEvent("page%20open", "k", "v%201");
        bridge.goToSticker("emoji");
        // Toast and sticker start are only checked after the main looper idles, since the bridge
        // calls are not all acted on at once.
        ShadowLooper.idleMainLooper();
        assertEquals("hello page", ShadowToast.getTextOfLatestToast());
        org.robolectric.shadows.ShadowActivity.IntentForResult sticker = shadowOf(activity).getNextStartedActivityForResult();
        // The request code the activity uses for the sticker gallery, checked as it stands.
        assertEquals(4098, sticker.requestCode);
        assertEquals(GalleryActivity.class.getName(), sticker.intent.getComponent().getClassName());
        assertEquals("emoji", sticker.intent.getStringExtra("sticker_type"));

        // The camera button returns a result extra of 1 under "EventActivity" and finishes the
        // page.
        activity.findViewById(R.id.go_to_camera).performClick();
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("EventActivity", 0));
        assertTrue(activity.isFinishing());

        EventWebViewActivity broken = Robolectric.buildActivity(EventWebViewActivity.class, new Intent()
                .putExtra("EXTRA_KEY_WEB_URL", "http://eventsite.example/gone")).setup().get();
        WebView brokenWeb = broken.findViewById(R.id.model_search_web_view);
        // A load error such as -2 for an unknown host closes the event page rather than leaving a
        // blank view.
        shadowOf(brokenWeb).getWebViewClient().onReceivedError(brokenWeb, -2, "no host", "http://eventsite.example/gone");
        assertTrue(broken.isFinishing());
    }

    @Test
    public void webPageTakesAPhotoForThePageAndSharesWhatThePageGives() throws Exception {
        // The host parameter is percent-encoded, so "%3F" and "%3D" arrive as "?" and "=" once the
        // link is parsed.
        Uri link = Uri.parse("stycam://web?host=http://eventsite.example/topic%3Fid%3D&topicType=7&language=en");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().visible().get();
        WebView web = activity.findViewById(R.id.webview_content);
        assertEquals("http://eventsite.example/topic?id=7&en", shadowOf(web).getLastLoadedUrl());
        WebJsBridge bridge = (WebJsBridge) shadowOf(web).getJavascriptInterface("Android");

        // openCamera posts its start to the main looper, hence the idle before reading the started
        // activity.
        bridge.openCamera();
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertTrue(camera.intent.getBooleanExtra("from_web", false));
        // A small picture with a skin-toned oval on a dark ground is written as JPEG so the camera
        // result points to a real, decodable file.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        Bitmap bmp = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(30, 30, 60));
        android.graphics.Paint skin = new android.graphics.Paint();
        skin.setColor(Color.rgb(220, 170, 140));
        new android.graphics.Canvas(bmp).drawOval(30, 30, 90, 110, skin);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Feeding the result back to the activity makes it call the page's setImgUrl function
        // through a javascript: URL load, checked by its prefix.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:setImgUrl('/9j/"));

        // Registering a WhatsApp package makes the share helper treat it as installed, while
        // Messenger stays missing.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = ShareHelper.whatsappPackage;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        bridge.showShare("http://eventsite.example/s",
                com.cydelor.common.network.NetworkConfig.getUrl("event/images/cover1.png"), "Title", "Look");
        GridView grid = activity.findViewById(R.id.share_grid_view);
        // waitFor is given a supplier that yields the grid only once it is visible, so the click
        // below runs after the share sheet appears.
        EventActivityTest.waitFor(() -> grid.getVisibility() == View.VISIBLE ? grid : null);
        grid.performItemClick(null, 1, 1); // WhatsApp, installed
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(ShareHelper.whatsappPackage, sent.getPackage());
        // The shared text is the page's description, the "#stylishstycam" tag, a newline, then the
        // page link.
        assertEquals("Look#stylishstycam\nhttp://eventsite.example/s", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading bytes through the content resolver shows the stream extra points to a readable
        // copy of the image the page named.
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(image)) {
            assertTrue("the page's image is attached", in.read(new byte[64]) > 0);
        }
        // Position 2 is Messenger; with no such package installed the helper shows the
        // not-installed toast instead of sending.
        grid.performItemClick(null, 2, 2); // Messenger, not installed
        assertEquals(activity.getString(R.string.messenger_notinstall_alert), ShadowToast.getTextOfLatestToast());
    }
}
