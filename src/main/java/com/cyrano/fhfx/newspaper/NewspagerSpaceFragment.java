/*
 * Shows a newspaper's page layouts in a swipeable pager with previous/next controls and a page
 * counter. When the view is created, it posts one request for the page list and builds one child
 * fragment per returned page, each given the whole list and its own index. It then hands these
 * fragments to a state pager adapter. Swipes and the previous/next controls both update the shared
 * position fields and the "n/total" label. A support request for the current page is keyed by
 * page_id_now and guarded by isSupportLoading, so only one runs at a time.
 */
package com.cyrano.fhfx.newspaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cyrano.fhfx.info.ModulePageInfo;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.info.params.Param;
import com.cyrano.fhfx.info.params.ParamsFactory;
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

public class NewspagerSpaceFragment extends Fragment implements View.OnClickListener{

	/**
	 * Intent extra key read in initView; a non-empty value makes loadNewsPaperData request that
	 * history item instead of the current paper.
	 */
	public static final String HISTORYITEMID = "historyitemid";// 需要历史版面时该参数不为null
	private ControlViewPager mviewPager;
	private NewsChangeAdapter newsChangeAdapter;
	private String historyItemID = null;// 历史版面id
	private LinearLayout linearLayout_last;// 上一页
	private LinearLayout linearLayout_next;// 下一页
	private Gson gson;
	/**
	 * Both ids are taken from page 0 after loading and from the selected page in onPageSelected;
	 * page_id_now is what the support request sends.
	 */
	private String item_ID = null, page_id_now = null;// item_ID 绑定页面变化后读取的id page_id_now pdf点赞所用id
	private ArrayList<SpaceInformationInfo> spaceInformationInfos; // 数据集合
	private StatusInfo statusInfo;
	private TextView space_text_page; // 页码文本
	private String imageUrl; // 图片链接
	private BroadcastReceiver receiver;
	private DbUtils mDbUtils;
	private boolean hasCache; // 是否有缓存
	/**
	 * Set only by onPageSelected; setSupport_img and newspaper_support use it to find the page
	 * entry and its fragment.
	 */
	private int page_num = 0;// 当前页
	/**
	 * Set true just before a support request and cleared in both its success and failure
	 * callbacks, so repeated clicks send at most one request.
	 */
	private boolean isSupportLoading = false;
	private ModulePageInfo modulePageInfo;
	/**
	 * Moved by the previous/next buttons with wrap-around and realigned by onPageSelected; it
	 * drives the "n/total" label.
	 */
	private int index = 0; // 设置当前页
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_newspaper_space, container, false);
		initView(view);
		initEven();
		return view;
	}
	
	private void initView(View view) {
		historyItemID = getActivity().getIntent().getStringExtra(HISTORYITEMID);
		mviewPager = (ControlViewPager) view.findViewById(R.id.news_baseViewPager);
		space_text_page = (TextView) view.findViewById(R.id.space_text_page);
		linearLayout_last = (LinearLayout) view.findViewById(R.id.space_last);
		linearLayout_next = (LinearLayout) view.findViewById(R.id.space_next);
		// The child fragment manager makes the page fragments belong to this fragment; the adapter
		// has no list until setdata, so it is attached to the pager only after a successful load.
		newsChangeAdapter = new NewsChangeAdapter(getChildFragmentManager());	
		loadNewsPaperData();
	}
	
	private void initEven(){
		linearLayout_last.setOnClickListener(this);
		linearLayout_next.setOnClickListener(this);
		mviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// page_num must be assigned before setSupport_img runs below, because that method
				// looks up the fragment by page_num; e.g. position 2 of 5 pages gives the label
				// "3/5".
				page_num = position;
				index = position;
				space_text_page.setText((index + 1) + "/" + spaceInformationInfos.size());
				item_ID = spaceInformationInfos.get(position).getItem_id();
				setSupport_img(spaceInformationInfos.get(position).isSupport());
				page_id_now = spaceInformationInfos.get(position).getPage_id();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	/**
	 * 加载版面信息
	 */
	private void loadNewsPaperData() {
		gson = new Gson();
		Param param = null;
		RequestParams params = new RequestParams();
		// 判断有无历史版面
		if (!"".equals(historyItemID) && historyItemID != null) {
			param = ParamsFactory.getNewsHistoryPaperParam(PersonUtil.getCurrentUserId(), historyItemID);

		} else {
			param = ParamsFactory.getNewsPaperParam(PersonUtil.getCurrentUserId());
		}
		params.put("act", "newspaper.all.page.img");
		// The operation is chosen by "act", and the user and item ids travel as one JSON string
		// under "param".
		params.put("param", gson.toJson(param));
		System.out.println("有无historyItemID" + historyItemID
				+ "版面信息接口http://api.reader.example/open_api/rest2.php?act=newspaper.all.page.img&param=" + gson.toJson(param));
		HttpClient.post("http://api.reader.example/open_api/rest2.php", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				System.out.println("版面信息接口返回值"+ responseBody);
				ArrayList<NewspaperSpaceChildFragment> fragmentlists = null;
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					gson = new GsonBuilder().disableHtmlEscaping().create();
					statusInfo = gson.fromJson(
							jsonObject.getJSONObject("result").getString("status_info"),
							StatusInfo.class);
					// The page list is read only when the status code is 100; any other code
					// leaves the pager without an adapter and the fields unchanged.
					if (statusInfo.getStatus_code() == 100) {

					spaceInformationInfos = gson.fromJson(
							jsonObject.getJSONObject("result").getString("page_list_info"),
							new TypeToken<ArrayList<SpaceInformationInfo>>() {
							}.getType());
					for (int i = 0; i < spaceInformationInfos.size(); i++) {
						ImageView image = new ImageView(getActivity());
						image.setScaleType(ImageView.ScaleType.FIT_XY);
					}

					if (spaceInformationInfos.size() > 0) {
						// index is still 0 on the first load, so the label starts at "1/N".
						space_text_page.setText((index + 1) + "/" + (spaceInformationInfos.size()));
						item_ID = spaceInformationInfos.get(0).getItem_id();
						page_id_now = spaceInformationInfos.get(0).getPage_id();// 当前页id
						if (spaceInformationInfos.get(0).getCover_img() != null) {
							// A missing cover image falls back to an empty string, so imageUrl is
							// never null after a non-empty load.
							imageUrl = spaceInformationInfos.get(0).getCover_img();
						} else {
							imageUrl = "";
						}
						fragmentlists = new ArrayList<NewspaperSpaceChildFragment>();
						// Every child receives the same list plus its own index, so a child can
						// find its page entry by that index.
						for (int i = 0; i < spaceInformationInfos.size(); i++) {
							Bundle b = new Bundle();
							b.putSerializable("infos", spaceInformationInfos);
							b.putInt("index", i);
							NewspaperSpaceChildFragment childFragment = new NewspaperSpaceChildFragment();
							childFragment.setArguments(b);
							fragmentlists.add(childFragment);

						}

						// setdata must come before setAdapter, because getCount reads the list
						// size and a null list would throw.
						newsChangeAdapter.setdata(fragmentlists);
						mviewPager.setAdapter(newsChangeAdapter);

					}
					}

				} catch (JSONException e) {
					// Parse errors are only logged, so the pager stays empty and onClick keeps
					// ignoring presses while spaceInformationInfos is null.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
			}
		});
	}
	
	private void setSupport_img(boolean issupport) {
		// getItem returns the prebuilt fragment instance; its view is null when the pager has not
		// created or has destroyed that page. In that case only the data entry holds the support
		// state.
		View page = newsChangeAdapter.getItem(page_num).getView();
		if (page != null) page.findViewById(R.id.space_support).setSelected(issupport);
	}
	
	@Override
	public void onClick(View v) {
		// 数据尚未加载完成时忽略点击
		if (spaceInformationInfos == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.space_last:
			// Wraps backwards; with 5 pages, index 0 becomes -1 and is reset to 4, showing "5/5".
			index--;
			if (index == -1) {
				index = spaceInformationInfos.size() - 1;
			}
			// setCurrentItem fires onPageSelected, which sets index to the same value and
			// refreshes the support state for the new page.
			mviewPager.setCurrentItem(index);
			space_text_page.setText((index + 1) + "/" + spaceInformationInfos.size());
			break;
		case R.id.space_next:
			// Wraps forwards; with 5 pages, index 4 becomes 5 and is reset to 0, showing "1/5".
			index++;
			if (index == spaceInformationInfos.size()) {
				index = 0;
			}
			mviewPager.setCurrentItem(index);
			space_text_page.setText((index + 1) + "/" + spaceInformationInfos.size());
			break;
		case R.id.space_support:
			System.out.println("page_id_now"+page_id_now);
			 // A request is sent only when the page has an id, is not already supported, and no
			 // other support request is pending.
			 if (page_id_now != null && !spaceInformationInfos.get(page_num).isSupport() && !isSupportLoading) {
			isSupportLoading = true;
			newspaper_support("", page_id_now, "1", "0");
			 }
			break;
		}
	}
	
	
	/**
	 * Returns the prebuilt fragments by position instead of creating new ones, so each position
	 * always maps to the same child instance.
	 */
	class NewsChangeAdapter extends FragmentStatePagerAdapter{
		
		private Context context = null;
		private ArrayList<NewspaperSpaceChildFragment> viewLists;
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
		private void setdata(ArrayList<NewspaperSpaceChildFragment> viewLists){
			this.viewLists = viewLists;
		}
	}
	 /**
	 * 版面点赞
	 * 
	 * @param magazine_article_id
	 * @param page_id
	 * @param is_pdf
	 * @param is_article
	 */
	private void newspaper_support(String magazine_article_id, String page_id, String is_pdf,
			String is_article) {
		// The captured position lets the reply update the entry that was actually supported, even
		// if page_num has changed by then.
		final int page = page_num;// 点赞的版面，回复到达前可能已翻到别的版面
		gson = new Gson();
		RequestParams params = new RequestParams();
		Param param = ParamsFactory.newspaper_support(magazine_article_id, page_id, is_pdf, is_article);
		params.put("act", "newspaper.support");
		params.put("param", gson.toJson(param));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(1000 * 10);
		
		HttpClient.post("http://api.reader.example/open_api/rest2.php", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				// The flag is cleared before parsing, so a malformed reply still allows another
				// attempt.
				isSupportLoading = false;
				System.out.println("------responseBody-----"+responseBody);
				try {
					JSONObject jsonObject = new JSONObject(responseBody);
					statusInfo = gson.fromJson(
							jsonObject.getJSONObject("result").getString("status_info"),
							StatusInfo.class);
					gson = new GsonBuilder().disableHtmlEscaping().create();
					if (statusInfo.getStatus_code() == 100) {
						JSONObject jsonObject2 = jsonObject.getJSONObject("result").getJSONObject("support_resource_info");
						String pdf_support_count = jsonObject2.getString("pdf_support_count");
						// The count is stored as the string returned in support_resource_info, on
						// the captured page's entry.
						spaceInformationInfos.get(page).setSupport_count(pdf_support_count);
						spaceInformationInfos.get(page).setSupport(true);
						// The view is refreshed only if the user is still on that page; otherwise
						// onPageSelected applies the stored flag when the page is selected again.
						if (page == page_num) setSupport_img(true);
					} else if (getActivity() != null) {
						Toast.makeText(getActivity(), statusInfo.getStatus_message(), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// On failure only the flag is cleared; the page stays unsupported, so the user can
				// retry.
				isSupportLoading = false;
				
			}

		});
	}
}
