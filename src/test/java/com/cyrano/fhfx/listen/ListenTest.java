/*
 * Robolectric tests of listening: the listen tab's picks open ListenPlayerActivity, a chapter tap
 * starts MediaService playback, and the player's download button drives ListenDownloadService. The
 * static helpers are shared with BookshelfTest. downloadIntent presses the button and captures the
 * service intent, startDownload runs it, and download waits until all three chapter rows of an
 * item are stored as downloaded. stopAllStopsDownloading points the chapters at a local socket so
 * the test decides when audio arrives.
 */
package com.cyrano.fhfx.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.cyrano.fhfx.AppTest;
import com.cyrano.fhfx.MainActivity;
import com.cyrano.fhfx.listen.activity.ListenPlayerActivity;
import com.cyrano.fhfx.listen.info.ListenChapterInfo;
import com.cyrano.fhfx.listen.info.ListenItemInfo;
import com.cyrano.fhfx.listen.service.GlobalListenAction;
import com.cyrano.fhfx.listen.service.ListenDownloadService;
import com.cyrano.fhfx.listen.service.MediaService;
import com.cyrano.zgjcb.R;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class ListenTest extends AppTest {
	/**
	 * Names of items 801 to 803 in order; downloadIntent indexes them by id minus 801, so only
	 * those three ids work.
	 */
	public static final String[] NAMES = {"青石巷的故事", "海边的灯塔", "星空下的旅人"};

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static ListenPlayerActivity player(Intent intent) {
		ListenPlayerActivity p = Robolectric.buildActivity(ListenPlayerActivity.class, intent).setup().get();
		// An enabled download button is taken as the sign that the player has loaded its chapters.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return p.findViewById(R.id.btn_download).isEnabled();
			}
		}));
		return p;
	}

	/** The download service's intent that the player's 下载 button sends. */
	static Intent downloadIntent(int id) {
		// Gson's lenient parsing takes the unquoted values; for example, id 802 gives item_name
		// 海边的灯塔.
		ListenItemInfo item = new Gson().fromJson("{item_id:" + id + ",item_name:" + NAMES[id - 801] + "}", ListenItemInfo.class);
		player(new Intent(app(), ListenPlayerActivity.class).putExtra("itemInfo", item)).findViewById(R.id.btn_download).performClick();
		return shadowOf(app()).getNextStartedService();
	}

	static ListenDownloadService startDownload(Intent intent) {
		// Runs the service with start id 1, which stopAllStopsDownloading later expects in
		// stopSelf.
		return Robolectric.buildService(ListenDownloadService.class, intent).create().startCommand(0, 1).get();
	}

	/** Downloads the audiobooks through the player's 下载 button. */
	public static void download(int... ids) {
		for (int id : ids) {
			startDownload(downloadIntent(id));
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// Each of these items has three chapters, so three rows in state 1 means the
					// download is complete.
					return saved(id) == 3;
				}
			}));
		}
	}

	static int saved(int id) throws Exception {
		// Counts the item's chapter rows whose download_state is 1; a null result counts as 0.
		List<?> rows = DbUtils.create(app(), "listen_download").findAll(Selector.from(ListenChapterInfo.class)
				.where("item_id", "=", id).and("download_state", "=", 1));
		return rows == null ? 0 : rows.size();
	}

	@Test
	public void tabPicksOpenPlayerThatListsAndPlaysChapters() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_5).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(main.findViewById(R.id.gridview)).equals(Arrays.asList(NAMES));
			}
		}));
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		ListenPlayerActivity p = player(shadowOf(app()).getNextStartedActivity());
		ListView list = p.findViewById(R.id.listview);
		assertEquals(Arrays.asList("1.第一章", "2.第二章", "3.第三章"), texts(list));
		// Gives the chapter's remote audio a 1000 ms duration so the shadow player can prepare and
		// start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.reader.example/audio/8022.mp3"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		list.performItemClick(null, 1, 1);
		Robolectric.buildService(MediaService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GlobalListenAction.isPlaying;
			}
		}));
	}

	@Test
	public void downloadSavesChapterRowsAndAudioFiles() throws Exception {
		download(801);
		DbUtils db = DbUtils.create(app(), "listen_download");
		assertEquals(1, db.findById(ListenItemInfo.class, 801).getDowndload());
		for (int c = 8011; c <= 8013; c++) {
			// Each chapter's file must hold exactly 10 bytes.
			assertEquals(10, new File(db.findById(ListenChapterInfo.class, c).getFile_path()).length());
		}
	}

	/**
	 * The chapters' audio comes from the test's own server, which answers only after stopAll: no chapter can be
	 * downloaded before it, and a chapter answered after it must not be saved.
	 */
	@Test
	public void stopAllStopsDownloading() throws Exception {
		// Port 0 picks a free loopback port. The accepting thread starts only after stopAll is
		// sent, so connections wait in the backlog and no chapter can finish before it.
		ServerSocket audio = new ServerSocket(0, 3, InetAddress.getByName("127.0.0.1"));
		Intent intent = downloadIntent(802);
		String chapters = intent.getStringExtra("chapters");
		assertTrue(chapters.contains("http://api.reader.example/audio/"));
		// Only the host part of the chapters extra is swapped for the local port; the audio paths
		// stay as they were.
		intent.putExtra("chapters", chapters.replace("http://api.reader.example/", "http://127.0.0.1:" + audio.getLocalPort() + "/"));
		ListenDownloadService s = startDownload(intent);
		// stopAll reaches the same running service as start id 2.
		s.onStartCommand(new Intent(app(), ListenDownloadService.class).setAction("stopAll"), 0, 2);
		Thread server = new Thread(new Runnable() {
			public void run() {
				serve(audio);
			}
		});
		server.setDaemon(true);
		server.start();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The service must call stopSelf with the first start's id 1.
				return shadowOf(s).getStopSelfId() == 1;
			}
		}));
		// Closing the socket makes accept throw, which ends the serving thread.
		audio.close();
		assertTrue(shadowOf(s).isStoppedBySelf());
		// No chapter of 802 may be stored as downloaded, even though the server answered after
		// stopAll.
		assertEquals(0, saved(802));
	}

	/** Answers every request with 10 bytes of audio until the socket is closed. */
	private static void serve(ServerSocket audio) {
		try {
			while (true) {
				Socket c = audio.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
				String line;
				// Reads lines until the blank line that ends the request, or until the stream
				// ends, without parsing them.
				while ((line = in.readLine()) != null && line.length() > 0) {
					// the request's header lines
				}
				// Content-Length matches the ten body bytes, and closing the socket ends each
				// connection after one reply.
				c.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 10\r\n\r\n0123456789".getBytes("UTF-8"));
				c.close();
			}
		} catch (IOException e) {
			// the test closed the socket
		}
	}
}
