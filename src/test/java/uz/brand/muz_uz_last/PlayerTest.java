/*
 * Robolectric tests for the player: streaming from the New list, and playing a song that is
 * already stored on the device. Before each test, the fixture starts the catalogue, opens
 * MainActivity on the first page of the online section and waits until News.top holds at least ten
 * songs. The tests drive the bottom controls (play, pause, next, prev and the seek bar) and check
 * the service's state and the now-playing label that bar() reads.
 */
package uz.brand.muz_uz_last;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import uz.brand.muz_uz_last.g.response.Song;
import uz.brand.muz_uz_last.muz_uz.News;

public class PlayerTest extends Host {
	MainActivity activity;
	ListView news;

	@Before
	public void newSongs() throws Exception {
		startCatalogue();
		activity = main();
		news = list(page(activity, MUZ_UZ.TAG, 0));
		waitFor(() -> News.top.size() >= 10);
	}

	String bar() {
		// The label holds the title and the artist on separate lines.
		return activity.name_song_played.getText().toString();
	}

	@Test
	public void onlineSongStreamsAndTheBarFollowsIt() {
		click(news, 1);
		Song song = News.top.get(1);
		assertEquals(DataSource.toDataSource(song.listen_link), lastPlayed());
		assertEquals(song.title + "\n" + song.artist, bar());
		// The time passed covers preparation plus half the song, so progress must already be above
		// zero.
		play(PREPARE_MS + SONG_MS / 2);
		assertTrue(service.isPng());
		assertTrue(activity.bar.getProgress() > 0);

		activity.btn_pause.performClick();
		assertFalse(service.isPng());
		activity.btn_play.performClick();
		assertTrue(service.isPng());
		activity.bar.setProgress(50);
		activity.onStopTrackingTouch(activity.bar);
		idle();
		assertEquals(1000, service.getPosn(), 50); // whole seconds
		// The next seek is done while paused, to check that seeking also works then.
		activity.btn_pause.performClick();
		activity.bar.setProgress(70);
		activity.onStopTrackingTouch(activity.bar);
		idle();
		assertEquals(2000, service.getPosn(), 50);
		activity.btn_play.performClick();

		activity.btn_prev.performClick();
		activity.btn_prev.performClick();
		// Two prev clicks from song 1 pass song 0 and wrap round to the last song in the list.
		assertEquals(News.top.get(News.top.size() - 1).title, bar().split("\n")[0]);
		activity.btn_next.performClick();
		// next from the last song wraps to the first.
		assertEquals(News.top.get(0).title, bar().split("\n")[0]);

		// the end of a song plays the next one, and the bar shows it
		play(PREPARE_MS + SONG_MS + 200);
		assertEquals(DataSource.toDataSource(News.top.get(1).listen_link), lastPlayed());
		assertEquals(News.top.get(1).title + "\n" + News.top.get(1).artist, bar());
	}

	@Test
	public void downloadedSongPlaysItsFileAndThePlayerScreenShowsIt() throws Exception {
		Song song = News.top.get(1);
		// The stored copy reuses the row's download link, which is how the list row matches it.
		// The adapter is then refreshed so the row picks up the stored state before the click.
		Song stored = stored(song.artist, song.title, song.download_link, true);
		((BaseAdapter) ((HeaderViewListAdapter) news.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		idle();
		click(news, 1);
		assertEquals(DataSource.toDataSource(stored.adres), lastPlayed());

		activity.go_to_music_player.performClick();
		play(PREPARE_MS + 1500);
		Fragment player = activity.getSupportFragmentManager().findFragmentByTag("PlayrFragment");
		// The player screen shows title, artist, elapsed time 0:01 (1.5 s of playback, whole
		// seconds only) and total time 0:03.
		assertEquals(song.title + "\n" + song.artist + "\n0:01\n0:03\n", text(player.getView()));
		// The bottom control bar is hidden while the player screen is open and shown again once it
		// closes.
		assertFalse(activity.myt_player_control.isShown());
		ImageView cover = (ImageView) player.getView().findViewById(R.id.img_mp3);
		assertEquals(R.drawable.logo, shadowOf(cover.getDrawable()).getCreatedFromResId());

		// closed, the player screen is no longer updated
		TextView elapsed = (TextView) player.getView().findViewById(R.id.songCurrentDurationLabel);
		activity.onBackPressed();
		idle();
		// The label is cleared so that any later update by a running timer would show up.
		elapsed.setText("");
		play(500);
		assertEquals("", elapsed.getText().toString());
		assertTrue(activity.myt_player_control.isShown());
	}
}
