/*
 * Robolectric tests of MainActivity's industry-news tab (btn_2) and the reader it opens. An
 * article row opens NewspaperArticlesReadActivity with the whole list and a position, a survey row
 * opens QuestionnaireSurveyActivity, and pulling down reloads the list. Support, collect and
 * comment work through the reader. The list has two header rows, so row and tap add 2 to the data
 * index. Reader helpers come from ReaderTest, and the server's data decides the titles, ids and
 * counts.
 */
package com.cyrano.fhfx.dynamic;

import static android.os.Looper.getMainLooper;
import static com.cyrano.fhfx.newspaper.ReaderTest.clickToast;
import static com.cyrano.fhfx.newspaper.ReaderTest.comments;
import static com.cyrano.fhfx.newspaper.ReaderTest.count;
import static com.cyrano.fhfx.newspaper.ReaderTest.read;
import static com.cyrano.fhfx.newspaper.ReaderTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.cyrano.fhfx.AppTest;
import com.cyrano.fhfx.MainActivity;
import com.cyrano.fhfx.dynamic.bean.DynamicListInfo;
import com.cyrano.fhfx.newspaper.NewspaperActionTest.Got;
import com.cyrano.fhfx.newspaper.NewspaperArticlesReadActivity;
import com.cyrano.fhfx.newspaper.api.NewspaperAction;
import com.cyrano.zgjcb.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class DynamicTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity main;

	private PullToRefreshListView ptr() {
		return main.findViewById(R.id.pulltorefresh_dynamic);
	}

	/** the list's row i, after the pull header and the ad header */
	private DynamicListInfo row(int i) {
		return (DynamicListInfo) ptr().getRefreshableView().getItemAtPosition(i + 2);
	}

	private void openTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.btn_2)).setChecked(true);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for a title known from the server's data, not just for the view to exist.
				return ptr() != null && texts(ptr()).contains("年度好书评选投票");
			}
		}));
	}

	/**
	 * tap(-1) hits the ad header at adapter position 1. Returns the activity start the click
	 * recorded, or null if there was none.
	 */
	private Intent tap(int i) {
		ptr().getRefreshableView().performItemClick(null, i + 2, 0);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void listOpensTheReaderForArticlesAndTheQuestionnaireForSurveys() {
		openTab();
		// Tapping the ad header starts nothing.
		assertNull(tap(-1));
		assertTrue(texts(ptr()).contains("读者阅读习惯问卷调查"));
		Intent read = tap(0);
		assertEquals(NewspaperArticlesReadActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("行业动态", read.getStringExtra("title"));
		// The reader receives the whole list plus the tapped index, so the id is looked up through
		// both extras.
		assertEquals("9001", ((ArrayList<DynamicListInfo>) read.getSerializableExtra("dynamicListInfos"))
				.get(read.getIntExtra("position", -1)).getArticle_id());
		Intent survey = tap(2);
		assertEquals(QuestionnaireSurveyActivity.class.getName(), survey.getComponent().getClassName());
		assertEquals("9003", survey.getStringExtra("article_id"));
	}

	@Test
	public void aRefusedListComingBackAfterLeavingTheTabIsDropped() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The list reply is held and set to status 101 before the tab opens, so it only arrives in
		// finishRequests, after the tab was left. The test passes if that late reply causes no
		// exception.
		hold("newspaper.news.article.list");
		reply("newspaper.news.article.list", 200, status(101));
		((RadioButton) main.findViewById(R.id.btn_2)).setChecked(true);
		shadowOf(getMainLooper()).idle();
		((RadioButton) main.findViewById(R.id.btn_1)).setChecked(true);
		shadowOf(getMainLooper()).idle();
		finishRequests();
	}

	@Test
	public void pullDownReloadsTheList() {
		openTab();
		// Supports article 9004 straight through NewspaperAction, not the screen, so only a reload
		// can show the higher count.
		int n = row(3).getArt_support_count();
		Got<String> got = new Got<>();
		new NewspaperAction(app).dynamicArticleSupport("9004", "", got);
		assertEquals("1", got.get());
		PullToRefreshListView p = ptr();
		// Skips the pull gesture by calling the listener that PullToRefreshBase keeps in its
		// private mOnRefreshListener2 field.
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener2<ListView>>getField(p, "mOnRefreshListener2")
				.onPullDownToRefresh(p);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(3).getArt_support_count() == n + 1;
			}
		}));
	}

	@Test
	public void readerSupportComesBackAsResult101AndCountsOncePerUser() {
		logIn("1001", "reader1");
		openTab();
		Intent intent = tap(1);
		// read opens the reader from the recorded intent and waits for its title; count reads the
		// support count it shows.
		NewspaperArticlesReadActivity a = read(intent, "出版物发行新规明年实施");
		int n = count(a);
		a.findViewById(R.id.read_support).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(a) == n + 1;
			}
		}));
		a.onBackPressed();
		// Hands the reader's result back to MainActivity, which must raise row 1's count without a
		// reload.
		shadowOf(main).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertEquals(n + 1, row(1).getArt_support_count());
		// A second reader for the same article already knows this user has supported it, so the
		// count stays at n + 1.
		NewspaperArticlesReadActivity b = read(intent, "出版物发行新规明年实施");
		assertEquals("您已赞过", clickToast(b, R.id.read_support));
		assertEquals(n + 1, count(b));
	}

	@Test
	public void readerCollectsAndCommentsThroughTheIndustryNewsCalls() {
		logIn("1001", "reader1");
		openTab();
		Intent intent = tap(3);
		NewspaperArticlesReadActivity a = read(intent, "全国书展落下帷幕");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the empty-comments view, so the comment list has loaded before
				// collecting and commenting.
				return a.findViewById(R.id.read_comment_empty).getVisibility() == View.VISIBLE;
			}
		}));
		assertEquals("收藏成功", clickToast(a, R.id.read_collect));
		((EditText) a.findViewById(R.id.read_comment_input)).setText("值得一读");
		a.findViewById(R.id.read_comment_send).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The newest comment comes first, as the user name, a full-width colon, the text,
				// then a newline.
				return comments(a).startsWith("[reader1：值得一读\n");
			}
		}));
		// A fresh reader must show the collect state and the comment kept by the server;
		// collecting again undoes it.
		NewspaperArticlesReadActivity b = read(intent, "全国书展落下帷幕");
		waitText(b, R.id.read_collect, "已收藏");
		assertEquals("已取消收藏", clickToast(b, R.id.read_collect));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments(b).startsWith("[reader1：值得一读\n");
			}
		}));
	}
}
