/*
 * Tests push registration and incoming push messages. switchPush calls the push preference's
 * change listener and picks the intent started for GCMIntentService out of all started services,
 * and handle runs an intent through that service on the test thread. heldToken reads back the
 * server's record for this device, a tab-separated line of udid, token, immediately flag, from and
 * to. receive delivers a RECEIVE intent carrying a message and returns the single notification it
 * posts. reset clears the server's records before each test so that no earlier token matches.
 */
package at.apa.pdfwlclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;

import at.apa.pdfwlclient.network.Services;
import at.apa.pdfwlclient.shelf.ShelfActivity;
import at.apa.pdfwlclient.wiblatt.GCMIntentService;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Push: the settings' push switch registers/unregisters through the GCM stand-ins, the app's
 * GCMIntentService sends the token to the stand-in server, and a message becomes a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	public void reset() throws Exception {
		StandInServer.reset();
	}

	@Test
	public void pushOnRegistersAndSendsTheTokenWithTheSettingsFlagAndTimes() throws Exception {
		// The window runs from 07:00 to 19:00 on the day starting at APAWlApp.dayStartMillis: 7 ×
		// 3600000 ms = 25200000 ms after day start, and 19 × 3600000 ms = 68400000 ms.
		long from = APAWlApp.dayStartMillis + 7 * 3600000L;
		long to = APAWlApp.dayStartMillis + 19 * 3600000L;
		APAWlApp.getPreferences().edit().putBoolean("KEY_SETTINGS_RECEIVEPUSH_IMMEDIATELY", false)
				.putLong("KEY_SETTINGS_RECEIVEPUSH_FROM", from).putLong("KEY_SETTINGS_RECEIVEPUSH_TO", to).commit();

		Intent registration = switchPush(true);
		// The registration intent carries the new token under registration_id.
		String token = registration.getStringExtra("registration_id");
		assertNotNull(token);
		handle(registration);

		assertTrue(APAWlApp.getPreferences().getBoolean("KEY_SETTINGS_RECEIVEPUSH", false));
		String[] held = heldToken();
		assertEquals(token, held[1]);
		assertEquals("false", held[2]);
		// The times are sent formatted with Services.RFC822_FORMAT, so the expected strings are
		// built with the same formatter.
		assertEquals(Services.RFC822_FORMAT.format(new Date(from)), held[3]);
		assertEquals(Services.RFC822_FORMAT.format(new Date(to)), held[4]);
		// The registration toast is posted to the main looper and shows only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RuntimeEnvironment.getApplication().getString(at.apa.pdfwlclient.wiblatt.R.string.gcm_registered),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushOffUnregistersAndSendsAnEmptyToken() throws Exception {
		handle(switchPush(true));
		// Registers first so that the empty token afterwards proves the unregister changed the
		// record.
		assertTrue(heldToken()[1].length() > 0);

		handle(switchPush(false));

		assertEquals("", heldToken()[1]);
		assertEquals("true", heldToken()[2]);
	}

	@Test
	public void messageBecomesANotificationThatOpensTheShelf() throws Exception {
		Notification n = receive("IssuePush: Neue Ausgabe");

		assertEquals("IssuePush: Neue Ausgabe", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(RuntimeEnvironment.getApplication().getString(at.apa.pdfwlclient.wiblatt.R.string.app_name),
				String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		// flags must equal FLAG_AUTO_CANCEL exactly, so no other flag may be set.
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags);
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ShelfActivity.class.getName(), opens.getComponent().getClassName());
		// A plain message opens the shelf without pointing at an issue: it has either no extras or
		// no ISSUE_ID.
		assertTrue(opens.getExtras() == null || !opens.getExtras().containsKey("ISSUE_ID"));
	}

	@Test
	public void liveContentMessageOpensLiveContentWhenItIsOn() throws Exception {
		// The routing checked below needs live content to be on.
		assertTrue(APAWlApp.isLiveContentActive());

		// The LiveContentPush prefix routes the notification to LiveContentActivity instead of the
		// shelf.
		Notification n = receive("LiveContentPush: Ticker");

		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LiveContentActivity.class.getName(), opens.getComponent().getClassName());
	}

	// ------------------------------------------------------------------ helpers

	/** Flips the settings' push switch as its checkbox does; returns the intent GCM hands the service. */
	private static Intent switchPush(boolean on) {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Preference push = settings.findPreference("KEY_SETTINGS_RECEIVEPUSH");
		// The listener has to accept the change, which here also starts registration or
		// unregistration with GCM.
		assertTrue(push.getOnPreferenceChangeListener().onPreferenceChange(push, on));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Skips the other services the app started; this assumes a GCMIntentService intent is
		// among them, since a null intent would throw at getComponent.
		while (!GCMIntentService.class.getName().equals(intent.getComponent().getClassName())) {
			// the app's own services started with it
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		return intent;
	}

	private static void handle(Intent intent) {
		// handleIntent runs the service's work on the calling thread, so the token has reached the
		// server before this returns.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	private static Notification receive(String message) {
		handle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Each test starts with an empty notification manager, so exactly one notification must
		// come from this message.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		return shadowOf(nm).getNotification(0);
	}

	/** The stand-in's record for this device: udid, token, immediately flag, from, to. */
	private static String[] heldToken() throws Exception {
		String udid = APAWlApp.getUdid();
		for (String line : StandInServer.fetch(StandInServer.BASE + "/test/push-tokens").split("\n")) {
			// The limit -1 keeps trailing empty fields, so an empty token still yields "" at index
			// 1.
			String[] f = line.split("\t", -1);
			if (f[0].equals(udid)) {
				return f;
			}
		}
		throw new AssertionError("no token held for " + udid);
	}
}
