/*
 * Grid adapter over Columndetail covers that shows each image and name. getCount caps the visible
 * items at maxCount while the full list is kept. The constructor, setData and addData copy
 * elements into a private list, so later changes to the caller's list do not show until it is
 * passed in again.
 */
package com.cyrano.fhfx.magazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.fhfx.magazine.info.Columndetail;
import com.cyrano.fhfx.utils.MyImageLoader;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 期刊封面九宫格，最多显示 maxCount 个
 */
public class MagazineAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Never null; a null constructor argument leaves it empty.
	 */
	private List<Columndetail> data = new ArrayList<Columndetail>();
	private int maxCount;

	public MagazineAdapter(Context context, List<Columndetail> data, int maxCount) {
		this.context = context;
		this.maxCount = maxCount;
		if (data != null) {
			this.data.addAll(data);
		}
	}

	public void setData(ArrayList<Columndetail> list) {
		data.clear();
		// Clears first, then adds through addData, so the grid is notified once.
		addData(list);
	}

	public void addData(ArrayList<Columndetail> list) {
		data.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 12 covers with maxCount 9 show 9; with Integer.MAX_VALUE all 12 show.
		return Math.min(data.size(), maxCount);
	}

	@Override
	public Columndetail getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. Image and name are set on every call, so a reused row never
		// keeps the previous cover's name.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_magazine_grid, parent, false);
		}
		Columndetail item = data.get(position);
		MyImageLoader.loadBitmap(item.getLastest_image(), (ImageView) convertView.findViewById(R.id.img_cover),
				context, R.drawable.default_img);
		((TextView) convertView.findViewById(R.id.item_name)).setText(item.getItem_name());
		return convertView;
	}
}
