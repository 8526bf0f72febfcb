/*
 * List adapter for one issue's articles, holding its own copy of the list. Each row shows the
 * title, the author and introduction joined on one line, the support count, and the first article
 * image when there is one. updateSupportCount changes one row's count from a string and redraws
 * the list.
 */
package com.cyrano.fhfx.magazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.fhfx.magazine.info.MagazineArticleListImageInfo;
import com.cyrano.fhfx.magazine.info.MagazineArticleListInfo;
import com.cyrano.fhfx.utils.MyImageLoader;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一期期刊的文章列表
 */
public class MagazineArticlesListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MagazineArticleListInfo> data = new ArrayList<MagazineArticleListInfo>();

	public MagazineArticlesListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<MagazineArticleListInfo> list) {
		data.clear();
		data.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Both getters return the adapter's own list rather than a copy, so a caller's changes show
	 * after the next notify.
	 */
	public ArrayList<MagazineArticleListInfo> getData() {
		return data;
	}

	public ArrayList<MagazineArticleListInfo> getMagazineArticles() {
		return data;
	}

	/**
	 * position indexes data directly. artSupportCount must be a decimal integer string, or
	 * Integer.parseInt throws and the row is left unchanged.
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
	public MagazineArticleListInfo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_article_row, parent, false);
		}
		MagazineArticleListInfo info = data.get(position);
		((TextView) convertView.findViewById(R.id.txt_article_title)).setText(info.getTitle());
		// A null author or introduction becomes empty, so the joined text never shows "null". trim
		// removes the spacing when one part is empty. Example: author null and intro "abc" give "
		// abc", which trims to "abc".
		String author = info.getAuthor() == null ? "" : info.getAuthor();
		String intro = info.getIntroduction() == null ? "" : info.getIntroduction();
		((TextView) convertView.findViewById(R.id.txt_article_sub)).setText((author + "  " + intro).trim());
		((TextView) convertView.findViewById(R.id.txt_article_support)).setText("赞 " + info.getArt_support_count());
		ImageView img = (ImageView) convertView.findViewById(R.id.img_article);
		List<MagazineArticleListImageInfo> images = info.getArticle_image_list();
		// Visibility is set in both branches because a recycled row may come from one that showed
		// an image.
		if (images != null && !images.isEmpty()) {
			img.setVisibility(View.VISIBLE);
			MyImageLoader.loadBitmap(images.get(0).getImage_url(), img, context, R.drawable.default_img);
		} else {
			img.setVisibility(View.GONE);
		}
		return convertView;
	}
}
