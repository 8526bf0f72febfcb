/*
 * Lists all past issues of one magazine in the shared grid layout, fetching them page by page from
 * the API. Each successful page is appended to items. The whole list is then turned into
 * Columndetail covers named by volume and pushed to the adapter. The next page is requested while
 * page_info reports more. Tapping a cover opens MagazineDirectoryActivity for that issue with an
 * empty column list.
 */
package com.cyrano.fhfx.magazine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.cyrano.fhfx.commen.PageInfo;
import com.cyrano.fhfx.info.StatusInfo;
import com.cyrano.fhfx.info.params.ParamsFactory;
import com.cyrano.fhfx.magazine.adapter.MagazineAdapter;
import com.cyrano.fhfx.magazine.info.Columndetail;
import com.cyrano.fhfx.magazine.info.MagazineItemInfo;
import com.cyrano.fhfx.utils.HttpClient;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 期刊往期列表
 */
public class MagazineHistoryActivity extends Activity {
	private String magazineId;
	private String title;
	private MagazineAdapter adapter;
	/**
	 * Holds every issue loaded so far, in server order. The adapter's covers are rebuilt from it,
	 * so grid positions index straight into it.
	 */
	private ArrayList<MagazineItemInfo> items = new ArrayList<MagazineItemInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magazine_grid);
		magazineId = getIntent().getStringExtra("magazine_id");
		title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.txt_title)).setText(title + " 往期");
		GridView gridView = (GridView) findViewById(R.id.gridview_magazine);
		gridView.setEmptyView(findViewById(R.id.txt_magazine_empty));
		// No cap, so click positions stay aligned with items.
		adapter = new MagazineAdapter(this, null, Integer.MAX_VALUE);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MagazineItemInfo item = items.get(position);
				Intent intent = new Intent(MagazineHistoryActivity.this, MagazineDirectoryActivity.class);
				// The issue id is sent as a String, matching the String extra MagazineGrid sends
				// under the same key.
				intent.putExtra("Lastest_id", item.getItem_id() + "");
				intent.putExtra("Item_id", magazineId);
				intent.putExtra("Item_name", title);
				intent.putExtra("Lastest_image", item.getCover_image());
				intent.putExtra("columndetails", new ArrayList<Columndetail>());
				intent.putExtra("name", title);
				startActivity(intent);
			}
		});
		// Paging starts at page 1; each response requests the following page.
		loadHistory(1);
	}

	/** Loads one page of past issues, adds them to the list, then the next page while page_info has one. */
	private void loadHistory(int page) {
		RequestParams params = new RequestParams();
		params.put("act", "magazine.item.history.list");
		params.put("param", ParamsFactory.getMagazineHistoryList(magazineId, page));
		HttpClient.post("http://api.publisher.example/open_api/rest2.php", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				try {
					Gson gson = new Gson();
					JSONObject result = new JSONObject(responseBody).getJSONObject("result");
					StatusInfo statusInfo = gson.fromJson(result.getString("status_info"), StatusInfo.class);
					// A non-100 status shows the server message and stops paging, leaving the
					// pages loaded so far on screen.
					if (statusInfo.getStatus_code() != 100) {
						Toast.makeText(MagazineHistoryActivity.this, statusInfo.getStatus_message(), Toast.LENGTH_SHORT)
								.show();
						return;
					}
					ArrayList<MagazineItemInfo> pageItems = gson.fromJson(result.getString("magazine_item_list"),
							new TypeToken<ArrayList<MagazineItemInfo>>() {
							}.getType());
					items.addAll(pageItems);
					// Covers are rebuilt from all items on every page, so setData replaces the
					// grid with the full list. Example: page 1 adds 12 issues and page 2 adds 12
					// more, so the adapter receives 24 covers.
					ArrayList<Columndetail> covers = new ArrayList<Columndetail>();
					for (MagazineItemInfo item : items) {
						Columndetail cover = new Columndetail();
						cover.setItem_name(item.getVolume());
						cover.setLastest_image(item.getCover_image());
						covers.add(cover);
					}
					adapter.setData(covers);
					PageInfo pageInfo = gson.fromJson(result.getString("page_info"), PageInfo.class);
					// Example: at page 1 of 3 it requests page 2, then page 3; at 3 of 3 the chain
					// ends. Each request starts only after the previous response arrives, so pages
					// are appended in order.
					if (pageInfo.getCurrent_page_num() < pageInfo.getTotal_page_num()) {
						loadHistory(pageInfo.getCurrent_page_num() + 1);
					}
				} catch (JSONException e) {
					// A page that fails to parse is only printed, and paging ends there without a
					// message.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				// A network failure also ends the chain, with a toast instead of the server
				// message.
				Toast.makeText(MagazineHistoryActivity.this, R.string.txt_network_error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void onBack(View v) {
		onBackPressed();
	}
}
