/*
 * Shows the latest newspaper articles in a pull-to-refresh list, with an advertisement child
 * fragment and a header row, and loads them a page at a time from a remote endpoint. A pull-down,
 * each resume and the first view creation reload page 1 (state 61) and replace the list. A pull-up
 * (state 62) asks for the page after the one recorded in modulePageInfo and appends it. The
 * network callbacks parse the JSON, update modulePageInfo and isBottom, and post messages to
 * mHandler, which refreshes the adapter, ends the refresh spinner or shows the server's status
 * message. Opening an article needs a login plus either the read permission or a probation period,
 * and the reader's returned support count is written back into the adapter.
 */
package com.cyrano.fhfx.newspaper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import com.cyrano.fhfx.info.ModulePageInfo;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.info.params.Param;
import com.cyrano.fhfx.info.params.ParamsFactory;
import com.cyrano.fhfx.magazine.fragment.AdvertisementFragment;
import com.cyrano.fhfx.newspaper.adapter.NewspaperNewestListAdapter;
import com.cyrano.fhfx.newspaper.bean.NewspaperNewestListInfo;
import com.cyrano.fhfx.utils.HttpClient;
import com.cyrano.fhfx.utils.PermissionUtils;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.fhfx.utils.Utils;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewspaperNewestFragment extends Fragment {

	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private NewspaperNewestListAdapter newspaperNewestListAdapter;
	private ArrayList<NewspaperNewestListInfo> newspaperNewestListInfos;
	
	/**
	 * Message codes handled by mHandler; the literal 333 sent from onResume is a fourth code that
	 * triggers a page-1 reload.
	 */
	private final int STATUSCODEFAILED = 1;
	private final int DOWNLOADREFRESHSUCCESS = 11;
	private final int UPREFRESHSUCCESS = 12;
	private StatusInfo statusInfo;
	private Gson gson;
	/**
	 * Set true when a page-1 reload's first item has the same name as the current first item; only
	 * written here.
	 */
	private boolean isNews = false;
	/**
	 * Set true by getPageNum once the current page reaches the total, and reset to false after
	 * every successful load.
	 */
	private boolean isBottom = false;// 是否到底了
	/**
	 * Page info from the last successful response; while it is null, a pull-up requests page 1
	 * instead of a next page.
	 */
	private ModulePageInfo modulePageInfo;
	private FrameLayout fragment_content;
	
	public NewspaperNewestFragment(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_newspaper_newest_n, container, false);
		//header view
		View addView = inflater.inflate(R.layout.newspaper_newest_headerview, null);
		// initView must run before initEven because the listeners attach to the list view it looks
		// up; initView also starts the first page-1 load.
		initView(view,addView);
		initEven();
		
		// The advertisement fragment gets "which" = 0 and is placed into the fragment_content
		// container through the child fragment manager.
		AdvertisementFragment fragment = new AdvertisementFragment();
		Bundle data = new Bundle();
		data.putInt("which", 0);
		fragment.setArguments(data);

		FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
		// 第一个参数指框架布局的id
		transaction.replace(R.id.fragment_content, fragment);
		transaction.commit();
		return view;
	}

	private void initView(View view,View addView){
		newspaperNewestListInfos = new ArrayList<NewspaperNewestListInfo>();
		newspaperNewestListAdapter = new NewspaperNewestListAdapter(getActivity());
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.newspaper_newest_listview);
		listView = pullToRefreshListView.getRefreshableView();
		listView.addHeaderView(addView);
		// BOTH enables pulling in both directions, which routes to onPullDownToRefresh and
		// onPullUpToRefresh below.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		loadPickedListData(61);
	}
	
	private void initEven(){
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Without a network the refresh is completed at once so the spinner does not stay
				// visible.
				boolean haveNet = Utils.isNetworkAvailable(getActivity());
				if (haveNet) {
					loadPickedListData(61);
				} else {
					pullToRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				boolean haveNet = Utils.isNetworkAvailable(getActivity());
				if (haveNet) {
					// Once the last page is reached no request is made, and UPREFRESHSUCCESS only
					// ends the spinner.
					if (!isBottom) {
						loadPickedListData(62);
					}else{
						mHandler.sendEmptyMessage(UPREFRESHSUCCESS);
					}
				} else {
					pullToRefreshListView.onRefreshComplete();
				}
			}

		});

		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The login check comes first (dialog type 1); the permission check then allows
				// reading if either the newspaper permission or the probation period holds (dialog
				// type 2).
				if (!PersonUtil.isLogin()) {
					Utils.showMessageDialog(getActivity(),"请先登录再阅读哦",
							"去登录",1);
					return;
				}
				if (!PermissionUtils.checkLatestNewspaperPermission()
						&& !PersonUtil.checkProbationPeriodOrNot()) {
					Utils.showMessageDialog(getActivity(),"您还没有阅读权限，快去激活吧","立即激活",2);
					return;
				}
				
				Intent intent = new Intent(getActivity(),
						NewspaperArticlesReadActivity.class);
				intent.putExtra("newspaperNewestListInfos", newspaperNewestListAdapter.getData());
				// Click positions count the header rows ahead of the data, so subtracting 2 gives
				// the adapter index; for example, position 2 opens item 0.
				intent.putExtra("title",newspaperNewestListAdapter.getItem(position-2).getItem_name());
				intent.putExtra("position", position-2);//增加了header
				
				// The result is handled in onActivityResult, which switches on the result code
				// 101, not on this request code.
				NewspaperNewestFragment.this.startActivityForResult(intent, 101);
			}
		});
	}
	

	
	
	@Override
	public void onResume() {
		super.onResume();
		// Posting 333 runs the reload from the handler queue, so every resume reloads page 1,
		// including the first resume after onCreateView has already started a load.
		mHandler.sendEmptyMessage(333);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reader must return result code 101 with "position"; a missing position defaults to
		// -1, and the update is skipped.
		switch (resultCode) {
		case 101:
			if (data != null) {
				String art_support_count = data
						.getStringExtra("art_support_count");
				int position = data.getIntExtra("position", -1);
				if (newspaperNewestListAdapter != null && position >= 0)
					newspaperNewestListAdapter.updateSupportCount(position,
							art_support_count);
			}
			break;
		default:
			break;
		}
	}
	
	private void loadPickedListData(final int state) {
		// A plain Gson serializes the request; the callback later swaps in one with HTML escaping
		// disabled for parsing the article data.
		gson = new Gson();
		RequestParams params = new RequestParams();

		Param param = null;
		
		//最新用的后台分页
		switch (state) {
		case 61:
			// Arguments are the current user id, a page size of "10" and page "1".
			param = ParamsFactory.getHybListInfo(PersonUtil.getCurrentUserId(),
					"10", "1");
			break;
		case 62:
			if (modulePageInfo != null) {
				// getPageNum runs before the isBottom test because it is what sets isBottom: with
				// current 3 of total 3 it sets isBottom and returns with no request, while with
				// current 2 of total 3 it requests page "3".
				String pageNum = String.valueOf(getPageNum());
				if (isBottom) {// 已是最后一页，不再请求
					mHandler.sendEmptyMessage(UPREFRESHSUCCESS);
					return;
				}
				param = ParamsFactory.getHybListInfo(PersonUtil.getCurrentUserId(), "10", pageNum);
			} else {
				param = ParamsFactory.getHybListInfo(PersonUtil.getCurrentUserId(),
						"10", "1");
			}
			break;

		}

		params.put("act", "newspaper.latest.all.article");
		params.put("param", gson.toJson(param));
		System.out.println("最新文章接口http://api.reader.example/open_api/rest2.php?act=newspaper.latest.all.article&param=" + gson.toJson(param));

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10000);

		HttpClient.post("http://api.reader.example/open_api/rest2.php", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				System.out.println("最新文章返回值" + responseBody);
				Message msg = mHandler.obtainMessage();
				try {
					JSONObject jsonObject = new JSONObject(responseBody);

					// The status block is read from result.status_info; any status code other than
					// 100 is treated as a failure and its message is shown as a toast.
					statusInfo = gson.fromJson(jsonObject.getJSONObject(
							"result").getString("status_info"),
							StatusInfo.class);
					gson = new GsonBuilder().disableHtmlEscaping().create();
					if (statusInfo.getStatus_code() != 100) {
						msg.what = STATUSCODEFAILED;
						msg.obj = statusInfo.getStatus_message();
						mHandler.sendMessage(msg);
						pullToRefreshListView.onRefreshComplete();
					} else {
						// The page info is stored for the next pull-up to compute its page number.
						modulePageInfo = gson.fromJson(jsonObject.getJSONObject("result").getString("page_info"), new TypeToken<ModulePageInfo>() {}.getType());
						switch (state) {
						case 61:
							ArrayList<NewspaperNewestListInfo> list_down = gson
									.fromJson(jsonObject.getJSONObject("result")
											.getString("magazine_article_list"),
											new TypeToken<ArrayList<NewspaperNewestListInfo>>() {
											}.getType());
							
							if(newspaperNewestListInfos.size()!= 0 && !list_down.isEmpty()){
								if(list_down.get(0).getItem_name().equals(newspaperNewestListInfos.get(0).getItem_name())){
									isNews = true;
								}else{
									isNews = false;
								}
							}else{
								isNews = false;
							}
							
							// The backing list is cleared and refilled, and the adapter is
							// re-attached and filled with the new page, so a page-1 reload
							// discards pages appended earlier.
							newspaperNewestListInfos.clear();
							isBottom = false;
							newspaperNewestListInfos.addAll(list_down);
							listView.setAdapter(newspaperNewestListAdapter);
							newspaperNewestListAdapter.add(list_down, true);
							Message message = new Message();
							message.what = DOWNLOADREFRESHSUCCESS;
							mHandler.sendMessage(message);
							break;
						case 62:
							ArrayList<NewspaperNewestListInfo> list_up = gson
									.fromJson(jsonObject.getJSONObject("result")
											.getString("magazine_article_list"),
											new TypeToken<ArrayList<NewspaperNewestListInfo>>() {
											}.getType());
							
							isBottom = false;
							// A next page is appended to the adapter's data only, not to
							// newspaperNewestListInfos.
							newspaperNewestListAdapter.addData(list_up);
							Message message2 = new Message();
							message2.what = UPREFRESHSUCCESS;
							mHandler.sendMessage(message2);
							break;

						}

						pullToRefreshListView.onRefreshComplete();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response only ends the spinner, and no message is shown.
					mHandler.sendEmptyMessage(UPREFRESHSUCCESS);
				}
			}

			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers,
					String responseString, Throwable throwable) {
				// An HTTP failure ends the spinner and leaves the current list unchanged.
				pullToRefreshListView.onRefreshComplete();
				}
		});
	}
	
	/**
	 * Returns the next page number, or 0 when the current page is at or past the total, in which
	 * case it also sets isBottom as a side effect.
	 */
	private int getPageNum(){
		int current_Page = modulePageInfo.getCurrent_page_num();
		int total_Page = modulePageInfo.getTotal_page_num();
		int pagenum;
		if(current_Page>= total_Page){
			isBottom = true;
			pagenum = 0;
		}else{
			pagenum = current_Page+1;
		}
		return pagenum;
	}
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOADREFRESHSUCCESS:
				newspaperNewestListAdapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				break;
			case UPREFRESHSUCCESS:
				pullToRefreshListView.onRefreshComplete();
				break;
			case STATUSCODEFAILED:
				// The activity can be gone by the time a queued failure message is handled, so the
				// toast is skipped then.
				if (getActivity() != null) {
					Toast.makeText(
							getActivity(),
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 333:
				loadPickedListData(61);
				break;
			}
		}
	};

	
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Dropping queued messages keeps a pending reload or refresh completion from running
    	// against views that are being torn down.
    	mHandler.removeCallbacksAndMessages(null);
    }

	

}
