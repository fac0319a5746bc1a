package at.apa.pdfwlclient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Issue 5: the logcat viewer shows each line it gets, coloured by level; a missing logcat is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class LogcatActivityTest {

	@Test
	public void loggedLineIsShownColouredByLevel() throws Exception {
		LogcatActivity activity = Robolectric.buildActivity(LogcatActivity.class).setup().get();

		activity.handler.sendMessage(activity.handler.obtainMessage(1, "W/Shelf: issue list loaded"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("W/Shelf: issue list loaded\n", activity.logView.getText().toString());
		ForegroundColorSpan[] spans = ((Spanned) activity.logView.getText()).getSpans(0, 1, ForegroundColorSpan.class);
		assertEquals(0xffffff99, spans[0].getForegroundColor());
	}

	@Test
	public void logcatThatCannotRunIsReported() throws Exception {
		LogcatActivity activity = Robolectric.buildActivity(LogcatActivity.class).setup().get();

		long end = System.currentTimeMillis() + 10000;
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// here the JVM host has no logcat binary
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't start logcat")
				|| ShadowToast.getTextOfLatestToast().startsWith("Error reading"));
		activity.finish();
	}
}
