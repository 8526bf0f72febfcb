/*
 * Checks the plain second launch end to end. With the first-launch flag cleared, LoadingActivity
 * starts MainActivity, and a main screen built from that very intent must show a headline served
 * by ContentServer once its list loads.
 */
package com.cyrano.fhfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cyrano.fhfx.utils.SettingsSharedPreferences;
import com.cyrano.zgjcb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class StartTest extends AppTest {

	@Test
	public void secondLaunchReachesMainScreenWithNewestArticles() {
		final Application app = RuntimeEnvironment.getApplication();
		new SettingsSharedPreferences(app).setIsfirst(false);
		Robolectric.buildActivity(LoadingActivity.class).setup();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		}));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric only records the start, so the activity is built from the recorded intent to
		// keep any extras LoadingActivity put in it.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Searches the whole replaced content area, list rows included, for the headline.
				return texts(main.findViewById(R.id.layout_to_replace)).contains("新年城市惠民项目公布");
			}
		}));
	}
}
