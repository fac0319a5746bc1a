/*
 * Displays log lines in a scrolling TextView. onCreate builds the view tree, creates a
 * LogcatHandler and starts a LogcatListener, and onDestroy kills that listener's process.
 * handleLogMessage appends each message as a LogLevelSpannable with a newline and then posts a
 * ScrollRunnable.
 */
package at.apa.pdfwlclient.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the app's logcat output, coloured by level and scrolled to the end.
 */
public class LogcatActivity extends Activity {

	Handler handler;
	ScrollView scrollView;
	TextView logView;
	private LogcatListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scrollView = new ScrollView(this);
		logView = new TextView(this);
		scrollView.addView(logView);
		setContentView(scrollView);

		handler = new LogcatHandler(this);
		listener = new LogcatListener(this);
		listener.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listener.killProcess();
	}

	final void handleLogMessage(Message message) {
		// message.obj must be a String, or the cast throws.
		logView.append(new LogLevelSpannable((String) message.obj));
		logView.append("\n");
		scrollView.post(new ScrollRunnable(this, true));
	}
}
