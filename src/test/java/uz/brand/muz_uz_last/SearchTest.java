/*
 * Robolectric tests for the two search screens, both run against the catalogue server started
 * before each test. SearchResultsActivity is launched with the ACTION_SEARCH intent that search()
 * builds, and SearchActivity receives its query through onQueryTextSubmit. The tests check saved
 * suggestions, playback, preferring a stored file over a stream, that count_req stays at one page
 * of ten while an answer is pending, an ignored completion for a removed download, a replacing
 * query during playback, and a server error shown as a toast. closedAndStill destroys a screen and
 * checks that its seek bar is no longer updated.
 */
package uz.brand.muz_uz_last;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import uz.brand.muz_uz_last.g.response.Song;

public class SearchTest extends Host {
	@Before
	public void server() throws Exception {
		startCatalogue();
	}

	@Test
	public void actionBarSearchIsSavedListedAndPlayed() {
		SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, search("Yulduz salom"))
				.setup().get();
		waitFor(() -> activity.lv.getCount() > 0);
		// The server keeps only songs whose "artist title" contains every word, ignoring case. So
		// "Yulduz" and "salom" match exactly one song.
		assertEquals(1, activity.lv.getCount());
		Song song = SearchResultsActivity.top.get(0);
		assertEquals("Yulduz Nur Salom", song.artist + " " + song.title);

		Uri suggestions = Uri.parse("content://" + SuggestionProvider.AUTHORITY + "/suggestions");
		// Polled until the query appears in the first row of the suggestions provider.
		waitFor(() -> {
			try (Cursor cursor = app.getContentResolver().query(suggestions, null, null, null, null)) {
				return cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex("query")).equals("Yulduz salom");
			}
		});

		click(activity.lv, 0);
		assertEquals(DataSource.toDataSource(song.listen_link), lastPlayed());
		assertEquals("Salom\nYulduz Nur", activity.name_song_played.getText().toString());
	}

	@Test
	public void searchScreenFindsUzbekWordsPlaysTheFileAndShowsThePlayer() throws Exception {
		// "Salom, bahor" by Rustam G‘aniyev is downloaded already
		Song stored = stored("Rustam G‘aniyev", "Salom, bahor",
				app.getString(R.string.server_url) + "download/27.mp3", true);
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity activity = controller.get();
		activity.onQueryTextSubmit("g‘aniyev salom, bahor");
		relayout(activity.lv); // the list's end is in sight while the answer is on its way
		// count_req stays at one page of ten even though the list's end was in view while the
		// request was pending.
		assertEquals(10, activity.count_req);
		waitFor(() -> activity.lv.getCount() > 0);
		assertEquals(1, activity.lv.getCount());

		click(activity.lv, 0);
		// The server builds download_link as host, then download/, the id and .mp3, which is the
		// same form as the stored row's link. The result therefore matches the stored row, and its
		// file is played instead of the stream.
		assertEquals(DataSource.toDataSource(stored.adres), lastPlayed());
		activity.go_to_music_player.performClick();
		idle();
		assertTrue(text(activity.findViewById(R.id.content)).contains("Salom, bahor\nRustam G‘aniyev\n"));
		closedAndStill(controller, activity.bar);
		// After the screen is closed, no service binding is left.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void resultsAnswerOneRequestAtATimeAndANewShorterListKeepsPlaying() throws Exception {
		ActivityController<SearchResultsActivity> controller = Robolectric
				.buildActivity(SearchResultsActivity.class, search("a")).setup();
		SearchResultsActivity activity = controller.get();
		// The search "a" matches more songs than the server's limit of ten.
		waitFor(() -> activity.lv.getCount() == 10);
		// a download removed elsewhere, as from the system's list of downloads
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download icon on row 0 starts a download and records its id in donwloadID.
		activity.lv.getChildAt(0).findViewById(R.id.rel_img).performClick();
		long id = SearchResultsActivity.top.get(0).donwloadID;
		downloads.remove(id);
		// The completion broadcast names a download the manager no longer has. The test expects
		// the screen to handle it and carry on.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();

		click(activity.lv, 2);
		// The new intent replaces the ten results while row 2 keeps playing. The scroll that
		// follows must not raise count_req above 10.
		activity.onNewIntent(search("Yulduz salom"));
		activity.lv.setSelection(9);
		relayout(activity.lv);
		assertEquals(10, activity.count_req);
		waitFor(() -> activity.lv.getCount() == 1);
		activity.btn_pause.performClick();
		play(500);
		closedAndStill(controller, activity.bar);
	}

	static Intent search(String query) {
		// Builds the same kind of search intent the system search would send, with the query as
		// the QUERY extra.
		return new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class)
				.setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
	}

	/** Closes the screen, whose bar is then no longer polled. */
	static void closedAndStill(ActivityController<?> controller, SeekBar bar) {
		controller.pause().stop().destroy();
		// The progress is set by hand and one second passes. Any task still polling the player
		// would overwrite the 50.
		bar.setProgress(50);
		play(1000);
		assertEquals(50, bar.getProgress());
	}

	@Test
	public void serverMessageIsShownAsToast() {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// The blank query reaches the server as a search with no words, so the server answers
		// status 400 with this text as its body. The screen is expected to show that body as a
		// toast.
		activity.onQueryTextSubmit(" ");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Qidirish uchun so‘z kiriting", ShadowToast.getTextOfLatestToast());
	}
}
