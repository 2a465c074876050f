/*
 * Runs the full-screen player for a song list held by a MusicService. newInstance hands in an
 * already-bound service, its intent, the state flags and the activity's compact control bar, and
 * onCreateView hides that bar, shows the current title and artist, and wires the four buttons.
 * Button handlers call the service and swap play and pause visibility, while m_start and
 * callback_functon start a Handler loop that refreshes the time labels and seek bar every 100 ms.
 * Dragging the seek bar stops that loop, seeks, and restarts it. onDestroy stops the loop and the
 * service and shows the control bar again.
 */
package uz.brand.muz_uz_last;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.util.ArrayList;

import uz.brand.muz_uz_last.bd.BdAPI;
import uz.brand.muz_uz_last.g.response.Song;
import uz.brand.muz_uz_last.helper.MusicService;
import uz.brand.muz_uz_last.helper.MusicService.MusicBinder;
import uz.brand.muz_uz_last.helper.Utilities;

public class PlayrFragment extends Fragment implements
		
	OnSeekBarChangeListener {

	// list ui element
	ImageButton btn_play;
	ImageButton btn_next;
	ImageButton btn_prev;
	ImageButton btn_pause;
	SeekBar bar;
	ImageView img_mp3;
	// variable
	private boolean paused = false, playbackPaused = false;
	TextView t_start;
	TextView t_end;
	TextView name_song_played;
	BdAPI api;
	private MusicService musicSrv;
	private Intent playIntent;
	private LinearLayout myt_player_control;
	private ArrayList<Song> songList;
	/**
	 * Gates m_getDuration, m_getCurrentPosition and m_isPlaying. It comes either from newInstance
	 * or from musicConnection once the service connects.
	 */
	private boolean musicBound = false;
	/**
	 * True only when this fragment made the bind itself in onStart, so onDestroy unbinds just that
	 * connection.
	 */
	private boolean selfBound = false;
	private Handler mHandler = new Handler();

	// create
	public static PlayrFragment newInstance(Boolean paused, Boolean playbackPaused,
			MusicService musicSrv, Intent playIntent, boolean musicBound,
			LinearLayout myt_player_control, ArrayList<Song> songList) {
		// Values go straight into fields. onCreateView dereferences myt_player_control, songList
		// and musicSrv, so all three must be non-null by then.
		PlayrFragment fragment = new PlayrFragment();
		fragment.paused = paused;
		fragment.playbackPaused = playbackPaused;
		fragment.musicSrv = musicSrv;
		fragment.playIntent = playIntent;
		fragment.musicBound = musicBound;
		fragment.myt_player_control = myt_player_control;
		fragment.songList = songList;
		return fragment;
	}

	Utilities utils;
	// create
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.player, container, false);
		api = new BdAPI(getActivity());
		utils = new Utilities();
		// hide controller
		myt_player_control.setVisibility(View.GONE);
		btn_play = (ImageButton) v.findViewById(R.id.btnPlay);
		btn_prev = (ImageButton) v.findViewById(R.id.btnPrevious);
		btn_next = (ImageButton) v.findViewById(R.id.btnNext);
		btn_pause = (ImageButton) v.findViewById(R.id.btnPause);
		
		name_song_played=(TextView)v.findViewById(R.id.songTitle);
		// The list is indexed by the service's current index, so songList must hold at least
		// getIndexSong() + 1 entries.
		name_song_played.setText(songList.get(musicSrv.getIndexSong()).title+"\n"+songList.get(musicSrv.getIndexSong()).artist);
	
		t_start = (TextView) v.findViewById(R.id.songCurrentDurationLabel);
		
		t_end = (TextView) v.findViewById(R.id.songTotalDurationLabel);
		
		
		bar = (SeekBar) v.findViewById(R.id.songProgressBar);
		bar.setOnSeekBarChangeListener(this);
		img_mp3 = (ImageView) v.findViewById(R.id.img_mp3);
		// The listeners must be in place before callback_functon, which shows the pause button and
		// starts the progress loop.
		setController();
		callback_functon(songList, musicSrv.getIndexSong());

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Binding and starting happen only when no intent was passed in, which means the caller
		// had no bound service to share.
		if (playIntent == null) {
			playIntent = new Intent(getActivity(), MusicService.class);
			selfBound = getActivity().bindService(playIntent, musicConnection,
					Context.BIND_AUTO_CREATE);
			getActivity().startService(playIntent);
		}
	}

	@Override
	public void onDestroy() {
		if (selfBound)
			getActivity().unbindService(musicConnection);
		// Without this the self-rescheduling task would keep touching views after the fragment is
		// gone.
		mHandler.removeCallbacks(mUpdateTimeTask);
		getActivity().stopService(playIntent);
		myt_player_control.setVisibility(View.VISIBLE);
		musicSrv = null;
		super.onDestroy();
	}

	private void setController() {
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playNext();
			}
		});

		btn_prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playPrev();
			}
		});

		btn_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_start();
			}
		});

		btn_pause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_pause();
			}
		});
	}

	// play next
	private void playNext() {
		// The title is read after the service has moved, so it shows the new song's index.
		musicSrv.playNext();
		if (playbackPaused) {
			setController();
			playbackPaused = false;
		}
		
		name_song_played.setText(songList.get(musicSrv.getIndexSong()).title+"\n"+songList.get(musicSrv.getIndexSong()).artist);
		
		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
	}

	// play previous
	private void playPrev() {
		musicSrv.playPrev();
		if (playbackPaused) {
			setController();
			playbackPaused = false;
		}
		
		name_song_played.setText(songList.get(musicSrv.getIndexSong()).title+"\n"+songList.get(musicSrv.getIndexSong()).artist);
		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
	}

	// start
	public void m_start() {
		// Restarts the 100 ms progress loop, because m_pause does not stop it.
		musicSrv.go();
		updateProgressBar();
		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
	}

	// pause
	public void m_pause() {
		playbackPaused = true;
		musicSrv.pausePlayer();
		btn_play.setVisibility(View.VISIBLE);
		btn_pause.setVisibility(View.GONE);
	}

	// ___ m_getDuration
	public int m_getDuration() {
		// Returns 0 unless the service is bound and playing, so a paused track shows 0:00 as its
		// total.
		if (musicSrv != null && musicBound && musicSrv.isPng())
			return musicSrv.getDur();
		else
			return 0;
	}

	// ___m_getCurrentPosition
	public int m_getCurrentPosition() {
		if (musicSrv != null && musicBound && musicSrv.isPng())
			return musicSrv.getPosn();
		else
			return 0;
	}

	// ___m_seekTo - playar u tomon qaytarish
	public void m_seekTo(int pos) {
		musicSrv.seek(pos);
	}

	// isPlaying
	public boolean m_isPlaying() {
		if (musicSrv != null && musicBound)
			return musicSrv.isPng();
		return false;
	}

	// getBufferPercentage
	public int m_getBufferPercentage() {
		// These answer with fixed values and ask nothing of the service.
		return 0;
	}

	// canPause
	public boolean m_canPause() {
		return true;
	}

	// canSeekBackward
	public boolean m_canSeekBackward() {
		return true;
	}

	// canSeekForward
	public boolean m_canSeekForward() {
		return true;
	}

	// getAudioSessionId
	public int m_getAudioSessionId() {
		return 0;
	}

	private ServiceConnection musicConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Hands this fragment's songList to the service, so the service plays from the same
			// list the fragment shows.
			MusicBinder binder = (MusicBinder) service;
			// get service
			musicSrv = binder.getService();
			// pass list
			musicSrv.setList(songList);
			musicBound = true;
		}

		public void onServiceDisconnected(ComponentName name) {
			musicBound = false;
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (paused) {
			setController();
			paused = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	Song currentSong = new Song();
	// refreshes the time labels and progress bar, and the title when a song ends
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			long totalDuration = m_getDuration();
			long currentDuration = m_getCurrentPosition();

			
			t_end.setText(""+utils.milliSecondsToTimer(totalDuration));
			t_start.setText(""+utils.milliSecondsToTimer(currentDuration));
			int progress = utils.getProgressPercentage(currentDuration,
					totalDuration);
			bar.setProgress(progress);
			// Both values are 0 whenever nothing is playing, because the getters return 0. Each
			// tick while paused therefore also rewrites the title from the service index, and the
			// index is checked only against the upper end of the list.
			if (totalDuration==currentDuration){
				if (musicSrv != null && musicSrv.getIndexSong() < songList.size()) {
					currentSong =  songList.get(musicSrv.getIndexSong());
					name_song_played.setText(currentSong.title+"\n"+currentSong.artist);
				}

			}
			// The task reschedules itself indefinitely. Only removeCallbacks in updateProgressBar,
			// onStartTrackingTouch or onDestroy ends the loop.
			mHandler.postDelayed(this, 100);
		}
	};

	public void updateProgressBar() {
		// Removing first keeps repeated calls from running two loops at once.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Pauses the refresh so the loop doesn't pull the thumb back while the user drags it.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		// Reads the duration straight from the service, without the bound and playing check in
		// m_getDuration. progressToTimer then turns the seek bar's progress into a position within
		// that duration.
		int totalDuration = musicSrv.getDur();
		int currentPosition = utils.progressToTimer(seekBar.getProgress(),
				totalDuration);

		// forward or backward to certain seconds
		m_seekTo(currentPosition);

		// update timer progress again
		updateProgressBar();

	}

	// call from player interface
	public void callback_functon(ArrayList<Song> songList, int position) {
		btn_play.setVisibility(View.GONE);
		btn_pause.setVisibility(View.VISIBLE);
		// Looks up the current song in the local database by its download link and, if it is
		// found, loads the picture from its stored adres. The position argument is not used for
		// this lookup.
		Song m_song = api.searchInDB(songList.get(musicSrv.getIndexSong()).download_link);
		if (m_song != null)
			utils.load_picture_from_mp3(m_song.adres, img_mp3);

		updateProgressBar();
	}

}
