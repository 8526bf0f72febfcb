/*
 * Shows one magazine's table of contents: a header with cover, subscribe and download buttons, the
 * article list, and a footer grid of other magazines. The activity reads the magazine from its
 * launch extras and looks for a local download record. It then loads the articles from the local
 * database if a finished copy exists, or from two server calls otherwise. The item info from
 * either source, kept in magazineItemInfo, gates the subscribe and download buttons. A broadcast
 * from MagazineDownloadService turns the download icon to its finished state, and subscription
 * status is checked, added or cancelled through further server calls.
 */
package com.cyrano.fhfx.magazine.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.info.params.Param;
import com.cyrano.fhfx.info.params.ParamsFactory;
import com.cyrano.fhfx.magazine.adapter.MagazineAdapter;
import com.cyrano.fhfx.magazine.adapter.MagazineArticlesListAdapter;
import com.cyrano.fhfx.magazine.down.MagazineDownloadService;
import com.cyrano.fhfx.magazine.info.CheckAttentionInfo;
import com.cyrano.fhfx.magazine.info.Columndetail;
import com.cyrano.fhfx.magazine.info.MagazineArticleListImageInfo;
import com.cyrano.fhfx.magazine.info.MagazineArticleListInfo;
import com.cyrano.fhfx.magazine.info.MagazineItemInfo;
import com.cyrano.fhfx.magazine.info.MagazineListInfo;
import com.cyrano.fhfx.newspaper.NewspaperArticlesReadActivity;
import com.cyrano.fhfx.utils.HttpClient;
import com.cyrano.fhfx.utils.MyImageLoader;
import com.cyrano.fhfx.utils.PermissionUtils;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.fhfx.utils.Utils;
import com.cyrano.fhfx.view.GradViewScroll;
import com.cyrano.fhfx.view.ViewUtils;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineDirectoryActivity extends Activity implements View.OnClickListener {

	/**
	 * Static, so one instance is shared by every instance of this activity; the subscribe methods
	 * below replace it, and those replacements are seen by all later requests.
	 */
	protected static Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
	private ListView mlistview;
	private ImageView img_magazine_conver;
	private TextView tv_down;
	private TextView tv_attention;
	private TextView tv_newest;
	private TextView tv_total;
	private ImageView img_history;
	private MagazineArticlesListAdapter mAdapter;
	private StatusInfo statusInfo;
	/**
	 * Kept in step with the server by checkMagazineAttention, addMagazineAttention and
	 * cancleMagazineAttention; onClick reads it to decide whether a tap subscribes or
	 * unsubscribes.
	 */
	private boolean isAttention;
	private String Lastest_image;
	private String Item_name;
	private String Lastest_id;
	private String Item_id;
	private String user_id;
	private TextView txt_title;
	private boolean isBook = false;

	/**
	 * 文章列表
	 */
	private List<MagazineArticleListInfo> magazine_article_list;
	private BroadcastReceiver receiver;
	private MagazineItemInfo magazineItemInfo;
	private int Category_id;
	private ArrayList<MagazineListInfo> mList;
	private DbUtils mDbUtils;
	/**
	 * Set by updateLoadUI and read by loadDataFromNet and onActivityResult; true only when the
	 * stored record for Lastest_id has load_state -1.
	 */
	private boolean hasCache;

	private View footView;
	private TextView module_name;
	private GradViewScroll gv_comment;
	private MagazineAdapter adapterf;
	private ArrayList<Columndetail> columndetails;
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magazinedirectory);
		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// Read before any request is built, because all subscription parameters carry this id.
		user_id = PersonUtil.getCurrentUserId();
		txt_title = (TextView) findViewById(R.id.txt_title);
		mlistview = (ListView) findViewById(R.id.mlistview);
		img_history = (ImageView) findViewById(R.id.img_history);
		img_history.setOnClickListener(this);
		View headView = LayoutInflater.from(this).inflate(R.layout.header_magazine_directory, null);
		img_magazine_conver = (ImageView) headView.findViewById(R.id.img_magazine_conver);
		tv_down = (TextView) headView.findViewById(R.id.tv_down);
		tv_down.setOnClickListener(this);
		tv_attention = (TextView) headView.findViewById(R.id.tv_attention);
		tv_attention.setOnClickListener(this);
		tv_newest = (TextView) headView.findViewById(R.id.tv_newest);
		tv_total = (TextView) headView.findViewById(R.id.tv_total);

		// Opens the same database the download flow writes to, so records saved in onClick for
		// tv_down are found here on a later visit.
		mDbUtils = DbUtils.create(this, "magazine_download");
		mAdapter = new MagazineArticlesListAdapter(this);
		// Without extras nothing is loaded, and Lastest_id, Item_id and the footer data all stay
		// null.
		if (getIntent().getExtras() != null) {
			Lastest_image = getIntent().getExtras().getString("Lastest_image");
			Item_name = getIntent().getExtras().getString("Item_name");
			Lastest_id = getIntent().getExtras().getString("Lastest_id");
			Item_id = getIntent().getExtras().getString("Item_id");
			MyImageLoader.loadBitmap(Lastest_image, img_magazine_conver, this, R.drawable.default_img);
			columndetails = (ArrayList<Columndetail>) getIntent().getSerializableExtra("columndetails");
			isBook = getIntent().getExtras().getBoolean("isBook",false);
			name = getIntent().getExtras().getString("name");
			txt_title.setText(Item_name);
			// Must run before loadDataFromNet, because it sets hasCache, which picks the local or
			// network path.
			updateLoadUI();
			loadDataFromNet();
		}

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// getIntExtra defaults to 0, so a broadcast without an itemId only matches an item
				// whose id is 0; broadcasts for other downloads are ignored.
				if (magazineItemInfo != null && intent.getIntExtra("itemId", 0) == magazineItemInfo.getItem_id()) {
					tv_down.setBackgroundResource(R.drawable.downt);
				}
			}
		};
		registerReceiver(receiver, new IntentFilter("download_ok"));

		// Adding the header shifts every list position by one: position 0 is the header and
		// position 1 is the first article.
		mlistview.addHeaderView(headView, null, false);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Position counts the header, so with a free count of 3, positions 1 to 3
				// (articles 0 to 2) open freely and position 4 needs login, then magazine
				// permission.
				if (position>PersonUtil.appConfigInfo.getFree_magazine_article_num()&& !PersonUtil.isLogin()) {
					Utils.showMessageDialog(MagazineDirectoryActivity.this, "请先登录再阅读哦",
							"去登录", 1);
				} else if (position >PersonUtil.appConfigInfo.getFree_magazine_article_num()&& !PermissionUtils.checkMagazinePermission()) {
					Utils.showMessageDialog(MagazineDirectoryActivity.this, "您还没有阅读权限，快去激活吧", "立即激活",
							2);
				} else {
					// position - 1 turns the list position back into an index into the adapter's
					// articles; request code 101 tags the reader, and onActivityResult looks for
					// 101 as the result code.
					startActivityForResult(new Intent(MagazineDirectoryActivity.this,
							NewspaperArticlesReadActivity.class).putExtra("position", position - 1).putExtra(
							"title", Item_name).putExtra("magazine_articles", mAdapter.getMagazineArticles()),
							101);
				}
			}
		});
		mlistview.setAdapter(mAdapter);
		if (PersonUtil.isLogin()) {
			checkMagazineAttention();
		}

		/***
		 * 底部内容展示
		 */
		footView = this.getLayoutInflater().inflate(R.layout.magazine_footview, null);
		module_name = (TextView) footView.findViewById(R.id.module_name);
		footView.findViewById(R.id.text_more).setVisibility(View.GONE);
		gv_comment = (GradViewScroll) footView.findViewById(R.id.gv_comment);
		adapterf = new MagazineAdapter(this, null, 3);
		// Shuffled before it is handed to the grid adapter, so grid positions and columndetails
		// indices stay in the same order for the click handler below.
		Collections.shuffle(columndetails);
		gv_comment.setAdapter(adapterf);
		adapterf.setData(columndetails);
		// The footer is only attached when name is not the empty string; a null name also passes
		// this test.
		if(!"".equals(name)){
			module_name.setText(name);
			mlistview.addFooterView(footView, null, false);
		}
				
		// One Intent is reused for every grid tap, and each tap overwrites the same extras before
		// it is sent.
		final Intent detailIntent = new Intent(MagazineDirectoryActivity.this,MagazineDirectoryActivity.class);
		gv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
					// Relaunches this activity for the chosen magazine, passing on the same footer
					// list and name, then finishes the current one so the back stack does not grow
					// with each hop.
					detailIntent.putExtra("name", name);
					detailIntent.putExtra("columndetails", columndetails);
					detailIntent.putExtra("Lastest_image",columndetails.get(position).getLastest_image());
					detailIntent.putExtra("Item_name", columndetails.get(position).getItem_name());
					detailIntent.putExtra("Lastest_id", columndetails.get(position).getLastest_id());
					detailIntent.putExtra("Item_id", columndetails.get(position).getItem_id());
					startActivity(detailIntent);
					finish();
				}
				});
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read here so that a login made on another screen is used by later subscription
		// requests, and the list is redrawn.
		user_id = PersonUtil.getCurrentUserId();
		mAdapter.notifyDataSetChanged();
	}

	private void updateLoadUI() {
		try {
			// Looks up the download record by Lastest_id; a missing record means no cache, and any
			// record disables the download button.
			magazineItemInfo = mDbUtils.findFirst(Selector.from(MagazineItemInfo.class).where(
					WhereBuilder.b("item_id", "=", Lastest_id)));
			if (magazineItemInfo != null) {
				// -1 is the only state treated as a finished copy: it enables the cached path and
				// shows the finished icon. Any other state shows the in-progress icon.
				if (magazineItemInfo.getLoad_state() == -1) {
					hasCache = true;
					tv_down.setBackgroundResource(R.drawable.downt);
					tv_down.setClickable(false);
				} else {
					tv_down.setBackgroundResource(R.drawable.downing);
					tv_down.setClickable(false);
				}
				tv_newest.setText("最新:" + magazineItemInfo.getVolume());
				Log.i("下载", magazineItemInfo.toString());
			} else {
				hasCache = false;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void loadDataFromNet() {
		// Cached path: each stored article is joined with its image rows by magazine_article_id,
		// because the images are kept in a separate table.
		if (hasCache) {
			try {
				List<MagazineArticleListInfo> list = mDbUtils.findAll(Selector.from(MagazineArticleListInfo.class)
						.where(WhereBuilder.b("item_id", "=", Lastest_id)));
				for (int i = 0; i < list.size(); i++) {
					MagazineArticleListInfo Info = list.get(i);
					List<MagazineArticleListImageInfo> findAll = mDbUtils.findAll(Selector.from(
							MagazineArticleListImageInfo.class).where(
							WhereBuilder.b("magazine_article_id", "=", Info.getMagazine_article_id())));
					Info.setArticle_image_list(findAll);
				}
				// The total issue count is read from the first article, as in the network path.
				tv_total.setText("共" + list.get(0).getTotal_num() + "期");
				mAdapter.setData(list);
				// When isBook is false, the server item info is still fetched, even though the
				// articles came from the database.
				if (!isBook) {
					setUpDataToHeader();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			// Network path: two independent requests, and their callbacks may finish in either
			// order.
			setUpDataToHeader();
			setUpDataToArticleList();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code, which the reader must return as 101 for a like-count update
		// to be applied.
		switch (resultCode) {
		case 101:
			if (data != null) {
				String art_support_count = data.getStringExtra("art_support_count");
				int position = data.getIntExtra("position", -1);
				String id = data.getStringExtra("id");
				// A position of -1 (the default when no position comes back) skips the adapter
				// update.
				if (mAdapter != null && position >= 0) {
					mAdapter.updateSupportCount(position, art_support_count);
				}
				// Only the cached copy needs its stored count updated, so articles loaded from the
				// network are not written to the database.
				if (hasCache) {
					try {
						MagazineArticleListInfo Info = mDbUtils.findFirst(Selector.from(MagazineArticleListInfo.class)
								.where(WhereBuilder.b("magazine_article_id", "=", id)));
						// Integer.parseInt throws NumberFormatException on a missing or
						// non-numeric count; only DbException is caught here.
						Info.setArt_support_count(Integer.parseInt(art_support_count));
						mDbUtils.saveOrUpdate(Info);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}

			}
			break;
		default:
			break;
		}
	}

	/** 获取刊物介绍数据 */
	protected void setUpDataToHeader() {
		RequestParams params = new RequestParams();
		params.add("act", "magazine.item.info.get");
		// 填充参数
		params.add("param", mGson.toJson(ParamsFactory.getMagaizneInfo(Lastest_id)));
		System.out.println("MAGAZINE_ITEM_INFO_GET" + params.toString());
		// 请求服务器
		HttpClient.post("http://api.publisher.example/open_api/rest2.php", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				try {
					System.out.println("MAGAZINE_ITEM_INFO_GET" + responseBody);
					JSONObject jsonObject = new JSONObject(responseBody);
					statusInfo = mGson.fromJson(jsonObject.getJSONObject("result").getString("status_info"),
							StatusInfo.class);
					// 100 is the success code checked by every call in this class. On success,
					// magazineItemInfo becomes available, which enables the subscribe and download
					// actions.
					if (statusInfo.getStatus_code() == 100) {
						magazineItemInfo = mGson.fromJson(jsonObject.getJSONObject("result").getString(
								"magazine_item_info"), MagazineItemInfo.class);
						Category_id = magazineItemInfo.getClass_id();
						tv_newest.setText("最新:"+magazineItemInfo.getVolume());
					} else {
						tv_newest.setText("未知");
						Toast.makeText(MagazineDirectoryActivity.this, statusInfo.getStatus_message().toString(),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
			}
		});
	}

	/** 获取文章列表 */
	private void setUpDataToArticleList() {
		RequestParams params = new RequestParams();
		params.add("act", "magazine.item.article.list");
		// 填充参数
		params.add("param", mGson.toJson(ParamsFactory.getMagazineArticlesListparamInfo(Lastest_id)));
		// 请求服务器
		HttpClient.post("http://api.publisher.example/open_api/rest2.php", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				System.out.println("magazine_list_info.getContent()2" + responseBody);
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					// Replaces the adapter's data only when the list is non-empty; an empty list
					// shows a toast and keeps what was shown before.
					magazine_article_list = mGson.fromJson(jsonObject.getJSONObject("result").getString(
							"magazine_article_list"), new TypeToken<List<MagazineArticleListInfo>>() {
					}.getType());
					if (magazine_article_list.size() > 0) {
						tv_total.setText("共" + magazine_article_list.get(0).getTotal_num() + "期");
						mAdapter.setData(magazine_article_list);
					} else {
						Toast.makeText(MagazineDirectoryActivity.this, "文章无内容", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
			}

		});
	}

	/**
	 * the magazine attention
	 */
	private void addMagazineAttention() {
		RequestParams params = new RequestParams();
		// Subscribes by the magazine id from magazineItemInfo, which onClick checks for null
		// before calling this method.
		Param param = ParamsFactory.getMagazineSubscribe(user_id, "s", "2", magazineItemInfo.getMagazine_id() + "", "1");
		params.put("act", "member.user.subscribe.add");
		params.put("param", mGson.toJson(param));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		System.out.println(mGson.toJson(param));
		HttpClient.post("http://api.publisher.example/open_api/rest2.php", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				// 设置使其可点击
				tv_attention.setClickable(true);
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					// Reassigns the shared static Gson to an instance with HTML escaping disabled.
					mGson = new GsonBuilder().disableHtmlEscaping().create();
					statusInfo = mGson.fromJson(jsonObject.getJSONObject("result").getString("status_info"),
							StatusInfo.class);
					if (statusInfo.getStatus_code() == 100) {
						tv_attention.setBackgroundResource(R.drawable.attentiont);
						ViewUtils.showImageToast(MagazineDirectoryActivity.this, "关注成功", true);
						isAttention = true;
					} else {
						ViewUtils.showImageToast(MagazineDirectoryActivity.this, "关注失败", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {

			}
		});
	}

	/**
	 * cancle the attention
	 */
	private void cancleMagazineAttention() {
		// The shared static Gson is swapped for a default instance before the parameters are
		// serialized, and swapped back to the escaping-disabled form in the callback.
		mGson = new Gson();
		RequestParams params = new RequestParams();

		Param param = ParamsFactory.getCancleSubscribe(user_id, magazineItemInfo.getMagazine_id() + "");
		params.put("act", "member.user.subscribe.cancle");
		params.put("param", mGson.toJson(param));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		HttpClient.post("http://api.publisher.example/open_api/rest2.php", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				// 设置使其可点击
				tv_attention.setClickable(true);
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					mGson = new GsonBuilder().disableHtmlEscaping().create();
					statusInfo = mGson.fromJson(jsonObject.getJSONObject("result").getString("status_info"),
							StatusInfo.class);
					if (statusInfo.getStatus_code() == 100) {
						tv_attention.setBackgroundResource(R.drawable.attentionf);
						// isAttention changes only on status 100, so after a failure the next tap
						// tries the same action again.
						isAttention = false;
						ViewUtils.showImageToast(MagazineDirectoryActivity.this, "取消关注成功", true);
					} else {
						ViewUtils.showImageToast(MagazineDirectoryActivity.this, "取消失败", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {

			}

		});
	}

	/**
	 * Asks the server whether the user follows Item_id. The subscribe and cancel methods send
	 * magazineItemInfo's magazine id instead.
	 */
	private void checkMagazineAttention() {

		RequestParams params = new RequestParams();
		params.add("act", "member.user.check.subscribe");
		// 填充参数
		params.add("param", mGson.toJson(ParamsFactory.getMagazineSubscribeCheck(user_id, Item_id)));
		// 请求服务器
		HttpClient.post("http://api.publisher.example/open_api/rest2.php", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				// 设置使其可点击
				tv_attention.setClickable(true);
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					statusInfo = mGson.fromJson(jsonObject.getJSONObject("result").getString("status_info"),
							StatusInfo.class);
					if (statusInfo.getStatus_code() == 100) {
						CheckAttentionInfo checkAttentionInfo = mGson.fromJson(jsonObject.getJSONObject("result")
								.getString("user_subscribe_resource_status"), new TypeToken<CheckAttentionInfo>() {
						}.getType());
						// "0" clears the flag without changing the icon, "1" sets the flag and the
						// followed icon, and any other value leaves both as they were.
						if (checkAttentionInfo.getResource_subscribe_status().equals("0")) {
							isAttention = false;
						} else if (checkAttentionInfo.getResource_subscribe_status().equals("1")) {
							isAttention = true;
							tv_attention.setBackgroundResource(R.drawable.attentiont);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				// Failures are only logged, so isAttention keeps its last value.
				System.out.println("responseBodyaaa" + responseBody);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_history:
			Intent intent = new Intent(this, MagazineHistoryActivity.class);
			// Passes Item_id (the magazine) rather than Lastest_id (the issue), and finishes this
			// screen instead of stacking it.
			intent.putExtra("magazine_id", Item_id);
			intent.putExtra("title", Item_name);

			startActivity(intent);
			this.finish();
			break;
		case R.id.tv_attention:
			// Taps do nothing until magazineItemInfo has been loaded from the database or the
			// server.
			if (magazineItemInfo != null) {
				if (PersonUtil.isLogin()) {
					if (isAttention) {// 如果已经关注就取消
						cancleMagazineAttention();
					} else {
						addMagazineAttention();
					}
				} else {
					Utils.showMessageDialog(MagazineDirectoryActivity.this, "请先登录再关注哦", "去登录", 1);
				}

			}
			break;
		case R.id.tv_down:
			if (PersonUtil.isLogin()) {
				ArrayList<MagazineArticleListInfo> data = mAdapter.getData();
				// Needs both a loaded article list and item info, so a tap before the network
				// calls finish does nothing.
				if (data != null && data.size() != 0 && magazineItemInfo != null) {
					// The button is disabled before the service starts, and only the download_ok
					// broadcast handled in initView changes its icon again.
					tv_down.setBackgroundResource(R.drawable.downing);
					tv_down.setClickable(false);
					try {
						// The item record is saved before the service starts, so a later visit
						// finds it in updateLoadUI and shows the download as in progress or
						// finished.
						mDbUtils.saveOrUpdate(magazineItemInfo);
						Log.i("保存", mDbUtils.findById(MagazineItemInfo.class, magazineItemInfo.getItem_id()).toString());
					} catch (DbException e) {
						e.printStackTrace();
					}
					startService(new Intent(this, MagazineDownloadService.class)
							.putExtra("magazine_article_list", mAdapter.getData()).putExtra("magazineItemInfo",
									magazineItemInfo));
				}
			} else {
				Utils.showMessageDialog(MagazineDirectoryActivity.this, "请先登录再下载哦", "去登录", 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Undoes the registration made in initView so the receiver does not outlive the
			// activity.
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Starts back navigation, then sends a subscription check whose response arrives
	 * asynchronously.
	 */
	public void onBack(View v){
		onBackPressed();
		checkMagazineAttention();
	}
}
