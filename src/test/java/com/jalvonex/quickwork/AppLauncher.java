/*
 * Runs the app as one Robolectric test. It starts the shared server and opens WelcomeActivity
 * through AppHost, then steps the host in 500 ms slices until the configured time is up. Each time
 * a different activity comes on top, it prints that activity's class and texts and saves a
 * screenshot.
 */
package com.jalvonex.quickwork;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example: runs the app from WelcomeActivity against the replacement server, for
 * -Dlaunch.seconds (default 8), and prints each screen's class and texts with a screenshot in target/screens.
 * mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		AppHost.startServer();
		AppHost host = new AppHost();
		Activity shown = host.start(WelcomeActivity.class, null);
		show(shown);
		// Integer.getInteger reads launch.seconds as a system property and falls back to 8 when it
		// is unset, giving a deadline 8000 ms after now.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("launch.seconds", 8);
		while (System.currentTimeMillis() < end) {
			Activity a = host.run(500);
			// The comparison is by identity, so a screen that stays on top is shown once;
			// returning to an earlier activity shows it again.
			if (a != shown) show(shown = a);
		}
	}

	private static void show(Activity a) throws Exception {
		System.out.println("SCREEN " + a.getClass().getName() + " " + AppHost.texts(a));
		View root = a.getWindow().getDecorView();
		// The decor view is measured and laid out at a fixed 480x800 before drawing, matching the
		// bitmap's size, so the picture does not depend on whatever size the window had.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The file is named by the simple class name, so a later screen of the same class
		// overwrites the earlier PNG.
		try (FileOutputStream out = new FileOutputStream(new File(dir, a.getClass().getSimpleName() + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
