/*
 * Plays News rows 0, 1 and 0, then checks that the history screen lists two songs. It also checks
 * that a history row replays its song from the stream link with the title shown over the artist,
 * and that settings empty the history.
 */
package uz.brand.muz_uz_last;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import uz.brand.muz_uz_last.helper.Utilities;
import uz.brand.muz_uz_last.muz_uz.News;

public class HistoryTest extends Host {
	@Test
	public void playedSongsAreKeptOncePlayAgainAndSettingsClearThem() throws Exception {
		startCatalogue();
		MainActivity activity = main();
		ListView news = list(page(activity, MUZ_UZ.TAG, 0));
		waitFor(() -> News.top.size() >= 10);
		click(news, 0);
		click(news, 1);
		click(news, 0);

		// Drawer item 2 opens the history screen.
		select(activity, 2);
		ListView history = list(activity.getSupportFragmentManager().findFragmentByTag(Tinglab_korilganlar.TAG).getView());
		// Song 0, played twice, gives one entry.
		assertEquals(2, history.getCount());
		click(history, 1);
		assertEquals(DataSource.toDataSource(News.top.get(1).listen_link), lastPlayed());
		assertEquals(News.top.get(1).title + "\n" + News.top.get(1).artist, activity.name_song_played.getText().toString());

		// Drawer item 3 opens settings, whose list's second child clears the saved history, which
		// then loads as null.
		select(activity, 3);
		((LinearLayout) activity.findViewById(R.id.settings_ll)).getChildAt(1).performClick();
		assertNull(new Utilities().loadMusic(app));
		select(activity, 2);
		assertEquals(0, list(activity.getSupportFragmentManager().findFragmentByTag(Tinglab_korilganlar.TAG).getView()).getCount());
	}
}
