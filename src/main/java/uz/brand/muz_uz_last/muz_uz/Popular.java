/*
 * Lists songs fetched with a ReqGetTop request, asking for a larger batch each time the user
 * scrolls to the end, up to a fixed limit. The static top list is both the adapter's data and the
 * list passed on to the host activity, which receives taps through onPopularEventListener. mReq
 * and its callback set loadingMore and remove the footer, while onScroll raises count_req. A
 * download-complete receiver, registered in onResume and removed in onPause, flags songs in top as
 * downloaded.
 */
package uz.brand.muz_uz_last.muz_uz;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import uz.brand.muz_uz_last.GTopAdapter;
import uz.brand.muz_uz_last.R;
import uz.brand.muz_uz_last.bd.BdAPI;
import uz.brand.muz_uz_last.g.API;
import uz.brand.muz_uz_last.g.ICallback;
import uz.brand.muz_uz_last.g.request.ReqGetTop;
import uz.brand.muz_uz_last.g.response.ResGetTop;
import uz.brand.muz_uz_last.g.response.Song;
import uz.brand.muz_uz_last.helper.MSingltone;
import uz.brand.muz_uz_last.helper.Utilities;

public class Popular extends Fragment {
	
	
	/**
	 * Static so other classes can reach it; each onCreateView starts a new empty list, so the
	 * content belongs to the most recently created view.
	 */
	public static ArrayList<Song>top =  new ArrayList<Song>();
	
	GTopAdapter adapter;
	ListView lv;
	RelativeLayout content;
	RelativeLayout  main;
	ProgressBar pb;
	View loadMoreView;
	String[] llg;
	MSingltone ms;
	boolean loadingMore = false;
	BdAPI api;
	Utilities utils;
	/**
	 * Size of the next batch: 10, 20, 30 and so on, raised by onScroll right after each request
	 * starts.
	 */
	int count_req = 10;
	String pred_str = "";
	String path_load ="";
	DownloadManager manager;
	
	private BroadcastReceiver receiverDownloadComplete;
	
	onPopularEventListener someEventListener;
	
	
	public interface onPopularEventListener {
		public void popularEvent(ArrayList<Song>list,int pos,int downloaded);
	
	}
	
	

