/*
 * Builds one row per song with its title, artist and a star showing whether it is liked. Tapping
 * the star flips is_like in the list and through BdAPI.change_field, then redraws the list.
 */
package uz.brand.muz_uz_last;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import uz.brand.muz_uz_last.bd.BdAPI;
import uz.brand.muz_uz_last.g.response.Song;

public class SongAdapter extends BaseAdapter implements View.OnClickListener{

	  
	    
	    //song list and layout
	    private ArrayList<Song> songs;
	    private LayoutInflater songInf;

	    BdAPI api;
	    //constructor
	    public SongAdapter(Context c, ArrayList<Song> theSongs){
	      songs=theSongs;
	      songInf=LayoutInflater.from(c);
	      api=new BdAPI(c);
	    }
	    
	    @Override
	    public int getCount() {
	      return songs.size();
	    }

	    /**
	     * Returns no item and a zero id; callers read songs directly by position.
	     */
	    @Override
	    public Object getItem(int arg0) {
	      return null;
	    }

	    @Override
	    public long getItemId(int arg0) {
	      return 0;
	    }

		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	      //map to song layout
	      RelativeLayout songLay = (RelativeLayout)songInf.inflate
	        (R.layout.song_input, parent, false);
	      //get title and artist views
	      TextView songView = (TextView)songLay.findViewById(R.id.song_title);
	      TextView artistView = (TextView)songLay.findViewById(R.id.song_artist);
	      ImageView img = (ImageView)songLay.findViewById(R.id.img_fav);
	      
	      // A value of 0 means not liked; any other value shows star_on.
	      if (songs.get(position).is_like .equals(0)){
	          img.setBackgroundResource(R.drawable.not_fav);
		}
		else {			
			img.setBackgroundResource(R.drawable.star_on);
		}
	    img.setOnClickListener(this);
	    // The position is stored as an Integer tag, which onClick reads back as the index.
	    img.setTag(position);
	      
	      
	      //get song using position
	      Song currSong = songs.get(position);
	      //get title and artist strings
	      songView.setText(currSong.title);
	      artistView.setText(currSong.artist);
	      //set position as tag
	      songLay.setTag(position);
	     
	      return songLay;
	    }

		@Override
		public void onClick(View v) {
			if (R.id.img_fav == v.getId()){
				
				Integer pos = (Integer) v.getTag();
				if (songs.get(pos).is_like .equals(0)){
		            // The colour set here lasts only until notifyDataSetChanged redraws the row
		            // with the star that matches the new value.
		            v.setBackgroundResource(R.color.font_grey);		    				
		            api.change_field(songs.get(pos), "is_like", 1);
		            songs.get(pos).is_like = 1;
		            notifyDataSetChanged();
				}
				else {
					v.setBackgroundResource(R.color.font_red);
					api.change_field(songs.get(pos), "is_like", 0);
		            songs.get(pos).is_like = 0;
		            notifyDataSetChanged();
				}	
		     }
			
		}
}
