/*
 * Lists downloaded newspaper issues, one row per issue, and opens an issue's downloaded article
 * list on tap. onCreateView builds the list with an inline ArrayAdapter that binds name, volume
 * with date, and cover. onResume reloads from the newspaper_download database each time the page
 * comes back. Stored rows are pages, so onResume groups them by item_id and keeps the first page
 * of each issue as that issue's row.
 */
package com.cyrano.fhfx.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.cyrano.fhfx.bookshelf.activity.NewspaperDownloadArticleListActivity;
import com.cyrano.fhfx.newspaper.bean.SpaceInformationInfo;
import com.cyrano.fhfx.utils.MyImageLoader;
import com.cyrano.zgjcb.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架第 0 页：已下载的报纸，每期一行
 */
public class NewspaperDownloadFragment extends DownloadBaseFragment {
	private ArrayAdapter<SpaceInformationInfo> mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_newspaper_download, container, false);
		ListView listView = (ListView) view.findViewById(R.id.newspaper_download_list);
		listView.setEmptyView(view.findViewById(R.id.newspaper_download_empty));
		// Resource id 0 is never inflated, because getView is overridden and inflates its own row
		// layout.
		mAdapter = new ArrayAdapter<SpaceInformationInfo>(getActivity(), 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused and only rebound, so every field is set on each call.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_newspaper_download, parent,
							false);
				}
				SpaceInformationInfo info = getItem(position);
				((TextView) convertView.findViewById(R.id.item_download_name)).setText(info.getItem_name());
				((TextView) convertView.findViewById(R.id.item_download_volume))
						.setText(info.getVolume() + "  " + info.getPub_date());
				MyImageLoader.loadBitmap(info.getCover_img(),
						(ImageView) convertView.findViewById(R.id.item_download_cover), getContext(),
						R.drawable.default_img);
				return convertView;
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The row's item is the first stored page of that issue, not a separate issue
				// record.
				startActivity(new Intent(getActivity(), NewspaperDownloadArticleListActivity.class)
						.putExtra("newspaperInfo", mAdapter.getItem(position)));
			}
		});
		view.findViewById(R.id.newspaper_download_go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickedListener.onButtonClicked(0);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// LinkedHashMap keeps issues in the order their first pages came back from the query.
		Map<String, SpaceInformationInfo> issues = new LinkedHashMap<String, SpaceInformationInfo>();
		try {
			List<SpaceInformationInfo> pages = DbUtils.create(getActivity(), "newspaper_download")
					.findAll(Selector.from(SpaceInformationInfo.class).where("load_state", "=", -1));
			if (pages != null) {
				for (SpaceInformationInfo page : pages) {
					// Only the first page per item_id is kept; e.g. pages A1, A2, B1 give rows A1
					// and B1.
					if (!issues.containsKey(page.getItem_id())) {
						issues.put(page.getItem_id(), page);
					}
				}
			}
		} catch (DbException e) {
			// On a database error issues stays empty, so the clear below leaves the empty view
			// showing.
			e.printStackTrace();
		}
		// Clearing first stops rows from doubling each time the page resumes.
		mAdapter.clear();
		mAdapter.addAll(issues.values());
	}
}
