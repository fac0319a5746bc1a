/*
 * Checks that LogcatActivity shows a line the app has logged, coloured by its level. Creating a
 * ShelfActivity without extras logs issueId -1 under the app's log tag; the log viewer's reader
 * thread then runs logcat, and the test waits up to 20000 for that exact line before reading the
 * colour span at its first character.
 */
package at.apa.pdfwlclient.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import at.apa.pdfwlclient.APAWlApp;
import at.apa.pdfwlclient.AppTestSupport;
import at.apa.pdfwlclient.shelf.ShelfActivity;

/**
 * Issue 5: the log viewer runs the host's logcat (stubs/logcat, on the test run's PATH) on its reader thread
 * and shows the lines the app logged, coloured by level.
 */
@RunWith(RobolectricTestRunner.class)
public class LogcatActivityTest {

	@Test
	public void lineTheAppLoggedIsShownColouredByLevel() throws Exception {
		AppTestSupport.mountStorage();
		// the shelf logs the issue it was started for
		Robolectric.buildActivity(ShelfActivity.class).create();
		// D/ is the debug level prefix and the trailing newline makes the match cover the whole
		// line; -1 is the value the shelf logs when started without an ISSUE_ID extra.
		String line = "D/" + APAWlApp.logTag + ": ## Shelf issueId: -1\n";

		LogcatActivity activity = Robolectric.buildActivity(LogcatActivity.class).setup().get();

		AppTestSupport.waitFor(() -> activity.logView.getText().toString().contains(line), 20000);
		int at = activity.logView.getText().toString().indexOf(line);
		// Reads the colour spans covering the line's first character; spans[0] throws if the line
		// got no colour at all.
		ForegroundColorSpan[] spans = ((Spanned) activity.logView.getText()).getSpans(at, at + 1, ForegroundColorSpan.class);
		assertEquals(0xff9999ff, spans[0].getForegroundColor());
	}
}
