package uz.brand.muz_uz_last;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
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
		Intent search = new Intent(app, SearchResultsActivity.class).setAction(Intent.ACTION_SEARCH)
				.putExtra(SearchManager.QUERY, "Yulduz salom");
		SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, search).setup().get();
		waitFor(() -> activity.lv.getCount() > 0);
		assertEquals(1, activity.lv.getCount());
		Song song = SearchResultsActivity.top.get(0);
		assertEquals("Yulduz Nur Salom", song.artist + " " + song.title);

		Uri suggestions = Uri.parse("content://" + SuggestionProvider.AUTHORITY + "/suggestions");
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
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		activity.onQueryTextSubmit("g‘aniyev salom, bahor");
		waitFor(() -> activity.lv.getCount() > 0);
		assertEquals(1, activity.lv.getCount());

		click(activity.lv, 0);
		assertEquals(DataSource.toDataSource(stored.adres), lastPlayed());
		activity.go_to_music_player.performClick();
		idle();
		assertTrue(text(activity.findViewById(R.id.content)).contains("Salom, bahor\nRustam G‘aniyev\n"));
	}

	@Test
	public void serverMessageIsShownAsToast() {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		activity.onQueryTextSubmit(" ");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Qidirish uchun so‘z kiriting", ShadowToast.getTextOfLatestToast());
	}
}
