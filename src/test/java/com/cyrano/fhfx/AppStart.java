/*
 * Drives a Robolectric run of the start path. It marks the first launch as done, builds the
 * loading activity and waits until that activity starts another one. It then builds MainActivity
 * from that same intent, so its extras carry over. Finally it checks each tab in turn and prints
 * the title and content texts.
 */
package com.cyrano.fhfx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.cyrano.fhfx.utils.SettingsSharedPreferences;
import com.cyrano.zgjcb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The app's start (README): launches LoadingActivity as a second launch would, lets the splash pass and
 * prints what the main screen and each of its five tabs show. Run with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppTest {

	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		// Written before the activity is built, so LoadingActivity reads the stored flag as a
		// repeat start.
		new SettingsSharedPreferences(app).setIsfirst(false);
		Robolectric.buildActivity(LoadingActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so getNextStartedActivity below still returns it.
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(app).getNextStartedActivity();
		System.out.println("== LoadingActivity opened " + next.getComponent().getShortClassName());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		int[] tabs = { R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5 };
		for (int tab : tabs) {
			((RadioGroup) main.findViewById(R.id.radiogroup)).check(tab);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// Never true, so this condition never ends the wait early.
					return false;
				}
			}, 3000);
			System.out.println("== " + texts(main.findViewById(R.id.txt_title)) + ": "
					+ texts(main.findViewById(R.id.layout_to_replace)));
		}
	}
}
