/*
 * Fragment that lists previously played songs from the saved music history and reports taps to its
 * host activity. onCreateView fills the shared list top from Utilities.loadMusic and binds it to a
 * GTopAdapter. A tap passes the list, the tapped position and a downloaded flag to
 * onTinglabEventListener, which the host must implement. While the fragment is resumed, a receiver
 * for DownloadManager completion broadcasts marks a matching song as downloaded in that same list
 * and refreshes the adapter, so the row updates without reloading history.
 */
package uz.brand.muz_uz_last;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import uz.brand.muz_uz_last.bd.BdAPI;
import uz.brand.muz_uz_last.g.response.MusicHistory;
import uz.brand.muz_uz_last.g.response.Song;
import uz.brand.muz_uz_last.helper.Utilities;

public class Tinglab_korilganlar extends Fragment {
	 GTopAdapter adapter;
	public static final String TAG = Tinglab_korilganlar.class.getSimpleName();
	 DownloadManager manager;
	 boolean loadingMore = false;
	 private BroadcastReceiver receiverDownloadComplete;
	 /**
	  * Set from the host activity in onAttach, so it is non-null by the time a row can be clicked.
	  */
	 onTinglabEventListener someEventListener;
	 /**
	  * The same list instance is given to the adapter and to the listener, so the receiver's
	  * in-place changes show up in both.
	  */
	 ArrayList<Song> top;
	 Utilities utils;
	 int count_req = 10;
	 RelativeLayout main, content;
	 ListView lv;
	 View loadMoreView;
	 String path_load = "";
	 BdAPI api;
	 
	 public interface onTinglabEventListener {
	        public void tinglabEvent(ArrayList<Song> top,int pos,int downloaded);
	    }
	 
	 public static Tinglab_korilganlar newInstance() {
		 Tinglab_korilganlar fragment = new Tinglab_korilganlar();
	        return fragment;
	    }

	    @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        // Failing here surfaces a host that lacks the interface at attach time rather than on
	        // the first tap.
	        try {
	            someEventListener = (onTinglabEventListener) activity;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString()
	                    + " must implement onSomeEventListener");
	        }
	    }
	 @SuppressWarnings("deprecation")
	@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
	    	View v = inflater.inflate(R.layout.empty_listview, container, false);
	    	lv = (ListView) v.findViewById(R.id.listView1);
	    	content = (RelativeLayout) v.findViewById(R.id.content_ll);
	    	main=(RelativeLayout) v.findViewById(R.id.main_ll);
	    	api=new BdAPI(getActivity());
	    	manager= (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
	    	
	    	utils= new Utilities();
			path_load=utils.loadPath(getActivity());
			// Starts as an empty list so the adapter still gets a list when no history has been
			// saved or it holds no songs.
			top=new ArrayList<Song>();
			MusicHistory history = utils.loadMusic(getActivity());
			if (history!=null && history.musicHistory!=null) {
				top = history.musicHistory;
			}
		
			adapter = new GTopAdapter(getActivity(), top);
			// Binding resources Array to ListAdapter
			
			lv.setAdapter(adapter);
			lv.setTextFilterEnabled(true);
			
			main.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int arg2, long arg3) {
					songPicked(view);
				}
				});
			
			
			
			return v;
	    	}
	 public void songPicked(View view) {
			// The row view's tag must hold the song's position as an Integer; for tag 2 with
			// top.get(2).downloaded equal to 1 the host receives tinglabEvent(top, 2, 1), and any
			// other downloaded value gives 0.
			if(top.get( (Integer) view.getTag()).downloaded==1){
				someEventListener.tinglabEvent(top, Integer.parseInt(view.getTag().toString()),1);
			}else{
				someEventListener.tinglabEvent(top, Integer.parseInt(view.getTag().toString()),0);
			}
		}
	 @Override
		public void onResume() {
			super.onResume();
			IntentFilter intentFilter = new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			// A fresh receiver is built on every resume and stored in the field, so onPause
			// unregisters exactly this instance.
			receiverDownloadComplete = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					boolean fl=false;
					int pos=0;
					// A broadcast without an ID yields -1, which then matches only a song whose
					// donwloadID is -1.
					long reference = intent.getLongExtra(
							DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					// Linear scan; the first song carrying the finished download's ID wins.
					for (int i = 0; i < top.size(); i++) {
						if (top.get(i).donwloadID==reference) {
							fl=true;
							pos=i;
							break;
						}
					}
					
					if (fl==true) {
						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterById(reference);
						Cursor cursor = manager.query(query);
						
						// it shouldn't be empty, but just in case
						if (!cursor.moveToFirst()) {
							cursor.close();
							return;
						}
						
						int statusIndex = cursor
								.getColumnIndex(DownloadManager.COLUMN_STATUS);
						int status = cursor.getInt(statusIndex);
						int fileNameIndex = cursor
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
						String savedFilePath = cursor.getString(fileNameIndex);
						int columnReason = cursor
								.getColumnIndex(DownloadManager.COLUMN_REASON);
						int reason = cursor.getInt(columnReason);
						
						// Only a successful download changes state; other statuses leave the
						// song's flag untouched.
						switch (status) {
						case DownloadManager.STATUS_SUCCESSFUL:
							top.get(pos).downloaded=1;
							adapter.notifyDataSetChanged();
							break;
						}
						cursor.close();
					}
					
				}
			};
			getActivity().registerReceiver(receiverDownloadComplete, intentFilter);
		}
		@Override
		public void onPause() {
			super.onPause();
			getActivity().unregisterReceiver(receiverDownloadComplete);
		}
	 
}
