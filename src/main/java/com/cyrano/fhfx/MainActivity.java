/*
 * Hosts the main screen: a radio group with five tabs, each replacing one container with a new
 * fragment, under a top bar with title, avatar, search and an edit/cancel toggle. Startup
 * registers a receiver that shows the new-notification dot, fetches feature flags and checks for a
 * newer version. Bookshelf fragments report through the listener callbacks, and the activity
 * answers with "onEditClicked"/"onCancelClicked" broadcasts carrying the current page index.
 * Pressing back twice within 2 s exits. onDestroy saves the auto-login flag, clears listening
 * state, stops download services, shows the home screen and ends the process.
 */
package com.cyrano.fhfx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cyrano.fhfx.bookshelf.DownloadBaseFragment;
import com.cyrano.fhfx.fragment.BookshelfFragment;
import com.cyrano.fhfx.fragment.DynamicFragment;
import com.cyrano.fhfx.fragment.ListenFragment;
import com.cyrano.fhfx.fragment.MagazineFragment;
import com.cyrano.fhfx.fragment.NewspaperFragment;
import com.cyrano.fhfx.info.VersionInfo;
import com.cyrano.fhfx.info.params.ParamsFactory;
import com.cyrano.fhfx.listen.service.GlobalListenAction;
import com.cyrano.fhfx.listen.service.ListenDownloadService;
import com.cyrano.fhfx.magazine.down.MagazineDownloadService;
import com.cyrano.fhfx.newspaper.download.NewspaperDownloadService;
import com.cyrano.fhfx.person.activity.PersonActivity;
import com.cyrano.fhfx.person.info.App_centre_info;
import com.cyrano.fhfx.person.info.NotificationInfo;
import com.cyrano.fhfx.search.activity.SearchActivity;
import com.cyrano.fhfx.utils.Global;
import com.cyrano.fhfx.utils.HttpClient;
import com.cyrano.fhfx.utils.MyImageLoader;
import com.cyrano.fhfx.utils.PersonSharedPreferences;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.fhfx.utils.Utils;
import com.cyrano.fhfx.view.ViewUtils;
import com.cyrano.zgjcb.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener,
		DownloadBaseFragment.OnChoiceModeChangedListener,
		DownloadBaseFragment.OnEmptyButtonClickedListener,
		BookshelfFragment.OnPageChangedListener{

	private RadioGroup mRadioGroup;
	public FragmentManager fragmentManager;
	/**
	 * Static, so the pending-exit state is shared; a Timer thread resets it 2 s after the first
	 * back press.
	 */
	private static Boolean isExit = false;
	private TextView txt_title;
	private ImageView point_new;
	private ImageView img_search;
	private TextView txt_edit;
	/**
	 * The installed versionName parsed as a float, compared with the server's version number.
	 */
	private float version_num;
	private VersionInfo versionInfo;
	/**
	 * Replaced in getModuleAppVersion, so PersonShow may parse with either instance.
	 */
	private Gson gson = new Gson();
	private ImageView img_avatar;
	private static final String TAG = "MainActivity";

	/**
	 * Index of the bookshelf page last reported by onPageChanged; reset to 0 on every tab change.
	 * It is sent with the edit broadcast and filters onDataEmpty/onDataLoad.
	 */
	private int current;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 该行代码一定要放在setContentView前面，否则会崩溃
		setContentView(R.layout.activity_main);
		// onReceive runs on the main thread, so it cannot fire before initView below assigns
		// point_new.
		registerBroadcastReceiver();
		// Runs whether or not the network is available, unlike the version check in loadData.
		PersonShow();
		loadData();
		initView();
		// Must follow initView, because the first tab switch touches txt_title, txt_edit and
		// img_search.
		initEvent();
	}

	private void registerBroadcastReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any broadcast with this action shows the dot; onStart recomputes it from the
				// database.
				point_new.setVisibility(View.VISIBLE);
			}
		};

		IntentFilter filter = new IntentFilter("new_notificaton");
		registerReceiver(receiver, filter);
	}


	private void initView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		img_avatar= (ImageView) findViewById(R.id.img_avatar);
		txt_title= (TextView) findViewById(R.id.txt_title);
		point_new = (ImageView)findViewById(R.id.point_new);
		img_search = (ImageView)findViewById(R.id.img_search);
		txt_edit = (TextView)findViewById(R.id.txt_edit);
	}

	private void initEvent() {
		// Shows the first tab directly rather than waiting for a check change.
		changeFocusFragmentById(R.id.btn_1);

		img_avatar.setOnClickListener(this);
		img_search.setOnClickListener(this);
		txt_edit.setOnClickListener(this);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				changeFocusFragmentById(checkedId);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.img_avatar:
				startActivity(new Intent(this, PersonActivity.class));
				break;
			case R.id.img_search:
				startActivity(new Intent(this, SearchActivity.class));
				break;
			case R.id.txt_edit:
				// The button's own label is the toggle state. Edit sends the current page index;
				// cancel sends no extra. onInChoiceMode and onOutOfChoiceMode keep the label in
				// step when a fragment changes mode itself.
				if (txt_edit.getText().toString().equals("编辑")) {
					txt_edit.setText("取消");
					sendBroadcast(new Intent("onEditClicked").putExtra("current", current));
				} else {
					txt_edit.setText("编辑");
					sendBroadcast(new Intent("onCancelClicked"));
				}
				break;
			default:
				break;
		}
	}

	private void loadData() {
		// The version check runs only with a network; otherwise a toast is shown and nothing is
		// retried.
		if (Utils.isNetworkAvailable(this)) {
			getModuleAppVersion();
		} else {
			ViewUtils.showImageToast(this, "网络不给力，请重试",false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The edit button starts hidden on every start and returns only when onDataLoad reports
		// data for the current page.
		txt_edit.setVisibility(View.GONE);
		setPointNewVisiblity();
		if (PersonUtil.isLogin())
			MyImageLoader.loadBitmap(PersonUtil.countInfo.getAvatar(), img_avatar, this,
					R.drawable.avatar_login_default);
		else
			img_avatar.setImageResource(R.drawable.avatar_default_null);

		// Another screen sets this flag to ask for the bookshelf tab. It is cleared here so the
		// switch happens only once. Child 2 must be the bookshelf button in the layout.
		if (PersonUtil.download) {
			changeFocusFragmentById(R.id.btn_3);
			((RadioButton) mRadioGroup.getChildAt(2)).setChecked(true);
			PersonUtil.download = false;
		}
	}

	protected void changeFocusFragmentById(int checkedId) {
		// Resets the top bar first; search is hidden only on the bookshelf tab.
		changeRightAction(checkedId == R.id.btn_3);
		switch (checkedId) {
			case R.id.btn_1:
				setTitle(getString(R.string.app_name));
				// Each switch creates a new fragment, so the replaced tab's state is discarded.
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_to_replace, new NewspaperFragment()).commit();
				break;
			case R.id.btn_2:
				setTitle("行业动态");
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_to_replace, new DynamicFragment()).commit();
				break;
			case R.id.btn_3:
				setTitle("书架");
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_to_replace, new BookshelfFragment()).commit();
				break;
			case R.id.btn_4:
				setTitle("期刊");
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_to_replace, new MagazineFragment()).commit();
				break;
			case R.id.btn_5:
				setTitle("听书");
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_to_replace, new ListenFragment()).commit();
				break;
			default:
				break;
		}
	}

	private void setPointNewVisiblity() {
		try {
			// Counts unread rows (read = 0) in the notification cache; e.g. 3 unread shows the dot
			// and 0 hides it. A DbException is only logged and leaves the dot as it was.
			point_new.setVisibility(DbUtils.create(MainActivity.this, "notification_cache")
					.count(Selector.from(NotificationInfo.class).where("read", "=", "0")) > 0 ? View.VISIBLE : View.GONE);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// 设置标题
	private void setTitle(String title) {
		// A null title keeps the previous text.
		if (title != null) {
			txt_title.setText(title);
		}
	}

	private void changeRightAction(boolean bookshelf) {
		// The page index, label and visibility are reset so a new tab starts outside choice mode
		// with edit hidden.
		current = 0;
		txt_edit.setText("编辑");
		txt_edit.setVisibility(View.GONE);
		img_search.setVisibility(bookshelf ? View.GONE : View.VISIBLE);
	}


	@Override
	public void onButtonClicked(int current) {
		switch (current) {
			case 0:
				changeFocusFragmentById(R.id.btn_1);
				((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
				break;
			case 3:
				changeFocusFragmentById(R.id.btn_4);
				((RadioButton) mRadioGroup.getChildAt(3)).setChecked(true);
				break;
			case 4:
				changeFocusFragmentById(R.id.btn_5);
				((RadioButton) mRadioGroup.getChildAt(4)).setChecked(true);
				break;
			default:
				break;
		}
	}

	@Override
	public void onPageChanged(int current) {
		// A page change also resets the label, since the new page starts outside choice mode.
		this.current = current;
		onOutOfChoiceMode();
	}

	@Override
	public void onInChoiceMode() {
		txt_edit.setText("取消");
	}

	@Override
	public void onOutOfChoiceMode() {
		txt_edit.setText("编辑");
	}

	@Override
	public void onDataEmpty(int current) {
		// Only reports for the page currently shown change the edit button; late reports from
		// other pages are ignored.
		if (this.current == current)
			txt_edit.setVisibility(View.GONE);
	}

	@Override
	public void onDataLoad(int current) {
		if (this.current == current)
			txt_edit.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		exitBy2Click(); // 调用双击退出函数
	}

	/**
	 * 双击返回键退出
	 */
	private void exitBy2Click() {
		// The first press arms the flag and schedules its reset after 2000 ms. A second press
		// inside that window stops listening downloads, broadcasts "stop" and finishes.
		if (isExit == false) {
			isExit = true; //准备退出
			Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000); //2秒后重置退出标志
		} else {
			startService(new Intent(this, ListenDownloadService.class).setAction("stopAll"));
			sendBroadcast(new Intent("stop"));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("退出系统调用", "onDestroy()");

		/********* 取消注册广播 **********/
		unregisterReceiver(receiver);

		// Saves whether the user is logged in; LoadingActivity.autoLogin reads this on the next
		// launch.
		PersonSharedPreferences personSharedPreferences = new PersonSharedPreferences(MainActivity.this);
		if (PersonUtil.isLogin()) {//登录了,下次打开时自动登录
			personSharedPreferences.saveAutoLogin(true);
		} else {//没有登录,下次打开时不自动登录
			personSharedPreferences.saveAutoLogin(false);
		}
		// 释放听书资源

		GlobalListenAction.listenChapterInfos = null;
		// Clears the static listening state so nothing reports as playing afterwards.
		GlobalListenAction.listenItemInfo = null;
		GlobalListenAction.isPlaying = false;
		GlobalListenAction.isStart = false;
		GlobalListenAction.itemId = 0;

		// Stops the newspaper and magazine download services before the process ends.
		stopService(new Intent(MainActivity.this, NewspaperDownloadService.class));//停止报纸下载的服务
		stopService(new Intent(MainActivity.this, MagazineDownloadService.class));//停止期刊下载的服务
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(homeIntent);
		// Ends the process after sending the home intent, so all static state starts fresh on the
		// next launch.
		System.exit(0);


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FragmentManager fm = getSupportFragmentManager();
		// 高16位为fragment索引加1,低16位为原始请求码
		int index = requestCode >> 16;
		if (index != 0) {
			index--;
			// Rejects an index outside the fragment list, logging the raw request code in hex.
			if (fm.getFragments() == null || index < 0
					|| index >= fm.getFragments().size()) {
				Log.w(TAG, "Activity result fragment index out of range: 0x"
						+ Integer.toHexString(requestCode));
				return;
			}
			Fragment frag = fm.getFragments().get(index);
			if (frag == null) {
				Log.w(TAG, "Activity result no fragment exists for index: 0x"
						+ Integer.toHexString(requestCode));
			} else {
				handleResult(frag, requestCode, resultCode, data);
			}
			return;
		}
	}

	private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
		// Passes the lower 16 bits to the fragment, then recurses into every non-null child, so
		// the whole subtree receives the result.
		frag.onActivityResult(requestCode & 0xffff, resultCode, data);
		List<Fragment> frags = frag.getChildFragmentManager().getFragments();
		if (frags != null) {
			for (Fragment f : frags) {
				if (f != null)
					handleResult(f, requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 获取版本号
	 */
	private String getAppVersion() {
		// Stays empty if the package lookup fails.
		String appVersion = "";
		PackageManager pm = getPackageManager();
		// 用于保存PackageManager查询的内容
		try {
			PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
			appVersion = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;

	}

	/**
	 * 版本信息更新
	 */
	private void getModuleAppVersion() {
		System.out.println("版本比较");
		// The version name is read as a decimal, e.g. "1.5" becomes 1.5; "1.10" becomes 1.1 and
		// compares below it.
		version_num = Float.valueOf(getAppVersion());
		RequestParams params = new RequestParams();
		gson = new Gson();
		params.put("act", "module.app.version.get");
		// The param is the JSON form of the ParamsFactory object built from the local version
		// string.
		params.put("param", gson.toJson(ParamsFactory.getModuleAppVersion(String.valueOf(version_num))));
		System.out.println("版本比较" + "http://api.reader.example/open_api/rest2.php" + "?act=" + "module.app.version.get"
						+ "&param="
						+ gson.toJson(ParamsFactory.getModuleAppVersion(String.valueOf(version_num)))
		);
		HttpClient.post("http://api.reader.example/open_api/rest2.php", params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
								  Throwable throwable) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				gson = new GsonBuilder().disableHtmlEscaping().create();
				// Unlike the other calls, the whole response body is parsed as VersionInfo, with
				// no result wrapper.
				versionInfo = gson.fromJson(responseString, new TypeToken<VersionInfo>() {
				}.getType());
				// The update dialog appears only when the server's version, read as a float, is
				// strictly greater.
				if (Float.valueOf(versionInfo.getVersion_num()) > version_num) {
					Utils.showUpdateDialog(MainActivity.this, versionInfo);
				}

			}
		});
	}

	/**
	 * Fetches feature flags with the same params as the app-config call. It reads
	 * result.app_centre_info and copies three flags into PersonUtil statics.
	 */
	private void PersonShow(){
		RequestParams rp=new RequestParams();
		rp.put("act", Global.MODULE_APP_CENTRE_SHOW);
		rp.put("param", ParamsFactory.getAppConfig());
		HttpClient.post("http://api.reader.example/open_api/rest2.php", rp, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject jo=new JSONObject(responseString);
					String app_centre_infos=jo.getJSONObject("result").getString("app_centre_info");
					App_centre_info app_centre_info = gson.fromJson(app_centre_infos, new TypeToken<App_centre_info>() {
					}.getType());

						PersonUtil.IS_FEATURE=app_centre_info.getIs_feature();
						PersonUtil.IS_ABOUT=app_centre_info.getIs_about();
						PersonUtil.IS_FIND=app_centre_info.getIs_find();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Failures are ignored, so the PersonUtil flags keep their previous values.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});
	}

}
