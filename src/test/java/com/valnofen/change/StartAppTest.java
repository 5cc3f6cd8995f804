/*
 * Tests the app start path. The splash waits three seconds and then opens the guide on the first
 * run, or the main screen on later runs. The guide's button leads to the main screen, whose home
 * tab text is printed once the first middle ad appears. A splash that is destroyed before its
 * delay opens nothing.
 */
package com.valnofen.change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The start command: splash, first-run guide, main screen; prints what the home tab shows. */
public class StartAppTest extends AppTestBase {

	@Test
	public void firstStartGoesThroughTheGuideToTheHomeTab() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Running the clock forward three seconds fires the splash's delayed start.
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		Intent toGuide = nextStarted(welcome);
		assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());

		GuideActivity guide = start(GuideActivity.class, toGuide);
		guide.findViewById(R.id.btn_guide_start).performClick();
		Intent toMain = nextStarted(guide);
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

		final MainActivity main = start(MainActivity.class, toMain);
		final String adName = "" + ((List<Map>) server.ads.get("pic_middle")).get(0).get("ad_name");
		// The ads arrive asynchronously, so the test polls the shown text until the first middle
		// ad's name appears.
		await(() -> texts(main.getWindow().getDecorView()).contains(adName));
		String shown = texts(main.getWindow().getDecorView());
		System.out.println("== The home tab shows:\n" + shown);
		assertTrue(shown.contains(adName));

		// The first run has been recorded by now, so a second splash skips the guide and goes
		// straight to the main screen.
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());

		// A splash left with back before its 3 s opens nothing.
		WelcomeActivity left = Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().destroy().get();
		// The delay runs out after the activity is destroyed, so no Intent may be queued.
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertNull(nextStarted(left));
	}
}
