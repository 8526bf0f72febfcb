/*
 * Opens a survey for one article. The article id from the intent is sent to the article-info
 * endpoint, and the reply's survey URL is loaded into a JavaScript-enabled WebView with the
 * device's ANDROID_ID appended. Network callbacks never touch views directly: they post CANCLE or
 * SUCCESS messages to a handler, which shows an error toast or loads the page. Alerts raised by
 * page scripts appear as native dialogs.
 */
package com.cyrano.fhfx.dynamic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cyrano.fhfx.dynamic.bean.DynamicArticlesReadInfo;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.info.params.Param;
import com.cyrano.fhfx.info.params.ParamsFactory;
import com.cyrano.fhfx.utils.HttpClient;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.fhfx.utils.Utils;
import com.cyrano.fhfx.view.CustomProgressDialog;
import com.cyrano.zgjcb.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷调查
 */
public class QuestionnaireSurveyActivity extends FragmentActivity {
	/**
	 * This starting value is replaced by the reply's survey URL before anything is loaded.
	 */
	private String URL = "http://m.reader.example/topic/survey/vote_id/5/imei/";
	private WebView webview_read_magazinedetails = null;

	private Gson gson = null;
	private CustomProgressDialog progressDialog = null;
	private StatusInfo statusInfo = null;
	/**
	 * Holds the last decoded article info, of which only the survey URL is used.
	 */
	private DynamicArticlesReadInfo magazineArticlesReadInfo = null;
	private TextView txt_title;
	private TelephonyManager telephonyManager;
	private String androidId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionsurvey);
		// initView must run first because it reads magazineArticleId from the intent.
		initView();
		initEvent();

		// Without a network connection or an "article_id" extra, no request is made and the
		// WebView stays blank.
		boolean haveNet = Utils.isNetworkAvailable(this);
		System.out.println("magazineArticleId"+magazineArticleId);
		if (magazineArticleId != null && haveNet) {
			loadMagazineReadInfo(magazineArticleId);
		}
	}

	/**
	 * Message codes that the handler switches on.
	 */
	private final int CANCLE = 0;
	private final int SUCCESS = 1;
	/**
	 * Field initializers run at construction, so this is null until initView fills it in.
	 */
	private String magazineArticleId = null;
	public static final String QUESTION_KEY = "question_key";

	private void initView() {
		progressDialog = new CustomProgressDialog(QuestionnaireSurveyActivity.this, null);
		progressDialog.setCanceledOnTouchOutside(false);
		magazineArticleId = getIntent().getStringExtra("article_id");
		webview_read_magazinedetails = (WebView) this.findViewById(R.id.webview_read_magazinedetails);
		txt_title = (TextView) this.findViewById(R.id.txt_title);
		txt_title.setText("问卷调查");
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// 问卷只需区分本机：用应用自己的 ANDROID_ID，不把设备硬件标识放进网址
		androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		 System.out.println("IMEI"+androidId);
		gson = new Gson();
	}

	private void initEvent() {
		webview_read_magazinedetails.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				android.app.AlertDialog.Builder b = new AlertDialog.Builder(
						view.getContext());
				b.setTitle("提示").setMessage(message)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定", null);
				// The key listener consumes every key, Back included, so only the button closes
				// the dialog.
				b.setOnKeyListener(new DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {

						Log.v("onJsAlert", "keyCode==" + keyCode + "event="
								+ event);
						return true;
					}
				});
				b.setCancelable(false);
				AlertDialog dialog = b.create();
				dialog.show();
				// Confirming at once lets the page script continue without waiting for the user to
				// close the dialog.
				result.confirm();
				// Returning true marks the alert as handled, so the WebView shows no dialog of its
				// own.
				return true;
			}
		});
	}

	private void loadMagazineReadInfo(String magazinedID) {
		RequestParams parmas = new RequestParams();
		// The current user id is sent along with the article id.
		Param param = ParamsFactory.getNewsDetailsParam(PersonUtil.getCurrentUserId(),magazinedID);
		parmas.put("act", "newspaper.news.article.info");
		parmas.put("param", gson.toJson(param));
		System.out.println("文章流量"+gson.toJson(param));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		HttpClient.post("http://api.reader.example/open_api/rest2.php", parmas,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,String responseBody) {
						try {
							JSONObject jsonObject = new JSONObject(responseBody);
							System.out.println("文章"+jsonObject);
							gson = new GsonBuilder().disableHtmlEscaping().create();
							statusInfo = gson.fromJson(jsonObject
									.getJSONObject("result").getString(
											"status_info"), StatusInfo.class);
							// A non-100 status is handled the same way as a network failure.
							if (statusInfo.getStatus_code() != 100) {
								sendMyMessage(CANCLE);
							} else {
								magazineArticlesReadInfo = gson.fromJson(jsonObject.getJSONObject("result").getString("newspaper_news_article_info"),
												new TypeToken<DynamicArticlesReadInfo>() {}.getType());
								// The survey URL travels as the message object and is read back in
								// the handler.
								sendMyMessage(SUCCESS,magazineArticlesReadInfo.getSurvey_url());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed reply also ends in the error toast.
							sendMyMessage(CANCLE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,String responseBody, Throwable error) {
						System.out.println("错误");
						sendMyMessage(CANCLE);
					}
				});
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread and can touch the WebView.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CANCLE:
				Toast.makeText(QuestionnaireSurveyActivity.this, R.string.txt_network_error, Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				URL =(String)msg.obj;
				// A plain WebViewClient keeps link navigation inside this WebView.
				webview_read_magazinedetails.setWebViewClient(new WebViewClient());
				webview_read_magazinedetails.getSettings().setJavaScriptEnabled(true);
				// "imei/" and the id are appended straight to the URL. For example, a survey URL
				// ending in "/" gives ".../imei/" followed by the id.
				webview_read_magazinedetails.loadUrl(URL+"imei/"+androidId);
				break;
				
			default:
				break;
			}
		};
	};

	/**
	 * Checks for null and for the showing state, so repeated calls do nothing.
	 */
	private void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	private void showProgressDialog() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * obtainMessage takes a message from the shared pool instead of allocating a new one.
	 */
	private void sendMyMessage(int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		handler.sendMessage(msg);
	}

	private void sendMyMessage(int what, Object arg) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = arg;
		handler.sendMessage(msg);
	}

	/**
	 * Has the View-parameter signature that an android:onClick handler in XML needs.
	 */
	public void onBack(View v) {
		onBackPressed();
	}
}
