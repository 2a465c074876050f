package uz.brand.muz_uz_last.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

import uz.brand.muz_uz_last.bd.BdAPI;
import uz.brand.muz_uz_last.g.response.Song;

/**
 * Follows a song's download in the DownloadManager and moves the bar by the bytes so far; when the
 * download succeeds the song is marked downloaded in the Songs table. It stops when the download
 * fails or is removed. One thread follows each download, moving the bar that was shown for it last.
 */
public class Progress implements Runnable {
	private static final Map<Long, Progress> running = new HashMap<Long, Progress>();
	Song song;
	volatile ProgressBar bar;
	Context context;
	final long id;

	public Progress(Song song, ProgressBar bar, Context context) {
		this.song = song;
		this.bar = bar;
		this.context = context;
		this.id = song.donwloadID;
	}

	/** Starts following the song's download, or hands the bar to the thread that follows it. */
	public static void follow(Song song, ProgressBar bar, Context context) {
		synchronized (running) {
			Progress progress = running.get(song.donwloadID);
			if (progress != null) {
				progress.bar = bar;
				return;
			}
			progress = new Progress(song, bar, context);
			running.put(progress.id, progress);
			new Thread(progress).start();
		}
	}

	@Override
	public void run() {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(id);
		try {
			while (true) {
				Cursor cursor = manager.query(query);
				if (!cursor.moveToFirst()) {
					cursor.close();
					return;
				}
				int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				long soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				cursor.close();
				if (total > 0) {
					bar.setProgress((int) (soFar * bar.getMax() / total));
				}
				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					song.downloaded = 1;
					new BdAPI(context).change_field(song, BdAPI.DOWNLOADED, 1);
					return;
				}
				if (status == DownloadManager.STATUS_FAILED) {
					return;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				}
			}
		} finally {
			synchronized (running) {
				if (running.get(id) == this) {
					running.remove(id);
				}
			}
		}
	}
}
