/*
 * Covers logging in, the person centre's entries, activation and the settings switch. keepConfig
 * and restoreConfig save and restore the static PersonUtil.appConfigInfo around every test,
 * because activation replaces it. tryLogin resets ShadowToast, calls onLogin and waits until a
 * toast appears or the screen finishes, returning the toast count followed by the latest text.
 * Screens are followed by taking each started Intent from the application shadow and building the
 * next activity from it.
 */
package com.cyrano.fhfx.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.fhfx.AppTest;
import com.cyrano.fhfx.MainActivity;
import com.cyrano.fhfx.person.activity.ActivitionAtivity;
import com.cyrano.fhfx.person.activity.AttentionActivity;
import com.cyrano.fhfx.person.activity.CollectionArticleActivity;
import com.cyrano.fhfx.person.activity.LoginAndRegisterActivity;
import com.cyrano.fhfx.person.activity.PersonActivity;
import com.cyrano.fhfx.person.activity.SettingsActivity;
import com.cyrano.fhfx.person.info.AppConfigInfo;
import com.cyrano.fhfx.utils.PermissionUtils;
import com.cyrano.fhfx.utils.PersonSharedPreferences;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.zgjcb.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class PersonTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AppConfigInfo config;

	@Before
	public void keepConfig() { config = PersonUtil.appConfigInfo; }

	@After
	public void restoreConfig() { PersonUtil.appConfigInfo = config; }

	private Intent next() {
		// Each call consumes one started Intent, so calls must match the activities started, in
		// order.
		return shadowOf(app).getNextStartedActivity();
	}

	private String opened() {
		return next().getComponent().getClassName();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Tries a login and returns the toasts' count and the last one, once there is a toast or the screen closes. */
	private String tryLogin(LoginAndRegisterActivity login, String name, String pw) {
		type(login, R.id.edt_user_name, name);
		type(login, R.id.edt_password, pw);
		// Resetting makes the returned count cover only this attempt, so a single refusal returns
		// "1" followed by its text.
		ShadowToast.reset();
		login.onLogin(null);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > 0 || login.isFinishing();
			}
		}));
		return ShadowToast.shownToastCount() + ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginFromPersonCentreShowsAvatarAndSavesUser() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ImageView avatar = (ImageView) main.get().findViewById(R.id.img_avatar);
		// Tapping the avatar starts the person centre, and its login entry starts the login
		// screen.
		avatar.performClick();
		Activity person = Robolectric.buildActivity(PersonActivity.class, next()).setup().get();
		person.findViewById(R.id.txt_login).performClick();
		LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class, next()).setup().get();
		tryLogin(login, "reader2", "654321");
		// tryLogin returns on a toast or on finishing, so success is checked by waiting for the
		// screen to finish.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		}));
		assertEquals("1002", PersonUtil.getCurrentUserId());
		PersonSharedPreferences psp = new PersonSharedPreferences(app);
		assertTrue(psp.getAutoLogin());
		// Name and password are compared in one string, e.g. "reader2" plus "654321".
		assertEquals("reader2654321", psp.getUserInfo().getUserName() + psp.getUserInfo().getPassword());
		// Restarting the main screen makes it load the avatar again for the logged-in user.
		main.pause().stop().start();
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(avatar).startsWith("http://api.reader.example/img/avatar1002"));
	}

	@Test
	public void loginRefusesEmptyFieldsBeforeCallingAndShowsServerMessage() {
		LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
		// A name of only a space counts as empty, and each refusal is a single toast.
		assertEquals("1请输入用户名", tryLogin(login, " ", "654321"));
		assertEquals("1请输入密码", tryLogin(login, "reader2", ""));
		assertEquals("1用户名或密码错误", tryLogin(login, "reader2", "123456"));
		// After these refusals no user is logged in and the login screen stays open.
		assertFalse(PersonUtil.isLogin() || login.isFinishing());
	}

	@Test
	public void personCentreEntriesOpenTheirScreens() {
		Activity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		// ids and screens are parallel arrays; each click must start the screen at the same index.
		int[] ids = {R.id.txt_login, R.id.txt_attention, R.id.txt_collection, R.id.txt_activation, R.id.txt_settings};
		Class<?>[] screens = {LoginAndRegisterActivity.class, AttentionActivity.class, CollectionArticleActivity.class,
				ActivitionAtivity.class, SettingsActivity.class};
		for (int i = 0; i < ids.length; i++) {
			person.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), opened());
		}
	}

	private ActivitionAtivity activation(int method) {
		// Gson reads leniently by default, so the single-quoted key parses; method 0 gives both
		// pages, 1 and 2 one each.
		PersonUtil.appConfigInfo = new Gson().fromJson("{'activation_method':" + method + "}", AppConfigInfo.class);
		return Robolectric.buildActivity(ActivitionAtivity.class).setup().get();
	}

	/**
	 * Builds "title,visibility,fragment names", e.g. "激活,0,CDKeyFragment,IdentificationFragment",
	 * where 0 is View.VISIBLE and 8 is View.GONE.
	 */
	private static String pages(ActivitionAtivity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
		String s = ((TextView) a.findViewById(R.id.txt_title)).getText() + ","
				+ a.findViewById(R.id._radio_group).getVisibility();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			s += "," + ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getClass().getSimpleName();
		}
		return s;
	}

	@Test
	public void activationSendsKeyAndIdentificationAndShowsRefusal() {
		logIn("1002", "reader2");
		ActivitionAtivity a = activation(0);
		assertEquals("激活,0,CDKeyFragment,IdentificationFragment", pages(a));
		type(a, R.id.edt_cdkey, "ABCD-1234");
		a.findViewById(R.id.btn_cdkey_submit).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "激活码无效，请核对后重试".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		a.findViewById(R.id.btn_identification).performClick();
		// The identification button moves the pager to its second page.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
		type(a, R.id.edt_real_name, "张三");
		type(a, R.id.edt_id_number, "110101199001011234");
		a.findViewById(R.id.btn_identification_submit).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "身份信息认证未通过".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// Refused activations leave both permission checks false.
		assertFalse(PermissionUtils.checkMagazinePermission() || PermissionUtils.checkLatestNewspaperPermission());
	}

	@Test
	public void activationMethodChoosesOnePageOrBoth() {
		assertEquals("激活码激活,8,CDKeyFragment", pages(activation(1)));
		assertEquals("信息认证激活,8,IdentificationFragment", pages(activation(2)));
	}

	/** Opens the settings screen, checks its switch shows the state, toggles it and closes the screen. */
	private static void toggleMobileDownload(boolean shown) {
		// The switch's state must outlive the screen, so each call finishes and destroys it before
		// the next call builds a new one; the calls alternate false, true, false.
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
		CheckBox box = (CheckBox) c.get().findViewById(R.id.cb_mobile_download);
		assertEquals(shown, box.isChecked());
		box.performClick();
		assertEquals(!shown, box.isChecked());
		c.get().finish();
		c.pause().stop().destroy();
	}

	@Test
	public void settingsSwitchShowsItsSavedStateOnReopening() {
		toggleMobileDownload(false);
		toggleMobileDownload(true);
		toggleMobileDownload(false);
	}
}
