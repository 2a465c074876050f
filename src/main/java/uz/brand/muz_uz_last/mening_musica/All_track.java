/*
 * Shows a list of songs passed to newInstance and reports taps to the hosting activity. onAttach
 * requires the activity to implement onAllEventListener. onCreateView switches the shared
 * empty_listview layout to its content view and binds a SongAdapter over that same list. A tap
 * sends the whole list plus an index to allEvent, so playback is decided by the activity.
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
import android.widget.RelativeLayout;

import java.util.ArrayList;

import uz.brand.muz_uz_last.R;
import uz.brand.muz_uz_last.SongAdapter;
import uz.brand.muz_uz_last.bd.BdAPI;
import uz.brand.muz_uz_last.g.response.Song;

public class All_track extends Fragment{
	View rootView;
	onAllEventListener someEventListener;
	BdAPI api;
	private ArrayList<Song> songList=new ArrayList<Song>();
	private ListView songView;
	
	/**
	 * The list is stored by reference, not copied, so changes the caller makes later show up here.
	 */
	public static All_track newInstance(ArrayList<Song> track) {
		Log.e("df", "all_inst");
		All_track fragment = new All_track();
		fragment.songList=track;
	    return fragment;
	  }
	
    /**
     * Receives the full list together with the index of the tapped song.
     */
    public interface onAllEventListener {
        public void allEvent(ArrayList<Song> songList,int pos);
    }
	 @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        try {
	            // Casting here makes a host that lacks the interface fail at attach time with a
	            // ClassCastException.
	            someEventListener = (onAllEventListener)activity;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString() + " must implement onSomeEventListener");
	        }
	    }
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.empty_listview, container, false);
		
		
		RelativeLayout content_ll=(RelativeLayout)rootView.findViewById(R.id.content_ll);
		RelativeLayout main_ll=(RelativeLayout)rootView.findViewById(R.id.main_ll);
		main_ll.setVisibility(View.GONE);
		content_ll.setVisibility(View.VISIBLE);
		songView = (ListView)rootView.findViewById(R.id.listView1);
	
		Log.e("df", "all_adapter");
		SongAdapter songAdt = new SongAdapter(this.getActivity(), songList);
		songView.setAdapter(songAdt);
		 songView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	   		@Override
	 		public void onItemClick(AdapterView<?> parent,View view, int position,long id) {
	 			songPicked(view);
	 }
	 });
		return rootView;
	  }
		 public void songPicked(View view){
			 // The index comes from the tapped row's tag, parsed with Integer.parseInt, not from
			 // the position argument. A tag that is not a whole number throws
			 // NumberFormatException.
			 someEventListener.allEvent(songList, Integer.parseInt(view.getTag().toString()));
		  }

		  @Override
		    public void onResume() {
		        super.onResume();
		       
		    }
}
