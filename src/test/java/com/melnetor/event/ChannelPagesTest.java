/*
 * Tests the channel list and article screens. Robolectric's WebView does not run pages, so the
 * tests fetch the list HTML themselves and call the "channel" and "Android" bridge objects the way
 * the page's scripts would. The list test checks the title, the loaded URL, the toasts that bridge
 * calls trigger from a thread other than the UI thread, in-place link loading, that a second
 * article tap at once is dropped, and going back. The article tests cover likes, WhatsApp sharing,
 * refusing a URL on another host, and a link that no app can handle. findWebView locates the
 * WebView inside an activity's view tree.
 */
package com.melnetor.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.cydelor.common.network.NetworkConfig;
import com.dalmero.stycam.R;
import com.melnetor.event.channeltwo.ChannelJsBridge;
import com.melnetor.event.channeltwo.ChannelListActivity;
import com.melnetor.event.channeltwo.ChannelTwoJsBridge;
import com.melnetor.event.channeltwo.ChannelTwoWebViewActivity;
import com.melnetor.util.ClickGuard;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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
import stubs.server.StubServer;

/** The channel list and the channel article: the "channel" and "Android" bridges called as a page would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelPagesTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ClickGuard.setClicked(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void channelListOpensArticlesAndToastsFromThePageThread() throws Exception {
        // NetworkConfig.getUrl resolves to an address the test can open over HTTP below, so the
        // list page is read from the running server.
        String url = NetworkConfig.getUrl("channel/list.html"); // the home config's channel item
        ChannelListActivity list = Robolectric.buildActivity(ChannelListActivity.class, new Intent()
                .putExtra("channel_list_url", url)
                .putExtra("channel_list_title", "News")).setup().get();
        assertEquals("News", ((TextView) list.findViewById(R.id.tv_channel_title)).getText().toString());
        // The WebView is taken as the first child of its container, not looked up by id.
        WebView web = (WebView) ((ViewGroup) list.findViewById(R.id.channel_web_view_container)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page the WebView loads lists its articles as links that call the bridge.
        java.net.HttpURLConnection listPage = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertTrue(listPage.getContentType().startsWith("text/html"));
        // Captures the two arguments of each goToDetail call in the page: an id of word characters
        // and an article URL without quotes. The list must hold exactly two.
        Matcher links = Pattern.compile("channel\\.goToDetail\\('(\\w+)', '([^']+)'\\)")
                .matcher(new String(listPage.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        List<String[]> articles = new ArrayList<>();
        while (links.find()) {
            articles.add(new String[] {links.group(1), links.group(2)});
        }
        assertEquals(2, articles.size());
        ChannelTwoJsBridge channel = (ChannelTwoJsBridge) shadowOf(web).getJavascriptInterface("channel");
        assertEquals(Locale.getDefault().getLanguage(), channel.lan());

        // The bridge call is made on another thread and the thread is joined. The toast shows only
        // after the main looper runs the work posted to it.
        Thread page = new Thread(() -> channel.toast("from the page")); // bridge calls arrive off the UI thread
        page.start();
        page.join();
        ShadowLooper.idleMainLooper();
        assertEquals("from the page", ShadowToast.getTextOfLatestToast());

        String next = NetworkConfig.getUrl("channel/list.html?page=2"); // a plain link on the list page opens in place
        // A plain link must be intercepted (true) and still loaded into the same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadowOf(web).getLastLoadedUrl());

        channel.goToDetail(articles.get(0)[0], articles.get(0)[1]);
        // ClickGuard was reset in setUp, so the first call counts and this immediate second one
        // must not start another activity.
        channel.goToDetail(articles.get(1)[0], articles.get(1)[1]); // a second tap at once is dropped
        Intent article = shadowOf(list).getNextStartedActivity();
        assertEquals(articles.get(0)[1], article.getStringExtra(ChannelTwoWebViewActivity.URL_EXTRA_KEY));
        ChannelTwoWebViewActivity opened = Robolectric.buildActivity(ChannelTwoWebViewActivity.class, article).setup().get();
        // The article screen must load exactly the URL passed in its extra.
        assertEquals(articles.get(0)[1], shadowOf(findWebView(opened.getWindow().getDecorView())).getLastLoadedUrl());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        channel.goBack();
        assertTrue(list.isFinishing());

        // Without a channel_list_url extra, the list screen finishes at once.
        ChannelListActivity empty = Robolectric.buildActivity(ChannelListActivity.class).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void articleShowsLikesAndSharesThePagesImage() throws Exception {
        // Installing the WhatsApp package gives the share button a target to send to.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = ShareHelper.whatsappPackage;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        ChannelTwoWebViewActivity activity = Robolectric.buildActivity(ChannelTwoWebViewActivity.class, new Intent()
                .putExtra(ChannelTwoWebViewActivity.URL_EXTRA_KEY, "http://app.cameraapp.example/a/7")).setup().get();
        WebView web = findWebView(activity.getWindow().getDecorView());
        assertEquals("http://app.cameraapp.example/a/7", shadowOf(web).getLastLoadedUrl());
        ChannelJsBridge bridge = (ChannelJsBridge) shadowOf(web).getJavascriptInterface("Android");

        // A like tap runs likeAction() in the page. The page's reply through updateLikeStatus(57,
        // 1) is applied on the main thread, so 57 shows only after the looper idles.
        activity.findViewById(R.id.top_like_count).performClick();
        assertEquals("javascript:likeAction()", shadowOf(web).getLastLoadedUrl());
        bridge.updateLikeStatus(57, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("57", ((TextView) activity.findViewById(R.id.top_like_count)).getText().toString());

        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.share_whatsapp).performClick();
        assertEquals("javascript:getShareValue()", shadowOf(web).getLastLoadedUrl());
        // The page hands over the link, an image URL on the server and a title. Once shareTongJi()
        // has been loaded, a WhatsApp intent whose text ends with the link must have been started.
        bridge.setShareValue("http://app.cameraapp.example/a/7", NetworkConfig.getUrl("event/images/cover2.png"), "Seven");
        EventActivityTest.waitFor(() -> "javascript:shareTongJi()".equals(shadowOf(web).getLastLoadedUrl()) ? web : null);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareHelper.whatsappPackage, sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://app.cameraapp.example/a/7"));

        ChannelTwoWebViewActivity untrusted = Robolectric.buildActivity(ChannelTwoWebViewActivity.class, new Intent()
                .putExtra(ChannelTwoWebViewActivity.URL_EXTRA_KEY, "http://elsewhere.example/a")).setup().get();
        // For a URL on another host, the WebView must load nothing.
        assertEquals(null, shadowOf(findWebView(untrusted.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void aLinkNoAppHandlesKeepsTheArticleOpen() throws Exception {
        ChannelTwoWebViewActivity activity = Robolectric.buildActivity(ChannelTwoWebViewActivity.class, new Intent()
                .putExtra(ChannelTwoWebViewActivity.URL_EXTRA_KEY, "http://app.cameraapp.example/a/7")).setup().get();
        WebView web = findWebView(activity.getWindow().getDecorView());
        // With checkActivities on, starting an activity that nothing resolves throws. The market
        // link must still be intercepted and leave the article open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example"));
        assertTrue(!activity.isFinishing());
    }

    /**
     * Searches depth first and returns the first WebView found, or null when the tree has none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
