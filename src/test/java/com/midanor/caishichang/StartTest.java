/*
 * Drives the app's start-up path under Robolectric. launch builds LauncherActivity, checks whether
 * the guide pager is shown, and returns the intent it started for MainActivity. The test first
 * launches with the guide expected, pages it to its end, and opens MainActivity from that intent.
 * It then clicks each tab and checks that only that tab's fragment is visible. A second launch in
 * the same test expects the guide hidden.
 */
package com.midanor.caishichang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.midanor.caishichang.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static Intent launch(boolean firstRun) {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// Runs any work the launcher posted with a delay of up to three seconds before the guide's
		// visibility is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		View guide = launcher.findViewById(R.id.rl_pager);
		assertEquals(firstRun ? View.VISIBLE : View.INVISIBLE, guide.getVisibility());
		if (firstRun) {
			ViewPager pager = (ViewPager) launcher.findViewById(R.id.viewpager);
			// Jumps to the last guide page; the one-second idle lets whatever that page triggers
			// run before the started activity is read.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void guideOnFirstRunThenMainActivityWhoseTabsOpenTheirFragments() {
		StandIn.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch(true)).setup().get();
		int[] tabs = { R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4, R.id.tab_5 };
		// Going from tab 5 down to tab 1, each other tab has either been created earlier and must
		// now be hidden, or not yet, which is why tab == null also passes.
		for (int i = tabs.length - 1; i >= 0; i--) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (int j = 0; j < tabs.length; j++) {
				// Tags run "tab1" to "tab5", so j = 0 looks up "tab1".
				Fragment tab = main.getSupportFragmentManager().findFragmentByTag("tab" + (j + 1));
				assertTrue(j == i ? tab.isVisible() : tab == null || tab.isHidden());
			}
		}
		launch(false);
	}
}
