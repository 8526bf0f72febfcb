/*
 * Shows a pull-to-refresh list of articles for one category, whose id arrives in the "classid"
 * argument, with a header view and an advertisement child fragment above the rows. Each resume and
 * each pull-down posts a list request to the REST endpoint. The JSON reply is checked for status
 * code 100, and its page info and article array then replace the held list and the adapter data.
 * Tapping a row opens either an article reader with the whole list or a questionnaire screen,
 * depending on the article type. The reader's result carries a new support count, which is written
 * back into the adapter row.
 */
package com.cyrano.fhfx.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cyrano.fhfx.dynamic.adapter.DynamicListAdapter;
import com.cyrano.fhfx.dynamic.bean.DynamicListInfo;
import com.cyrano.fhfx.info.ModulePageInfo;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.info.params.Param;
import com.cyrano.fhfx.info.params.ParamsFactory;
import com.cyrano.fhfx.magazine.fragment.AdvertisementFragment;
import com.cyrano.fhfx.newspaper.NewspaperArticlesReadActivity;
import com.cyrano.fhfx.utils.HttpClient;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态文章列表Fragment
 */
public class DynamicChildFragment extends Fragment {

	private View rootView;
	private View headerView;
	private String user_id;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;

	private DynamicListAdapter dynamicListAdapter;
	/**
	 * Rows from the last successful load. Click handling indexes into this list, so it must stay
	 * in step with the adapter's data.
	 */
	private ArrayList<DynamicListInfo> dynamicListInfos;
	private Gson gson;
	private StatusInfo statusInfo;
	/**
	 * Set only by a successful load and null before that; getPageNum depends on it.
	 */
	private ModulePageInfo modulePageInfo;

