/*
 * Lists the songs given to newInstance and forwards a tapped song to the hosting activity through
 * onFavoriteEventListener. The host must implement that interface or attaching throws. The view
 * reuses empty_listview: the main panel is hidden, the content panel shown and the progress bar
 * hidden, since the list is already filled when the view is built.
 */
package uz.brand.muz_uz_last.mening_musica;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import uz.brand.muz_uz_last.R;
import uz.brand.muz_uz_last.SongAdapter;
import uz.brand.muz_uz_last.bd.BdAPI;
import uz.brand.muz_uz_last.g.response.Song;

public class Favorite extends Fragment {
	BdAPI api;
	View rootView;
	ProgressBar pb;
	onFavoriteEventListener someEventListener;
	private ArrayList<Song> songList = new ArrayList<Song>();
	private ListView songView;

	/**
	 * The list reference is kept as is, so the adapter and favoriteEvent both work on the caller's
	 * own list.
	 */
	public static Favorite newInstance(ArrayList<Song> track) {
		Favorite fragment = new Favorite();
		Log.e("df", "fav_inst");
		fragment.songList = track;
		return fragment;
	}

	public interface onFavoriteEventListener {
		public void favoriteEvent(ArrayList<Song> songList, int pos);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host without onFavoriteEventListener is rejected here with a ClassCastException
			// naming the activity.
			someEventListener = (onFavoriteEventListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onSomeEventListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.empty_listview, container, false);
		RelativeLayout content_ll = (RelativeLayout) rootView
				.findViewById(R.id.content_ll);
		RelativeLayout main_ll = (RelativeLayout) rootView
				.findViewById(R.id.main_ll);
		// The layout holds both panels; hiding main_ll leaves only the list area visible.
		main_ll.setVisibility(View.GONE);
		content_ll.setVisibility(View.VISIBLE);
		songView = (ListView) rootView.findViewById(R.id.listView1);
		Log.e("df", "fav_adap");
		SongAdapter songAdt = new SongAdapter(this.getActivity(), songList);
		songView.setAdapter(songAdt);
        songView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	             @Override
	             public void onItemClick(AdapterView<?> parent,
	                           View view, int position, long id) {
                         songPicked(view);
                     }
        });
		pb = (ProgressBar) rootView.findViewById(R.id.progressBar1);
		// No loading happens in this fragment, so the spinner from the shared layout is hidden at
		// once.
		pb.setVisibility(View.GONE);
		return rootView;
	}

	public void songPicked(View view) {
		// Passes the whole list and the tapped row's tag as the index; the tag must parse as an
		// int or Integer.parseInt throws.
		someEventListener.favoriteEvent(songList,
				Integer.parseInt(view.getTag().toString()));

	}

}
