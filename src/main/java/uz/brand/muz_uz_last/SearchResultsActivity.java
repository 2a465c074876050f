/*
 * Shows the results of a search query as a song list and plays a chosen song through a bound
 * MusicService, with a small control bar on screen. handleIntent splits the query and calls mReq,
 * whose callback replaces the contents of the static top list and refreshes the adapter. Scrolling
 * to the end of the list calls mReq again with a larger amount. Tapping a row goes through
 * pre_play to callback_function_internet, which hands top to the service and starts playback,
 * while mUpdateTimeTask polls the service every 100 ms to move the seek bar. A download-complete
 * receiver, registered in onResume and removed in onPause, marks finished downloads in top.
 */
package uz.brand.muz_uz_last;

import android.app.ActionBar;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import uz.brand.muz_uz_last.bd.BdAPI;
import uz.brand.muz_uz_last.g.API;
import uz.brand.muz_uz_last.g.ICallback;
import uz.brand.muz_uz_last.g.request.ReqGetSearch;
import uz.brand.muz_uz_last.g.response.ResGetTop;
import uz.brand.muz_uz_last.g.response.Song;
import uz.brand.muz_uz_last.helper.MSingltone;
import uz.brand.muz_uz_last.helper.MusicService;
import uz.brand.muz_uz_last.helper.Utilities;

public class SearchResultsActivity extends FragmentActivity implements SeekBar.OnSeekBarChangeListener{
    /**
     * Static list shared by the adapter, the service and the receiver. onCreate makes a new one,
     * and callback_function_internet replaces it with the list it is given.
     */
    public static ArrayList<Song>top=new ArrayList<Song>();
    GTopAdapter adapter;
    String[]queryWords;
    /**
     * While true, the scroll listener starts no new request. It is set for the length of each
     * request, and it stays true for good once count_req reaches 100.
     */
    boolean loadingMore=false;
    /**
     * The result count to ask for next. handleIntent resets it to 10, and each scroll-triggered
     * load raises it by 10.
     */
    int count_req=10;
    String pred_str="";
    View loadMoreView;
    ProgressBar pb;
    ListView lv;
    BdAPI api;
    RelativeLayout main;
    MusicService musicService;
    Utilities utils;
    MSingltone ms;
    RelativeLayout content;
    ImageButton btn_next, btn_pause, btn_prev, btn_play;
    TextView name_song_played;
    private MusicService musicSrv;
    private LinearLayout myt_player_control;
    
    private Intent playIntent;
    private boolean paused = false, playbackPaused = false;
    private boolean musicBound = false;
    ImageView go_to_music_player;
    SeekBar bar;
	String   path_load="";
	private TextView txtQuery;

	
    ////////////////////////////////////////DownLoader////////////////////////////////////////////////////////////
	
