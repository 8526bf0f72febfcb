/*
 * Shows every page of one past newspaper issue in a pager and lets the reader step through the
 * pages and like a page. It reads a list of past issues and a position from the intent. It then
 * requests the page list for that issue, or for the current issue when the item id is empty. From
 * the reply it builds one child fragment per page and hands them to the adapter. The previous and
 * next controls move `index`, which drives the pager and the counter text. The pager's selection
 * callback sets `page_num`, `item_ID` and `page_id_now`, which the like request reads.
 */
package com.cyrano.fhfx.newspaper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cyrano.fhfx.info.ModulePageInfo;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.info.params.Param;
import com.cyrano.fhfx.info.params.ParamsFactory;
import com.cyrano.fhfx.newspaper.bean.NewspaperHistoryListInfo;
import com.cyrano.fhfx.newspaper.bean.SpaceInformationInfo;
import com.cyrano.fhfx.newspaper.child.NewspaperSpaceChildFragment;
import com.cyrano.fhfx.utils.HttpClient;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.fhfx.view.ControlViewPager;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 往期版面
 * 
 */
public class NewspaperHistoryLayoutActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Its current item is set from `index` in `onClick`. Its selection callback keeps `page_num`,
	 * `item_ID` and `page_id_now` in step with the page shown.
	 */
	private ControlViewPager mviewPager;

	private LinearLayout  linearLayout_last, linearLayout_next;

	/** 版面信息 */
	private ArrayList<SpaceInformationInfo> spaceInformationInfos;
	/**
	 * Set after loading to the first page's cover image, or to an empty string when the server
	 * sends none.
	 */
	private String imageUrl;
	private TextView space_text_page;
	private ModulePageInfo modulePageInfo;

	/**
	 * Item id of the chosen past issue. When it is null or empty, `loadNewsPaperData` requests the
	 * current issue instead.
	 */
	private String historyItemID = null;

	private ArrayList<NewspaperHistoryListInfo> newspaperHistoryListInfos;
	/**
	 * Index into `newspaperHistoryListInfos`, taken from the intent's "position" extra.
	 */
	private int position;
	private NewsChangeAdapter newsChangeAdapter;
	private String item_ID = null;

	/**
	 * Stays null until the pages load, which blocks the like request in `onClick`.
	 */
	private String page_id_now = null;// 版面id
	/**
	 * Set true before each like request and cleared in both response callbacks, so repeated clicks
	 * keep at most one request in flight.
	 */
	private boolean isSupportLoading = false;
	/**
	 * Zero-based page chosen with the buttons. The counter shows `index + 1` over the page count,
	 * so index 2 of 5 pages reads "3/5".
	 */
	private int index = 0;
	/**
	 * Page most recently reported by the pager. It picks the list entry that the like check and
	 * the like reply use.
	 */
	private int page_num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historylayout);
		initView();
		initEven();
	}

	private void initView() {
		// The intent must carry both the list and an Integer "position". A missing extra ends in a
		// NullPointerException here or on the next lines.
		newspaperHistoryListInfos = (ArrayList<NewspaperHistoryListInfo>) getIntent()
				.getSerializableExtra("newspaperHistoryListInfos");
		position = (Integer) getIntent().getExtras().get("position");
		historyItemID = newspaperHistoryListInfos.get(position).getItem_id();
		mviewPager = (ControlViewPager) findViewById(R.id.news_baseViewPager);
		space_text_page = (TextView) findViewById(R.id.space_text_page);
		mviewPager.setScanScroll(false);
		linearLayout_last = (LinearLayout) findViewById(R.id.space_last);
		linearLayout_next = (LinearLayout) findViewById(R.id.space_next);
		// Created empty before the request. It is attached to the pager only after the reply fills
		// it, because `getCount` needs data.
		newsChangeAdapter = new NewsChangeAdapter(
				getSupportFragmentManager());
		loadNewsPaperData();
	}

	private void initEven() {

		linearLayout_last.setOnClickListener(this);
		linearLayout_next.setOnClickListener(this);
		mviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 设置支持所用变量
				page_num = position;
				// This only runs once an adapter is set, so `spaceInformationInfos` is already
				// loaded here.
				item_ID = spaceInformationInfos.get(position).getItem_id();
				setSupport_img(spaceInformationInfos.get(position).isSupport());// 设置
				page_id_now = spaceInformationInfos.get(position).getPage_id();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private Gson gson;
	private StatusInfo statusInfo;

	// 获取版面信息接口
	private void loadNewsPaperData() {
		gson = new Gson();
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		Param param;

		// A null or empty history id selects the current-issue parameters; otherwise the history
		// id is sent with the user id.
		if ("".equals(historyItemID) || historyItemID == null) {
			param = ParamsFactory.getNewsPaperParam(PersonUtil
					.getCurrentUserId());
		} else {
			param = ParamsFactory.getNewsHistoryPaperParam(
					PersonUtil.getCurrentUserId(), historyItemID);
		}
		params.put("act", "newspaper.all.page.img");
		// The parameter object goes as one JSON string in "param", next to the "act" name.
		params.put("param", gson.toJson(param));
		System.out.println("有无historyItemID--" + historyItemID + "版面信息接口"
				+ "http://api.reader.example/open_api/rest2.php" + "?act=newspaper.all.page.img&param="
				+ gson.toJson(param));

		HttpClient.post("http://api.reader.example/open_api/rest2.php", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						System.out.println("版面信息接口返回值" + responseString);
						try {
							JSONObject jsonObject = new JSONObject(
									responseString);
							gson = new GsonBuilder().disableHtmlEscaping()
									.create();
							// The reply must hold `result.status_info`; status code 100 means
							// success. Any other code returns before the pager or counter is
							// touched.
							statusInfo = gson.fromJson(jsonObject
									.getJSONObject("result").getString(
											"status_info"), StatusInfo.class);
							if (statusInfo.getStatus_code() == 100) {
								spaceInformationInfos = gson.fromJson(
										jsonObject.getJSONObject("result")
												.getString("page_list_info"),
										new TypeToken<ArrayList<SpaceInformationInfo>>() {
										}.getType());

								/** 创建图片 */
								for (int i = 0; i < spaceInformationInfos.size(); i++) {
									ImageView image = new ImageView(
											NewspaperHistoryLayoutActivity.this);
									// 缩放控制imageview
									image.setScaleType(ImageView.ScaleType.FIT_XY);

								}
							} else {
								return;
							}
							// An empty page list returns without attaching the adapter, so the
							// counter and pager stay blank.
							if (spaceInformationInfos.size() > 0) {
								// `index` is still 0 on first load, so the counter reads "1/N".
								space_text_page.setText((index + 1) + "/"
										+ spaceInformationInfos.size());
								item_ID = spaceInformationInfos.get(0)
										.getItem_id();// pdf报纸id
								page_id_now = spaceInformationInfos.get(0)
										.getPage_id();// 版面id
								if (spaceInformationInfos.get(0).getCover_img() != null) {
									imageUrl = spaceInformationInfos.get(0)
											.getCover_img();// 封面图片
								} else {
									imageUrl = "";
								}
								ArrayList<NewspaperSpaceChildFragment> fragmentlists = new ArrayList<NewspaperSpaceChildFragment>();
								// Each fragment gets the whole page list plus its own index, so it
								// picks out its page from the shared list.
								for (int i = 0; i < spaceInformationInfos
										.size(); i++) {
									Bundle bundle = new Bundle();
									bundle.putSerializable("infos",
											spaceInformationInfos);
									bundle.putInt("index", i);
									NewspaperSpaceChildFragment fragment = new NewspaperSpaceChildFragment();
									fragment.setArguments(bundle);
									fragmentlists.add(fragment);
								}

								// The data must be set before `setAdapter`, because the pager
								// calls `getCount` straight away.
								newsChangeAdapter.setdata(fragmentlists);
								mviewPager.setAdapter(newsChangeAdapter);

							} else {
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A failed request is ignored. `spaceInformationInfos` stays null, so
					// `onClick` drops every click.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		// 版面尚未加载成功时忽略点击
		if (spaceInformationInfos == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.space_last:
			// Going back from the first page wraps around. With 5 pages, index 0 becomes -1 and
			// then 4, showing "5/5".
			index--;
			if (index == -1) {
				index = spaceInformationInfos.size() - 1;
			}
			mviewPager.setCurrentItem(index);
			space_text_page.setText((index + 1) + "/"
					+ spaceInformationInfos.size());
			break;
		case R.id.space_next:
			index++;
			// Going forward from the last page wraps to index 0, showing "1/N".
			if (index == spaceInformationInfos.size()) {
				index = 0;
			}
			mviewPager.setCurrentItem(index);
			space_text_page.setText((index + 1) + "/"
					+ spaceInformationInfos.size());
			break;
		case R.id.space_support: {

			System.out.println("page_id_now" + page_id_now);
			// A like is sent only when a page id is known, this page is not yet liked, and no like
			// request is pending.
			if (page_id_now != null
					&& !spaceInformationInfos.get(page_num).isSupport()
					&& !isSupportLoading) {
				isSupportLoading = true;
				// Sends an empty magazine article id, the current page id, is_pdf "1" and
				// is_article "0".
				newspaper_support("",page_id_now, "1", "0");
			}

			break;
		}
		default:
			break;
		}
	}

	private void newspaper_support(String magazine_article_id,String page_id, String is_pdf,
			String is_article) {
		final int page = page_num;// 点赞的版面，回复到达前可能已翻到别的版面
		gson = new Gson();
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		Param param = ParamsFactory.newspaper_support(magazine_article_id,page_id, is_pdf, is_article);
		params.put("act", "newspaper.support");
		params.put("param", gson.toJson(param));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(10000);

		HttpClient.post("http://api.reader.example/open_api/rest2.php", params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Clearing the flag lets the user tap again to retry.
				isSupportLoading = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				isSupportLoading = false;
				System.out.println("------responseBody-----"+responseBody);
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					statusInfo = gson.fromJson(jsonObject
							.getJSONObject("result").getString("status_info"),
							StatusInfo.class);
					gson = new GsonBuilder().disableHtmlEscaping().create();
					// On a non-100 status the server's message is shown as a toast. The entry
					// stays unliked, so a later click tries again.
					if (statusInfo.getStatus_code() != 100) {
						Toast.makeText(NewspaperHistoryLayoutActivity.this,
								statusInfo.getStatus_message(),
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						// On success the supported page's entry records the new count and is
						// marked as supported, so later clicks on that page send nothing.
						String pdf_support_count = jsonObject.getJSONObject("result").getJSONObject("support_resource_info").getString("pdf_support_count");
						spaceInformationInfos.get(page).setSupport_count(pdf_support_count);
						spaceInformationInfos.get(page).setSupport(true);
						// The like control is updated only if the reader is still on the page that
						// was liked.
						if (page == page_num) setSupport_img(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Finds the fragment for `page_num` in the adapter and sets the selected state of its like
	 * view. It does nothing while that fragment has no view yet.
	 */
	private void setSupport_img(boolean b) {
		View page = newsChangeAdapter.getItem(page_num).getView();
		if (page != null) page.findViewById(R.id.space_support).setSelected(b);
	}

	/**
	 * Pager adapter over a prebuilt list of page fragments. `getItem` returns the stored instance
	 * instead of creating a new fragment.
	 */
	class NewsChangeAdapter extends FragmentStatePagerAdapter {
		private ArrayList<NewspaperSpaceChildFragment> viewLists;
		private Context context = null;

		public NewsChangeAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return viewLists.get(position);
		}

		@Override
		public int getCount() {
			return viewLists.size();
		}

		/**
		 * Replaces the whole list. It must run before the adapter is attached, since `getCount`
		 * and `getItem` read it.
		 */
		private void setdata(ArrayList<NewspaperSpaceChildFragment> viewLists) {
			this.viewLists = viewLists;
		}
	}
}
