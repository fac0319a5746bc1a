/*
 * Robolectric tests of StartScreen's start sequence against the local server: device id, init, the
 * client-version and storage dialogs, the help page, and the short-restart branches decided by the
 * stored lastStart. Each test resets the server, clears the cached device id, mounts storage and
 * idles the main looper so the app's services are bound before the activity is built. The default
 * time zone is saved and restored, because middayZone replaces it for the branches that compare
 * start times by day.
 */
package at.apa.pdfwlclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import at.apa.pdfwlclient.dialog.JpgViewerWebViewDialog;
import at.apa.pdfwlclient.shelf.ShelfActivity;
import at.apa.pdfwlclient.wiblatt.R;

import java.io.File;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Issue 4: the start job (splash, device id, init, shelf) against the stand-in server, its fault dialogs,
 * the help item and the branches the splash rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	private TimeZone zone;

	@Before
	public void setUp() throws Exception {
		StandInServer.reset();
		// Clearing the cache makes each test obtain the device id afresh instead of reusing one
		// from an earlier test.
		APAWlApp.deviceIdCache = null;
		AppTestSupport.mountStorage();
		// the app process runs (services bound) before its launcher activity starts
		shadowOf(Looper.getMainLooper()).idle();
		// Saved here so tearDown can undo middayZone.
		zone = TimeZone.getDefault();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void startJobInitsAgainstServerAndOpensShelf() throws Exception {
		StartScreen screen = Robolectric.buildActivity(StartScreen.class).setup().get();

		Intent next = AppTestSupport.nextStartedActivity(screen, 20000);

		assertNotNull("shelf started", next);
		assertEquals(ShelfActivity.class.getName(), next.getComponent().getClassName());
		// The lookup defaults to 0, so only an explicit -1 extra (no issue chosen) passes.
		assertEquals(-1L, next.getLongExtra("ISSUE_ID", 0L));
		assertTrue(screen.isFinishing());
		// device id from the server's getDeviceId, stored in the device-id file
		assertTrue(APAWlApp.getDeviceIdFile().exists());
		// The id is checked as 32 characters after trimming.
		assertEquals(32, APAWlApp.getUdid().trim().length());
		// what init answered is stored
		SharedPreferences prefs = APAWlApp.getPreferences();
		assertEquals(AppTestSupport.standInData().getProperty("salt"), prefs.getString("aboMd5Salt", null));
		assertEquals(1.0f, prefs.getFloat("waitTimeStartScreen", 0f), 0f);
		assertEquals(1.0f, prefs.getFloat("furtherWaitTimeStartScreen", 0f), 0f);
		assertEquals("1001", APAWlApp.getLastIssueId());
		assertFalse(APAWlApp.isAdmin());
		assertTrue(prefs.getLong("lastStart", 0L) > 0L);
		// the start-screen pages init named are downloaded for the next start
		assertTrue(AppTestSupport.runUntil(() -> prefs.getBoolean("firstTime", false), 10000));
		assertTrue(new File(APAWlApp.getStartScreenDirectory(), "portrait/PORTRAIT.html").exists());
		assertTrue(new File(APAWlApp.getStartScreenDirectory(), "landscape/LANDSCAPE.html").exists());
	}

	@Test
	public void initIssueOfEntitledDeviceOpensShelfWithThatIssue() throws Exception {
		// a subscriber whose device already fetched the newest issue once
		StandInServer.subscriber("4711", "secret");
		// The order matters: device id first, then credentials, salt and the password hash, so the
		// getIssueDetails call is made as this entitled device and subscriber.
		APAWlApp.getWebService().getDeviceId();
		APAWlApp.getPreferences().edit().putString("settings_abonumber", "4711").putString("settings_abopassword", "secret").commit();
		APAWlApp.setAboMd5Salt(AppTestSupport.standInData().getProperty("salt"));
		APAWlApp.storeAboPasswordMd5("secret");
		assertNotNull(APAWlApp.getWebService().getIssueDetails(1001L));

		StartScreen screen = Robolectric.buildActivity(StartScreen.class).setup().get();
		Intent next = AppTestSupport.nextStartedActivity(screen, 30000);

		assertNotNull("shelf started", next);
		assertEquals(ShelfActivity.class.getName(), next.getComponent().getClassName());
		// The lookup defaults to -1, so only an issue id actually passed as 1001 passes.
		assertEquals(1001L, next.getLongExtra("ISSUE_ID", -1L));
		assertTrue(screen.billingReady);
	}

	@Test
	public void expiredClientVersionShowsUpdateDialogThatOpensUpdateUrl() throws Exception {
		// Sets a minimum client version of 9.0, which the test expects the app to fail.
		StandInServer.minClientVersion("9.0");
		StartScreen screen = Robolectric.buildActivity(StartScreen.class).setup().get();

		assertTrue(AppTestSupport.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please update the app", shadowOf(dialog).getMessage().toString());
		assertEquals(screen.getString(R.string.update_client),
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// the splash does not go on past the client-version gate
		assertEquals(null, shadowOf(screen).getNextStartedActivity());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:18080/update/index.html", view.getDataString());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void helpItemOpensHelpPage() throws Exception {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_help));

		assertTrue(ShadowDialog.getLatestDialog() instanceof JpgViewerWebViewDialog);
		// the server is reachable, so the online help URL is shown
		assertEquals("http://localhost:18080/help/index.html", activity.extras.getString("htmlFile"));
	}

	@Test
	public void startWithinTheHourSkipsSplashAndInit() throws Exception {
		middayZone();
		// lastStart was 10 minutes ago, with 60 s waits set. The shelf must start at once with the
		// web view hidden, and no device-id file is written, so init did not run.
		APAWlApp.getPreferences().edit().putLong("lastStart", System.currentTimeMillis() - 10 * 60 * 1000L)
				.putFloat("waitTimeStartScreen", 60f).putFloat("furtherWaitTimeStartScreen", 60f).commit();

		StartScreen screen = Robolectric.buildActivity(StartScreen.class).setup().get();

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertNotNull("shelf started at once", next);
		assertEquals(ShelfActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(View.INVISIBLE, screen.webView.getVisibility());
		assertFalse(APAWlApp.getDeviceIdFile().exists());
	}

	@Test
	public void laterStartOfTheSameDayWaitsFurtherWaitTime() throws Exception {
		middayZone();
		// lastStart was two hours ago on the same day. The 0.5 s further wait applies, not the 600
		// s first wait, so the shelf arrives well within the 10000 ms allowed; init still does not
		// run.
		APAWlApp.getPreferences().edit().putLong("lastStart", System.currentTimeMillis() - 2 * 60 * 60 * 1000L)
				.putFloat("waitTimeStartScreen", 600f).putFloat("furtherWaitTimeStartScreen", 0.5f).commit();

		StartScreen screen = Robolectric.buildActivity(StartScreen.class).setup().get();

		assertEquals(View.VISIBLE, screen.webView.getVisibility());
		Intent next = AppTestSupport.nextStartedActivity(screen, 10000);
		assertNotNull("shelf started after the further wait time", next);
		assertEquals(ShelfActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(APAWlApp.getDeviceIdFile().exists());
	}

	@Test
	public void noExternalStorageShowsDialogAndFinishes() throws Exception {
		// Storage is reported as removed before the activity is built, so the dialog is already up
		// after setup().
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		StartScreen screen = Robolectric.buildActivity(StartScreen.class).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.sd_card_not_available), shadowOf(dialog).getMessage().toString());
		// The neutral button dismisses and finishes; the next idle runs that work, and no activity
		// is started.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(screen.isFinishing());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	/** A zone in which it is midday now, so "an hour/two hours ago" is the same day. */
	private static void middayZone() {
		// Current hour of the day in UTC, from epoch milliseconds.
		long hour = (System.currentTimeMillis() / 3600000L) % 24;
		// Offset that makes the local hour 12. Example: UTC hour 15 gives (12 - 15 + 24) % 24 =
		// 21, which is above 12 and becomes -3, so UTC-3 reads 12. The range is -11 to +12.
		long offset = (12 - hour + 24) % 24;
		if (offset > 12) {
			offset -= 24;
		}
		// A fixed raw offset in milliseconds with no daylight saving. Within the hour 12:00 to
		// 12:59, moments up to 12 hours back fall on the same local day.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset * 3600000L), "Midday"));
	}
}