	DownloadManager manager;
	private BroadcastReceiver receiverDownloadComplete;
    private Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_listview);
        
    	ActionBar actionBar = getActionBar();
		Drawable actionBackgroundDrawable = getResources().getDrawable(R.drawable.bar_bg);
		actionBar.setBackgroundDrawable(actionBackgroundDrawable);
        
        content=(RelativeLayout)findViewById(R.id.content_ll);
        main=(RelativeLayout)findViewById(R.id.main_ll);
        main.setVisibility(View.GONE);
        utils=new Utilities();
    	path_load=utils.loadPath(this);
    	
    	content.setVisibility(View.VISIBLE);
        lv = (ListView)findViewById(R.id.listView1);
    	pb=(ProgressBar) findViewById(R.id.progressBar1);
    	pb.setVisibility(View.GONE);
        //////////////BD//////////////////////////////
        ms=MSingltone.getInstance();
        musicService=ms.musServ;
    	api=new BdAPI(this); 
    	utils=new Utilities();
		manager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        loadMoreView=((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loadmore, null, false);
        // A new list is built before the adapter is made, so the adapter and the static field
        // point at the same object.
        top=new ArrayList<Song>();
        adapter=new GTopAdapter(getApplicationContext(), top);
        lv.setAdapter(adapter);
        lv.setTextFilterEnabled(true);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // A load starts only when the last row is on screen, no request is in flight, the
                // count is at most 100 and a query exists. The value passed is the count before
                // the increase, so after a search for 10 the scroll loads ask for 10, 20, 30 and
                // so on.
                if((lastInScreen == totalItemCount) && !(loadingMore) && count_req<=100&&queryWords!=null){
                	mReq(count_req,queryWords);
                	count_req+=10;
                }
            }
        });
       
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The row's tag is cast to Integer and used as an index into top, so each row must
				// carry its position as an Integer tag. The downloaded flag decides whether
				// pre_play looks up the stored local copy.
				if (top.get((Integer) view.getTag()).downloaded == 1) {

					pre_play(top, Integer.parseInt(view.getTag().toString()), 1);

				} else {
					pre_play(top, Integer.parseInt(view.getTag().toString()), 0);
				}

				
			}
		});      
        myt_player_control = (LinearLayout) findViewById(R.id.RelativeLayout);
		btn_play = (ImageButton) findViewById(R.id.btn_play);
		btn_prev = (ImageButton) findViewById(R.id.btn_pre);
		btn_next = (ImageButton) findViewById(R.id.btn_next);
		btn_pause = (ImageButton) findViewById(R.id.btn_stop);
		go_to_music_player = (ImageView) findViewById(R.id.img_go_to_player);
		go_to_music_player.setVisibility(View.INVISIBLE);
		name_song_played = (TextView) findViewById(R.id.textView1);
		myt_player_control.setVisibility(View.GONE);
		bar = (SeekBar) findViewById(R.id.seekBar1);
		bar.setOnSeekBarChangeListener(this);
		// Wires the control buttons; onResume and the play paths call it again after a pause.
		setController();
		
		// Handles the launching intent here; later searches arrive through onNewIntent while the
		// activity stays alive.
		handleIntent(getIntent());
		
		 
    }
	@Override
	protected void onNewIntent(Intent intent) {
	    // Replaces the stored intent so that getIntent returns the latest search.
	    setIntent(intent);
	    handleIntent(intent);
	}
	
	
	
	private void handleIntent(Intent intent) {
	    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	      String query = intent.getStringExtra(SearchManager.QUERY);
	     
	      // remember the query for search suggestions
	      SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
	              SuggestionProvider.AUTHORITY, SuggestionProvider.MODE);
	      // Saves the raw query in the suggestion database whose authority and mode
	      // SuggestionProvider declares.
	      suggestions.saveRecentQuery(query, null);
     
	      count_req=10;
	      queryWords=new String[2];
	      queryWords[0]="";
	      queryWords[1]="";
	      
	      // Splits the query at the first space only. For example, "a b c" gives "a" and "b c",
	      // and "rock" gives "rock" and an empty second word.
	      Integer ind_prob=query.indexOf(" ");
	      
	      
	      // split the query at the first space
	      if(ind_prob!=-1){
	    	  queryWords[0]=query.substring(0, query.indexOf(" "));
	    	  queryWords[1]=query.substring(query.indexOf(" ")+1, query.length());
	      }else queryWords[0]=query;
	      // Each new search starts again from 10 results.
	      mReq(count_req,queryWords); 
	      
	      
	    }
	}

    public void mReq(int amount,final String[]words){
        // Blocks further scroll loads until one of the callbacks runs.
        loadingMore=true;
        API api = new API(this, new ICallback() {
   
            @Override
            public void success(Object response) {
                Log.e("succes", "ResGetTop");
                main.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                ResGetTop res = (ResGetTop)response;
                // The list is cleared and filled again rather than appended to, because each
                // request asks for the whole first amount of results and not just the next page.
                top.clear();
                for(Song item:res.songs){
                       top.add(item);
                }
                adapter.notifyDataSetChanged();
                loadingMore=false;
                // At 100 or more, loadingMore stays true so the scroll listener never fires again,
                // and the footer view is taken off the list.
                if(count_req>=100){
                	loadingMore=true;
                	lv.removeFooterView(loadMoreView);
                }
            }
   
            @Override
            public void fail(Integer error) {
                Log.e("fail", "ResGetTop");
                // A failure with a numeric code hides the list and shows the error panel, whose
                // refresh button repeats the request with the current count and words.
                main.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
                main.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                main.findViewById(R.id.btn_refresh).setVisibility(View.VISIBLE);
                ((Button)main.findViewById(R.id.btn_refresh)).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        mReq(count_req,queryWords);
                    }
                });
                main.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
            }

			@Override
			public void fail(String error) {
                main.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
				// A failure with a message keeps the current list and only shows a toast.
				Toast.makeText(SearchResultsActivity.this, error, Toast.LENGTH_SHORT).show();
				
			}
        });
        
        ReqGetSearch request = new ReqGetSearch();
        request.y_amount =amount;
        // Joins the two words back with a space before encoding. A one-word query therefore ends
        // in an encoded trailing space.
        request.z_q = "?q="+Uri.encode(words[0]+" "+words[1]);
        api.makeGetRequest(request,new ResGetTop());
    }


    @Override
	public void onResume() {
		super.onResume();
		if (paused) {
			setController();
			paused = false;
		}
		
		
	    // A new receiver is built and registered on each resume; onPause unregisters it, so the
	    // two calls must stay paired.
	    IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	    receiverDownloadComplete=new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
	            int number=0;
	            boolean find_item=false;
	            
	            
	            for(int i=0;i<top.size();i++)
	            if(top.get(i).donwloadID==downloadId){number=i;find_item=true;break;}
	            if(find_item){
	        		DownloadManager.Query query = new DownloadManager.Query();
	        	    query.setFilterById(downloadId);
	        	    Cursor cursor = manager.query(query);
	        	    // If the download manager has no row for this id, the cursor is closed and
	        	    // nothing changes.
	        	    if (!cursor.moveToFirst()) { cursor.close(); return; }
	        	    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
	        	    int status = cursor.getInt(columnIndex);
	        	    int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
	        	    String savedFilePath = cursor.getString(columnReason);
	        	    columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
	        	    int reason = cursor.getInt(columnReason);
	        	    // Only a successful status marks the song as downloaded and redraws the list;
	        	    // any other status leaves it unchanged.
	        	    switch (status) {
	        	        case DownloadManager.STATUS_SUCCESSFUL:
	        	        	top.get(number).downloaded=1;
	        	        	adapter.notifyDataSetChanged();
	        	        	break;
	        	    }
	                
	                cursor.close();
	            }
	            }
	        };
	    registerReceiver(receiverDownloadComplete, intentFilter);
		
	    
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		unregisterReceiver(receiverDownloadComplete);
	}

	@Override
	public void onStart() {
		super.onStart();
		// playIntent doubles as a flag, so the service is bound and started only once for each
		// activity instance.
		if (playIntent == null) {
			playIntent = new Intent(this, MusicService.class);
			bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
			startService(playIntent);
		}

	}

	@Override
	public void onDestroy() {
		// Unbinds, stops the polling task and stops the service before the activity goes away.
		// After this, musicSrv is null.
		unbindService(musicConnection);
		mHandler.removeCallbacks(mUpdateTimeTask);
		stopService(playIntent);
		musicSrv = null;
		super.onDestroy();
		
		
	}

	// connect to the service
	private ServiceConnection musicConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
			// get service
			musicSrv = binder.getService();
			// pass list
			musicSrv.setList(top);
			// m_isPlaying, m_getDuration and m_getCurrentPosition report nothing until this flag
			// is set.
			musicBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			musicBound = false;
		}
	};

	private void setController() {

		go_to_music_player.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}

		});

		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playNext();
			}
		});

		btn_prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playPrev();
			}
		});

		btn_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				m_start();
			}
		});

		btn_pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_pause();
			}
		});

	}

	private void playNext() {
		musicSrv.playNext();
		if (playbackPaused) {
			setController();
			playbackPaused = false;
		}

		// Reads the new index back from the service so the title shown matches the song the
		// service chose.
		name_song_played.setText(top.get(musicSrv.getIndexSong()).title + "\n"
				+ top.get(musicSrv.getIndexSong()).artist);

		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
	}

	private void playPrev() {
		musicSrv.playPrev();
		if (playbackPaused) {
			setController();
			playbackPaused = false;
		}

		name_song_played.setText(top.get(musicSrv.getIndexSong()).title + "\n"
				+ top.get(musicSrv.getIndexSong()).artist);
		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
	}

	public void m_start() {
		musicSrv.go();
		updateProgressBar();
		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
	}

	public void m_pause() {

		playbackPaused = true;
		musicSrv.pausePlayer();
		updateProgressBar();
		btn_play.setVisibility(View.VISIBLE);
		btn_pause.setVisibility(View.GONE);

	}

	public int m_getDuration() {
		// Returns 0 unless the service is bound and playing, so a paused song reports no duration.
		if (musicSrv != null && musicBound && m_isPlaying())
			return musicSrv.getDur();
		else
			return 0;

	}

	public int m_getCurrentPosition() {
		if (musicSrv != null && musicBound && m_isPlaying())
			return musicSrv.getPosn();
		else
			return 0;
	}

	public void m_seekTo(int pos) {
		musicSrv.seek(pos);
	}

	public boolean m_isPlaying() {
		if (musicSrv != null && musicBound)

			return musicSrv.isPng();
		else
			return false;

	}

	public int m_getBufferPercentage() {
		return 0;

	}

	public boolean m_canPause() {
		return true;
	}

	public boolean m_canSeekBackward() {

		return true;
	}

	public boolean m_canSeekForward() {

		return true;
	}

	public int m_getAudioSessionId() {
		return 0;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// -------------------MUsic Controller END
	// --------------------------------------//
	
	
    public void updateProgressBar() {
        // Removing any pending run first keeps a single polling task queued, however often this is
        // called.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);        
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromTouch) {
        
    }
 
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the polling while the user drags, so the bar does not jump back under the finger.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }
 
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = musicSrv.getDur();
        // Converts the bar's progress into a play position with utils.progressToTimer and the
        // service's total duration, then restarts the polling.
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
        m_seekTo(currentPosition);
        updateProgressBar();
    }
     /**
      * The song whose title was last shown by the polling task.
      */
     Song currentSong=new Song();
    
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            long totalDuration = m_getDuration();
            long currentDuration = m_getCurrentPosition();
            int progress = utils.getProgressPercentage(currentDuration, totalDuration);
            bar.setProgress(progress);
            
            // Equal values mean the song has ended or nothing is playing, since both getters
            // return 0 when not playing. The title is then refreshed from the service's index, if
            // that index is inside top.
            if(totalDuration==currentDuration&&musicSrv!=null&&musicSrv.getIndexSong()<top.size()){
            	currentSong=top.get(musicSrv.getIndexSong());
            	name_song_played.setText(currentSong.title+"\n" +currentSong.artist);
            }
            // Schedules itself again, so polling goes on until removeCallbacks is called.
            mHandler.postDelayed(this, 100);
        }
    };
    
    public void callback_functon(ArrayList<Song> top, int position) {
		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
		updateProgressBar();
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
{
	 // Every menu item, including the home button, acts as Back.
	 onBackPressed(); // Implemented by activity
	 return super.onOptionsItemSelected(item);

 }

	
	
	
	/**
	 * A downloaded value other than 0 means a local copy exists. Stored rows from "Songs" are then
	 * matched to songList by download link, ignoring case; each match copies the local address and
	 * marks the song downloaded.
	 */
	public void pre_play(ArrayList<Song> songList, int position, int downloaded) {
		

		if (downloaded != 0) {
			ArrayList<Song> songList2 = api.getData("Songs", null, new Song());

			for (Song item : songList2) {
				for (Song item2 : songList) {
					if (item.download_link.equalsIgnoreCase(item2.download_link)) {
						item2.adres = item.adres;
						item2.downloaded = 1;
						break;
					}
				}
			}
			// Downloaded songs play with flag_internet set to 0; others play with 1.
			callback_function_internet(songList, position, 0);
		} else {
			callback_function_internet(songList, position, 1);

		}
		
	}
	
    public void callback_function_internet(ArrayList<Song> songList, int position,int flag_internet) {
		
		// Makes the given list the shared static list, then tells the service the list, the
		// position and the source before starting playback.
		SearchResultsActivity.top = songList;
		musicSrv.setList(songList);
		musicSrv.setSong(position);
		musicSrv.flag_internet = flag_internet;
		musicSrv.playSong();
		
		
		myt_player_control.setVisibility(View.VISIBLE);
		bar.setProgress(0);
		// The bar runs from 0 to 100, which is the range given to utils.progressToTimer when
		// seeking.
		bar.setMax(100);
		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
		
		updateProgressBar();
		name_song_played.setText(songList.get(position).title + "\n"
				+ songList.get(position).artist);
		
		
		if (playbackPaused) {
			setController();
			playbackPaused = false;
			btn_play.setVisibility(View.GONE);
			btn_pause.setVisibility(View.VISIBLE);
		}
	}
    
}
