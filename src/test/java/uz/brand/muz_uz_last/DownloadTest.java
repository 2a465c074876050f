/*
 * Follows one song's download through the catalogue's News and Popular pages. Clicking a song's
 * icon queues its download and stores its row, and rebinding the rows keeps a single progress
 * thread. A second click cancels the download, a finished download marks the row downloaded, and
 * after that the icon toggles the star.
 */
package uz.brand.muz_uz_last;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Arrays;

import uz.brand.muz_uz_last.bd.BdAPI;
import uz.brand.muz_uz_last.g.response.Song;
import uz.brand.muz_uz_last.helper.Progress;
import uz.brand.muz_uz_last.muz_uz.News;
import uz.brand.muz_uz_last.muz_uz.Popular;

public class DownloadTest extends Host {
	@Test
	public void downloadIsQueuedStoredCancelledAndMarkedDownloadedThenStarred() throws Exception {
		startCatalogue();
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// the shadow's ids start at 0, which the app reads as "not downloading"; a device's start at 1
		downloads.enqueue(new DownloadManager.Request(Uri.parse(app.getString(R.string.server_url))));
		MainActivity activity = main();
		ListView news = list(page(activity, MUZ_UZ.TAG, 0));
		waitFor(() -> News.top.size() >= 10);
		Song song = News.top.get(0);
		BdAPI songs = new BdAPI(app);

		icon(news).performClick();
		// Two requests: the placeholder queued above and this song's.
		assertEquals(2, shadowOf(downloads).getRequestCount());
		Song row = songs.searchInDB(song.download_link);
		assertEquals(0, (int) row.downloaded);
		// The row waits with downloaded 0 and the path the file will get in Music/MUZ_UZ.
		assertEquals(Environment.getExternalStorageDirectory() + "/Music/MUZ_UZ/" + song.artist + " - " + song.title
				+ ".mp3", row.adres);
		// The row's inset shows while the download is queued.
		assertTrue(news.getChildAt(0).findViewById(R.id.inset).isShown());
		BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) news.getAdapter()).getWrappedAdapter();
		// Rebinding the rows three times must still leave a single Progress thread running.
		for (int i = 0; i < 3; i++) {
			rows.notifyDataSetChanged();
			idle();
		}
		assertEquals(1, Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().equals(Progress.class.getName()))).count());

		// a song both lists show is downloaded, then removed elsewhere, as from the system's list of downloads
		icon(list(page(activity, MUZ_UZ.TAG, 1))).performClick();
		// The song at Popular position 0 is News position 2, so after rebinding both rows carry
		// the same download id.
		long onajon = Popular.top.get(0).donwloadID;
		rows.notifyDataSetChanged();
		idle();
		assertEquals(onajon, (long) News.top.get(2).donwloadID);
		// The download is removed and its completion broadcast is sent by hand.
		downloads.remove(onajon);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, onajon));
		idle();

		// Clicking a queued song's icon cancels it: its request goes and its row is deleted.
		icon(news).performClick();
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertNull(songs.searchInDB(song.download_link));

		// Queued again; the shadow request is then finished at 1000 of 1000 bytes, which Progress
		// reads as success and marks in the table.
		icon(news).performClick();
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(song.donwloadID));
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		request.setTotalSize(1000);
		request.setBytesSoFar(1000);
		waitFor(() -> songs.searchInDB(song.download_link).downloaded == 1);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) song.donwloadID));
		// After the completion broadcast the row hides its inset.
		waitFor(() -> !news.getChildAt(0).findViewById(R.id.inset).isShown());

		// a downloaded song's icon stars and unstars it
		icon(news).performClick();
		assertEquals(1, (int) songs.searchInDB(song.download_link).is_like);
		icon(news).performClick();
		assertEquals(0, (int) songs.searchInDB(song.download_link).is_like);
	}

	static View icon(ListView list) {
		return list.getChildAt(0).findViewById(R.id.rel_img);
	}
}
