/*
 * Robolectric tests that drive the magazine screens. They start from the main activity's magazine
 * tab and move through the column grid, an issue's directory, past issues, following, reading
 * rights and the downloaded shelf. Each step clicks an adapter item or button, then takes the
 * intent of the next started activity and opens it, so the started-activity queue carries the flow
 * from screen to screen. Asynchronous loads are awaited by polling the visible texts with waitFor.
 * Login lives in PersonUtil statics, which every test reads and sets.
 */
package com.cyrano.fhfx.magazine;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrano.fhfx.AppTest;
import com.cyrano.fhfx.LoadingActivity;
import com.cyrano.fhfx.MainActivity;
import com.cyrano.fhfx.magazine.activity.MagazineDirectoryActivity;
import com.cyrano.fhfx.magazine.activity.MagazineGrid;
import com.cyrano.fhfx.magazine.activity.MagazineHistoryActivity;
import com.cyrano.fhfx.magazine.down.MagazineDownloadService;
import com.cyrano.fhfx.magazine.info.Columndetail;
import com.cyrano.fhfx.newspaper.NewspaperArticlesReadActivity;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.zgjcb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MagazineTest extends AppTest {

	@Test
	public void recommendFillsColumnsAndOpensGridAndDirectory() {
		// tab() returns only after all three recommendation grids hold items, so the counts below
		// are final.
		MainActivity m = tab();
		assertEquals(View.VISIBLE, m.findViewById(R.id.ll_all).getVisibility());
		// The order is five-star, newest, hot: 4, 3 and 4 magazines.
		assertEquals(asList(4, 3, 4), asList(n(m, R.id.grid_five), n(m, R.id.grid_new), n(m, R.id.grid_hot)));
		assertTrue(texts(m.findViewById(R.id.ll_all)).containsAll(asList("五星名刊", "最新更新", "热门推荐", "健康之友")));
		// The five-star module's "more" link passes its column id and the whole detail list it
		// shows.
		m.findViewById(R.id.include_module_five).findViewById(R.id.text_more).performClick();
		Intent g = next(MagazineGrid.class);
		assertEquals("280", g.getStringExtra("column_id"));
		assertEquals(4, ((List<?>) g.getSerializableExtra("columndetails")).size());
		// The first hot magazine passes its item and latest-issue ids, its name, and the section
		// title as "name".
		click(m.findViewById(R.id.grid_hot), 0);
		Intent d = next(MagazineDirectoryActivity.class);
		assertEquals(asList("23", "632", "文史天地", "热门推荐"), asList(d.getStringExtra("Item_id"),
				d.getStringExtra("Lastest_id"), d.getStringExtra("Item_name"), d.getStringExtra("name")));
	}

	@Test
	public void gridListsGivenMagazinesAndOpensDirectory() {
		tab().findViewById(R.id.include_module_new).findViewById(R.id.text_more).performClick();
		// The grid is built from the very intent the "more" link started, so it shows exactly what
		// it was handed.
		Activity a = open(MagazineGrid.class, next(MagazineGrid.class));
		assertEquals("最新更新", ((TextView) a.findViewById(R.id.txt_title)).getText().toString());
		View grid = a.findViewById(R.id.gridview_magazine);
		assertEquals(asList("健康之友", "城市生活", "科学探索"), texts(grid));
		// Position 2 is the third magazine, 科学探索, whose ids 21 and 612 go into the directory
		// intent.
		click(grid, 2);
		Intent d = next(MagazineDirectoryActivity.class);
		assertEquals(asList("21", "612", "最新更新"), asList(d.getStringExtra("Item_id"), d.getStringExtra("Lastest_id"),
				d.getStringExtra("name")));
	}

	@Test
	public void directoryShowsIssueArticlesAndColumnMagazines() {
		// dir returns the directory intent before the activity exists, so the hold below is in
		// place before its first request.
		Intent i = dir(R.id.grid_five, 0);
		hold("magazine.item.info.get");
		Activity a = open(MagazineDirectoryActivity.class, i);
		ListView l = list(a);
		// While the item info reply is held back, the article rows must still appear: the list
		// does not wait for the header.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(l).contains("冬眠的秘密");
			}
		}));
		// Releasing the held replies lets the header (latest issue, issue count) and the column
		// footer fill in.
		clear("stub.hold.");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(l).containsAll(asList("最新:2026年第12期", "共2期", "冬眠的秘密", "雪花的六个角",
						"星星为什么会闪烁", "五星名刊"));
			}
		}));
		// The last row is the footer whose gv_comment grid lists the column's magazines; getView
		// builds it fresh from the adapter.
		AdapterView<?> foot = (AdapterView<?>) row(l, l.getAdapter().getCount() - 1).findViewById(R.id.gv_comment);
		assertEquals(3, foot.getAdapter().getCount());
		Columndetail c = (Columndetail) foot.getAdapter().getItem(0);
		// A footer magazine opens a new directory with its own ids and finishes this one, so
		// directories do not pile up.
		click(foot, 0);
		Intent d = next(MagazineDirectoryActivity.class);
		assertEquals(asList(c.getItem_id(), c.getLastest_id()), asList(d.getStringExtra("Item_id"), d.getStringExtra("Lastest_id")));
		assertTrue(a.isFinishing());
	}

	@Test
	public void unknownIssueShowsUnknownAndADownloadBroadcastLeavesItOpen() {
		// Lastest_id 699 replaces the clicked issue, and the header shows 未知 for it.
		Activity a = open(MagazineDirectoryActivity.class, dir(R.id.grid_five, 0).putExtra("Lastest_id", "699"));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(list(a)).contains("未知");
			}
		}));
		// The broadcast carries itemId as an int; after the main looper runs the receiver, the
		// directory must still be open.
		a.sendBroadcast(new Intent("download_ok").putExtra("itemId", 699));
		shadowOf(getMainLooper()).idle();
		assertFalse(a.isFinishing());
	}

	@Test
	public void historyListsPastIssuesAndOpensOne() {
		Activity a = open(MagazineDirectoryActivity.class, dir(R.id.grid_hot, 0));
		// The history button starts the past-issue screen and finishes the directory.
		a.findViewById(R.id.img_history).performClick();
		assertTrue(a.isFinishing());
		Activity h = open(MagazineHistoryActivity.class, next(MagazineHistoryActivity.class));
		View grid = h.findViewById(R.id.gridview_magazine);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(grid).equals(asList("2026年第12期", "2026年第11期"));
			}
		}));
		// The title is the magazine name followed by " 往期".
		assertEquals("文史天地 往期", ((TextView) h.findViewById(R.id.txt_title)).getText().toString());
		// Position 1 is 2026年第11期; the directory opened from it shows that issue as latest, along
		// with its own article.
		click(grid, 1);
		ListView l = list(open(MagazineDirectoryActivity.class, next(MagazineDirectoryActivity.class)));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(l).containsAll(asList("最新:2026年第11期", "运河边的古镇"));
			}
		}));
	}

	@Test
	public void historyListsEveryPageOfPastIssues() {
		// The intent is built by hand with magazine id 26, without passing through a directory.
		Activity h = open(MagazineHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MagazineHistoryActivity.class).putExtra("magazine_id", "26").putExtra("title", "读书月刊"));
		final AdapterView<?> grid = (AdapterView<?>) h.findViewById(R.id.gridview_magazine);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A count of 11 is reached only once every page of past issues has been added, not
				// just the first.
				return grid.getAdapter().getCount() == 11;
			}
		}));
		// Index 10 is the last and oldest entry; its issue id 661 goes into the directory intent.
		assertEquals("2026年第1期", texts(grid).get(10));
		click(grid, 10);
		assertEquals("661", next(MagazineDirectoryActivity.class).getStringExtra("Lastest_id"));
	}

	@Test
	public void followWorksAfterLoggingInFromTheDirectorysDialog() {
		// The controller is kept so that the lifecycle can be driven again after logging in.
		ActivityController<MagazineDirectoryActivity> c = Robolectric.buildActivity(MagazineDirectoryActivity.class,
				dir(R.id.grid_hot, 0)).setup();
		final ListView l = list(c.get());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(l).contains("最新:2026年第12期");
			}
		}));
		// Row 0 is the header that holds the follow button.
		View att = row(l, 0).findViewById(R.id.tv_attention);
		att.performClick();
		assertEquals("请先登录再关注哦", dialog());
		logIn("1001", "reader1");
		// The directory returns from the background as it would after a login screen, and then
		// follows with the new login.
		c.pause().stop().restart().start().resume();
		// Each toast(att) is one click, so these two clicks follow and then unfollow.
		assertEquals("关注成功", toast(att));
		assertEquals("取消关注成功", toast(att));
	}

	@Test
	public void articlesPastFreeCountAskForLoginThenRights() {
		// Loads the app config first; the reading limits asserted below come from it.
		config();
		ListView l = list(open(MagazineDirectoryActivity.class, dir(R.id.grid_new, 1)));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(l).contains("社区食堂的一天");
			}
		}));
		// List position 2 is the second article, because row 0 is the header; the reader gets
		// index 1 and all three articles.
		click(l, 2);
		Intent r = next(NewspaperArticlesReadActivity.class);
		assertEquals(1, r.getIntExtra("position", -1));
		assertEquals(3, ((List<?>) r.getSerializableExtra("magazine_articles")).size());
		// The third article needs login and then a reading right this user lacks; no reader
		// starts.
		click(l, 3);
		assertEquals("请先登录再阅读哦", dialog());
		logIn("1001", "reader1");
		click(l, 3);
		assertEquals("您还没有阅读权限，快去激活吧", dialog());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** User 1003 and magazine 25 are this test's own: no other test follows with them. */
	@Test
	public void followToggleIsCheckedOnOpeningAndNeedsLogin() {
		// Logging in before opening makes the directory check the follow state while it loads.
		logIn("1003", "reader3");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MagazineDirectoryActivity.class).putExtra("Item_id", "25")
				.putExtra("Lastest_id", "651").putExtra("columndetails", new ArrayList<Columndetail>());
		ListView l = list(open(MagazineDirectoryActivity.class, i));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(l).containsAll(asList("最新:2026年第12期", "候鸟的迁徙"));
			}
		}));
		TextView att = (TextView) row(l, 0).findViewById(R.id.tv_attention);
		// The button starts on attentionf, turns to attentiont after following, and goes back
		// after unfollowing.
		assertEquals(R.drawable.attentionf, bg(att));
		assertEquals("关注成功", toast(att));
		assertEquals(R.drawable.attentiont, bg(att));
		// A second directory for the same magazine must show attentiont from its check on opening.
		ListView l2 = list(open(MagazineDirectoryActivity.class, i));
		View att2 = row(l2, 0).findViewById(R.id.tv_attention);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bg(att2) == R.drawable.attentiont && texts(l2).containsAll(asList("最新:2026年第12期", "候鸟的迁徙"));
			}
		}));
		assertEquals("取消关注成功", toast(att2));
		assertEquals(R.drawable.attentionf, bg(att2));
		// Clearing the flag directly logs out without reopening; follow and download then both ask
		// for login.
		PersonUtil.login_state = false;
		att2.performClick();
		assertEquals("请先登录再关注哦", dialog());
		row(l2, 0).findViewById(R.id.tv_down).performClick();
		assertEquals("请先登录再下载哦", dialog());
	}

	@Test
	public void downloadedIssueShowsOnShelfAndOpensFromDatabase() {
		config();
		logIn("1001", "reader1");
		MainActivity m = tab();
		// Position 1 of the five-star grid is 城市生活.
		click(m.findViewById(R.id.grid_five), 1);
		ListView l = list(open(MagazineDirectoryActivity.class, next(MagazineDirectoryActivity.class)));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(l).containsAll(asList("最新:2026年第12期", "社区食堂的一天"));
			}
		}));
		View down = row(l, 0).findViewById(R.id.tv_down);
		// The click turns the button to downing and starts the download service. The test then
		// runs that service itself from the started intent, with flags 0 and start id 1.
		down.performClick();
		assertEquals(R.drawable.downing, bg(down));
		Robolectric.buildService(MagazineDownloadService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bg(down) == R.drawable.downt;
			}
		}));
		m.findViewById(R.id.btn_3).performClick();
		// Waits only for the shelf's magazine tab to exist; its result is not asserted.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return m.findViewById(R.id.tab_magazine) != null;
			}
		});
		m.findViewById(R.id.tab_magazine).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return n(m, R.id.gridview_magazine) == 1;
			}
		}));
		// A shelf entry joins the magazine name and the issue volume with a newline.
		assertEquals(asList("城市生活\n2026年第12期"), texts(m.findViewById(R.id.gridview_magazine)));
		click(m.findViewById(R.id.gridview_magazine), 0);
		Intent i = next(MagazineDirectoryActivity.class);
		Activity b = open(MagazineDirectoryActivity.class, i);
		ListView lb = list(b);
		View downB = row(lb, 0).findViewById(R.id.tv_down);
		// Opened from the shelf, the directory shows downt at once, cannot be clicked again, and
		// lists its articles without waiting.
		assertEquals(R.drawable.downt, bg(downB));
		assertFalse(downB.isClickable());
		assertTrue(texts(lb).containsAll(asList("社区食堂的一天", "骑行上班的人们")));
		click(lb, 1);
		// Result code 101 carries support count 9 for article 7010 at index 0.
		shadowOf(b).receiveResult(next(NewspaperArticlesReadActivity.class), 101, new Intent()
				.putExtra("art_support_count", "9").putExtra("position", 0).putExtra("id", "7010"));
		// A fresh directory from the same intent shows 赞 9, so the returned count was kept.
		assertTrue(texts(list(open(MagazineDirectoryActivity.class, i))).contains("赞 9"));
	}

	@Test
	public void emptyShelfButtonGoesToMagazineTab() {
		// A fresh main activity with nothing downloaded shows the empty shelf.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.btn_3).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return m.findViewById(R.id.btn_go_magazine) != null;
			}
		}));
		assertEquals(View.VISIBLE, m.findViewById(R.id.layout_empty_magazine).getVisibility());
		// The go button must switch to the magazine tab: the grids load, the title reads 期刊 and
		// btn_4 is checked.
		m.findViewById(R.id.btn_go_magazine).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return n(m, R.id.grid_five) == 4;
			}
		}));
		assertEquals("期刊", ((TextView) m.findViewById(R.id.txt_title)).getText().toString());
		assertTrue(((RadioButton) m.findViewById(R.id.btn_4)).isChecked());
	}

	private static MainActivity tab() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.btn_4).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The product is above zero only when all three grids exist and none is empty; n
				// gives 0 for a missing grid.
				return n(m, R.id.grid_five) * n(m, R.id.grid_new) * n(m, R.id.grid_hot) > 0;
			}
		}));
		return m;
	}

	private static Intent dir(int grid, int pos) {
		click(tab().findViewById(grid), pos);
		return next(MagazineDirectoryActivity.class);
	}

	private static void config() {
		// The config is cleared first, so the wait sees a fresh load rather than a value left by
		// an earlier test.
		PersonUtil.appConfigInfo = null;
		Robolectric.buildActivity(LoadingActivity.class).setup();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PersonUtil.appConfigInfo != null;
			}
		}));
	}

	private static Intent next(Class<?> c) {
		// Taking the next started activity removes it from the queue, so successive calls see
		// successive starts.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static int n(Activity a, int id) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
		// Gives 0 while the view is not yet inflated, so waits can poll before the tab exists.
		return v == null ? 0 : v.getAdapter().getCount();
	}

	/**
	 * Passes a null view, with the position also used as the id; listeners get only the position.
	 */
	private static void click(View v, int pos) {
		((AdapterView<?>) v).performItemClick(null, pos, pos);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.mlistview);
	}

	private static View row(ListView l, int i) {
		// Builds a fresh row from the adapter instead of reading a laid-out child, so it works
		// before the list is measured.
		return l.getAdapter().getView(i, null, l);
	}

	private static int bg(View v) {
		// The resource id the background drawable was loaded from, which is compared with the
		// R.drawable ids.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static String dialog() {
		// Message text of the latest alert dialog, read from its txt_msg view.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_msg)).getText().toString();
	}

	private static String toast(View v) {
		// The toast count before the click means an older toast with the same text cannot satisfy
		// the wait.
		int n = ShadowToast.shownToastCount();
		v.performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > n;
			}
		}));
		return ShadowToast.getTextOfLatestToast();
	}
}
