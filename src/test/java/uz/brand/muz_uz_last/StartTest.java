/*
 * Robolectric tests of MainActivity's state at start and at shutdown. At start they check the
 * drawer entries, the banner loaded from assets, the bottom player bar, the three-page online
 * pager, and that the default music path is both saved and created. They also check that the about
 * and exit entries work. Finally they check that, before any song is chosen, the controls do
 * nothing, and that destroying the activity unbinds the service and stops every periodic task.
 */
package uz.brand.muz_uz_last;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import uz.brand.muz_uz_last.helper.Utilities;

public class StartTest extends Host {
	@Test
	public void startShowsDrawerBannerPlayerBarAndFirstSection() throws Exception {
		MainActivity activity = main();
		String[] titles = new String[activity.mDrawerList.getCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = (String) activity.mDrawerList.getItemAtPosition(i);
		}
		assertArrayEquals(new String[] { "Onlayn musiqa", "Mening musiqam", "Tinglanganlar", "Sozlamalar",
				"Dastur haqida", "Chiqish" }, titles);
		assertEquals("file:///android_asset/Banner.html", shadowOf(activity.webView).getLastLoadedUrl());
		// Opening and closing the asset shows that the file the banner URL points to really
		// exists.
		activity.getAssets().open("Banner.html").close();
		assertTrue(activity.myt_player_control.isShown());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals("Yangi", pager.getAdapter().getPageTitle(0));
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Music/MUZ_UZ", new Utilities().loadPath(activity));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Music/MUZ_UZ").isDirectory());
	}

	@Test
	public void aboutOpensAndExitCloses() {
		MainActivity activity = main();
		select(activity, 4);
		// Drawer position 4 opens the about fragment. Position 5 finishes the activity.
		assertTrue(text(activity.getSupportFragmentManager().findFragmentByTag(Dastur_haqida.TAG).getView())
				.startsWith("Musiqa\nVersiya 1.0\n"));
		select(activity, 5);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void beforeAnySongTheControlsDoNothingAndClosingStopsEveryTask() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		idle();
		activity.btn_play.performClick();
		activity.btn_pause.performClick();
		activity.btn_next.performClick();
		activity.btn_prev.performClick();
		activity.go_to_music_player.performClick();
		play(1000);
		// With nothing played yet, the player screen is not opened.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("PlayrFragment"));

		controller.pause().stop().destroy();
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		activity.webView.loadUrl("about:blank");
		activity.bar.setProgress(50);
		// 30 s pass after the activity is destroyed. The banner and the seek bar keep the values
		// set above, so no timer is still loading URLs or updating progress.
		play(30000);
		assertEquals("about:blank", shadowOf(activity.webView).getLastLoadedUrl());
		assertEquals(50, activity.bar.getProgress());
	}
}
