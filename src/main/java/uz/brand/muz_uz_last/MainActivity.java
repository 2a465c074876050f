/*
 * Runs the app's main screen: a navigation drawer that swaps content fragments into R.id.content,
 * a compact player bar driven by a bound MusicService, and a banner WebView that reloads on a
 * timer. List fragments report a tapped song through the listener callbacks. The activity then
 * stores that list in songList, hands it to the service, starts playback and updates the title,
 * buttons and seek bar. One Handler polls the service every 100 ms to move the seek bar, and a
 * second Handler reloads the banner every 20 seconds, giving it zero height when offline. The
 * playback controls dereference musicSrv, so they depend on the connection made in onStart having
 * arrived.
 */
package uz.brand.muz_uz_last;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

import uz.brand.muz_uz_last.bd.BdAPI;
import uz.brand.muz_uz_last.g.Instruments;
import uz.brand.muz_uz_last.g.response.Song;
import uz.brand.muz_uz_last.helper.MSingltone;
import uz.brand.muz_uz_last.helper.MusicService;
import uz.brand.muz_uz_last.helper.Utilities;
import uz.brand.muz_uz_last.mening_musica.All_track;
import uz.brand.muz_uz_last.mening_musica.Favorite;
import uz.brand.muz_uz_last.mening_musica.Folders;
import uz.brand.muz_uz_last.muz_uz.News;
import uz.brand.muz_uz_last.muz_uz.Popular;
import uz.brand.muz_uz_last.muz_uz.Recommend;

/**
 * Each fragment listener interface lets a content fragment pass a song list and a chosen index
 * back here. The SeekBar listener turns dragging the bar into a seek on the service.
 */
