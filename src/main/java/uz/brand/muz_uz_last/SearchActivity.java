/*
 * Android activity that searches a remote song API, shows the results in a list that grows as it
 * is scrolled, and drives a bound MusicService through a small player bar. Submitting a query
 * splits it in two, resets the request size to 10 and calls mReq. Each end-of-list scroll repeats
 * mReq with a larger size, and each success replaces the contents of the static list top. Tapping
 * a row hands top and the position to the service, flagged by whether the song is already in the
 * local database. The service is bound in onStart and released in onDestroy, a download-complete
 * receiver lives between onResume and onPause, and a Handler task refreshes the seek bar every 100
 * ms.
 */
package uz.brand.muz_uz_last;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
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
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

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

@SuppressLint("NewApi")
public class SearchActivity extends SherlockFragmentActivity implements SeekBar.OnSeekBarChangeListener,
		SearchView.OnQueryTextListener {

	/**
	 * Rows shown by the adapter and given to the service; onCreate swaps in a fresh list bound to
	 * the new adapter, and callback_function_internet reassigns it to the list it receives.
	 */
	public static ArrayList<Song> top = new ArrayList<Song>();
	Utilities utils;
	GTopAdapter adapter;
	BdAPI api;
	MSingltone ms;
	ListView lv;
	ProgressBar pb;
	DownloadManager manager;
	View loadMoreView;
	private BroadcastReceiver receiverDownloadComplete;
	RelativeLayout main;
	RelativeLayout content;
	/**
	 * Blocks scroll-triggered requests while one is pending; success clears it, except once
	 * count_req has reached 100, where it stays true so no further pages load.
	 */
	boolean loadingMore = false;
	/**
	 * Result count for the next request. Trace: submit asks for 10, the next end-of-list scroll
	 * asks for 10 again and then raises this to 20, and so on. After the request for 90 it becomes
	 * 100, and that success locks loading.
	 */
	int count_req = 10;
	private LinearLayout myt_player_control;
	ImageButton btn_play;
	ImageButton btn_prev;
	ImageButton btn_next;
	ImageButton btn_pause;
	ImageView go_to_music_player;
	TextView name_song_played;
	/**
	 * Holds the two halves of the last submitted query; it is null until the first submit, which
	 * keeps the scroll listener from requesting before any search.
	 */
	String[] query_parts;

	SeekBar bar;

	MusicService musicService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_listview);

		ActionBarColor();

		content = (RelativeLayout) findViewById(R.id.content_ll);
		main = (RelativeLayout) findViewById(R.id.main_ll);
		main.setVisibility(View.GONE);

		utils = new Utilities();
		path_load = utils.loadPath(SearchActivity.this);
		content.setVisibility(View.VISIBLE);
		lv = (ListView) findViewById(R.id.listView1);

		pb = (ProgressBar) findViewById(R.id.progressBar1);
		pb.setVisibility(View.GONE);
		ms = MSingltone.getInstance();
		musicService = ms.musServ;

		api = new BdAPI(this);
		utils = new Utilities();
		manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadMoreView = layoutInflater.inflate(R.layout.loadmore, null, false);
		// A fresh list here, so the adapter, the click handler and later the service all start
		// from the same instance.
		top = new ArrayList<Song>();
		adapter = new GTopAdapter(getApplicationContext(), top);
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true);
		// Loads the next page of results when the list is scrolled to the end
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView lw, final int firstVisibleItem,
					final int visibleItemCount, final int totalItemCount) {
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// True when the last row is on screen, and also for an empty list (0 + 0 == 0),
				// which is why the guard below checks loadingMore and query_parts.
				if (lastInScreen == totalItemCount) {
					if (!loadingMore && count_req <= 100 && query_parts != null) {
						mReq(count_req, query_parts);
						count_req += 10;
					}

				}
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						// Looks the row up in the local database by its download link. A hit
						// passes flag 0 and a miss passes flag 1, which the service receives as
						// flag_internet.
						Song m_song = api.searchInDB(top.get(position).download_link);

						if (m_song != null) {
							callback_function_internet(top, position, 0);
						} else {
							callback_function_internet(top, position, 1);
						}
					}
				});

		myt_player_control = (LinearLayout) findViewById(R.id.RelativeLayout);
		btn_play = (ImageButton) findViewById(R.id.btn_play);
		btn_prev = (ImageButton) findViewById(R.id.btn_pre);
		btn_next = (ImageButton) findViewById(R.id.btn_next);
		btn_pause = (ImageButton) findViewById(R.id.btn_stop);
		go_to_music_player = (ImageView) findViewById(R.id.img_go_to_player);
		name_song_played = (TextView) findViewById(R.id.textView1);
		// Stays hidden until the first song is started in callback_function_internet.
		myt_player_control.setVisibility(View.GONE);

		bar = (SeekBar) findViewById(R.id.seekBar1);
		bar.setOnSeekBarChangeListener(this);

		setController();
	}

	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.add("Search").setIcon(R.drawable.abs__ic_search);
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// The SearchView needs API 11 or later; on older versions the item carries only the icon
		// and no query field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
			searchView.setQueryHint("Ijrochi yoki qo‘shiq nomi");
			searchView.setOnQueryTextListener(this);
			searchItem.setActionView(searchView);
		}

		return true;
	}

	/**
	 * Multiplies by display density and truncates, e.g. 10 dp at density 1.5 gives 15 px and at
	 * 1.33 gives 13.
	 */
	public int picselsFromDP(int dp) {
		final float scale = getResources().getDisplayMetrics().density;
		float px = dp * scale;
		return (int) px;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle() == "Search") {
			onSearchRequested();
			return true;
		}
		return false;
	}

	/**
	 * Typing does nothing; a search runs only on submit.
	 */
	public boolean onQueryTextChange(String newText) {

		return true;
	}
