/*
 * Adapter for followed magazines that shows each entry's cover, name and latest volume. set swaps
 * in the caller's list, while addAll and remove change whichever list is current and refresh the
 * view.
 */
package com.cyrano.fhfx.person.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.fhfx.person.info.AttentionMagazineInfo;
import com.cyrano.fhfx.utils.MyImageLoader;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的期刊：封面、刊名、最新一期
 */
public class AttentionAdapter extends BaseAdapter {

    private final Context mContext;
    private List<AttentionMagazineInfo> mList = new ArrayList<AttentionMagazineInfo>();

    public AttentionAdapter(Context context) {
        mContext = context;
    }

    public void set(List<AttentionMagazineInfo> list) {
        // Keeps the passed list itself, so later addAll or remove calls change the caller's list
        // too. null is not allowed, because getCount reads its size.
        mList = list;
        notifyDataSetChanged();
    }

    public void addAll(List<AttentionMagazineInfo> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void remove(AttentionMagazineInfo info) {
        // Removes the first element equal to info according to equals. If nothing matches, the
        // list is unchanged but still refreshed.
        mList.remove(info);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AttentionMagazineInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so cover, name and volume are all reset on each call; the cover loads
        // without a placeholder argument.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attention, parent, false);
        }
        AttentionMagazineInfo info = getItem(position);
        MyImageLoader.loadBitmap(info.getCover_image(), (ImageView) convertView.findViewById(R.id.img_attention_cover), mContext);
        ((TextView) convertView.findViewById(R.id.txt_attention_name)).setText(info.getResource_name());
        ((TextView) convertView.findViewById(R.id.txt_attention_volume)).setText(info.getVolume());
        return convertView;
    }
}
