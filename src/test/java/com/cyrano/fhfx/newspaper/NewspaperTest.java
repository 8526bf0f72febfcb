/*
 * Robolectric tests of the newspaper tab in MainActivity: newest-list paging and pull-down, page
 * reading, the layout pager, past issues, the download service and the downloaded lists on the
 * bookshelf. Screens are reached by clicking tabs and then taking the child fragment from the
 * fragment managers. Private fields and listeners are read through ReflectionHelpers. The static
 * helpers at the end are shared with NewspaperFaultsTest, so changing how they wait or build
 * intents affects both classes.
 */
package com.cyrano.fhfx.newspaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrano.fhfx.AppTest;
import com.cyrano.fhfx.MainActivity;
import com.cyrano.fhfx.bookshelf.activity.NewspaperDownloadArticleListActivity;
import com.cyrano.fhfx.fragment.NewspaperFragment;
import com.cyrano.fhfx.newspaper.adapter.NewspaperNewestListAdapter;
import com.cyrano.fhfx.newspaper.bean.NewspaperHistoryListInfo;
import com.cyrano.fhfx.newspaper.bean.NewspaperNewestListInfo;
import com.cyrano.fhfx.newspaper.bean.SpaceInformationInfo;
import com.cyrano.fhfx.newspaper.download.NewspaperDownloadService;
import com.cyrano.fhfx.utils.HttpClient;
import com.cyrano.zgjcb.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewspaperTest extends AppTest {
	/**
	 * The first headline of page one, used across tests as the sign that a page-one load has
	 * arrived.
	 */
	static final String NEW1 = "新年城市惠民项目公布";

	@Test
	public void newestPagesToTheLastPageWithoutRepeatsAndPullDownReloadsPageOne() {
		MainActivity m = main();
		PullToRefreshListView p = (PullToRefreshListView) m.findViewById(R.id.newspaper_newest_listview);
		// The pull listener is taken from its private field so the test can call pull-up and
		// pull-down directly, without touch gestures.
		OnRefreshListener2<ListView> l = ReflectionHelpers.getField(p, "mOnRefreshListener2");
		newest(m);
		List<String> sent = new CopyOnWriteArrayList<String>();
		// A recorder is added to the shared client's underlying DefaultHttpClient; it keeps every
		// decoded request body.
		DefaultHttpClient http = (DefaultHttpClient) ReflectionHelpers
				.<AsyncHttpClient>getStaticField(HttpClient.class, "client").getHttpClient();
		HttpRequestInterceptor record = new HttpRequestInterceptor() {
			public void process(HttpRequest r, HttpContext c) throws IOException {
				sent.add(URLDecoder.decode(EntityUtils.toString(((HttpEntityEnclosingRequest) r).getEntity()), "UTF-8"));
			}
		};
		http.addRequestInterceptor(record);
		assertEquals(NEW1, rows(p.getRefreshableView()).get(0).getTitle());
		// Expected distinct rows after each step: 20 after the first pull-up, 22 once the two-row
		// last page is in, still 22 after one more pull-up, and 10 after the pull-down (n 0)
		// reloads page one.
		for (int n : new int[] {20, 22, 22, 0}) {
			p.setRefreshing(false);
			if (n > 0) l.onPullUpToRefresh(p); else l.onPullDownToRefresh(p);
			until(new Callable<Boolean>() {
				public Boolean call() {
					return !p.isRefreshing();
				}
			});
			HashSet<Integer> ids = new HashSet<>();
			for (NewspaperNewestListInfo a : rows(p.getRefreshableView())) ids.add(a.getMagazine_article_id());
			assertEquals(n > 0 ? n : 10, ids.size());
			// A size equal to the distinct count means no article appears twice.
			assertEquals(ids.size(), rows(p.getRefreshableView()).size());
		}
		http.removeRequestInterceptorByClass(record.getClass());
		assertTrue(sent.toString().contains("\"page_num\":\"3\""));
		// Page three must be asked for, and no request may carry page 0.
		assertFalse(sent.toString().contains("\"page_num\":\"0\""));
	}

	@Test
	public void newestTapAsksLoginThenActivationAndReaderResultUpdatesTheRow() {
		MainActivity m = main();
		ListView lv = newest(m);
		lv.performItemClick(null, 2, 0);
		assertEquals("请先登录再阅读哦", dialog());
		logIn("1001", "reader1");
		lv.performItemClick(null, 3, 0);
		assertEquals("您还没有阅读权限，快去激活吧", dialog());
		assertNull(shadowOf(app()).getNextStartedActivity());
		// The reader is started from the newest fragment, and its result for article 5013 at index
		// 1 must update that row.
		readerReturns(m, tab(m, 0), 1, "5013");
		assertEquals(777, rows(lv).get(1).getArt_support_count());
	}

	@Test
	public void pageShowsHeaderImageTitleAndThatPagesArticles() {
		MainActivity m = main();
		tab(m, R.id.newspaper_tab_page);
		ImageView img = (ImageView) m.findViewById(R.id.img_page);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return has(m, "2026-12-15 第2345期 要闻", NEW1, "城市绿道串起十座公园") && img.getDrawable() != null;
			}
		});
		// An article from page two must not show on page one.
		assertFalse(has(m, "本地企业出口订单增长"));
	}

	@Test
	public void pageSupportIsSentThenShownAndRememberedForThatUser() {
		logIn("1001", "reader1");
		MainActivity m = main();
		ImageView s = loadedPage(m);
		assertFalse(s.isSelected());
		s.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return s.isSelected();
			}
		});
		// A second press is refused with a toast instead of sending again.
		s.performClick();
		assertEquals("您已赞过", ShadowToast.getTextOfLatestToast());
		assertTrue(loadedPage(m).isSelected());
		// The support mark belongs to the user: after switching to 1002 the reloaded page is
		// unselected.
		logIn("1002", "reader2");
		assertFalse(loadedPage(m).isSelected());
	}

	@Test
	public void pageDownloadIsRefusedWithoutRightsAndTheServicesIssueTurnsTheIconLoaded() {
		logIn("1001", "reader1");
		MainActivity m = main();
		loadedPage(m);
		ImageView dl = (ImageView) m.findViewById(R.id.img_download);
		dl.performClick();
		assertEquals("您还没有下载权限，快去激活吧", dialog());
		assertNull(shadowOf(app()).getNextStartedService());
		// The page records are taken from the fragment's private list and passed to the service,
		// as the download button would pass them.
		List<SpaceInformationInfo> pages = ReflectionHelpers.getField(tab(m, 0), "mPageInfos");
		download(new ArrayList<>(pages));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(dl.getDrawable()).getCreatedFromResId() == R.drawable.download_loaded;
			}
		});
		assertEquals("下载成功，可在书架中查看", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageWithoutNetworkShowsErrorViewAndATapRetries() {
		MainActivity m = main();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		// A null active network makes the device look offline; the page tab must show the error
		// view instead of the content.
		shadowOf(cm).setActiveNetworkInfo(null);
		tab(m, R.id.newspaper_tab_page);
		View err = m.findViewById(R.id.layout_network_error);
		assertEquals(View.VISIBLE, err.getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.can_content_view).getVisibility());
		// Once the network is restored, tapping the error view must reload the page and hide the
		// error view.
		shadowOf(cm).setActiveNetworkInfo(on);
		err.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return has(m, NEW1) && err.getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void loginIsCheckedBeforeRightsAndRightsBeforeTheNetwork() {
		MainActivity m = main();
		tab(m, R.id.newspaper_tab_space);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return page(m, 0) != null && has(page(m, 0), NEW1);
			}
		});
		View sd = page(m, 0).findViewById(R.id.space_download);
		ListView sl = (ListView) page(m, 0).findViewById(R.id.listview_space);
		sd.performClick();
		assertEquals("你没有登录，快去登陆吧", ShadowToast.getTextOfLatestToast());
		sl.performItemClick(null, 1, 0);
		assertEquals("请先登录再阅读哦", dialog());
		loadedPage(m);
		View dl = m.findViewById(R.id.img_download);
		ListView lv = (ListView) m.findViewById(R.id.can_content_view);
		dl.performClick();
		assertEquals("请先登录再下载哦", dialog());
		m.findViewById(R.id.img_support).performClick();
		assertEquals("请先登录再点赞哦", dialog());
		lv.performItemClick(null, 1, 0);
		assertEquals("请先登录再阅读哦", dialog());
		logIn("1001", "reader1");
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		dl.performClick();
		assertEquals("您还没有下载权限，快去激活吧", dialog());
		lv.performItemClick(null, 1, 0);
		assertEquals("您还没有阅读权限，快去激活吧", dialog());
		assertNull(shadowOf(app()).getNextStartedService());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void previousAndNextWrapAroundInPageReadingAndTheLayoutPager() {
		MainActivity m = main();
		loadedPage(m);
		// turn_up on the first page wraps to the last page, 副刊, and turn_down wraps back.
		m.findViewById(R.id.txt_turn_up).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return has(m, "2026-12-15 第2345期 副刊", "腊八粥的味道");
			}
		});
		m.findViewById(R.id.txt_turn_down).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return has(m, "2026-12-15 第2345期 要闻", NEW1);
			}
		});
		tab(m, R.id.newspaper_tab_space);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return page(m, 0) != null;
			}
		});
		// last on the first page wraps to item 3, and next there wraps to item 0.
		m.findViewById(R.id.space_last).performClick();
		assertPager(m, "4/4", 3);
		m.findViewById(R.id.space_next).performClick();
		assertPager(m, "1/4", 0);
	}

	@Test
	public void layoutPagerShowsCounterAndEachPagesImageNumberNameDateAndArticles() {
		MainActivity m = main();
		tab(m, R.id.newspaper_tab_space);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return page(m, 0) != null && has(page(m, 0), "第1版", "要闻", "2026-12-15", NEW1);
			}
		});
		assertPager(m, "1/4", 0);
		// The header image arrives separately from the texts, so it has its own wait.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) page(m, 0).findViewById(R.id.newspaper_space_headerview)).getDrawable() != null;
			}
		});
		m.findViewById(R.id.space_next).performClick();
		assertPager(m, "2/4", 1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return has(page(m, 1), "第2版", "经济", "本地企业出口订单增长");
			}
		});
	}

	@Test
	public void pastIssueShowsThatIssuesPagesWithPreviousAndNext() {
		Activity h = history(0);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return page(h, 0) != null && has(page(h, 0), "第1版", "2026-12-08", "全市冬季供暖全面启动");
			}
		});
		assertPager(h, "1/4", 0);
		h.findViewById(R.id.space_next).performClick();
		assertPager(h, "2/4", 1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return has(page(h, 1), "经济", "小微企业贷款利率再降");
			}
		});
		h.findViewById(R.id.space_last).performClick();
		// From 2/4, two presses of last give 1/4 and then wrap to 4/4.
		h.findViewById(R.id.space_last).performClick();
		assertPager(h, "4/4", 3);
	}

	@Test
	public void downloadedIssueShowsSavedArticlesWithImagesOrTheServersWhenRecommended() {
		SpaceInformationInfo p = download(issue("302", "3021"));
		// Without recomment, the list shows the three saved articles. Row 0 has no image, so its
		// view is gone, while row 1's image shows.
		ListView lv = downloaded(p, false);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv).size() == 3 && has(lv, NEW1, "老旧小区改造惠及万户", "城市绿道串起十座公园");
			}
		});
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_article_img).getVisibility());
		assertEquals(View.VISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.item_article_img).getVisibility());
		// With recomment, the list shows the server's 11 articles instead.
		ListView all = downloaded(p, true);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(all).size() == 11 && has(all, "冬夜读书");
			}
		});
	}

	@Test
	public void downloadedIssueTapChecksAndAReturnedSupportCountIsSaved() {
		SpaceInformationInfo p = download(issue("301", "3012"));
		ListView lv = downloaded(p, false);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv).size() == 2;
			}
		});
		lv.performItemClick(null, 0, 0);
		assertEquals("请先登录再阅读哦", dialog());
		logIn("1002", "reader2");
		lv.performItemClick(null, 1, 0);
		assertEquals("您还没有阅读权限，快去激活吧", dialog());
		// No fragment is passed, so the reader's result goes to the downloaded-list activity
		// itself.
		readerReturns((Activity) lv.getContext(), null, 1, "5005");
		assertEquals(777, rows(lv).get(1).getArt_support_count());
		// A new list for the same issue must show 777, so the count was saved rather than only
		// shown.
		ListView again = downloaded(p, false);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(again).size() == 2 && rows(again).get(1).getArt_support_count() == 777;
			}
		});
	}

	@Test
	public void bookshelfPageZeroListsDownloadedIssuesAndOpensThemOrLeadsToTheNewspaperTab() {
		MainActivity m = main();
		m.findViewById(R.id.btn_3).performClick();
		// Runs the main looper so the fragment switch and the list load finish before the checks.
		idle();
		assertEquals(View.VISIBLE, m.findViewById(R.id.newspaper_download_empty).getVisibility());
		m.findViewById(R.id.newspaper_download_go).performClick();
		idle();
		assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.layout_to_replace) instanceof NewspaperFragment);
		download(issue("301", "3011"));
		m.findViewById(R.id.btn_3).performClick();
		idle();
		ListView lv = (ListView) m.findViewById(R.id.newspaper_download_list);
		assertTrue(has(lv, "读者周报"));
		lv.performItemClick(null, 0, 0);
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(NewspaperDownloadArticleListActivity.class.getName(), i.getComponent().getClassName());
		// The intent carries the downloaded page's record, whose page id is 3011.
		assertEquals("3011", ((SpaceInformationInfo) i.getSerializableExtra("newspaperInfo")).getPage_id());
	}

	@Test
	public void pagerDownloadOfOnePageSavesItsWholeIssueAndReportsOnce() {
		SpaceInformationInfo p = issue("301", "3011").get(0);
		final int sent = shadowOf(app()).getBroadcastIntents().size();
		// Only one page is passed under the singular key. The whole issue of 11 articles must
		// still be saved, with exactly one broadcast.
		Robolectric.buildService(NewspaperDownloadService.class, new Intent(app(), NewspaperDownloadService.class)
				.putExtra("spaceInformationInfo", p)).create().startCommand(0, 1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app()).getBroadcastIntents().size() > sent;
			}
		});
		final ListView lv = downloaded(p, false);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv).size() == 11;
			}
		});
		List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
		assertEquals(sent + 1, broadcasts.size());
		assertEquals("newspaper_download_ok", broadcasts.get(sent).getAction());
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void until(Callable<Boolean> c) {
		assertTrue(waitFor(c));
	}

	static boolean has(Object v, String... s) {
		// An activity is searched through its window's decor view.
		View view = v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : (View) v;
		return texts(view).containsAll(Arrays.asList(s));
	}

	static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null, rather than throwing, when no dialog has been shown.
		return d == null ? null : ((TextView) d.findViewById(R.id.txt_msg)).getText().toString();
	}

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Picks a newspaper tab (0: none) and returns the fragment on show in it. */
	static Fragment tab(MainActivity m, int id) {
		// An id of 0 skips the click and returns whichever fragment the container already shows.
		if (id != 0) {
			m.findViewById(id).performClick();
			idle();
		}
		// The fragment is nested: first the main container, then NewspaperFragment's own child
		// container.
		return m.getSupportFragmentManager().findFragmentById(R.id.layout_to_replace).getChildFragmentManager()
				.findFragmentById(R.id.newspaper_container);
	}

	/** The newest list once both page-1 loads (opening and onResume) have come back. */
	static ListView newest(MainActivity m) {
		Fragment f = tab(m, 0);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.<Boolean>getField(f, "isNews");
			}
		});
		return ((PullToRefreshListView) m.findViewById(R.id.newspaper_newest_listview)).getRefreshableView();
	}

	/** Reopens the page-reading tab and returns its support button once the page is shown. */
	static ImageView loadedPage(MainActivity m) {
		// Moving to the newest tab and back rebuilds the page tab, so it reloads for the current
		// user.
		tab(m, R.id.newspaper_tab_newest);
		tab(m, R.id.newspaper_tab_page);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return has(m, "2026-12-15 第2345期 要闻", NEW1);
			}
		});
		return (ImageView) m.findViewById(R.id.img_support);
	}

	static List<NewspaperNewestListInfo> rows(ListView lv) {
		// Pull-to-refresh lists wrap their adapter with headers, so the newest-list adapter is
		// unwrapped first.
		Object a = lv.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
		return ((NewspaperNewestListAdapter) a).getData();
	}

	/** The reader (started as its callers start it) coming back with result 101 and count 777. */
	static void readerReturns(Activity a, Fragment f, int position, String id) {
		Intent i = new Intent(a, NewspaperArticlesReadActivity.class);
		// The reader is started from the fragment when one is given, so the result with request
		// code 101 comes back where the app would route it.
		if (f != null) f.startActivityForResult(i, 101); else a.startActivityForResult(i, 101);
		shadowOf(a).receiveResult(i, 101, new Intent().putExtra("art_support_count", "777")
				.putExtra("position", position).putExtra("id", id));
	}

	static View page(Activity a, int i) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.news_baseViewPager);
		// Gives null until the pager has an adapter; getView is null until that page's fragment is
		// shown, so callers poll it.
		return vp.getAdapter() == null ? null : ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(i).getView();
	}

	static void assertPager(Activity a, String counter, int item) {
		// Runs the main looper first, so the page change and the counter update have taken effect.
		idle();
		assertEquals(counter, ((TextView) a.findViewById(R.id.space_text_page)).getText().toString());
		assertEquals(item, ((ViewPager) a.findViewById(R.id.news_baseViewPager)).getCurrentItem());
	}

	static Activity history(int position) {
		ArrayList<NewspaperHistoryListInfo> l = new ArrayList<>(Arrays.asList(
				new Gson().fromJson("[{item_id:301},{item_id:302}]", NewspaperHistoryListInfo[].class)));
		return Robolectric.buildActivity(NewspaperHistoryLayoutActivity.class, new Intent(app(),
				NewspaperHistoryLayoutActivity.class).putExtra("newspaperHistoryListInfos", l).putExtra("position", position))
				.setup().get();
	}

	static ArrayList<SpaceInformationInfo> issue(String item, String page) {
		// One page record with item name 读者周报 and volume 第<item>期.
		return new ArrayList<>(Arrays.asList(new Gson().fromJson("[{item_id:" + item + ",page_id:" + page
				+ ",item_name:'读者周报',volume:'第" + item + "期'}]", SpaceInformationInfo[].class)));
	}

	/** Runs the download service with the intent the newspaper screens build; returns the first page. */
	static SpaceInformationInfo download(ArrayList<SpaceInformationInfo> pages) {
		// The broadcast count is taken before the start, so the wait sees only this run's
		// broadcast.
		int sent = shadowOf(app()).getBroadcastIntents().size();
		Robolectric.buildService(NewspaperDownloadService.class, new Intent(app(), NewspaperDownloadService.class)
				.putExtra("spaceInformationInfos", pages)).create().startCommand(0, 1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app()).getBroadcastIntents().size() > sent;
			}
		});
		assertEquals("newspaper_download_ok", shadowOf(app()).getBroadcastIntents().get(sent).getAction());
		return pages.get(0);
	}

	static ListView downloaded(SpaceInformationInfo p, boolean recomment) {
		Intent i = new Intent(app(), NewspaperDownloadArticleListActivity.class).putExtra("newspaperInfo", p);
		// The flag is put only when true, so false leaves the extra out altogether.
		if (recomment) i.putExtra("recomment", true);
		return (ListView) Robolectric.buildActivity(NewspaperDownloadArticleListActivity.class, i).setup().get()
				.findViewById(R.id.can_content_view);
	}
}
