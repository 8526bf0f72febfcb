/*
 * Adapter for newspaper article rows that keeps its own ArrayList and refreshes after each change.
 * setData replaces the contents by copying, add and addData append (optionally after clearing),
 * and updateSupportCount patches one row's like count from a string. getView shows the title,
 * falls back from introduction to author, and shows at most the first image.
 */
package com.cyrano.fhfx.newspaper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.fhfx.newspaper.bean.NewspaperNewestListInfo;
import com.cyrano.fhfx.newspaper.bean.NewspaperNewestListImageInfo;
import com.cyrano.fhfx.utils.MyImageLoader;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 报纸文章列表：标题、简介或作者、点赞数、首张图片
 */
public class NewspaperNewestListAdapter extends BaseAdapter {
	protected Context context;
	protected ArrayList<NewspaperNewestListInfo> data = new ArrayList<NewspaperNewestListInfo>();

	public NewspaperNewestListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Copies the entries, so later changes to the passed list do not reach the adapter.
	 */
	public void setData(List<NewspaperNewestListInfo> list) {
		data.clear();
		data.addAll(list);
		notifyDataSetChanged();
	}

	public ArrayList<NewspaperNewestListInfo> getData() {
		return data;
	}

	public void add(ArrayList<NewspaperNewestListInfo> list, boolean clearFirst) {
		if (clearFirst) {
			data.clear();
		}
		addData(list);
	}

	public void addData(ArrayList<NewspaperNewestListInfo> list) {
		data.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Parses the count from a decimal string, so "6" sets 6. A non-numeric string throws
	 * NumberFormatException, and position must be in range.
	 */
	public void updateSupportCount(int position, String artSupportCount) {
		data.get(position).setArt_support_count(Integer.parseInt(artSupportCount));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public NewspaperNewestListInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field below is set on each call, including image visibility,
		// which a previous row may have hidden.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_newspaper_article, parent, false);
		}
		NewspaperNewestListInfo info = data.get(position);
		((TextView) convertView.findViewById(R.id.item_article_title)).setText(info.getTitle());
		((TextView) convertView.findViewById(R.id.item_article_intro)).setText(
				TextUtils.isEmpty(info.getIntroduction()) ? info.getAuthor() : info.getIntroduction());
		((TextView) convertView.findViewById(R.id.item_article_support)).setText("赞 " + info.getArt_support_count());
		ImageView img = (ImageView) convertView.findViewById(R.id.item_article_img);
		List<NewspaperNewestListImageInfo> images = info.getArticle_image_list();
		// A null or empty image list hides the picture. Otherwise the first image loads with
		// default_img as placeholder.
		if (images == null || images.isEmpty()) {
			img.setVisibility(View.GONE);
		} else {
			img.setVisibility(View.VISIBLE);
			MyImageLoader.loadBitmap(images.get(0).getImage_url(), img, context, R.drawable.default_img);
		}
		return convertView;
	}
}
