package uz.brand.muz_uz_last.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.widget.ProgressBar;

import uz.brand.muz_uz_last.bd.BdAPI;
import uz.brand.muz_uz_last.g.response.Song;

/**
 * Follows a song's download in the DownloadManager and moves the bar by the bytes so far; when the
 * download succeeds the song is marked downloaded in the Songs table. It stops when the download
 * fails or is removed.
 */
public class Progress implements Runnable {
	Song song;
	ProgressBar bar;
	Context context;

	public Progress(Song song, ProgressBar bar, Context context) {
		this.song = song;
		this.bar = bar;
		this.context = context;
	}

	@Override
	public void run() {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(song.donwloadID);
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
				new BdAPI(context).change_comment(song, BdAPI.DOWNLOADED, 1);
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
	}
}
