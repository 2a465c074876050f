/*
 * Robolectric tests for the section MainActivity opens at drawer position 1 (the fragment tagged
 * Mening_musica.TAG), built on helpers inherited from Host. They cover three things: the list of
 * downloaded songs with its favourites page, browsing the music folder on external storage, and
 * the folder chooser reached from settings (position 3) that changes the saved music path. Each
 * test writes its database rows or files first and only then calls main(), so the activity starts
 * with that data already in place.
 */
package uz.brand.muz_uz_last;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import uz.brand.muz_uz_last.bd.BdAPI;
import uz.brand.muz_uz_last.g.response.Item;
import uz.brand.muz_uz_last.g.response.Song;
import uz.brand.muz_uz_last.helper.Utilities;

public class MyMusicTest extends Host {
	@Test
	public void myMusicListsDownloadedSongsDropsLostFilesAndShowsFavourites() throws Exception {
		// The four songs are stored with different flags. The assertions below expect lost
		// (created with false, still marked downloaded) to be deleted from the database. They
		// expect downloading (marked DOWNLOADED 0) to stay in the database but be left out of the
		// list.
		Song liked = stored("Lola Karimova", "Lolajon", "download/1.mp3", true);
		Song lost = stored("Jasur Umarov", "Orzu", "download/2.mp3", false);
		Song downloading = stored("Dil", "Tong", "download/3.mp3", false);
		Song unliked = stored("Bobur Aliyev", "Yoshlik", "download/4.mp3", true);
		BdAPI songs = new BdAPI(app);
		songs.change_field(liked, BdAPI.IS_LIKE, 1);
		songs.change_field(downloading, BdAPI.DOWNLOADED, 0);

		MainActivity activity = main();
		select(activity, 1);
		Fragment section = activity.getSupportFragmentManager().findFragmentByTag(Mening_musica.TAG);
		ListView all = list(page(section, 0));
		// Each row renders as its title line then its artist line. Only the two songs created with
		// true are listed, in the order they were stored.
		assertEquals("Lolajon\nLola Karimova\nYoshlik\nBobur Aliyev\n", text(all));
		assertNull(songs.searchInDB(lost.download_link));
		assertEquals("Tong", songs.searchInDB(downloading.download_link).title);
		click(all, 0);
		// A downloaded row plays its local file path (adres), not a web link.
		assertEquals(DataSource.toDataSource(liked.adres), lastPlayed());
		// The heart icon on row 1 writes is_like = 1 for that song straight into the database.
		all.getChildAt(1).findViewById(R.id.img_fav).performClick();
		assertEquals(1, (int) songs.searchInDB(unliked.download_link).is_like);

		((ViewPager) section.getView().findViewById(R.id.pager)).setCurrentItem(2);
		idle();
		// Only the song liked before the activity opened is expected on the favourites page.
		assertEquals("Lolajon\nLola Karimova\n", text(list(page(section, 2))));
	}

	@Test
	public void foldersListMusicFolderAndPlayAFileByItsName() throws Exception {
		// The music folder gets one subfolder holding an mp3, one mp3 at its top level, and a .txt
		// file that the listing must leave out.
		File music = new File(Environment.getExternalStorageDirectory(), "Music/MUZ_UZ");
		new File(music, "Albom").mkdirs();
		new File(music, "Albom/Sevara-Bahor.mp3").createNewFile();
		new File(music, "Malika Yusupova - Onajon.mp3").createNewFile();
		new File(music, "eslatma.txt").createNewFile();

		MainActivity activity = main();
		select(activity, 1);
		ListView folders = list(page(activity, Mening_musica.TAG, 1));
		// After the parent entry, the folder shows its count of entries ("1 items") and the mp3
		// shows its size ("0 Byte"). The .txt file is not shown.
		assertEquals("..\nParent Directory\nAlbom\n1 items\nMalika Yusupova - Onajon.mp3\n0 Byte\n", text(folders));
		click(folders, 2);
		assertEquals(DataSource.toDataSource(new File(music, "Malika Yusupova - Onajon.mp3").getPath()), lastPlayed());
		// A file name of the form "artist - title.mp3" is shown as the title line, then the artist
		// line.
		assertEquals("Onajon\nMalika Yusupova", activity.name_song_played.getText().toString());
		click(folders, 1);
		assertEquals("..\nParent Directory\nSevara-Bahor.mp3\n0 Byte\n", text(folders));
		click(folders, 1);
		// The split also works without spaces around the dash: "Sevara-Bahor.mp3" shows title
		// Bahor, artist Sevara.
		assertEquals("Bahor\nSevara", activity.name_song_played.getText().toString());
		activity.btn_next.performClick(); // the folder's only song again
		assertEquals(DataSource.toDataSource(new File(music, "Albom/Sevara-Bahor.mp3").getPath()), lastPlayed());

		// up to the root of the file system, which has no parent entry
		for (int up = 0; up < 30 && ((Item) folders.getItemAtPosition(0)).getName().equals(".."); up++) {
			// The loop is capped at 30 clicks. If the parent entry never disappears, the test
			// fails on the assertion below instead of looping forever.
			click(folders, 0);
		}
		assertNotEquals("..", ((Item) folders.getItemAtPosition(0)).getName());
	}

	@Test
	public void chooserChangesTheMusicFolderAndSettingsShowIt() {
		// Yangi is created beside MUZ_UZ, the default folder the app creates at start.
		new File(Environment.getExternalStorageDirectory(), "Music/Yangi").mkdirs();
		MainActivity activity = main();
		select(activity, 3);
		LinearLayout settings = (LinearLayout) activity.findViewById(R.id.settings_ll);
		settings.getChildAt(0).performClick();
		idle();
		ListView chooser = list(activity.getSupportFragmentManager().findFragmentByTag(FileListview.TAG).getView());
		// The chooser opens inside the current music folder, so entry 0 ("..") climbs to Music.
		// There it lists MUZ_UZ and Yangi, both empty.
		click(chooser, 0);
		assertEquals("..\nParent Directory\nMUZ_UZ\n0 items\nYangi\n0 items\n", text(chooser));
		click(chooser, 2);
		activity.findViewById(R.id.btn_choose).performClick();
		idle();
		// The saved path is relative to external storage, not absolute.
		assertEquals("Music/Yangi", new Utilities().loadPath(app));
		settings = (LinearLayout) activity.findViewById(R.id.settings_ll);
		// The second line of the first settings row shows the chosen folder as a full absolute
		// path.
		assertEquals(Environment.getExternalStorageDirectory() + "/Music/Yangi",
				text(settings.getChildAt(0)).split("\n")[1]);
	}
}
