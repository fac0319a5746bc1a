/*
 * Drives the app's start under Robolectric in a phone and a tablet configuration and follows the
 * chain of activities that starts from the launcher intent. launch first prepares the environment:
 * it mounts external storage, registers free space and reports a camera. It then runs up to six
 * rounds, and in each it builds the activity the current intent names, runs the main looper for
 * half a second, draws a screenshot and asks runUntilNextActivity for the intent that activity
 * started. The chain ends when no activity starts within twenty seconds or after the sixth one.
 */
package at.apa.pdfwlclient;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

/**
 * The start of the app, as its host runs it: mounts external storage, gives it free space and a camera,
 * fires the manifest's launcher intent and follows each activity that the app starts, printing its name
 * and writing a screenshot to target/screens/. Not part of the test run: start.sh runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	@Config(qualifiers = "normal-port")
	public void phone() throws Exception {
		launch("phone");
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tablet() throws Exception {
		launch("tablet");
	}

	private void launch(String screen) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// registerStats reports 1000000 blocks, 500000 of them free and available, on external
		// storage and on the app's files dir, so free-space checks on either path see room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1000000, 500000, 500000);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// getLaunchIntentForPackage resolves the manifest's launcher activity; if there is none it
		// returns null and the loop never runs.
		Intent intent = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		File dir = new File("target/screens");
		dir.mkdirs();
		// n caps the chain at six, so an app that keeps starting activities still ends the run.
		for (int n = 1; intent != null && n <= 6; n++) {
			// asSubclass throws ClassCastException if the named class is not an Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("Activity " + n + ": " + type.getName());
			// setup takes the activity through create, start, resume and visible, so its window
			// exists to be drawn.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			Activity activity = controller.get();
			// idleFor advances the looper's clock 500 ms and runs the tasks that fall due in that
			// time, delayed ones included, before the picture is taken.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
			screenshot(activity, new File(dir, screen + "-" + n + "-" + type.getSimpleName() + ".png"));
			Intent next = runUntilNextActivity(activity, 20000);
			intent = next;
		}
	}

	/** Lets the main looper and the app's own threads run until the activity starts another or time runs out. */
	private Intent runUntilNextActivity(Activity activity, long millis) throws InterruptedException {
		// Each round advances the main looper by 200 ms of simulated time, then sleeps 100 ms of
		// real time so the app's background threads can post back; at the deadline it returns
		// null, which ends the chain in launch.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			Intent next = shadowOf(activity).getNextStartedActivity();
			// getNextStartedActivity consumes the intent, so an implicit intent without a
			// component is dropped here; Class.forName in launch needs a class name.
			if (next != null && next.getComponent() != null) {
				// Runs what the old activity posted after starting the next one before it is left
				// behind.
				shadowOf(Looper.getMainLooper()).idle();
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Before layout the decor view can measure 0×0, and createBitmap rejects zero sizes, so
		// both sides are at least 1.
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot " + file);
	}
}
