/*
 * Robolectric tests of the bookshelf's audiobook page: edit and choice mode, the picks shown when
 * nothing is downloaded, and a downloaded audiobook's chapter list with swipe delete. They also
 * cover chapter playback through MediaService and deleting checked audiobooks. Downloads are made
 * beforehand through ListenTest.download, which fills the listen_download database and the audio
 * files. shelf() then opens MainActivity, moves to the bookshelf and its listen tab, and the small
 * helpers find and click views in that activity. Chapter ids are the item id with the chapter
 * number appended, for example 8012 for item 801's second row.
 */
package com.cyrano.fhfx.bookshelf;

import static com.cyrano.fhfx.listen.ListenTest.download;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrano.fhfx.AppTest;
import com.cyrano.fhfx.MainActivity;
import com.cyrano.fhfx.bookshelf.activity.ListenDwonloadChapterActivity;
import com.cyrano.fhfx.listen.ListenTest;
import com.cyrano.fhfx.listen.activity.ListenPlayerActivity;
import com.cyrano.fhfx.listen.info.ListenChapterInfo;
import com.cyrano.fhfx.listen.info.ListenItemInfo;
import com.cyrano.fhfx.listen.service.GlobalListenAction;
import com.cyrano.fhfx.listen.service.MediaService;
import com.cyrano.zgjcb.R;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class BookshelfTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so a test can drive the same MainActivity's lifecycle, as when coming back from the
	 * chapters screen.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	private void shelf() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Each step waits because the bookshelf and its tabs appear only after posted work runs,
		// and v returns null until then.
		main.findViewById(R.id.btn_3).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v(R.id.tab_listen) != null;
			}
		}));
		click(R.id.tab_listen);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v(R.id.gridview) != null;
			}
		}));
	}

	private View v(int id) {
		return main.findViewById(id);
	}

	private String t(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	/**
	 * The always-true condition makes waitFor run exactly one 20 ms looper step, so work posted by
	 * the click is done before the test goes on.
	 */
	private void click(int id) {
		v(id).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
	}

	/**
	 * Clicks the grid item at that position with a null view; the id passed equals the position.
	 */
	private void tap(int position) {
		((AdapterView<?>) v(R.id.gridview)).performItemClick(null, position, position);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
	}

	private void edit() {
		shelf();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v(R.id.txt_edit).isShown();
			}
		}));
		click(R.id.txt_edit);
	}

	private DbUtils db() {
		return DbUtils.create(app, "listen_download");
	}

	/**
	 * Expects exactly one audiobook on the shelf, taps it, and builds
	 * ListenDwonloadChapterActivity from the intent that tap recorded.
	 */
	private ListenDwonloadChapterActivity chapters() {
		shelf();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(v(R.id.gridview)).size() == 1;
			}
		}));
		tap(0);
		return Robolectric.buildActivity(ListenDwonloadChapterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/**
	 * Reads adapter items rather than views, so rows that are not laid out count too.
	 */
	private static List<Object> rows(ListView list) {
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++) {
			out.add(list.getItemAtPosition(i));
		}
		return out;
	}

	/**
	 * Waits until the row is laid out, then clicks the second child of the row's first child,
	 * which this test uses as the row's delete control.
	 */
	private static void swipeDelete(ListView list, int position) {
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > position;
			}
		}));
		((ViewGroup) ((ViewGroup) list.getChildAt(position)).getChildAt(0)).getChildAt(1).performClick();
	}

	@Test
	public void editShowsAgainAfterComingBackFromAnAudiobooksChapters() {
		download(801);
		chapters();
		// Leaving and returning reruns onRestart, onStart and onResume, after which edit must be
		// offered again.
		controller.pause().stop().restart().start().resume();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v(R.id.txt_edit).isShown();
			}
		}));
	}

	@Test
	public void editShowsOnListenPageWithDownloadsAndPagingLeavesChoiceMode() {
		download(801);
		shelf();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v(R.id.txt_edit).isShown();
			}
		}));
		View bar = v(R.id.choice_bar);
		click(R.id.txt_edit);
		// The edit button toggles between 取消 with the choice bar shown and 编辑 with the bar hidden.
		assertTrue(t(R.id.txt_edit).equals("取消") && bar.isShown());
		click(R.id.txt_edit);
		assertTrue(t(R.id.txt_edit).equals("编辑") && !bar.isShown());
		// Enters choice mode again and then leaves the tab: both edit and the bar must go. On
		// return, edit is back as 编辑.
		click(R.id.txt_edit);
		click(R.id.tab_newspaper);
		assertFalse(v(R.id.txt_edit).isShown() || bar.getVisibility() == View.VISIBLE);
		click(R.id.tab_listen);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v(R.id.txt_edit).isShown() && t(R.id.txt_edit).equals("编辑");
			}
		}));
	}

	@Test
	public void noDownloadsShowPicksUnlessPreferenceOffThenEmptyButtonOpensListenTab() {
		shelf();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With no downloads, and listen_picked not yet set to false, the grid shows the
				// three picks in NAMES order.
				return texts(v(R.id.gridview)).equals(Arrays.asList(ListenTest.NAMES));
			}
		}));
		assertFalse(v(R.id.txt_edit).isShown());
		tap(2);
		assertEquals(ListenPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Turning listen_picked off in the wzyk_fhfx preferences makes the next shelf show the
		// empty layout. The 500 ms wait must fail because the grid stays hidden.
		app.getSharedPreferences("wzyk_fhfx", Context.MODE_PRIVATE).edit().putBoolean("listen_picked", false).commit();
		shelf();
		assertFalse(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v(R.id.gridview).isShown();
			}
		}, 500));
		assertTrue(v(R.id.layout_empty_listen).isShown());
		assertEquals("听书空空，等您填满", t(R.id.txt_bookshelf_empty));
		// The empty page's button switches MainActivity to the listen section, shown by the title
		// 听书 and btn_5 being checked.
		click(R.id.btn_go);
		assertTrue(t(R.id.txt_title).equals("听书") && ((RadioButton) v(R.id.btn_5)).isChecked());
	}

	@Test
	public void downloadOpensChaptersWhoseSwipeDeleteMarksNotDownloaded() throws Exception {
		download(801);
		ListView list = chapters().findViewById(R.id.listView);
		assertEquals(Arrays.asList("1.第一章", "2.第二章", "3.第三章"), rows(list));
		// The path is read before deleting; the row stays in the database with a new state.
		String file = db().findById(ListenChapterInfo.class, 8012).getFile_path();
		// Deleting row 1 (chapter 8012) removes it from the list and its file from disk and sets
		// its download_state to 2. Item 801 still counts as downloaded until all three chapters
		// are gone, and then getDowndload is 0.
		swipeDelete(list, 1);
		assertEquals(Arrays.asList("1.第一章", "3.第三章"), rows(list));
		assertFalse(new File(file).exists());
		assertEquals(2, db().findById(ListenChapterInfo.class, 8012).getDownload_state());
		assertEquals(1, db().findById(ListenItemInfo.class, 801).getDowndload());
		swipeDelete(list, 0);
		swipeDelete(list, 0);
		assertEquals(0, db().findById(ListenItemInfo.class, 801).getDowndload());
	}

	@Test
	public void chapterTapPlaysItsFileWithPlayerBarUntilStop() throws Exception {
		download(802);
		ListView list = chapters().findViewById(R.id.listView);
		// Registers a 1000 ms duration for the chapter's local file so ShadowMediaPlayer can
		// prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(db().findById(ListenChapterInfo.class, 8022).getFile_path()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The static playback flag is reset, since another test in the same JVM may have left it
		// set.
		GlobalListenAction.isStart = false;
		list.performItemClick(null, 1, 1);
		// The tap only records a service start; building the service from that intent with start
		// id 1 is what runs it.
		ServiceController<MediaService> c = Robolectric.buildService(MediaService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		MediaService s = c.get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GlobalListenAction.isPlaying;
			}
		}));
		// The player bar is a view added through the service's window manager: it shows 听书播放 while
		// playing and is gone after the stop broadcast and destroy.
		assertTrue(windows(s).contains("听书播放"));
		app.sendBroadcast(new Intent("stop"));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(s).isStoppedBySelf();
			}
		}));
		c.destroy();
		assertFalse(windows(s).contains("听书播放"));
	}

	/**
	 * Gathers the texts of every view added through the context's window manager, as Robolectric's
	 * shadow lists them.
	 */
	private static List<String> windows(Context c) {
		ShadowWindowManagerImpl wm = Shadow.extract(c.getSystemService(Context.WINDOW_SERVICE));
		List<String> shown = new ArrayList<String>();
		for (View view : wm.getViews()) {
			shown.addAll(texts(view));
		}
		return shown;
	}

	@Test
	public void emptyPicksShowTheEmptyViewAndEndTheRefresh() {
		// An empty listen_list with status_code 100 leaves no picks. The grid's grandparent is
		// searched, so the refresh header's text must be gone as well.
		reply("listen.hot.list", 200, "{\"result\":{\"status_info\":{\"status_code\":100},\"listen_list\":[]}}");
		shelf();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v(R.id.layout_empty_listen).isShown();
			}
		}));
		assertFalse(texts((View) v(R.id.gridview).getParent().getParent()).contains("正在刷新…"));
	}

	@Test
	public void choiceCountsFollowChecksAndSelectAllToggles() {
		download(801, 802, 803);
		edit();
		// Select all checks all three and flips its label. A tap in choice mode toggles one check,
		// and the delete label and checked count follow.
		click(R.id.txt_selectAll);
		assertChoice("取消全选", 3);
		tap(1);
		assertChoice("全选", 2);
		tap(1);
		assertChoice("取消全选", 3);
		click(R.id.txt_selectAll);
		assertChoice("全选", 0);
	}

	private void assertChoice(String selectAll, int n) {
		assertEquals(selectAll, t(R.id.txt_selectAll));
		assertEquals("删除所选(" + n + ")", t(R.id.txt_delete));
		assertEquals(n, ((AbsListView) v(R.id.gridview)).getCheckedItemCount());
	}

	@Test
	public void deleteRemovesCheckedAudiobooksAndTheirFiles() throws Exception {
		download(801, 802, 803);
		edit();
		String kept = db().findById(ListenChapterInfo.class, 8021).getFile_path();
		String gone = db().findById(ListenChapterInfo.class, 8033).getFile_path();
		// Checks positions 0 and 2 (items 801 and 803), leaving 802, whose name is 海边的灯塔. Chapter
		// 8021's file must stay, while 8033's file goes and its row is marked 2.
		tap(0);
		tap(2);
		click(R.id.txt_delete);
		assertEquals(Arrays.asList("海边的灯塔"), texts(v(R.id.gridview)));
		assertTrue(new File(kept).exists() && !new File(gone).exists());
		assertEquals(2, db().findById(ListenChapterInfo.class, 8033).getDownload_state());
		assertEquals(0, db().findById(ListenItemInfo.class, 801).getDowndload() + db().findById(ListenItemInfo.class, 803).getDowndload());
		assertTrue(t(R.id.txt_edit).equals("编辑") && !v(R.id.choice_bar).isShown());
		// Deleting the last audiobook ends on the empty layout with edit hidden.
		click(R.id.txt_edit);
		tap(0);
		click(R.id.txt_delete);
		assertTrue(v(R.id.layout_empty_listen).isShown() && !v(R.id.txt_edit).isShown());
	}
}
