/*
 * Exercises the followed-magazine and collected-article lists of the person section. The helpers
 * set up the data directly: follow posts subscribe requests through HttpClient and collect goes
 * through NewspaperAction. Both count successful replies in the shared replies field and wait
 * until every request has answered; failures are not counted, so a failed request makes the wait
 * time out. open builds a screen and waits until rows or its empty text appear, menu finds a row's
 * swipe action by the row's text, and idle advances the main looper. The tests cover paging to the
 * end, tapping rows, swipe removal, empty lists and a failed next page.
 */
package com.cyrano.fhfx.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyrano.fhfx.AppTest;
import com.cyrano.fhfx.commen.Callback;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.info.params.ParamsFactory;
import com.cyrano.fhfx.magazine.activity.MagazineDirectoryActivity;
import com.cyrano.fhfx.newspaper.NewspaperArticlesReadActivity;
import com.cyrano.fhfx.newspaper.api.NewspaperAction;
import com.cyrano.fhfx.person.activity.AttentionActivity;
import com.cyrano.fhfx.person.activity.CollectionArticleActivity;
import com.cyrano.fhfx.utils.HttpClient;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.zgjcb.R;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class PersonListsTest extends AppTest {
	/**
	 * Eleven ids are one more than the ten rows the collection tests expect on the first page, so
	 * a second page exists.
	 */
	private static final String[] ELEVEN = {"7001", "7002", "7003", "7004", "7005", "7006", "7007", "7008", "7009",
			"7022", "7023"};
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Reset at the start of each helper and incremented only by success callbacks.
	 */
	private int replies;

	// the magazine directory's follow request
	private void follow(String... magazineIds) {
		replies = 0;
		for (String id : magazineIds) {
			RequestParams p = new RequestParams();
			p.put("act", "member.user.subscribe.add");
			// The subscribe params are built for user 1002, the user the tests log in as, so these
			// follows appear in that user's list.
			p.put("param", new Gson().toJson(ParamsFactory.getMagazineSubscribe("1002", "s", "2", id, "1")));
			HttpClient.post("http://api.publisher.example/open_api/rest2.php", p, new TextHttpResponseHandler() {
				public void onSuccess(int code, Header[] headers, String body) {
					replies++;
				}

				public void onFailure(int code, Header[] headers, String body, Throwable error) {
				}
			});
		}
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return replies == magazineIds.length;
			}
		}));
	}

	/**
	 * news selects collection_Dynamic; otherwise collection is used for each id.
	 */
	private void collect(boolean news, String... articleIds) {
		replies = 0;
		Callback<StatusInfo> counted = new Callback<StatusInfo>() {
			public void onSuccess(StatusInfo status) {
				replies++;
			}

			public void onFailture(int code, String message) {
			}
		};
		for (String id : articleIds) {
			if (news) {
				new NewspaperAction(app).collection_Dynamic("1002", id, counted);
			} else {
				new NewspaperAction(app).collection("1002", id, counted);
			}
		}
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return replies == articleIds.length;
			}
		}));
	}

	private <T extends Activity> T open(Class<T> screen) {
		T a = Robolectric.buildActivity(screen).setup().get();
		// AttentionActivity has its own empty view; every other screen opened here is expected to
		// use the collection empty view.
		View empty = a.findViewById(screen == AttentionActivity.class ? R.id.txt_attention_empty : R.id.txt_collection_empty);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The screen counts as loaded once a row is inflated or the empty text is visible,
				// whichever comes first.
				return list(a).getChildCount() > 0 || empty.getVisibility() == View.VISIBLE;
			}
		}));
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/**
	 * Assumes each row is a ViewGroup whose first child is a strip with the content at index 0 and
	 * the action at index 1. Only inflated children are searched, and null is returned when no row
	 * matches.
	 */
	private static View menu(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup strip = (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
			if (texts(strip.getChildAt(0)).contains(text)) {
				return strip.getChildAt(1);
			}
		}
		return null;
	}

	private static void idle() {
		// Advances main-looper time by 1.1 seconds so delayed tasks run before the row counts are
		// compared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	@Test
	public void followedMagazinesListedAndTapOpensDirectory() {
		logIn("1002", "reader2");
		follow("21", "22", "23");
		AttentionActivity a = open(AttentionActivity.class);
		ListView list = list(a);
		assertTrue(texts(list).containsAll(Arrays.asList("科学探索", "城市生活", "文史天地")));
		int rows = list.getCount();
		// All rows are already shown, so load-more only raises this toast, and the count stays the
		// same after idling.
		a.onLoadMore();
		assertEquals("已经没有更多", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(rows, list.getCount());
		// The Intent must carry the first row's text as Item_name, a fixed name, and every row in
		// columndetails.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(MagazineDirectoryActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(texts(list.getChildAt(0)).get(0), i.getStringExtra("Item_name"));
		assertEquals("推荐期刊", i.getStringExtra("name"));
		assertEquals(rows, ((List<?>) i.getSerializableExtra("columndetails")).size());
	}

	@Test
	public void swipeUnfollowRemovesRowAndFollow() {
		logIn("1002", "reader2");
		follow("24");
		ListView list = list(open(AttentionActivity.class));
		int rows = list.getCount();
		// Tapping the swipe action removes the row; reopening the screen below checks that the
		// follow itself is gone.
		menu(list, "健康之友").performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == rows - 1;
			}
		}));
		assertFalse(texts(list).contains("健康之友"));
		assertFalse(texts(list(open(AttentionActivity.class))).contains("健康之友"));
	}

	@Test
	public void collectedArticlesPageUntilLastAndTapOpensReader() {
		logIn("1002", "reader2");
		collect(false, ELEVEN);
		CollectionArticleActivity a = open(CollectionArticleActivity.class);
		ListView list = list(a);
		// The first page holds ten of the eleven collected articles; load-more adds the rest.
		assertEquals(10, list.getCount());
		a.onLoadMore();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > 10;
			}
		}));
		assertTrue(texts(list).contains("火星上的水从哪里来") && texts(list).contains("喝水也有学问"));
		int rows = list.getCount();
		a.onLoadMore();
		assertEquals("已经没有更多", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(rows, list.getCount());
		// The reader gets the tapped position and the whole collected list, whose size equals the
		// rows shown.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(NewspaperArticlesReadActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("position", -1));
		assertEquals(rows, ((List<?>) i.getSerializableExtra("collectedArticleInfos")).size());
	}

	@Test
	public void swipeDeleteUncollectsNewsAndOtherArticles() {
		logIn("1002", "reader2");
		// One ordinary article and one news item are collected, so both kinds of uncollect are
		// exercised.
		collect(false, "7021");
		collect(true, "9006");
		ListView list = list(open(CollectionArticleActivity.class));
		int rows = list.getCount();
		menu(list, "年度好书评选投票").performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == rows - 1;
			}
		}));
		// Idling between the two deletions lets the first one's delayed work finish.
		idle();
		menu(list, "护眼的五个习惯").performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == rows - 2;
			}
		}));
		List<String> shown = texts(list(open(CollectionArticleActivity.class)));
		assertFalse(shown.contains("年度好书评选投票") || shown.contains("护眼的五个习惯"));
	}

	@Test
	public void noFollowsOrFavouritesShowEmptyText() {
		// User 1009 is expected to have no follows or favourites, so both screens show their empty
		// text.
		logIn("1009", "reader9");
		assertEquals(View.VISIBLE, open(AttentionActivity.class).findViewById(R.id.txt_attention_empty).getVisibility());
		assertEquals(View.VISIBLE,
				open(CollectionArticleActivity.class).findViewById(R.id.txt_collection_empty).getVisibility());
	}

	@Test
	public void failedNextPageOfCollectionsKeepsRows() {
		logIn("1002", "reader2");
		collect(false, ELEVEN);
		CollectionArticleActivity a = open(CollectionArticleActivity.class);
		View empty = a.findViewById(R.id.txt_collection_empty);
		// With login_state cleared, the next page does not load; the wait accepts either the
		// no-favourites toast or the empty view.
		PersonUtil.login_state = false;
		a.onLoadMore();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "暂无收藏".equals(ShadowToast.getTextOfLatestToast()) || empty.isShown();
			}
		}));
		// The failed page must leave the ten rows on screen and keep the empty view hidden.
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(10, list(a).getCount());
		assertTrue(list(a).isShown());
	}
}