String path_load="";
	/**
	 * Restarts paging at 10 for the new query. "abc def ghi" splits into "abc" and "def ghi",
	 * while a query with no space leaves the second part empty.
	 */
	public boolean onQueryTextSubmit(String query) {
		count_req = 10;
		query_parts = new String[] { "", "" };
		Integer ind_prob = query.indexOf(" ");

		// Split the query into the part before the first space and the rest
		if (ind_prob != -1) {
			query_parts[0] = query.substring(0, query.indexOf(" "));
			query_parts[1] = query.substring(query.indexOf(" ") + 1, query.length());
		} else {
			query_parts[0] = query;
		}
		mReq(count_req, query_parts);
		return true;
	}

	public void ActionBarColor() {
		Drawable colorDrawable = getResources().getDrawable(R.drawable.bar_bg);
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
	}

	/**
	 * Sets loadingMore before the asynchronous request so the scroll listener cannot stack
	 * requests; the callbacks below run when the API answers.
	 */
	public void mReq(int amount, String[] words) {
		loadingMore = true;
		API api = new API(this, new ICallback() {

			public void success(Object object) {
				Log.e("succes", "ResGetTop");

				main.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				ResGetTop res = (ResGetTop) object;
				// Each response replaces the list rather than appending to it, so every page
				// request asks for the whole count from the first result.
				top.clear();
				for (Song sd : res.songs) {
					top.add(sd);
				}
				adapter.notifyDataSetChanged();
				loadingMore = false;
				if (count_req >= 100) {
					loadingMore = true;
					lv.removeFooterView(loadMoreView);
				}
			}

			// Shows the error panel with a retry button. The retry repeats mReq with the current
			// count_req, which a scroll may already have raised by 10. loadingMore stays true
			// until a later success.
			public void fail(Integer object) {
				Log.e("fail", "ResGetTop");
				main.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
				main.findViewById(R.id.progressBar1).setVisibility(View.GONE);
				main.findViewById(R.id.btn_refresh).setVisibility(View.VISIBLE);
				((Button) main.findViewById(R.id.btn_refresh)).setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						mReq(count_req, query_parts);
					}
				});
				main.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
			}

			// Keeps the list visible and shows the returned message as a toast; loadingMore is
			// left as it was.
			public void fail(String object) {
				main.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				Toast.makeText(SearchActivity.this, object, Toast.LENGTH_SHORT).show();

			}
		});

		ReqGetSearch request = new ReqGetSearch();
		request.y_amount = amount;
		// The parts are joined back with one space and URI-encoded, so a one-word query "abc" is
		// sent as "abc " with the space encoded as %20.
		request.z_q = "?q=" + Uri.encode(words[0] + " " + words[1]);
		api.makeGetRequest(request, new ResGetTop());
	}

	@Override
	public void onResume() {
		super.onResume();
		// paused is set in onPause; the button listeners are attached again on return.
		if (paused) {
			setController();
			paused = false;
		}

		IntentFilter intentFilterDownloadComplete = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

		// Matches the finished download id against donwloadID of the songs in top. Only a hit
		// queries DownloadManager, and a successful status marks that song downloaded and
		// refreshes the list.
		receiverDownloadComplete = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				int pos = 0;
				int fl = 0;
				for (int i = 0; i < top.size(); i++) {
					if (top.get(i).donwloadID == reference) {
						fl = 1;
						pos = i;
						break;
					}
				}
				if (fl == 1) {
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(reference);
					Cursor c = manager.query(query);

					// The cursor is empty when the download entry no longer exists, so it is
					// closed and nothing is changed.
					if (!c.moveToFirst()) { c.close(); return; }

					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					int status = c.getInt(columnIndex);
					int fileNameIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
					c.getString(fileNameIndex);
					int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
					c.getInt(columnReason);

					switch (status) {
					case DownloadManager.STATUS_SUCCESSFUL:
						top.get(pos).downloaded = 1;
						adapter.notifyDataSetChanged();
						break;

					}
					c.close();
				}
			}
		};
		// Registered on every resume and unregistered in onPause, so the two calls stay paired.
		registerReceiver(receiverDownloadComplete, intentFilterDownloadComplete);

	}

	private boolean paused = false;
	private boolean playbackPaused = false;

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		unregisterReceiver(receiverDownloadComplete);
	}

	private MusicService musicSrv;
	private Intent playIntent;
	private boolean musicBound = false;

	@Override
	public void onStart() {
		super.onStart();
		// playIntent is null only on the first onStart of this instance, so binding and starting
		// happen once; onDestroy unbinds and stops the service.
		if (playIntent == null) {
			playIntent = new Intent(this, MusicService.class);
			bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
			startService(playIntent);
		}
	}

	@Override
	public void onDestroy() {
		unbindService(musicConnection);
		mHandler.removeCallbacks(mUpdateTimeTask);
		stopService(playIntent);
		musicSrv = null;
		super.onDestroy();
	}

	/**
	 * On connect the service receives the current top list. musicBound gates the duration,
	 * position and playing queries below.
	 */
	private ServiceConnection musicConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
			musicSrv = binder.getService();
			musicSrv.setList(top);
			musicBound = true;
		}

		public void onServiceDisconnected(ComponentName name) {
			musicBound = false;
		}
	};

	/**
	 * The player-screen button replaces R.id.content with a PlayrFragment built from the current
	 * playback state, the bound service, the control bar and top.
	 */
	private void setController() {

		go_to_music_player.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getSupportFragmentManager()
						.beginTransaction()
						.replace(
								R.id.content,
								PlayrFragment.newInstance(paused, playbackPaused, musicSrv, playIntent, musicBound,
										myt_player_control, top)).commit();
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playNext();

			}
		});
		btn_prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playPrev();
			}
		});
		btn_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_start();
			}
		});
		btn_pause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_pause();
			}
		});
	}

	/**
	 * The label reads the index from the service after it moves, so it names the song actually
	 * chosen; musicSrv must already be bound.
	 */
	private void playNext() {
		musicSrv.playNext();
		if (playbackPaused) {
			setController();
			playbackPaused = false;
		}
		name_song_played.setText(top.get(musicSrv.getIndexSong()).title + "\n" + top.get(musicSrv.getIndexSong()).artist);
		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
	}

	/**
	 * Mirrors playNext, moving backward.
	 */
	private void playPrev() {
		musicSrv.playPrev();
		if (playbackPaused) {
			setController();
			playbackPaused = false;
		}
		name_song_played.setText(top.get(musicSrv.getIndexSong()).title + "\n" + top.get(musicSrv.getIndexSong()).artist);
		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
	}

	// --------------------Media
	// player--------------------------------------------------
	private Handler mHandler = new Handler();

	public void m_start() {
		musicSrv.go();
		updateProgressBar();
		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets playbackPaused so the next next, prev or row tap attaches the button listeners again
	 * and clears it.
	 */
	public void m_pause() {
		playbackPaused = true;
		musicSrv.pausePlayer();
		updateProgressBar();
		btn_play.setVisibility(View.VISIBLE);
		btn_pause.setVisibility(View.GONE);
	}

	/**
	 * Reports 0 unless the service is bound and playing, so a paused or unbound player yields 0
	 * for both duration and position.
	 */
	public int m_getDuration() {
		if (musicSrv != null && musicBound && this.m_isPlaying())
			return musicSrv.getDur();
		else
			return 0;
	}

	public int m_getCurrentPosition() {

		if (musicSrv != null && musicBound && this.m_isPlaying())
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
		return false;
	}

	/**
	 * These fixed answers are not looked up from the service.
	 */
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

	/**
	 * Removing before posting leaves only one pending task; it then reposts itself every 100 ms
	 * until removed on seek-bar touch or in onDestroy.
	 */
	public void updateProgressBar() {
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long totalDuration = m_getDuration();
			long currentDuration = m_getCurrentPosition();
			int progress =   utils.getProgressPercentage(currentDuration, totalDuration);
			bar.setProgress(progress);
			// Running this thread after 100 milliseconds
			mHandler.postDelayed(this, 100);
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

	}

	/**
	 * Stops the updates while the user drags so the timer does not move the thumb under the
	 * finger.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Converts the 0–100 progress (max set in callback_function_internet) to a position using
		// the total duration, seeks there, then restarts the updates.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = musicSrv.getDur();
		int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
		m_seekTo(currentPosition);
		updateProgressBar();
	}

	// --------------------Media player
	// --------------------------------------------------

	public void callback_functon(ArrayList<Song> top2, int pos) {
		// Shows the pause button and restarts the 100 ms seek-bar updates.
		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
		updateProgressBar();
	}

	/**
	 * Points the service at the given list and row, passes fl (0 for a song found locally, 1
	 * otherwise) before playSong, then shows the control bar reset to 0 of 100.
	 */
	public void callback_function_internet(ArrayList<Song> top2, int pos, int fl) {
		top = top2;
		musicSrv.setList(top2);
		musicSrv.setSong(pos);
		musicSrv.flag_internet = fl;
		musicSrv.playSong();

		myt_player_control.setVisibility(View.VISIBLE);
		bar.setProgress(0);
		bar.setMax(100);
		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
		updateProgressBar();
		name_song_played.setText(top2.get(pos).title + "\n" + top2.get(pos).artist);

		// If pause was pressed earlier, the listeners are attached again and the flag cleared so
		// the bar matches the new song.
		if (playbackPaused) {
			setController();
			playbackPaused = false;
			btn_play.setVisibility(View.GONE);
			btn_pause.setVisibility(View.VISIBLE);
		}
	}
}
