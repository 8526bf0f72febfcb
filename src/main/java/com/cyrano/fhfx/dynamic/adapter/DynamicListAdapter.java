/*
 * Binds industry news items to article rows showing title, publish date and like count, with the
 * row image hidden. setData replaces the list and updateSupportCount rewrites one item's like
 * count in place; both redraw the list.
 */
package com.cyrano.fhfx.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrano.fhfx.dynamic.bean.DynamicListInfo;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;

/**
 * 行业动态列表
 */
public class DynamicListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DynamicListInfo> list = new ArrayList<DynamicListInfo>();

	public DynamicListAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<DynamicListInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * artSupportCount must be a decimal integer string, e.g. "12" sets 12; otherwise
	 * Integer.parseInt throws NumberFormatException and the count is left unchanged.
	 */
	public void updateSupportCount(int position, String artSupportCount) {
		list.get(position).setArt_support_count(Integer.parseInt(artSupportCount));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DynamicListInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_article_row, parent, false);
			// The image is hidden only at inflation; recycled rows stay hidden because nothing
			// here shows it again.
			convertView.findViewById(R.id.img_article).setVisibility(View.GONE);
		}
		DynamicListInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.txt_article_title)).setText(info.getTitle());
		((TextView) convertView.findViewById(R.id.txt_article_sub)).setText(info.getPub_date());
		((TextView) convertView.findViewById(R.id.txt_article_support)).setText("赞 " + info.getArt_support_count());
		return convertView;
	}
}
