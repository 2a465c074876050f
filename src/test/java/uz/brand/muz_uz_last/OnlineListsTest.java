/*
 * Robolectric tests for the online section, the fragment tagged MUZ_UZ.TAG, whose three pager
 * pages are backed by the static lists News.top, Popular.top and Recommend.top. Before each test,
 * startCatalogue() starts the catalogue server. The tests read those static lists directly and
 * wait with waitFor until the background loads have filled them. The first test covers filling the
 * lists, growing them by scroll and by the footer, and which songs the recommended page excludes.
 * The second covers the refresh button when the device is offline and when the server is down.
 */
package uz.brand.muz_uz_last;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;

import uz.brand.muz_uz_last.g.response.Song;
import uz.brand.muz_uz_last.muz_uz.News;
import uz.brand.muz_uz_last.muz_uz.Popular;
import uz.brand.muz_uz_last.muz_uz.Recommend;

public class OnlineListsTest extends Host {
	@Before
	public void server() throws Exception {
		startCatalogue();
	}

	@Test
	public void newPopularAndRecommendedFillAndGrowOnScroll() throws Exception {
		MainActivity activity = main();
		ListView news = list(page(activity, MUZ_UZ.TAG, 0));
		waitFor(() -> News.top.size() >= 10 && Popular.top.size() >= 10);
		assertEquals("Qo‘shiq", News.top.get(0).title);
		assertEquals("Onajon", Popular.top.get(0).title);
		int shown = News.top.size();
		// Scrolling to the last row should ask for the next page.
		news.setSelection(news.getCount() - 1);
		relayout(news);
		relayout(news); // a second scroll at the end before the answer asks for nothing more
		answered();
		// Exactly one more page of ten arrived, so the repeated scroll did not add a second page.
		assertEquals(shown + 10, News.top.size());
		tapLoadMore(news);
		tapLoadMore(list(page(activity, MUZ_UZ.TAG, 1)));

		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		waitFor(() -> Recommend.top.size() >= 10);
		for (Song song : Recommend.top) {
			// The recommended list must not contain these two titles, which the other lists do
			// contain.
			assertFalse(song.title, song.title.equals("Qo‘shiq") || song.title.equals("Lolajon"));
		}
		tapLoadMore(list(page(activity, MUZ_UZ.TAG, 2)));
		// None of the footer taps started playback.
		assertTrue(played.isEmpty());
	}

	/**
	 * Clicks the footer, which is always the list's last position. Its view is built through the
	 * adapter and passed to performItemClick, with the footer index as both position and id.
	 */
	static void tapLoadMore(ListView list) {
		int footer = list.getCount() - 1;
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
		idle();
	}

	@Test
	public void failedLoadShowsRefreshAndRefreshRetries() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the page shows the refresh button and the message and hides its
		// content.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		View page = page(main(), MUZ_UZ.TAG, 0);
		View refresh = page.findViewById(R.id.btn_refresh);
		waitFor(refresh::isShown);
		assertTrue(page.findViewById(R.id.textView2).isShown());
		assertFalse(page.findViewById(R.id.content_ll).isShown());

		// connected again, but the server is down
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Stops the server process and waits for it to end, so the retry below fails against a
		// dead server.
		server.destroy();
		server.waitFor();
		server = null;
		refresh.setVisibility(View.GONE); // to see it shown again by the retry's failure
		refresh.performClick();
		waitFor(refresh::isShown);

		startCatalogue();
		refresh.performClick();
		// With the server back, the list holds more than one row (more than just the footer), and
		// main_ll, the layout holding the refresh controls, is hidden.
		waitFor(() -> list(page).getCount() > 1);
		assertFalse(page.findViewById(R.id.main_ll).isShown());
	}
}