	    public static Popular newInstance() {
	        Popular fragment = new Popular();
	        return fragment;
	    }
	
	
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	        someEventListener = (onPopularEventListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement onSomeEventListener");
	    }
	}
	
	@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	 View v = inflater.inflate(R.layout.empty_listview, container, false);
	    
	    	  lv = (ListView) v.findViewById(R.id.listView1);
	    	  content = (RelativeLayout) v.findViewById(R.id.content_ll);
	          main = (RelativeLayout) v.findViewById(R.id.main_ll);
	      	
	      	api = new BdAPI(getActivity());
	      	manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

	      	utils = new Utilities();
	      	path_load = utils.loadPath(getActivity());

	    	
	      
	      	loadMoreView = ((LayoutInflater) getActivity().getSystemService(
	      			Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loadmore,
	      			null, false);
	      	// The footer is a real row in the list, so totalItemCount is the number of songs plus
	      	// one and the bottom check in onScroll sees it.
	      	lv.addFooterView(loadMoreView);
	      	
	      	top = new ArrayList<Song>();
	      	adapter = new GTopAdapter(getActivity(), top);
	          lv.setAdapter(adapter);
	          lv.setTextFilterEnabled(true);
	          lv.setOnScrollListener(new AbsListView.OnScrollListener() {

	              @Override
	              public void onScrollStateChanged(AbsListView view, int scrollState) {
	              }

	              @Override
	              public void onScroll(AbsListView view, int firstVisibleItem,
	      			int visibleItemCount, int totalItemCount) {
	      		
	              
	      		
	      		
                    main.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);	              
	      		
	      		int lastInScreen = firstVisibleItem + visibleItemCount;
	      		// The end is reached when the last visible position equals the total: with 20
	      		// songs plus the footer, firstVisibleItem 15 and 6 visible rows give 21 == 21.
	      		if (lastInScreen == totalItemCount && (!loadingMore && count_req <= 100)) {
	      			
	      			mReq(count_req);
	      			
	      			count_req+=10;
	      		}
	      	}
	          });
	          lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	  
	        
				
				
	        	  @Override
	      		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
	      				long arg3) {
	        		  songPicked(view);		
	      			
	      		}
	      	});
	          
	  
	    	  
	        return v;
	    }
	   
	   public void songPicked(View view){
			if(view.getTag() == null) return;
			// The tag is read as the row's position in top, and the same index is passed to the
			// host.
			if(top.get((Integer)view.getTag()).downloaded == 1){
				someEventListener.popularEvent(top,Integer.parseInt(view.getTag().toString()),1);	
			}else{
				someEventListener.popularEvent(top,Integer.parseInt(view.getTag().toString()),0);	
			}
		
		}
	

	   
	   public void mReq(final int amount){
			// Marked busy before the request goes out, so further scroll callbacks cannot start a
			// second one while it is pending.
			loadingMore = true;
			API api = new API(getActivity(), new ICallback() {

				@Override
				public void success(Object response) {
					main.setVisibility(View.GONE);
					content.setVisibility(View.VISIBLE);
				
					Log.e("succes", "ResGetTop");
				
	    			ResGetTop res = (ResGetTop) response;
	    			
	    		// Refilled in place instead of appended or reassigned, so the list object the
	    		// adapter and the activity were given stays the same.
	    		top.clear();
	    		for(Song sd:res.songs){
	    			top.add(sd);
	    			
	    		}
	    			
					adapter.notifyDataSetChanged();
					
					loadingMore = false;
					// Paging stops once count_req reaches 100: the request for 90 leaves it at
					// 100, so loadingMore is pinned true and the load-more footer is taken off.
					if (count_req>=100) {
						loadingMore = true;
						lv.removeFooterView(loadMoreView);
					}
					
				}

				@Override
				public void fail(Integer error) {
					
					Log.e("fail", "ResGetTop");
					
					// An error code switches to the main panel with its refresh button and text;
					// loadingMore remains true, so paging resumes only through that button.
					main.setVisibility(View.VISIBLE);
					content.setVisibility(View.GONE);
					
					main.findViewById(R.id.progressBar1).setVisibility(View.GONE);
					main.findViewById(R.id.btn_refresh).setVisibility(View.VISIBLE);
					
					((Button) main.findViewById(R.id.btn_refresh)).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Uses count_req as it is now, already one step ahead of the failed
							// request, e.g. 30 after a failed request for 20.
							mReq(count_req);
							
						}
					});
					
					main.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
					
				}

				@Override
				public void fail(String er) {
					
					main.setVisibility(View.GONE);
					content.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), er, Toast.LENGTH_SHORT).show();

					}
			});
			
			ReqGetTop request = new ReqGetTop();	
			request.w_amount = amount;
			
			api.makeGetRequest(request,new ResGetTop());		
		
		}
		
	   

	@Override
	public void onResume() {
		super.onResume();
		
		 IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		 // Marks a listed song as downloaded once its download finishes successfully
		 receiverDownloadComplete = new BroadcastReceiver() {
		 @Override
		 public void onReceive(Context context, Intent intent) {
			 long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			 int pos = 0;
			 int found = 0;
			 // Finds the first song whose download id matches the broadcast; when none does, found
			 // stays 0 and nothing is queried.
			 for(int i = 0;i<top.size();i++)
			  	if(top.get(i).donwloadID==reference){
			  		pos = i;
			  		found = 1;
			  		break;
			  	}
			if(found==1){
		        DownloadManager.Query query = new DownloadManager.Query();
		        query.setFilterById(reference);
		        Cursor c = manager.query(query);
		        // An empty cursor means the download manager has no row for this id, so the
		        // receiver closes it and returns.
		        if (!c.moveToFirst()) { c.close(); return; }
		            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
		            int status = c.getInt(columnIndex);
		            int columnFileName = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
		            String fileName = c.getString(columnFileName);
		            int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
		            int reason = c.getInt(columnReason);
		        
		            // Only STATUS_SUCCESSFUL marks the song and redraws the list; any other status
		            // is ignored.
		            switch (status) {
		            case DownloadManager.STATUS_SUCCESSFUL:
		              top.get(pos).downloaded = 1;
		              adapter.notifyDataSetChanged();
		              break;
		            }
		          c.close();
				}
			}};getActivity().registerReceiver(receiverDownloadComplete, intentFilter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Removes the receiver created by the matching onResume, so completions during pause do
		// not touch top.
		getActivity().unregisterReceiver(receiverDownloadComplete);
	}}
