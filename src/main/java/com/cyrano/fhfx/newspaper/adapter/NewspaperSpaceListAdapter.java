/*
 * Newspaper article list adapter that keeps the caller's list object itself instead of a copy.
 */
package com.cyrano.fhfx.newspaper.adapter;

import android.content.Context;

import com.cyrano.fhfx.newspaper.bean.NewspaperNewestListInfo;

import java.util.ArrayList;

/**
 * 版面文章列表；给定的列表对象即为显示的数据
 */
public class NewspaperSpaceListAdapter extends NewspaperNewestListAdapter {

	public NewspaperSpaceListAdapter(Context context) {
		super(context);
	}

	public NewspaperSpaceListAdapter(Context context, ArrayList<NewspaperNewestListInfo> list, int type) {
		super(context);
		add(list, type);
	}

	/** type -1：以该列表替换当前数据 */
	public void add(ArrayList<NewspaperNewestListInfo> list, int type) {
		// From here on, setData, add and addData clear or extend the caller's list as well,
		// because they all work on data.
		data = list;
		notifyDataSetChanged();
	}
}
