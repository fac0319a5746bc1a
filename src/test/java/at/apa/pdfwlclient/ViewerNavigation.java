package at.apa.pdfwlclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import at.apa.pdfwlclient.dialog.JpgViewerWebViewDialog;

/**
 * Opens the viewer from an intent another screen started and follows its delayed navigation.
 */
final class ViewerNavigation {

	private ViewerNavigation() {
	}

	/** Starts the viewer the intent names and lets its one-second navigation run. */
	static BaseJPGViewerActivity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		BaseJPGViewerActivity viewer = (BaseJPGViewerActivity) Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return viewer;
	}

	/**
	 * Waits for the article dialog's contents loader and applies its result, so that it does not
	 * post into the next test.
	 */
	static void settle() throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("Background get ContentsList".equals(t.getName())) {
				t.join(5000);
			}
		}
		AppTestSupport.idle();
	}

	/** The viewer opened from the intent shows the article dialog with the given news item. */
	static BaseJPGViewerActivity assertShowsArticle(Intent intent, String newsItemId) throws Exception {
		BaseJPGViewerActivity viewer = open(intent);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog instanceof JpgViewerWebViewDialog);
		assertTrue(dialog.isShowing());
		assertEquals(newsItemId, BaseJPGViewerActivity.getCurrentNewsItem().getName());
		return viewer;
	}
}
