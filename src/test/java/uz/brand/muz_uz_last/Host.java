package uz.brand.muz_uz_last;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import uz.brand.muz_uz_last.bd.BdAPI;
import uz.brand.muz_uz_last.g.response.Song;
import uz.brand.muz_uz_last.helper.MusicService;

/**
 * Does the host's part that Robolectric leaves out: a touch screen, the device's Music folder, the real
 * MusicService behind bindService, a duration for every media source (nothing is decoded), ready
 * after a short delay as a stream would be, and players that answer a call in a wrong state as a
 * device's do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
	static final int SONG_MS = 3000, PREPARE_MS = 100;
	static Process server;
	final List<DataSource> played = new ArrayList<>();
	Application app;
	MusicService service;

	@Before
	public void host() {
		app = RuntimeEnvironment.getApplication();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC).mkdirs();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(SONG_MS, PREPARE_MS);
		});
		ShadowMediaPlayer.setCreateListener(
				(player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		service = Robolectric.setupService(MusicService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
				service.onBind(null));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	MainActivity main() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Lets the main looper's clock run on, as the app's time passes. */
	static void play(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Page i of a section's ViewPager. */
	static View page(Fragment section, int i) {
		return section.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
	}

	static View page(MainActivity activity, String section, int i) {
		return page(activity.getSupportFragmentManager().findFragmentByTag(section), i);
	}

	static ListView list(View page) {
		return (ListView) page.findViewById(R.id.listView1);
	}

	/** The texts a screen shows, a line each. */
	static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	static void select(MainActivity activity, int item) {
		activity.mDrawerList.performItemClick(null, item, item);
		idle();
	}

	static void click(ListView list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		idle();
	}

	DataSource lastPlayed() {
		return played.get(played.size() - 1);
	}

	/** A finished download: a file in the music folder and its row in the Songs table. */
	Song stored(String artist, String title, String link, boolean fileThere) throws IOException {
		Song song = new Song();
		song.artist = artist;
		song.title = title;
		song.download_link = link;
		song.downloaded = 1;
		File file = new File(Environment.getExternalStorageDirectory(), "Music/MUZ_UZ/" + artist + " - " + title + ".mp3");
		file.getParentFile().mkdirs();
		if (fileThere) {
			new FileOutputStream(file).close();
		}
		song.adres = file.getPath();
		song.id = (int) new BdAPI(app).pushCard(song);
		return song;
	}

	/** Lays a list out again at once, which calls its scroll listener as a scroll does. */
	static void relayout(View list) {
		list.requestLayout();
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/** Waits until the requests sent so far are answered: the app's AsyncTasks run one after another. */
	static void answered() throws Exception {
		FutureTask<Void> last = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		last.get(15, TimeUnit.SECONDS);
		idle();
	}

	/** Lets background work (server answers, downloads) end on the main looper, and the screen draw its frames. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		for (idle(); !done.getAsBoolean(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the catalogue server of stubs/ as the README does, once, on the app's server address. */
	void startCatalogue() throws Exception {
		URI address = URI.create(app.getString(R.string.server_url));
		if (server == null) {
			server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/server/CatalogueServer.java", String.valueOf(address.getPort())).inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		}
		waitFor(() -> {
			try (Socket socket = new Socket(address.getHost(), address.getPort())) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
	}
}
