/*
 * Supplies ListView rows for a list of Song items, matching each song to its stored database
 * record by download link. A song still downloading gets a progress bar that Progress.follow keeps
 * updated, while a finished song shows a favourite or non-favourite star. Clicking the image area
 * either toggles the progress overlay and starts a download through Utilities, or flips the song's
 * like flag in the database and on screen.
 */
package uz.brand.muz_uz_last;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import uz.brand.muz_uz_last.bd.BdAPI;
import uz.brand.muz_uz_last.g.response.Song;
import uz.brand.muz_uz_last.helper.Progress;
import uz.brand.muz_uz_last.helper.Utilities;

public class GTopAdapter extends BaseAdapter
{
	Context context;
	LayoutInflater inflater;
	ArrayList<Song> items;
	BdAPI api;
	
	public GTopAdapter(Context context, ArrayList<Song> items)
	{
		super();
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.items = items;
	    api = new BdAPI(context);
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is not reused, so each call inflates a fresh row and no view state carries
		// over between positions.
		View view = inflater.inflate(R.layout.input_for_base_lv, null);
		
		Song item = items.get(position);
		
		RelativeLayout rl1 = (RelativeLayout)view.findViewById(R.id.inset);
		ProgressBar bar = (ProgressBar)rl1.findViewById(R.id.progressBar1);
		
		((TextView)view.findViewById(R.id.name_singer)).setText(item.title);
		((TextView)view.findViewById(R.id.name_song)).setText(item.artist);
		ImageView imgg = (ImageView)view.findViewById(R.id.imageV);
		FrameLayout rl = (FrameLayout)view.findViewById(R.id.rel_img);
		// A null result means the song has no stored record; the row keeps its layout defaults and
		// only gets the click listener.
		Song m_song = api.searchInDB(item.download_link);
		
		if(m_song!=null)
		{
			// Copying the stored fields onto the list item matters because MyClick holds this same
			// object and reads downloaded and is_like from it.
			item.donwloadID = m_song.donwloadID;
			item.downloaded = m_song.downloaded;
			item.id = m_song.id;
			item.is_like = m_song.is_like;
			item.adres = m_song.adres;
			// Only 0 (in progress) and 1 (finished) change the row; any other value leaves the
			// layout as inflated.
			if(item.downloaded==0)
			{
				// Download still in progress: show the progress bar and keep it updated
				RelativeLayout rll = (RelativeLayout) rl.findViewById(R.id.inset);
				rll.setVisibility(View.VISIBLE);
				imgg.setVisibility(View.GONE);
				Progress.follow(item, bar, context);
			}
			if(item.downloaded==1)
			{
				// is_like is compared with equals(0), so any non-zero value shows the star.
				if(m_song.is_like.equals(0))
					imgg.setBackgroundResource(R.drawable.not_fav);
				else 
					imgg.setBackgroundResource(R.drawable.star_on);
			}
		}

				
		rl.setOnClickListener(new MyClick(item, context));
		
		view.setTag(position);
		return view;
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}
	
	class MyClick implements View.OnClickListener
	    {
	    	Song song;
	    	Context context;
	    	public MyClick(Song song, Context context)
	    	{
	    		this.song = song;
	    		this.context = context;
	    	}
			@Override
			public void onClick(View v)  
			{  
				switch (v.getId())  
				{  
					case R.id.rel_img:  
						ProgressBar pb = (ProgressBar) v.findViewById(R.id.progressBar1);
						ImageView imgB = (ImageView) v.findViewById(R.id.imageV);
						RelativeLayout rll = (RelativeLayout) v.findViewById(R.id.inset);
						if(song.downloaded==0)
						{
							// The overlay toggles on each click, but the download call below runs
							// on every click either way.
							if(rll.isShown())
							{
								rll.setVisibility(View.GONE);
								imgB.setVisibility(View.VISIBLE);
							}
							else
							{
								rll.setVisibility(View.VISIBLE);
								imgB.setVisibility(View.GONE);
							}
							Utilities u = new Utilities();
							u.mDownloader(song, context, pb);
						}
						else
						{   
							// Each branch writes the new like value to the database and to the
							// in-memory song, so a later click toggles back correctly.
							if(!song.is_like.equals(0))
							{
								BdAPI b = new BdAPI(context);
								b.change_field(song, "is_like", 0);
								song.is_like = 0;
								imgB.setBackgroundResource(R.drawable.not_fav);
							}
							else
							{
								imgB.setBackgroundResource(R.drawable.star_on);
								BdAPI b = new BdAPI(context);
								b.change_field(song, "is_like", 1);
								song.is_like = 1;
							}
						}
					
				}  
			}  
	    }

}
