/*
 * Backs an AdapterView with rows of collected articles, one CollectedArticleInfo per row. Each row
 * shows the title, item_name and add_time. set() replaces the list, addAll() appends a later page
 * and remove() drops one entry. Each of the three calls notifyDataSetChanged so the view redraws.
 */
package com.cyrano.fhfx.person.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrano.fhfx.person.info.CollectedArticleInfo;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表：标题、来源、收藏时间
 */
public class CollectionAdapter extends BaseAdapter {

    private final Context mContext;
    // set() keeps the caller's list, so the list handed to the reader follows removals and load-more.
    private List<CollectedArticleInfo> mList = new ArrayList<CollectedArticleInfo>();

    public CollectionAdapter(Context context) {
        mContext = context;
    }

    public void set(List<CollectedArticleInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void addAll(List<CollectedArticleInfo> list) {
        // The new page is appended in place to whatever list set() installed, after the rows
        // already shown.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void remove(CollectedArticleInfo info) {
        // Matching uses equals. CollectedArticleInfo does not override it, so only the same object
        // instance is removed, and only its first occurrence.
        mList.remove(info);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CollectedArticleInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a reused convertView keeps its layout and only the three texts are
        // rewritten, so every field must be set on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_collection, parent, false);
        }
        CollectedArticleInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.txt_collection_title)).setText(info.getTitle());
        ((TextView) convertView.findViewById(R.id.txt_collection_source)).setText(info.getItem_name());
        ((TextView) convertView.findViewById(R.id.txt_collection_time)).setText(info.getAdd_time());
        return convertView;
    }
}
