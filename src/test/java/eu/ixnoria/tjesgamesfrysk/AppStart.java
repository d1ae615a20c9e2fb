/*
 * The class works both as a JUnit test and as a plain program. main runs this class's own test
 * through JUnitCore, prints each failure's trace and exits with 0 only when all tests passed. The
 * test builds the launcher activity and lets the paused main looper run three seconds of simulated
 * time. It then draws the root view into a bitmap and writes it as a PNG under target/screenshots
 * in the working directory.
 */
package eu.ixnoria.tjesgamesfrysk;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import eu.ixnoria.tjesgames.MainViewController;

import static org.robolectric.Shadows.shadowOf;

/** The app's start command: runs the launcher activity under Robolectric and writes a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ActivityController<MainViewController> c = Robolectric.buildActivity(MainViewController.class).setup();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		View root = c.get().getWindow().getDecorView().getRootView();
		// createBitmap rejects a zero width or height, so the root must already be laid out by
		// this point.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File out = new File(System.getProperty("user.dir"), "target/screenshots/main.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream s = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, s);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}
}
