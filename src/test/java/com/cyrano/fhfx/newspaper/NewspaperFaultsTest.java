/*
 * Robolectric tests of the newspaper screens when replies are refused (status 101), fail with 500,
 * come back late or arrive after the screen has changed. They reuse NewspaperTest's static helpers
 * to open the tab, the layout pager, a past issue and a downloaded list. Each test sets replies or
 * holds before opening the screen that sends the requests. Tests that end without an assertion
 * pass as long as nothing throws while the pending work runs.
 */
package com.cyrano.fhfx.newspaper;

import static com.cyrano.fhfx.newspaper.NewspaperTest.app;
import static com.cyrano.fhfx.newspaper.NewspaperTest.assertPager;
import static com.cyrano.fhfx.newspaper.NewspaperTest.downloaded;
import static com.cyrano.fhfx.newspaper.NewspaperTest.history;
import static com.cyrano.fhfx.newspaper.NewspaperTest.idle;
import static com.cyrano.fhfx.newspaper.NewspaperTest.issue;
import static com.cyrano.fhfx.newspaper.NewspaperTest.main;
import static com.cyrano.fhfx.newspaper.NewspaperTest.page;
import static com.cyrano.fhfx.newspaper.NewspaperTest.tab;
import static com.cyrano.fhfx.newspaper.NewspaperTest.until;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.cyrano.fhfx.AppTest;
import com.cyrano.fhfx.MainActivity;
import com.cyrano.zgjcb.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Faults of the newspaper screens: each test fails before its mend. */
public class NewspaperFaultsTest extends AppTest {

	@Test
	public void supportOnTheLayoutPagerAndAPastIssueMarksThePageOnShow() {
		// pager() opens the layout pager and waits until page 1 has its view.
		MainActivity m = pager();
		((ViewPager) m.findViewById(R.id.news_baseViewPager)).setCurrentItem(1);
		// Support pressed on page 1 must select only that page; page 0 stays unselected.
		View s = page(m, 1).findViewById(R.id.space_support);
		s.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return s.isSelected();
			}
		});
		assertFalse(page(m, 0).findViewById(R.id.space_support).isSelected());
		// The same must hold on the past-issue screen opened at its second issue.
		Activity h = history(1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return page(h, 0) != null;
			}
		});
		View hs = page(h, 0).findViewById(R.id.space_support);
		hs.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return hs.isSelected();
			}
		});
	}

	@Test
	public void aSwipeMovesTheCounterAndNext() {
		MainActivity m = pager();
		((ViewPager) m.findViewById(R.id.news_baseViewPager)).setCurrentItem(3);
		assertPager(m, "4/4", 3);
		m.findViewById(R.id.space_next).performClick();
		assertPager(m, "1/4", 0);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void pagerHeaderHeightFollowsTheScreenRatio() {
		View h = (View) page(pager(), 0).findViewById(R.id.newspaper_space_headerview).getParent();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// For a width of 1080 px the height is 1920 + 200 = 2120.
				return h.getWidth() > 0 && h.getLayoutParams().height == (int) (1920f / 1080 * h.getWidth() + 200);
			}
		});
	}

	@Test
	public void pastIssueButtonsWaitForItsPages() {
		// With the pages reply held, next and last are pressed before any page exists. After the
		// reply is released, the pager must still be on 1/4.
		hold("newspaper.all.page.img");
		Activity h = history(0);
		h.findViewById(R.id.space_next).performClick();
		h.findViewById(R.id.space_last).performClick();
		finishRequests();
		assertPager(h, "1/4", 0);
	}

	@Test
	public void refusedNewestRefreshEnds() {
		// The refusal arrives as HTTP 200 with status 101; the pull-down must stop refreshing and
		// toast 服务器繁忙.
		reply("newspaper.latest.all.article", 200, status(101));
		PullToRefreshListView p = (PullToRefreshListView) main().findViewById(R.id.newspaper_newest_listview);
		// Shows the refresh bar without calling the listener, which is then called directly
		// through its private field.
		p.setRefreshing(false);
		ReflectionHelpers.<OnRefreshListener2<ListView>>getField(p, "mOnRefreshListener2").onPullDownToRefresh(p);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !p.isRefreshing() && "服务器繁忙".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void refusedPagesShowTheErrorViewAndIgnoreDownloadBroadcasts() {
		reply("newspaper.all.page.img", 200, status(101));
		MainActivity m = main();
		tab(m, R.id.newspaper_tab_page);
		until(ended(m.findViewById(R.id.layout_network_error), null));
		// Once the error view is up, a download broadcast for item 302 is delivered and run; the
		// test passes if this throws nothing.
		app().sendBroadcast(new Intent("newspaper_download_ok").putExtra("itemId", "302"));
		idle();
	}

	@Test
	public void refusedPageArticlesShowTheMessageAndEndTheRefresh() {
		reply("newspaper.layout.article.list", 200, status(101));
		MainActivity m = main();
		tab(m, R.id.newspaper_tab_page);
		until(ended(m.findViewById(R.id.can_content_view), "服务器繁忙"));
	}

	@Test
	public void refusedOrFailedDownloadedIssueListEndsItsRefreshWithAMessage() {
		// Item 399 has no issue on the server; the later 500 reply must end the refresh with the
		// network message.
		until(ended(downloaded(issue("399", "3991").get(0), true), "没有这一期报纸"));
		reply("newspaper.latest.all.article", 500, "down");
		until(ended(downloaded(issue("302", "3021").get(0), true), "网络异常，请重试"));
	}

	@Test
	public void refusedRepliesComingBackAfterLeavingThePagerAreDropped() {
		// Both replies are held and refused. The tab is left before they are released, so they
		// arrive at a pager that is no longer on show.
		hold("newspaper.layout.article.list", "newspaper.support");
		reply("newspaper.layout.article.list", 200, status(101));
		reply("newspaper.support", 200, status(101));
		MainActivity m = main();
		tab(m, R.id.newspaper_tab_space);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return page(m, 0) != null;
			}
		});
		page(m, 0).findViewById(R.id.space_support).performClick();
		tab(m, R.id.newspaper_tab_newest);
		finishRequests();
	}

	static MainActivity pager() {
		MainActivity m = main();
		tab(m, R.id.newspaper_tab_space);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return page(m, 1) != null;
			}
		});
		return m;
	}

	/** The view shows, its refresh bar is gone, and the latest toast (if one is named) is the message. */
	static Callable<Boolean> ended(View v, String toast) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The parent's texts are searched because the refresh label sits beside v rather
				// than inside it; a null toast skips the toast check.
				return v.isShown() && !texts((View) v.getParent()).contains("正在刷新…")
						&& (toast == null || toast.equals(ShadowToast.getTextOfLatestToast()));
			}
		};
	}
}
