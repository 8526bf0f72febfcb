/*
 * Tests QuestionnaireSurveyActivity, started with an article id the way the list starts it for a
 * survey row. For a known survey it must load a web page whose address ends with the device's
 * ANDROID_ID; for an id the server fails on, it must show the network-error toast.
 */
package com.cyrano.fhfx.dynamic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.cyrano.fhfx.AppTest;
import com.cyrano.zgjcb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class QuestionnaireTest extends AppTest {

	/** Started with the article_id DynamicChildFragment puts for a survey row. */
	private QuestionnaireSurveyActivity open(String articleId) {
		Application app = RuntimeEnvironment.getApplication();
		// The telephony device id and ANDROID_ID are given different values, so the loaded URL
		// shows which one the activity used.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e2b7d4a61");
		return Robolectric.buildActivity(QuestionnaireSurveyActivity.class,
				new Intent(app, QuestionnaireSurveyActivity.class).putExtra("article_id", articleId)).setup().get();
	}

	@Test
	public void loadsTheSurveyUrlWithTheAppsIdNotTheHardwareId() {
		WebView web = open("9003").findViewById(R.id.webview_read_magazinedetails);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Compares with the WebView's last loaded URL, whose last part must be the
				// ANDROID_ID set above and not the device id.
				return "http://m.reader.example/topic/survey/vote_id/5/imei/5f3a9c0e2b7d4a61"
						.equals(shadowOf(web).getLastLoadedUrl());
			}
		}));
	}

	@Test
	public void failedRequestShowsTheNetworkError() {
		// The request for this article id fails, which must end in the network-error toast.
		open("9999");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.txt_network_error));
			}
		}));
	}
}
