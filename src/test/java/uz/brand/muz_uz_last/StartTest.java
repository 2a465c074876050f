package uz.brand.muz_uz_last;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.view.ViewPager;

import org.junit.Test;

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
		activity.getAssets().open("Banner.html").close();
		assertTrue(activity.myt_player_control.isShown());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals("Yangi", pager.getAdapter().getPageTitle(0));
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Music/MUZ_UZ", new Utilities().loadAuth(activity));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Music/MUZ_UZ").isDirectory());
	}

	@Test
	public void aboutOpensAndExitCloses() {
		MainActivity activity = main();
		select(activity, 4);
		assertTrue(text(activity.getSupportFragmentManager().findFragmentByTag(Dastur_haqida.TAG).getView())
				.startsWith("Musiqa\nVersiya 1.0\n"));
		select(activity, 5);
		assertTrue(activity.isFinishing());
	}
}