	// 每页请求条数
	private final int PAGELIMITNUM = 12;
	// 行业动态列表分类ID
	private String classID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent. The arguments bundle must exist and carry
		// "classid", or getArguments() fails here.
		rootView = inflater.inflate(R.layout.fragment_industrydynamic_child, null, false);
		classID = getArguments().getString("classid");
		// The header is inflated before initView because initView attaches it to the list.
		headerView = inflater.inflate( R.layout.newspaper_newest_headerview, null);
		initView();
		replaceAd();
		initEven();
		return rootView;
	}

	private void replaceAd() {
		AdvertisementFragment advertisementFragment = new AdvertisementFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("which", 2);
		advertisementFragment.setArguments(bundle);
		// The child fragment manager ties the ad fragment's lifecycle to this fragment.
		FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
		mFragmentTransaction.add(R.id.fragment_content, advertisementFragment);
		mFragmentTransaction.commit();
	}

	private void initView() {
		// The user id is read once, when the view is created, and reused by every later request.
		user_id=PersonUtil.getCurrentUserId();
		pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pulltorefresh_dynamic);
		listView = pullToRefreshListView.getRefreshableView();
		// The list and the adapter start empty and get rows only from loadDynamicList.
		dynamicListInfos = new ArrayList<DynamicListInfo>();
		dynamicListAdapter = new DynamicListAdapter(getActivity());
		// The header is added before setAdapter, the order older ListView versions require.
		listView.addHeaderView(headerView);
		listView.setAdapter(dynamicListAdapter);
	}

	private void initEven() {
		// ListView中item的点击事件
		pullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// 当某一项被点击触发
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 前两行是下拉头和广告头，没有对应的文章
						if (position < 2) {
							return;
						}
						//行业动态
						if (dynamicListInfos.get(position-2).getArticle_type().equals("1")) {
							Intent intent = new Intent(getActivity(),
									NewspaperArticlesReadActivity.class);
							// The whole list goes to the reader together with the row index, which
							// the reader can send back with an updated count.
							intent.putExtra("dynamicListInfos", dynamicListInfos);
							intent.putExtra("position", position-2);
							intent.putExtra("title","行业动态");
							// The result comes back through onActivityResult.
							startActivityForResult(intent, 101);
						} 
	 					//调查问卷
						else if(dynamicListInfos.get(position-2).getArticle_type().equals("2")){
							// Type "2" opens the survey with only the article id. Rows of any
							// other type do nothing on tap.
							Intent intent = new Intent(getActivity(), QuestionnaireSurveyActivity.class);
							intent.putExtra("article_id",dynamicListInfos.get(position-2).getArticle_id());
							startActivity(intent);
						}
					}
				});
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down reloads the first page and replaces the current rows.
						loadDynamicList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

				});
	}

	/**
	 * Works out the next page to request. Current 2 of 5 gives 3, while current 5 of 5 gives 0 to
	 * signal that no pages remain. Needs modulePageInfo from a successful load.
	 */
	private int getPageNum() {
		int cpn = modulePageInfo.getCurrent_page_num();
		int tpn = modulePageInfo.getTotal_page_num();
		return cpn >= tpn ? 0 : cpn + 1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, so only a result finished with code 101 is handled. Its
		// data must carry "position" and "art_support_count".
		switch (resultCode) {
		case 101:
			if (data != null) {
				String art_support_count = data.getStringExtra("art_support_count");
				int position=data.getIntExtra("position", -1);
				if(dynamicListAdapter!=null){
					// The default of -1 means no position was sent, and the update is then
					// skipped.
					if(position>=0){
						dynamicListAdapter.updateSupportCount(position,art_support_count);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private void loadDynamicList() {
		// A fresh Gson is built for every call because onSuccess swaps in a builder-made instance.
		gson = new Gson();
		RequestParams params = new RequestParams();
		// The request always asks for page "1" with a limit of 12, so each load replaces the list
		// rather than appending to it.
		Param param = ParamsFactory.getDynamicListParam(user_id,classID,PAGELIMITNUM+"","1");
		params.put("act", "newspaper.news.article.list");
		params.put("param", gson.toJson(param));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		HttpClient.post("http://api.reader.example/open_api/rest2.php", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode,Header[] headers,String responseBody) {
						System.out.println("动态列表返回值"+responseBody);
						try {
							JSONObject jsonObject = new JSONObject(responseBody);
							statusInfo = gson.fromJson(jsonObject.getJSONObject(
									"result").getString("status_info"),StatusInfo.class);

							gson = new GsonBuilder().disableHtmlEscaping().create();
							// 100 is the only success code. Any other code shows the server
							// message, guarded because the fragment may already be detached.
							if (statusInfo.getStatus_code() != 100) {
								if (getActivity() != null) {
									Toast.makeText(getActivity(),
													statusInfo.getStatus_message(),
													Toast.LENGTH_SHORT).show();
								}
							} else {
								modulePageInfo = gson.fromJson(jsonObject
										.getJSONObject("result").getString(
												"page_info"),
										new TypeToken<ModulePageInfo>() {}.getType());
								ArrayList<DynamicListInfo> list = gson.fromJson(
										jsonObject.getJSONObject("result")
												.getString("newspaper_news_title"),
										new TypeToken<ArrayList<DynamicListInfo>>() {}.getType());
							    	// Clearing and refilling the list keeps the same list object,
							    	// which the click listener holds.
							    	dynamicListInfos.clear();
								dynamicListInfos.addAll(list);
								// The adapter gets the same rows, so the positions used for taps
								// and for support-count updates line up.
								dynamicListAdapter.setData(list);
							}
							// Posting to the view's queue ends the refresh after the current UI
							// work. This runs on success and on a non-100 status alike.
							pullToRefreshListView.post(new Runnable() {
								@Override
								public void run() {
									pullToRefreshListView.onRefreshComplete();
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed reply ends the refresh at once instead of leaving the
							// spinner running.
							pullToRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode,Header[] headers,String responseBody, Throwable error) { 
						// 请求失败时也结束下拉刷新状态
						pullToRefreshListView.post(new Runnable() {
							@Override
							public void run() {
								pullToRefreshListView.onRefreshComplete();
							}
						});
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, including the return from the reader or the survey.
		loadDynamicList();
	}

}
