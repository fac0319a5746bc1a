/*
 * Tests LiveContentActivity against the live-content feed that StandInServer serves on port 18080.
 * The tests cover tabs built from the feed's channels, the web view loading the chosen channel,
 * reload online and offline, an unparsable feed switching live content off for the whole app,
 * subscriber credentials in channel URLs, and escaped ampersands in channel text. Every assertion
 * made right after setup() relies on the feed having been read during it. setUp and tearDown reset
 * the static live-content switch and the two app properties the tests change, because both outlive
 * a single test.
 */
package at.apa.pdfwlclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.apa.pdfwlclient.wiblatt.R;

/**
 * Live content: the channel tabs come from the stand-in's feed (127.0.0.1:18080).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveContentActivityTest {

	private static final String FEED = "http://localhost:18080/live_content.xml";

	@Before
	public void setUp() {
		// Sets the live-content switch to null, as tearDown also leaves it, so no test inherits a
		// switch that an earlier test turned off.
		APAWlApp.setLiveContentEnabled(null);
	}

	@After
	public void tearDown() throws Exception {
		// Restores the feed URL and the credentials flag that single tests override, since app
		// properties are shared across tests.
		AppTestSupport.appProperties().setProperty("LIVE_CONTENT_URL", FEED);
		AppTestSupport.appProperties().setProperty("LIVE_CONTENT_SHOULD_SEND_ABO_NO_AND_ABO_PWD", "false");
		APAWlApp.setLiveContentEnabled(null);
	}

	@Test
	public void tabsFromFeedLoadTheirChannelAndReload() {
		LiveContentActivity activity = Robolectric.buildActivity(LiveContentActivity.class).setup().get();

		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.ll_livecontent_topics);
		assertEquals(2, tabs.getChildCount());
		assertEquals("News", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("Sport", ((TextView) tabs.getChildAt(1)).getText().toString());
		WebView webView = (WebView) activity.findViewById(R.id.wv_livecontent);
		// The first channel is selected on start, so the web view already holds its page.
		assertEquals("http://localhost:18080/live/news.html", shadowOf(webView).getLastLoadedUrl());

		tabs.getChildAt(1).performClick();
		assertEquals("http://localhost:18080/live/sport.html", shadowOf(webView).getLastLoadedUrl());

		activity.findViewById(R.id.btnRefresh).performClick();
		// Refresh reloads the current page rather than loading a URL again, so exactly one reload
		// is counted.
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		shadowOf(Looper.getMainLooper()).idle();
		// While online the reload shows no toast.
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPanelLiveContent).getVisibility());
	}

	@Test
	public void reloadOfflineSaysItCannot() {
		LiveContentActivity activity = Robolectric.buildActivity(LiveContentActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app sees itself offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		activity.findViewById(R.id.btnRefresh).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(activity.getString(R.string.livecontent_msg_update_not_possible), ShadowToast.getTextOfLatestToast());
		// The reload still happens offline; only the toast tells the user that updating is not
		// possible.
		assertEquals(1, shadowOf((WebView) activity.findViewById(R.id.wv_livecontent)).getReloadInvocations());
	}

	@Test
	public void unreadableFeedSwitchesLiveContentOff() throws Exception {
		// an HTML page of the stand-in in place of the feed
		AppTestSupport.appProperties().setProperty("LIVE_CONTENT_URL", "http://localhost:18080/live/news.html");

		LiveContentActivity activity = Robolectric.buildActivity(LiveContentActivity.class).setup().get();

		// The HTML page does not parse as a feed, so the activity switches live content off
		// app-wide and builds no tabs.
		assertFalse(APAWlApp.isLiveContentActive());
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.ll_livecontent_topics)).getChildCount());
		// the panel of the next screen no longer offers live content
		SearchActivity next = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(View.GONE, next.findViewById(R.id.btnPanelLiveContent).getVisibility());
		assertTrue(activity.topicViews.isEmpty());
	}

	@Test
	public void channelLoadsWithTheSubscriberCredentialsAsSent() throws Exception {
		AppTestSupport.appProperties().setProperty("LIVE_CONTENT_SHOULD_SEND_ABO_NO_AND_ABO_PWD", "true");
		// Stores the credentials under the settings keys the activity reads when it builds channel
		// URLs.
		APAWlApp.getPreferences().edit().putString("settings_abonumber", "4711")
				.putString("settings_abopassword", "Wien&Graz 1#").commit();

		LiveContentActivity activity = Robolectric.buildActivity(LiveContentActivity.class).setup().get();

		Uri loaded = Uri.parse(shadowOf((WebView) activity.findViewById(R.id.wv_livecontent)).getLastLoadedUrl());
		// The password holds &, a space and #, each of which would cut or split the query unless
		// encoded; getQueryParameter decodes, so an exact match shows they travelled encoded and
		// came back whole.
		assertEquals("4711", loaded.getQueryParameter("aboNo"));
		assertEquals("Wien&Graz 1#", loaded.getQueryParameter("aboPassword"));
	}

	@Test
	public void channelTextWithAnEscapedAmpersandStaysWhole() throws Exception {
		// the stand-in's feed, its first channel named and addressed with an ampersand
		String xml = StandInServer.fetch(FEED).replace("<description>News<", "<description>News &amp; Wetter<")
				.replace("/live/news.html<", "/live/news.html?region=W&amp;day=1<");
		Path feed = RuntimeEnvironment.getApplication().getCacheDir().toPath().resolve("live_feed.xml");
		Files.write(feed, xml.getBytes(StandardCharsets.UTF_8));
		// A file URI makes the activity read the rewritten copy from the cache dir.
		AppTestSupport.appProperties().setProperty("LIVE_CONTENT_URL", feed.toUri().toString());

		LiveContentActivity activity = Robolectric.buildActivity(LiveContentActivity.class).setup().get();

		// This passes only if &amp; is decoded to & and the text on both sides of it stays in one
		// string.
		assertEquals("News & Wetter", activity.topicViews.get(0).getText().toString());
		assertEquals("http://localhost:18080/live/news.html?region=W&day=1",
				shadowOf((WebView) activity.findViewById(R.id.wv_livecontent)).getLastLoadedUrl());
	}
}
