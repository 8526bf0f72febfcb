/*
 * Shows downloaded magazine issues in a grid and opens an issue's directory screen on tap.
 * onCreateView builds the grid, an initially empty adapter and the click handlers. onStart reloads
 * rows with load_state -1 from the magazine_download database into items and feeds the adapter one
 * cover per item in the same order. Tap positions index items directly, so items and the adapter's
 * data must stay aligned. The empty view's button hands control to the host's button listener.
 */
package com.cyrano.fhfx.bookshelf;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.cyrano.fhfx.magazine.activity.MagazineDirectoryActivity;
import com.cyrano.fhfx.magazine.adapter.MagazineAdapter;
import com.cyrano.fhfx.magazine.info.Columndetail;
import com.cyrano.fhfx.magazine.info.MagazineItemInfo;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架第 1 页：已下载的期刊
 */
public class MagazineDownloadFragment extends DownloadBaseFragment {
	private MagazineAdapter adapter;
	private List<MagazineItemInfo> items = new ArrayList<MagazineItemInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_magazine_download, container, false);
		GridView gridView = (GridView) view.findViewById(R.id.gridview_magazine);
		gridView.setEmptyView(view.findViewById(R.id.layout_empty_magazine));
		adapter = new MagazineAdapter(getActivity(), null, Integer.MAX_VALUE);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes items, which onStart filled in the same order as the adapter's
				// covers.
				MagazineItemInfo item = items.get(position);
				Intent intent = new Intent(getActivity(), MagazineDirectoryActivity.class);
				intent.putExtra("Lastest_id", item.getItem_id() + "");
				intent.putExtra("Item_id", item.getMagazine_id());
				intent.putExtra("Item_name", item.getItem_name());
				intent.putExtra("Lastest_image", item.getCover_image());
				// Sends an empty column list rather than null.
				intent.putExtra("columndetails", new ArrayList<Columndetail>());
				intent.putExtra("name", item.getItem_name());
				startActivity(intent);
			}
		});
		view.findViewById(R.id.btn_go_magazine).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickedListener.onButtonClicked(3);
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			List<MagazineItemInfo> saved = DbUtils.create(getActivity(), "magazine_download")
					.findAll(Selector.from(MagazineItemInfo.class).where("load_state", "=", -1));
			// findAll may give null when nothing matches; an empty list keeps the loop below and
			// the click handler working.
			items = saved == null ? new ArrayList<MagazineItemInfo>() : saved;
		} catch (DbException e) {
			// On a database error items keeps its previous contents, so the grid shows the last
			// list that loaded.
			e.printStackTrace();
		}
		ArrayList<Columndetail> covers = new ArrayList<Columndetail>();
		for (MagazineItemInfo item : items) {
			Columndetail cover = new Columndetail();
			// The cover title is the name and volume on two lines, e.g. name N and volume 12
			// become "N\n12".
			cover.setItem_name(item.getItem_name() + "\n" + item.getVolume());
			cover.setLastest_image(item.getCover_image());
			covers.add(cover);
		}
		adapter.setData(covers);
	}
}