public class MainActivity extends SherlockFragmentActivity implements
		All_track.onAllEventListener, Folders.onFoldersEventListener,
		Favorite.onFavoriteEventListener, Popular.onPopularEventListener,
		News.onNewsEventListener, Tinglab_korilganlar.onTinglabEventListener,
		Recommend.onRecommendEventListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * paused is set in onPause and cleared in onResume after the controls are rewired.
	 * playbackPaused is set by m_pause and cleared when a track change or new list rewires the
	 * controls. musicBound is true only between onServiceConnected and onServiceDisconnected.
	 */
	private boolean paused = false, playbackPaused = false, musicBound = false;
	/**
	 * Assigned from the binder in onServiceConnected and nulled in onDestroy, so it is null until
	 * the connection arrives.
	 */
	private MusicService musicSrv;
	private Intent playIntent;
	/**
	 * The list the service is currently playing from; the callback methods replace it wholesale.
	 * It is indexed with musicSrv.getIndexSong() to show title and artist, so it must stay the
	 * same list last passed to setList.
	 */
	public ArrayList<Song> songList = new ArrayList<Song>();
	MSingltone ms;
	ImageView go_to_music_player;
	LinearLayout full_player_control, myt_player_control;
	ImageButton btn_prev, btn_next, btn_play, btn_pause;
	TextView name_song_played;
	SeekBar bar;
	Utilities utils;

	DrawerLayout mDrawerLayout;
	ActionBarDrawerToggle mDrawerToggle;
	ListView mDrawerList;
	private CharSequence mTitle, mDrawerTitle;
	private String[] mDrawerTitles;
	Button btn_expand;
	/**
	 * width comes from utils.DisplaySize and height is derived from it by utils.findHeight; both
	 * are used only to size the banner.
	 */
	int width, height;
	BdAPI api;
	WebView webView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		ms = MSingltone.getInstance();
		api = new BdAPI(this);
		utils = new Utilities();

		width = utils.DisplaySize(this);
		height = utils.findHeight(width);
		myt_player_control = (LinearLayout) findViewById(R.id.RelativeLayout);
		full_player_control = (LinearLayout) findViewById(R.id.mm_player);
		btn_expand = (Button) findViewById(R.id.button1);
		// Toggles the expanded player panel, switching the button icon to collapse when hiding it
		// and to expand when showing it.
		btn_expand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (full_player_control.isShown()) {
					full_player_control.setVisibility(View.GONE);
					btn_expand.setBackgroundResource(R.drawable.ic_action_collapse);
				} else {
					full_player_control.setVisibility(View.VISIBLE);
					btn_expand.setBackgroundResource(R.drawable.ic_action_expand);
				}
			}
		});
		webView = (WebView) findViewById(R.id.webView1);
		webView.setPadding(0, 0, 0, 0);
		// With a connection the banner gets its full derived height; otherwise its height is 0, so
		// it takes no vertical space. mStatusChecker repeats this same check on every reload.
		if (Instruments.getInstance(getApplicationContext())
				.hasInternetConnection()) {
			utils.msetSize(webView, width, height);
		} else {
			utils.msetSize(webView, width, 0);
		}
		load_url();
		// First banner reload runs mInterval ms after creation; from then on the runnable reposts
		// itself.
		mHandlerBanner.postDelayed(mStatusChecker, mInterval);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// swallow move events so the banner cannot be scrolled
		webView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Every action other than a move returns false, so taps still reach the page.
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}

		});
		btn_play = (ImageButton) findViewById(R.id.btn_play);
		btn_prev = (ImageButton) findViewById(R.id.btn_pre);
		btn_next = (ImageButton) findViewById(R.id.btn_next);
		btn_pause = (ImageButton) findViewById(R.id.btn_stop);
		go_to_music_player = (ImageView) findViewById(R.id.img_go_to_player);
		name_song_played = (TextView) findViewById(R.id.textView1);
		// The expanded panel starts hidden; the toggle button or a song started through the
		// callback methods shows it.
		full_player_control.setVisibility(View.GONE);
		bar = (SeekBar) findViewById(R.id.seekBar1);
		bar.setOnSeekBarChangeListener(this);
		// loadPath returns the saved folder path. On the first run it is null, so the folder name
		// is built from the standard Music directory constant plus /MUZ_UZ, created, and saved so
		// that later launches skip this step.
		String path = utils.loadPath(getApplicationContext());
		if (path == null) {
			Utilities.createDirIfNotExists(Environment.DIRECTORY_MUSIC
					+ "/MUZ_UZ");
			path = Environment.DIRECTORY_MUSIC + "/MUZ_UZ";
			utils.savePath(path, MainActivity.this);
		}
		// Must run after the buttons above are looked up, because it attaches listeners to each of
		// them.
		setController();
		// Both titles start as the activity title; the drawer toggle's callbacks swap them into
		// the action bar.
		mTitle = mDrawerTitle = getTitle();
		mDrawerTitles = getResources().getStringArray(R.array.drawer_titles);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		// set up the drawer's list view with items and click listener
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, mDrawerTitles));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// enable ActionBar app icon to behave as action to toggle nav drawer
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// ActionBar Color
		ActionBarColor();
		// Closing the drawer restores mTitle and shows the compact player bar again; that bar is
		// also handed to PlayrFragment.
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /*
							 * "close drawer" description for accessibility
							 */
		) {
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
				myt_player_control.setVisibility(View.VISIBLE);
			}

			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mDrawerTitle);
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Only a fresh start loads the first section; after recreation the fragment manager
		// restores the previous content fragment, and replacing it here would discard it.
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getSupportMenuInflater().inflate(R.menu.main, menu);
		// Links the action bar search widget to this activity's searchable configuration, so
		// submitted queries are routed through SearchManager.
		SearchManager searchManager = (SearchManager) this
				.getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu
				.findItem(R.id.action_search).getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// The home icon opens or closes the drawer directly; the item is still passed to super
			// afterwards.
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);

			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	/**
	 * Positions 0 to 4 replace R.id.content with one section fragment under its TAG, position 5
	 * finishes the activity, and any other position only closes the drawer. No back stack entry is
	 * added, so Back does not step through earlier sections.
	 */
	private void selectItem(int position) {
		// update the main content by replacing fragments
		switch (position) {
		case 0:
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content, MUZ_UZ.newInstance(),
							MUZ_UZ.TAG)
					.commit();
			break;
		case 1:
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content,
							Mening_musica.newInstance(),
							Mening_musica.TAG).commit();
			break;
		case 2:
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content,
							Tinglab_korilganlar.newInstance(),
							Tinglab_korilganlar.TAG).commit();
			break;
		case 3:
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content,
							Sozlovlar.newInstance(),
							Sozlovlar.TAG).commit();
			break;
		case 4:
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content,
							Dastur_haqida.newInstance(),
							Dastur_haqida.TAG).commit();
			break;
		case 5:
			this.finish();
			break;

		default:
			break;
		}

		// close the drawer
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	public void ActionBarColor() {
		Drawable myDrawable = getResources().getDrawable(R.drawable.bar_bg);
		getSupportActionBar().setBackgroundDrawable(myDrawable);
	}

	public void onStart() {
		super.onStart();
		// The null check makes the bind and start happen once per activity instance, even though
		// onStart runs every time the activity becomes visible. Starting as well as binding keeps
		// the service running independently of the binding until onDestroy stops it.
		if (playIntent == null) {
			playIntent = new Intent(this, MusicService.class);
			bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
			startService(playIntent);
		}
		// Each onStart sets the screen name to MUZUZ and sends one app-view hit.
		Tracker myTracker = GoogleAnalytics.getInstance(this).getTracker(
				"UA-XXXXXXXX-X");
		myTracker.set("&cd", "MUZUZ");

		// This screen name value will remain set on the tracker and sent with
		// hits until it is set to a new value or to null.
		myTracker.send(MapBuilder.createAppView().build());

	}

	/**
	 * On connection, the binder yields the service, which receives the current songList before
	 * musicBound becomes true; the m_ query methods report 0 or false until then.
	 */
	private ServiceConnection musicConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
			// get service
			musicSrv = binder.getService();
			// pass list
			musicSrv.setList(songList);
			musicBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			musicBound = false;
		}
	};

	/**
	 * Unbinds and stops the started service and removes the banner and progress tasks before the
	 * activity goes away, then clears the reference.
	 */
	public void onDestroy() {
		unbindService(musicConnection);
		stopRepeatingTask();
		mHandler.removeCallbacks(mUpdateTimeTask);
		stopService(playIntent);
		musicSrv = null;
		super.onDestroy();
	}

	/**
	 * Attaches click listeners to the bar's buttons. It is called again from onResume and whenever
	 * playback resumes after a pause; each call simply replaces the listeners with equivalent
	 * ones.
	 */
	private void setController() {
		go_to_music_player.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The player fragment receives the current flags, service, intent, bar view and
				// list. The transaction is added to the back stack, so Back returns to the section
				// that was showing. Before any song is chosen there is nothing to show.
				if (songList.isEmpty())
					return;
				final String TAG_FRAGMENT = "PlayrFragment";
				Fragment newFragment = PlayrFragment.newInstance(paused,
						playbackPaused, musicSrv, playIntent, musicBound,
						myt_player_control,songList);
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.content, newFragment, TAG_FRAGMENT);
				ft.addToBackStack(null);
				ft.commit();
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

	/**
	 * The service moves its own index first, and the label is then read from songList at that new
	 * index. If playback was paused, the controls are rewired and the flag is cleared before the
	 * pause button is shown. Before any song is chosen both do nothing.
	 */
	private void playNext() {
		if (songList.isEmpty())
			return;
		musicSrv.playNext();
		if (playbackPaused) {
			setController();
			playbackPaused = false;
		}
		name_song_played.setText(songList.get(musicSrv.getIndexSong()).title
				+ "\n" + songList.get(musicSrv.getIndexSong()).artist);
		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
	}

	private void playPrev() {
		if (songList.isEmpty())
			return;
		musicSrv.playPrev();
		if (playbackPaused) {
			setController();
			playbackPaused = false;
		}
		name_song_played.setText(songList.get(musicSrv.getIndexSong()).title
				+ "\n" + songList.get(musicSrv.getIndexSong()).artist);
		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
	}

	/**
	 * Resumes playback through the service and schedules another progress update, then swaps the
	 * play button for the pause button.
	 */
	public void m_start() {
		musicSrv.go();
		updateProgressBar();
		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
	}

	/**
	 * The flag set here makes the next track change or new list rewire the controls and clear it.
	 */
	public void m_pause() {
		playbackPaused = true;
		musicSrv.pausePlayer();
		updateProgressBar();
		btn_play.setVisibility(View.VISIBLE);
		btn_pause.setVisibility(View.GONE);

	}

	/**
	 * Returns 0 unless the service is bound and playing, so while paused the progress task reads 0
	 * for both duration and position.
	 */
	public int m_getDuration() {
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
		return false;
	}

	/**
	 * Fixed answers: no buffer percentage or audio session id is reported, and pausing and seeking
	 * in either direction are always allowed.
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
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rewires the controls only when returning from a pause, not on the first resume after
		// onCreate.
		if (paused) {
			setController();
			paused = false;
		}
	}

	@Override
	public void onStop() {
		// Stop the analytics tracking
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

	/**
	 * Posts mUpdateTimeTask after 100 ms in place of a pending one; the task then reposts itself
	 * every 100 ms until the seek bar listener or onDestroy removes it.
	 */
	public void updateProgressBar() {
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	private Handler mHandler = new Handler();
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long totalDuration = m_getDuration();
			long currentDuration = m_getCurrentPosition();

			// Updating progress bar
			int progress = utils.getProgressPercentage(currentDuration,
					totalDuration);
			bar.setProgress(progress);
			// Equal values mean either the track reached its end or both are 0 because nothing is
			// playing. In either case the label is reread at the service's current index, so it
			// follows whichever song the service now holds, once the list holds that index.
			if (totalDuration == currentDuration && musicSrv != null
					&& musicSrv.getIndexSong() < songList.size()) {
				currentSong = songList.get(musicSrv.getIndexSong());
				name_song_played.setText(currentSong.title + "\n" + currentSong.artist);
			}
			// Running this thread after 100 milliseconds
			mHandler.postDelayed(this, 100);
		}
	};
	/**
	 * Holds the song last read by the progress task to refresh the label.
	 */
	Song currentSong = new Song();

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Removes the polling task again, then converts the bar's 0..100 progress back to a
		// position with progressToTimer against the song's duration, which the service gives
		// while paused too.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = musicSrv.getDur();
		int currentPosition = utils.progressToTimer(seekBar.getProgress(),
				totalDuration);

		// forward or backward to certain seconds
		m_seekTo(currentPosition);

		// update timer progress again
		updateProgressBar();
	}

	/**
	 * The three local-library listeners (all tracks, folders, favorites) all go straight to
	 * callback_functon.
	 */
	@Override
	public void allEvent(ArrayList<Song> songList, int position) {
		callback_functon(songList, position);

	}

	@Override
	public void folderEvent(ArrayList<Song> songList, int position) {
		callback_functon(songList, position);
	}

	@Override
	public void favoriteEvent(ArrayList<Song> songList, int position) {
		callback_functon(songList, position);
	}

	/**
	 * Order matters: the service gets the new list before setSong indexes into it, then the mode
	 * flag 0, and only then playSong. The UI is updated afterwards: panel shown, bar reset to 1 of
	 * 100, pause button shown, polling started and the label set from the given list.
	 */
	public void callback_functon(ArrayList<Song> sllist, int position) {
		songList = sllist;
		musicSrv.setList(songList);
		musicSrv.setSong(position);
		musicSrv.set_online(0);
		musicSrv.playSong();
		full_player_control.setVisibility(View.VISIBLE);
		bar.setProgress(1);
		bar.setMax(100);
		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
		updateProgressBar();
		name_song_played.setText(sllist.get(position).title + "\n"
				+ sllist.get(position).artist);
		// If playback had been paused, the controls are rewired and the flag is cleared, leaving
		// the pause button visible.
		if (playbackPaused) {
			setController();
			playbackPaused = false;
			btn_play.setVisibility(View.GONE);
			btn_pause.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same flow as callback_functon, except the service is given mode flag 1 and the bar starts at
	 * 0.
	 */
	public void callback_function_internet(ArrayList<Song> sllist, int position) {
		songList = sllist;
		musicSrv.setList(songList);
		musicSrv.setSong(position);
		musicSrv.set_online(1);
		musicSrv.playSong();
		full_player_control.setVisibility(View.VISIBLE);
		bar.setProgress(0);
		bar.setMax(100);
		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
		updateProgressBar();
		name_song_played.setText(sllist.get(position).title + "\n"
				+ sllist.get(position).artist);
		if (playbackPaused) {
			setController();
			playbackPaused = false;
			btn_play.setVisibility(View.GONE);
			btn_pause.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A nonzero downloaded value plays locally. All rows of the Songs table are loaded, and for each
	 * stored row the first list entry with the same download_link, compared ignoring case, gets
	 * that row's adres and downloaded = 1. For example, a stored row with link "A" and a saved
	 * adres marks a list entry with link "a" as downloaded with that adres. The list then plays
	 * through callback_functon; downloaded == 0 goes to callback_function_internet unchanged.
	 */
	@Override
	public void newsEvent(ArrayList<Song> songList, int position, int downloaded) {

		if (downloaded != 0) {
			ArrayList<Song> dbs = api.getData("Songs", null, new Song());
			for (Song itm1 : dbs) {
				for (Song itm : songList) {
					if (itm1.download_link.equalsIgnoreCase(itm.download_link)) {
						itm.adres = itm1.adres;
						itm.downloaded = 1;
						break;
					}
				}
			}
			callback_functon(songList, position);
		} else {
			callback_function_internet(songList, position);
		}
	}

	/**
	 * Same matching against the Songs table as newsEvent, for the popular list.
	 */
	@Override
	public void popularEvent(ArrayList<Song> songList, int position, int downloaded) {

		if (downloaded != 0) {
			ArrayList<Song> dbs = api.getData("Songs", null, new Song());
			for (Song itm1 : dbs) {
				for (Song itm : songList) {
					if (itm1.download_link.equalsIgnoreCase(itm.download_link)) {
						itm.adres = itm1.adres;
						itm.downloaded = 1;
						break;
					}
				}
			}
			callback_functon(songList, position);
		} else {
			callback_function_internet(songList, position);
		}
	}

	/**
	 * Same matching against the Songs table as newsEvent, for the listened-to list.
	 */
	@Override
	public void tinglabEvent(ArrayList<Song> songList, int position, int downloaded) {
		if (downloaded != 0) {
			ArrayList<Song> dbs = api.getData("Songs", null, new Song());
			for (Song itm1 : dbs) {
				for (Song itm : songList) {
					if (itm1.download_link.equalsIgnoreCase(itm.download_link)) {
						itm.adres = itm1.adres;
						itm.downloaded = 1;
						break;
					}
				}
			}
			callback_functon(songList, position);
		} else {
			callback_function_internet(songList, position);
		}
	}

	/**
	 * Same matching against the Songs table as newsEvent, for the recommended list.
	 */
	@Override
	public void recEvent(ArrayList<Song> songList, int position, int downloaded) {
		if (downloaded != 0) {
			ArrayList<Song> dbs = api.getData("Songs", null, new Song());
			for (Song itm1 : dbs) {
				for (Song itm : songList) {
					if (itm1.download_link.equalsIgnoreCase(itm.download_link)) {
						itm.adres = itm1.adres;
						itm.downloaded = 1;
						break;
					}
				}
			}
			callback_functon(songList, position);
		} else {
			callback_function_internet(songList, position);
		}
	}

	/**
	 * The same delay is used for the first post in onCreate and for every repost.
	 */
	private int mInterval = 20000; // banner refresh interval: 20 seconds
	private Handler mHandlerBanner = new Handler();
	/**
	 * Resizes the banner by connectivity, reloads the page and reposts itself, so reloads continue
	 * until stopRepeatingTask removes the pending post.
	 */
	Runnable mStatusChecker = new Runnable() {
		@Override
		public void run() {
			if (Instruments.getInstance(getApplicationContext())
					.hasInternetConnection()) {
				utils.msetSize(webView, width, height);
			} else {
				utils.msetSize(webView, width, 0);
			}
			load_url();
			mHandlerBanner.postDelayed(mStatusChecker, mInterval);
		}
	};

	/**
	 * Runs one reload immediately on the calling thread, and that run schedules the next one.
	 * Calling it while a post is already pending starts a second chain of reloads.
	 */
	void startRepeatingTask() {
		mStatusChecker.run();
	}

	void stopRepeatingTask() {
		mHandlerBanner.removeCallbacks(mStatusChecker);
	}

	/**
	 * JavaScript is enabled before every load of the bundled Banner.html asset.
	 */
	public void load_url() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/Banner.html");

	}

	/**
	 * Returns the input as a whole-number percentage of 108, truncated: 216 gives 200 and 54 gives
	 * 50.
	 */
	private int getScale(int screeSIze) {
		int d_screen = 108;
		Double val = new Double(screeSIze) / new Double(d_screen);
		val = val * 100d;
		return val.intValue();
	}
}
