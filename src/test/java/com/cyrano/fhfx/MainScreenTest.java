/*
 * Robolectric tests of launch and the main screen: the first-launch guide in LoadingActivity, its
 * hand-off to MainActivity, and auto-login from saved credentials. They also cover the version
 * check's dialog and its no-network toast, the unread-notification dot, and pressing back twice to
 * exit. next() waits until some activity start has been recorded, then returns its class name and
 * consumes it from the application's queue. Results depend on the data ContentServer returns and
 * on AppTest's logged-out set-up.
 */
package com.cyrano.fhfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyrano.fhfx.listen.service.ListenDownloadService;
import com.cyrano.fhfx.person.info.CountInfo;
import com.cyrano.fhfx.person.info.NotificationInfo;
import com.cyrano.fhfx.utils.PersonSharedPreferences;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.fhfx.utils.SettingsSharedPreferences;
import com.cyrano.zgjcb.R;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MainScreenTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Polls for up to 10 s; if nothing was started, getNextStartedActivity gives null and the
	 * chained getComponent call throws, failing the test.
	 */
	private String next() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	private void launch(boolean autoLogin) {
		PersonSharedPreferences psp = new PersonSharedPreferences(app);
		// Gson's lenient parsing accepts the single-quoted JSON; these credentials are what the
		// launch may log in with.
		psp.saveUserInfo(new Gson().fromJson("{'userName':'reader1','password':'123456'}", CountInfo.class));
		psp.saveAutoLogin(autoLogin);
		// Clearing the first-launch flag skips the guide, so LoadingActivity goes straight on to
		// MainActivity.
		new SettingsSharedPreferences(app).setIsfirst(false);
		Robolectric.buildActivity(LoadingActivity.class).setup();
		assertEquals(MainActivity.class.getName(), next());
	}

	@Test
	public void launchLogsInAgainOnlyWithAutoLogin() {
		// Without auto-login the saved credentials are not used, so the session stays logged out.
		launch(false);
		assertFalse(PersonUtil.isLogin());
		// The second launch keeps the same preferences but turns auto-login on. The login finishes
		// asynchronously, hence the wait; the id 1001 comes from the login, since the saved
		// credentials carry no id.
		launch(true);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PersonUtil.isLogin();
			}
		}));
		assertEquals("1001", PersonUtil.getCurrentUserId());
		assertEquals("123456", new PersonSharedPreferences(app).getUserInfo().getPassword());
	}

	@Test
	public void firstLaunchShowsGuideWhoseLastPageOpensMain() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ViewPager pager = (ViewPager) loading.findViewById(R.id.show_once);
		// Four guide pages; letting 3 s of looper time pass shows that no timer leaves the guide
		// on its own.
		assertEquals(4, pager.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(app).getNextStartedActivity());
		// After moving to the last page, clicks whichever laid-out child of the pager has a click
		// listener; that click is what must open MainActivity.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		assertEquals(MainActivity.class.getName(), next());
		// Leaving the guide also finishes LoadingActivity and records that the first launch is
		// over.
		assertTrue(loading.isFinishing());
		assertFalse(new SettingsSharedPreferences(app).getIsfirst());
	}

	@Test
	public void newerServerVersionShowsUpdateDialog() {
		// The version check runs when MainActivity starts, and the dialog title names the version
		// the server reports.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		}));
		assertEquals("发现新版本 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void appCentreFlagsAreReadAlsoWhenTheVersionCheckFoundNoNetwork() {
		// IS_FEATURE is static, so it is cleared to make the wait below pass only once the flags
		// are read again in this test.
		PersonUtil.IS_FEATURE = null;
		// With no active network the version check toasts at once, yet the app-centre flags must
		// still be fetched afterwards.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("网络不给力，请重试", ShadowToast.getTextOfLatestToast());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(PersonUtil.IS_FEATURE);
			}
		}));
	}

	private View dot() {
		return Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.point_new);
	}

	@Test
	public void dotShowsForUnreadNotificationsAndOnBroadcast() throws Exception {
		// A cache holding only a row with read set to 1 leaves the dot gone; a default row, saved
		// later, shows it on a newly built screen.
		NotificationInfo n = new Gson().fromJson("{read:1}", NotificationInfo.class);
		DbUtils.create(app, "notification_cache").saveOrUpdate(n);
		View dot = dot();
		assertEquals(View.GONE, dot.getVisibility());
		// The broadcast alone makes the dot visible, with no change to the cache.
		app.sendBroadcast(new Intent("new_notificaton"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, dot.getVisibility());
		DbUtils.create(app, "notification_cache").saveOrUpdate(new NotificationInfo());
		assertEquals(View.VISIBLE, dot().getVisibility());
	}

	@Test
	public void backTwiceStopsServicesAndFinishes() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first back press only warns; the second starts ListenDownloadService with action
		// stopAll, broadcasts stop and finishes the activity.
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ListenDownloadService.class.getName(), service.getComponent().getClassName());
		assertEquals("stopAll", service.getAction());
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		assertTrue(actions.contains("stop"));
		assertTrue(main.isFinishing());
	}
}
