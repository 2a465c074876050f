/*
 * Shows my music as three pages: every downloaded song, the folders and the favourites. It reads
 * the Songs table, keeps rows with downloaded 1 and passes those to delete_not_exist_file. Only
 * then does it pick the liked ones, so favourites come from that same checked list.
 */
package uz.brand.muz_uz_last;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import uz.brand.muz_uz_last.bd.BdAPI;
import uz.brand.muz_uz_last.g.response.Song;
import uz.brand.muz_uz_last.helper.Utilities;
import uz.brand.muz_uz_last.mening_musica.All_track;
import uz.brand.muz_uz_last.mening_musica.Favorite;
import uz.brand.muz_uz_last.mening_musica.Folders;

/**
 * My music: the downloaded songs whose files are still there, the music folder and the
 * favourites, as three titled pages.
 */
public class Mening_musica extends Fragment {
	public static final String TAG = Mening_musica.class.getSimpleName();

	public static Mening_musica newInstance() {
		Mening_musica fragment = new Mening_musica();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArrayList<Song> songs = new ArrayList<Song>();
		ArrayList<Song> favorites = new ArrayList<Song>();
		ArrayList<Song> rows = new BdAPI(getActivity()).getData(BdAPI.TN_SONGS, null, new Song());
		for (Song song : rows) {
			// downloaded is 0 while a download is only queued, so those rows are left out here.
			if (song.downloaded == 1) {
				songs.add(song);
			}
		}
		new Utilities().delete_not_exist_file(songs, getActivity());
		for (Song song : songs) {
			if (song.is_like == 1) {
				favorites.add(song);
			}
		}
		// Folders gets no list; the other two pages get the lists built above.
		return MUZ_UZ.pager(inflater, container, this, new String[] { "Barchasi", "Papkalar", "Sevimlilar" },
				All_track.newInstance(songs), new Folders(), Favorite.newInstance(favorites));
	}
}
