/*
 * Shared base for the Robolectric tests. Before each test it starts ContentServer and clears the
 * static login state, and after it waits until the app's requests have come back. reply and hold
 * record per-act wishes as system properties under the stub.reply. and stub.hold. prefixes; clear
 * removes them by prefix. finishRequests releases holds first, then waits on HttpClient's thread
 * pool and the main looper, and only then drops replies. waitFor is the polling loop every test
 * uses, and it also drives the main looper; texts flattens a view tree, adapter rows included,
 * into its visible strings.
 */
package com.cyrano.fhfx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyrano.fhfx.person.info.CountInfo;
import com.cyrano.fhfx.utils.HttpClient;
import com.cyrano.fhfx.utils.PersonUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stub.ContentServer;

/**
 * Base of the app's Robolectric tests: the content server stand-in, waiting for replies on the main
 * looper, the texts a screen shows, and the session.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startServerAndLogOut() {
		ContentServer.start();
		// The static session fields outlive a test in the same JVM, so each test starts from a
		// logged-out state here.
		PersonUtil.login_state = false;
		PersonUtil.countInfo = null;
	}

	/** Lets the app's requests still on the wire come back in this test, not in the next one's set-up. */
	@After
	public void finishRequests() {
		// Holds go first so held replies can be sent; otherwise requests would stay active and the
		// wait below could only end at its timeout.
		clear("stub.hold.");
		// The app's AsyncHttpClient sits in a private static field of HttpClient, and its pool's
		// active count tells whether any request is still running.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) ReflectionHelpers
				.<AsyncHttpClient>getStaticField(HttpClient.class, "client").getThreadPool();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions must hold at once, because a finished request may still have
				// posted its callback to the main looper.
				return pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
		// Replies are cleared only after the wait, so late requests of this test still get the
		// answer this test configured.
		clear("stub.reply.");
	}

	/** Until the test ends, the content server stand-in answers the act with this HTTP code and body. */
	public static void reply(String act, int code, String body) {
		// The value is the code, a space, then the body; for example reply("x", 200, "{}") sets
		// stub.reply.x to "200 {}".
		System.setProperty("stub.reply." + act, code + " " + body);
	}

	/** The body of a reply with this status code. */
	public static String status(int code) {
		return "{\"result\":{\"status_info\":{\"status_code\":" + code + ",\"status_message\":\"服务器繁忙\"}}}";
	}

	/** The stand-in keeps its replies to these acts until the test releases them (or ends). */
	public static void hold(String... acts) {
		for (String act : acts) {
			System.setProperty("stub.hold." + act, "");
		}
	}

	/**
	 * Removes every system property whose key starts with the prefix, so "stub.reply." drops all
	 * replies at once. The names come from stringPropertyNames, a set not backed by the
	 * properties, so clearing inside the loop is fine.
	 */
	public static void clear(String prefix) {
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				System.clearProperty(key);
			}
		}
	}

	/** Lets the main looper run (advancing its clock) until the condition holds; false after 10 s. */
	public static boolean waitFor(Callable<Boolean> condition) {
		return waitFor(condition, 10000);
	}

	/**
	 * Each round first advances the main looper's clock by 20 ms and runs what became due, then
	 * checks the condition, then sleeps 10 ms of real time so background threads can progress. The
	 * timeout counts wall-clock time, not looper time, and a condition that throws fails the test
	 * as an AssertionError.
	 */
	public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				if (condition.call()) {
					return true;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return false;
	}

	/** Logs in as a user of the stand-in's data, as the login screen leaves the session. */
	public static void logIn(String userId, String userName) {
		// Gson fills only user_id and userName; the other CountInfo fields keep their defaults.
		CountInfo info = new Gson().fromJson("{\"user_id\":\"" + userId + "\",\"userName\":\"" + userName + "\"}",
				CountInfo.class);
		PersonUtil.countInfo = info;
		PersonUtil.login_state = true;
	}

	/** The texts the view shows, the rows of its lists included. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden or gone view and everything below it add nothing.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Blank TextViews are skipped, so the result never holds empty strings.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		// An adapter view's rows are built from its adapter, not taken from its children, so rows
		// not laid out are included too. Each row is made fresh, with no recycled view.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				collect(adapter.getView(i, null, (ViewGroup) view), out);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
