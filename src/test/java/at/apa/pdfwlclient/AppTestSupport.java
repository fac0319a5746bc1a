/*
 * Static helpers for Robolectric tests: storage setup, driving the main looper, reading the app's
 * properties and searching view trees. runUntil is the core loop, alternating 100 ms of looper
 * time with 50 ms of real sleep so the app's own threads can progress. waitFor and
 * nextStartedActivity build on it.
 */
package at.apa.pdfwlclient;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * What the host gives the app in every test (mounted storage with free space), and waiting for the app's
 * own threads while the main looper runs.
 */
public class AppTestSupport {

	protected AppTestSupport() {
	}

	/** Mounted external storage with free space, as on a device (the download directory lives there). */
	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Statistics are registered per path, so the app's external files directory gets the same
		// block figures separately.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		if (files != null) {
			ShadowStatFs.registerStats(files, 1000000, 500000, 500000);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds or the time is up; returns whether it held. */
	public static boolean runUntil(Callable<Boolean> condition, long millis) throws Exception {
		// The deadline is wall-clock time, while idleFor advances the looper's own clock. Each
		// failing round sleeps 50 ms, so 1000 ms allows at most 20 rounds.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The check follows the idle, so even a condition already true costs one 100 ms idle.
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Runs the main looper and lets the app's threads work until the condition holds, else fails. */
	public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		if (!runUntil(condition, millis)) {
			throw new AssertionError("condition not reached in " + millis + " ms");
		}
	}

	/** Runs the main looper until the activity starts another one; returns its intent or null. */
	public static Intent nextStartedActivity(Activity activity, long millis) throws Exception {
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda pass the intent out. A timeout leaves it null,
		// which is returned rather than failing.
		runUntil(() -> {
			next[0] = shadowOf(activity).getNextStartedActivity();
			return next[0] != null;
		}, millis);
		return next[0];
	}

	/** The app's default.properties as loaded (a test may point one of them elsewhere and set it back). */
	public static java.util.Properties appProperties() throws Exception {
		// Reflection on APAWlApp's static field returns the app's own Properties object, so edits
		// made through it affect the running app.
		java.lang.reflect.Field f = APAWlApp.class.getDeclaredField("defaultProperties");
		f.setAccessible(true);
		return (java.util.Properties) f.get(null);
	}

	/** The stand-in server's data (stubs/data/epaper.properties): salt, messages, issues. */
	public static java.util.Properties standInData() throws Exception {
		java.util.Properties p = new java.util.Properties();
		// The path is relative to the test's working directory. UTF-8 is given explicitly because
		// Properties.load on a plain stream reads ISO 8859-1.
		try (java.io.Reader in = new java.io.InputStreamReader(new java.io.FileInputStream("stubs/data/epaper.properties"),
				java.nio.charset.StandardCharsets.UTF_8)) {
			p.load(in);
		}
		return p;
	}

	/** The first view of the type in the tree under root (depth first), or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		// root is tested before its children, so a matching ViewGroup wins over matching
		// descendants.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
