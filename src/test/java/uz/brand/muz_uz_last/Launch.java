package uz.brand.muz_uz_last;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import uz.brand.muz_uz_last.g.response.Song;

/**
 * Starts the app under Robolectric, its host here: MainActivity with its first section, loaded from
 * the catalogue server (start it first, see README), and prints what the screen shows.
 * Run: mvn test -Dtest=Launch
 */
public class Launch extends Host {
	@Test
	public void launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		View page = activity.getSupportFragmentManager().findFragmentByTag(MUZ_UZ.TAG)
				.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
		ListView list = (ListView) page.findViewById(R.id.listView1);
		View refresh = page.findViewById(R.id.btn_refresh);
		waitFor(() -> list.getCount() > 1 || refresh.isShown());
		PagerAdapter pages = pager.getAdapter();
		System.out.println("== " + activity.getTitle() + ": " + pages.getPageTitle(0) + " | "
				+ pages.getPageTitle(1) + " | " + pages.getPageTitle(2));
		if (refresh.isShown()) {
			System.out.println(((TextView) page.findViewById(R.id.textView2)).getText() + " [Yangilash]");
		}
		for (int i = 0; i < list.getCount() - 1; i++) {
			Song song = (Song) list.getItemAtPosition(i);
			System.out.println((i + 1) + ". " + song.title + " - " + song.artist);
		}
	}
}
