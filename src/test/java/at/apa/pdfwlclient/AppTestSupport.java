package at.apa.pdfwlclient;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

/**
 * What the host gives the app in every test (mounted storage with free space), and waiting for the app's
 * own threads while the main looper runs.
 */
final class AppTestSupport {

	private AppTestSupport() {
	}

	static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1000000, 500000, 500000);
	}

	/** Runs the main looper until the condition holds or the time is up; returns whether it held. */
	static boolean runUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Runs the main looper until the activity starts another one; returns its intent or null. */
	static Intent nextStartedActivity(Activity activity, long millis) throws Exception {
		final Intent[] next = new Intent[1];
		runUntil(() -> {
			next[0] = shadowOf(activity).getNextStartedActivity();
			return next[0] != null;
		}, millis);
		return next[0];
	}
}
