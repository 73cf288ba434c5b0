/*
 * Starts the app the way a device would and records the first main screen. start() runs
 * StandIn.server(), builds the launcher activity, and takes the next intent it started from its
 * Robolectric shadow to build MainActivity. It idles the paused main looper for fixed times
 * between these steps so that delayed work gets to run. printTexts walks the finished view tree,
 * and the decor view is drawn into a bitmap.
 */
package com.midanor.caishichang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midanor.caishichang.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of starting the app (README: "Start the app"): the server stand-in, then the
 * launcher activity the manifest declares, through the splash into MainActivity, whose visible
 * texts are printed and whose screen is saved to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandIn.server();
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// Advances the main looper clock by three seconds so that delayed posts from the launcher
		// run; if they do not, no next activity has been started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// A null intent means the launcher is still on its guide pager, so the loop shows pages 1
		// to count-1, idling a second on each, and then reads the started intent again.
		if (next == null) {
			android.support.v4.view.ViewPager guide = (android.support.v4.view.ViewPager) launcher.findViewById(R.id.viewpager);
			for (int page = 1; page < guide.getAdapter().getCount(); page++) {
				guide.setCurrentItem(page);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
			next = shadowOf(launcher).getNextStartedActivity();
		}
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
		StandIn.waitFor(() -> true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View screen = main.getWindow().getDecorView();
		System.out.println("== " + main.getClass().getSimpleName() + " shows:");
		printTexts(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so target/ must already exist;
		// try-with-resources closes the stream even if compress fails.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved target/main-screen.png");
	}

	/**
	 * Walks the tree depth-first in layout order and skips any subtree that is not shown. Buttons
	 * and edit fields are TextView subclasses, so their non-empty text is printed too.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
