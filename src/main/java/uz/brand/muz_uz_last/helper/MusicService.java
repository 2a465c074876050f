/*
 * Keeps the song list, a current index and one MediaPlayer, and is reached through MusicBinder or
 * the MSingltone field it sets on creation. A caller sets the list, the index and the online flag,
 * then calls playSong. Playback starts once asynchronous preparation ends, and the end of a song
 * moves to the next, wrapping at the end of the list.
 */
package uz.brand.muz_uz_last.helper;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

import uz.brand.muz_uz_last.g.response.MusicHistory;
import uz.brand.muz_uz_last.g.response.Song;

/**
 * Plays the list it is given with one MediaPlayer: with flag_internet 1 a song's listen_link is
 * streamed, with 0 its file (adres) is played. Each song it starts goes into the listening history,
 * and the next song starts when one ends.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	public int flag_internet = 0;
	private MediaPlayer player;
	private ArrayList<Song> songs = new ArrayList<Song>();
	private int songPosn = 0;
	private final IBinder musicBind = new MusicBinder();
	private Utilities utils = new Utilities();

	public class MusicBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		MSingltone.getInstance().musServ = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return musicBind;
	}

	@Override
	public void onDestroy() {
		player.release();
		super.onDestroy();
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list affect what plays.
	 */
	public void setList(ArrayList<Song> theSongs) {
		songs = theSongs;
	}

	/**
	 * No range check: playSong reads this index directly, so it must lie within the list.
	 */
	public void setSong(int songIndex) {
		songPosn = songIndex;
	}

	public int getIndexSong() {
		return songPosn;
	}

	public void set_online(int flag) {
		flag_internet = flag;
	}

	public void playSong() {
		// Reset first, so setDataSource is allowed whatever state the player was in.
		player.reset();
		Song song = songs.get(songPosn);
		MusicHistory history = utils.loadMusic(this);
		if (history == null) {
			history = new MusicHistory();
		}
		// History is saved before the source is set, so a song that fails to load is still
		// recorded.
		utils.addOnce(song, history.musicHistory);
		utils.saveMusic(history, this);
		try {
			player.setDataSource(flag_internet == 1 ? song.listen_link : song.adres);
			player.prepareAsync();
		} catch (Exception e) {
			Log.e("MUSIC SERVICE", "Error setting data source", e);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playNext();
	}

	/**
	 * Returning true marks the error handled, so onCompletion does not run and playback stops
	 * instead of skipping ahead.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mp.reset();
		return true;
	}

	public void playPrev() {
		songPosn--;
		if (songPosn < 0) {
			songPosn = songs.size() - 1;
		}
		playSong();
	}

	public void playNext() {
		songPosn++;
		if (songPosn >= songs.size()) {
			songPosn = 0;
		}
		playSong();
	}

	public void go() {
		player.start();
	}

	public void pausePlayer() {
		player.pause();
	}

	public int getDur() {
		return player.getDuration();
	}

	public int getPosn() {
		return player.getCurrentPosition();
	}

	public void seek(int posn) {
		player.seekTo(posn);
	}

	public boolean isPng() {
		return player.isPlaying();
	}
}
