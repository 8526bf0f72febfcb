/*
 * Drives the newspaper reader screen through Robolectric, building it from an Intent and polling
 * with waitFor until asynchronous loads reach the views. Static helpers read a view's text, parse
 * the support count, click a view and return the toast it raises, and flatten the comment list.
 * The tests cover supporting an article once and the result sent back, the comment checks for
 * empty input and login, collecting a magazine article per user, and reopening collected articles
 * of each category. After logIn switches the user, each test builds a fresh reader from the same
 * Intent rather than reusing the open one.
 */
package com.cyrano.fhfx.newspaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrano.fhfx.AppTest;
import com.cyrano.fhfx.MainActivity;
import com.cyrano.fhfx.commen.ActionResponse;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.magazine.activity.MagazineDirectoryActivity;
import com.cyrano.fhfx.newspaper.NewspaperActionTest.Got;
import com.cyrano.fhfx.newspaper.api.NewspaperAction;
import com.cyrano.fhfx.newspaper.bean.NewspaperNewestListInfo;
import com.cyrano.fhfx.person.activity.CollectionArticleActivity;
import com.cyrano.fhfx.person.info.AppConfigInfo;
import com.cyrano.fhfx.person.info.CollectedArticleInfo;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.zgjcb.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ReaderTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The found view is cast to TextView, so the id must name a TextView or a subclass such as
	 * Button or EditText, or a ClassCastException is thrown.
	 */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void waitText(Activity a, int id, String s) {
		// The expected string is also the assertion message, so a timeout reports which text never
		// appeared.
		assertTrue(s, waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(text(a, id));
			}
		}));
	}

	public static NewspaperArticlesReadActivity read(Intent intent, String title) {
		// setup() runs the activity through create, start and resume; waiting for the title makes
		// sure the article has loaded before callers read its other fields.
		NewspaperArticlesReadActivity a = Robolectric.buildActivity(NewspaperArticlesReadActivity.class, intent).setup().get();
		waitText(a, R.id.read_title, title);
		return a;
	}

	public static int count(Activity a) {
		// Drops the first two characters of the support label and parses the rest, so a label of
		// two prefix characters followed by "12" gives 12; any other remainder throws
		// NumberFormatException.
		return Integer.parseInt(text(a, R.id.read_support).substring(2));
	}

	/** Clicks the view and returns the toast that follows. */
	public static String clickToast(Activity a, int id) {
		// The count is taken before the click so that only a toast raised by this click ends the
		// wait.
		int n = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > n;
			}
		}));
		return ShadowToast.getTextOfLatestToast();
	}

	public static String comments(Activity a) {
		// texts returns a List, and its toString gives the bracketed, comma-separated form, which
		// is why the comment assertion matches a leading "[".
		return texts(a.findViewById(R.id.read_comments)).toString();
	}

	/** The newest articles' page 1 handed to the reader as NewspaperNewestFragment does. */
	private Intent newest(int position) {
		Got<ActionResponse<NewspaperNewestListInfo>> got = new Got<>();
		// The picked list is fetched with an empty first argument for page 1, and the callback's
		// result is read back through got.get().
		new NewspaperAction(app).loadPickedListData("", 1, got);
		// The cast assumes getList returns an ArrayList, which putExtra needs as a Serializable.
		ArrayList<NewspaperNewestListInfo> list = (ArrayList<NewspaperNewestListInfo>) got.get().getList();
		// position indexes into the fetched list, so it must be below the list's size or list.get
		// throws.
		return new Intent(app, NewspaperArticlesReadActivity.class).putExtra("newspaperNewestListInfos", list)
				.putExtra("title", list.get(position).getItem_name()).putExtra("position", position);
	}

	@Test
	public void newestArticleSupportsOnceAndReturnsResult101() {
		NewspaperArticlesReadActivity a = read(newest(2), "城市绿道串起十座公园");
		assertEquals("读者周报", text(a, R.id.txt_title));
		assertEquals("本报记者 孙磊  2026-12-15", text(a, R.id.read_info));
		// The count is read first so the check after the click is relative, e.g. 7 before means 8
		// is expected.
		int n = count(a);
		a.findViewById(R.id.read_support).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(a) == n + 1;
			}
		}));
		// A second support click raises this toast instead of adding another support.
		assertEquals("您已赞过", clickToast(a, R.id.read_support));
		// Going back sets the result that is read below: code 101, the new count as a string, the
		// original position and the article id.
		a.onBackPressed();
		Intent r = shadowOf(a).getResultIntent();
		assertEquals(101, shadowOf(a).getResultCode());
		assertEquals(String.valueOf(n + 1), r.getStringExtra("art_support_count"));
		assertEquals(2, r.getIntExtra("position", -1));
		assertEquals("5014", r.getStringExtra("id"));
	}

	@Test
	public void commentsShowEmptyThenTheAddedOneAndNeedALogin() {
		Intent intent = newest(5);
		NewspaperArticlesReadActivity a = read(intent, "年货市场提前开张");
		// Comments load asynchronously, so the test waits for the empty placeholder before
		// sending.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.read_comment_empty).getVisibility() == View.VISIBLE;
			}
		}));
		// An empty input is refused first; with text entered but no user logged in, the send is
		// refused for login instead.
		assertEquals("请输入评论内容", clickToast(a, R.id.read_comment_send));
		((EditText) a.findViewById(R.id.read_comment_input)).setText("写得好");
		assertEquals("请先登录", clickToast(a, R.id.read_comment_send));
		logIn("1001", "reader1");
		// The same Intent is reused, so reader b shows the same article to the logged-in user.
		NewspaperArticlesReadActivity b = read(intent, "年货市场提前开张");
		((EditText) b.findViewById(R.id.read_comment_input)).setText("写得好");
		b.findViewById(R.id.read_comment_send).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The new comment is expected first in the list, formatted as the user name, a
				// full-width colon, the text and a newline.
				return comments(b).startsWith("[reader1：写得好\n");
			}
		}));
		assertEquals(View.GONE, b.findViewById(R.id.read_comment_empty).getVisibility());
	}

	@Test
	public void magazineArticleCollectIsCheckedAddedAndCancelledPerUser() {
		// Sets the shared static config from JSON before the main screen is built.
		PersonUtil.appConfigInfo = new Gson().fromJson("{\"free_magazine_article_num\":2}", AppConfigInfo.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.btn_4)).setChecked(true);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The null check covers the time before the tab's content is inflated; the wait
				// ends once the grid holds three items.
				return main.findViewById(R.id.grid_new) != null
						&& ((AdapterView<?>) main.findViewById(R.id.grid_new)).getCount() == 3;
			}
		}));
		((AdapterView<?>) main.findViewById(R.id.grid_new)).performItemClick(null, 1, 0);
		ListView list = Robolectric.buildActivity(MagazineDirectoryActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get().findViewById(R.id.mlistview);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(list).contains("骑行上班的人们");
			}
		}));
		list.performItemClick(null, 2, 0);
		// The reader's Intent is taken before logging in, so each reader below is built from it
		// under whichever user is current.
		Intent intent = shadowOf(app).getNextStartedActivity();
		logIn("1001", "reader1");
		NewspaperArticlesReadActivity a = read(intent, "骑行上班的人们");
		assertEquals("许晴  2026年第12期", text(a, R.id.read_info));
		assertEquals("收藏成功", clickToast(a, R.id.read_collect));
		// The second user's collect also succeeds, so collected state is kept per user.
		logIn("1002", "reader2");
		assertEquals("收藏成功", clickToast(read(intent, "骑行上班的人们"), R.id.read_collect));
		logIn("1001", "reader1");
		NewspaperArticlesReadActivity b = read(intent, "骑行上班的人们");
		// Back as the first user, the label already shows the article as collected; a click
		// cancels it and the label reverts.
		waitText(b, R.id.read_collect, "已收藏");
		assertEquals("已取消收藏", clickToast(b, R.id.read_collect));
		assertEquals("收藏", text(b, R.id.read_collect));
		// With this reply set for the favourites add act, the next collect click shows the network
		// failure toast.
		reply("member.user.favorites.add", 500, "down");
		assertEquals("网络不给力，请重试", clickToast(b, R.id.read_collect));
	}

	@Test
	public void collectedArticlesOpenTheReaderByCategory() {
		logIn("1002", "reader2");
		NewspaperAction action = new NewspaperAction(app);
		// Two articles are collected through collection and one through collection_Dynamic, and
		// each result is read before the list screen is built.
		Got<StatusInfo> paper = new Got<>(), magazine = new Got<>(), news = new Got<>();
		action.collection("1002", "5008", paper);
		action.collection("1002", "7017", magazine);
		action.collection_Dynamic("1002", "9005", news);
		paper.get();
		magazine.get();
		news.get();
		ListView list = Robolectric.buildActivity(CollectionArticleActivity.class).setup().get().findViewById(R.id.listview);
		for (String title : new String[] {"非遗剪纸走进中小学课堂", "老地图里的城市", "有声书市场持续升温"}) {
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return texts(list).contains(title);
				}
			}));
			// Rows are matched by title rather than by position, so the test does not depend on
			// the list's order.
			for (int i = 0; i < list.getCount(); i++) {
				if (title.equals(((CollectedArticleInfo) list.getItemAtPosition(i)).getTitle())) {
					list.performItemClick(null, i, 0);
				}
			}
			// Each reader opened from the collection list must show the article as already
			// collected.
			waitText(read(shadowOf(app).getNextStartedActivity(), title), R.id.read_collect, "已收藏");
		}
	}
}
