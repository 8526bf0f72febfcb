/*
 * Grid adapter for audiobook covers and names, used for both downloads and a server-picked list.
 * set swaps the list, setMode shows or hides the check icons, and remove deletes by position
 * without notifying, so callers must call notifyDataSetChanged after removals. Item ids equal
 * positions and are declared stable, so after a removal later items take the ids of earlier ones.
 */
package com.cyrano.fhfx.bookshelf.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.fhfx.listen.info.ListenItemInfo;
import com.cyrano.fhfx.utils.MyImageLoader;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 听书网格：封面与书名。id 即位置（书架按选中的 id 删除）
 */
public class ListenDownloadAdapter extends BaseAdapter {
    private Context mContext;
    private List<ListenItemInfo> mList = new ArrayList<ListenItemInfo>();
    // true：列表是服务器的精选，不是下载
    private boolean picked;
    private boolean choiceMode;

    public ListenDownloadAdapter(Context context) {
        mContext = context;
    }

    public void set(List<ListenItemInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Each removal shifts later positions down, e.g. removing 1 then 3 from five items drops
     * original items 1 and 4; removing from highest to lowest avoids this.
     */
    public void remove(int position) {
        mList.remove(position);
    }

    public boolean isPicked() {
        return picked;
    }

    /**
     * Only stores the flag; this adapter reads it nowhere but isPicked.
     */
    public void setPicked(boolean picked) {
        this.picked = picked;
    }

    public void setMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ListenItemInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The check drawable is built once per inflated view and kept when the view is recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listen_grid, parent, false);
            // 选择模式下 GridView 把选中项设为 activated，勾选图随之切换
            StateListDrawable check = new StateListDrawable();
            check.addState(new int[]{android.R.attr.state_activated},
                    mContext.getResources().getDrawable(android.R.drawable.checkbox_on_background));
            // The empty state set matches any state, so it must come after the activated one;
            // StateListDrawable uses the first match.
            check.addState(new int[0], mContext.getResources().getDrawable(android.R.drawable.checkbox_off_background));
            ((ImageView) convertView.findViewById(R.id.img_check)).setImageDrawable(check);
        }
        ListenItemInfo info = mList.get(position);
        MyImageLoader.loadBitmap(info.getCover_image(), (ImageView) convertView.findViewById(R.id.img_cover), mContext,
                R.drawable.default_img);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(info.getItem_name());
        // Visibility is reset on every bind because a recycled view may have been drawn in the
        // other mode.
        convertView.findViewById(R.id.img_check).setVisibility(choiceMode ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
