/*
 * Lists the chapters of one listening item that the local "listen_download" database marks as
 * downloaded, and lets the user delete or play them. onCreate reads the item from the intent and
 * builds the slide list with a right-side delete menu. It then queries this item's chapters with
 * download_state 1 and fills the adapter with numbered labels. listenChapterInfos, names and the
 * adapter rows stay index-aligned, so a delete removes the same position from all three. Tapping a
 * row hands the chapter list and item to GlobalListenAction and starts MediaService.
 */
package com.cyrano.fhfx.bookshelf.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.cyrano.fhfx.listen.info.ListenChapterInfo;
import com.cyrano.fhfx.listen.info.ListenItemInfo;
import com.cyrano.fhfx.listen.service.GlobalListenAction;
import com.cyrano.fhfx.listen.service.MediaService;
import com.cyrano.fhfx.utils.Utils;
import com.cyrano.zgjcb.R;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//离线听书章节
public class ListenDwonloadChapterActivity extends FragmentActivity implements SlideAndDragListView.OnMenuItemClickListener, SlideAndDragListView.OnListItemClickListener {

    private SlideAndDragListView<ListenChapterInfo> mListView;
    private ArrayAdapter<String>                    mAdapter;

    private ListenItemInfo        mListenItemInfo;
    private DbUtils               dbUtils;
    /**
     * Downloaded chapters in display order; row i of the list view is entry i here and in names.
     */
    private List<ListenChapterInfo> listenChapterInfos;
    private List<String>            names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_downlaod_chapter);
        getArgumentsFromIntent();
        initView();
        initEvent();
        initData();
    }

    private void getArgumentsFromIntent() {
        mListenItemInfo = (ListenItemInfo) getIntent().getSerializableExtra("itemInfo");
    }

    private void initView() {
        dbUtils = DbUtils.create(this, "listen_download");
        mListView = (SlideAndDragListView) findViewById(R.id.listView);

        Menu menu = new Menu(true, true, 0);
        menu.addItem(new MenuItem.Builder().setText("删除").setTextColor(Color.WHITE).setTextSize(17).setWidth(Utils.dip2px(this, 49)).setBackground(new ColorDrawable(getResources().getColor(R.color.rgbfd3d3a))).setDirection(MenuItem.DIRECTION_RIGHT).build(), 0);
        mListView.setMenu(menu);

        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);

        mListView.setAdapter(mAdapter);

    }

    private void initEvent() {
        mListView.setOnListItemClickListener(this);

        mListView.setOnMenuItemClickListener(this);
    }

    private void initData() {
        setTitle(mListenItemInfo.getItem_name());

        try {
            // Matches this item's chapters whose download_state is 1, with item_id compared as a
            // string built from the numeric id; a delete sets the state to 2, which drops the
            // chapter from this query next time.
            listenChapterInfos = dbUtils.findAll(Selector.from(
				            ListenChapterInfo.class)
				            .where(WhereBuilder.b("item_id", "=", mListenItemInfo.getItem_id() + "")).and("download_state", "=", "1"));

            if (listenChapterInfos != null) {
                names = new ArrayList<String>();
                for (int i = 0; i < listenChapterInfos.size(); i++) {
                    // Each label is the one-based position plus the chapter name, e.g. index 0
                    // "Intro" becomes "1.Intro"; labels are not renumbered after deletes, so they
                    // stay distinct.
                    names.add(new StringBuilder(String.valueOf(i + 1)).append(".").append(listenChapterInfos.get(i).getChapter_name()).toString());
                }

                mAdapter.clear();
                mAdapter.addAll(names);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void setTitle(String title) {
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(title);
    }

    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public int onMenuItemClick(View view, int position, int buttonPosition, int direction) {

        try {
            ListenChapterInfo listenChapterInfo = listenChapterInfos.get(position);
            String file_path = listenChapterInfo.getFile_path();
            // The file is removed only if a path is stored and the file exists, and the path is
            // cleared only in that case; the state change below happens either way.
            if (!TextUtils.isEmpty(file_path)) {
                File file = new File(file_path);
                if (file.exists()) {
                    file.delete();
                    listenChapterInfo.setFile_path(null);
                }
            }
            listenChapterInfo.setDownload_state(2);
            dbUtils.saveOrUpdate(listenChapterInfo);

            listenChapterInfos.remove(position);
            // Removes the adapter row by string value, so names must still hold the entry at
            // position, which is why names.remove comes after; after deleting "2.b" the rows are
            // "1.a" and "3.c", so a value match hits one row only.
            mAdapter.remove(names.get(position));
            mAdapter.notifyDataSetChanged();

            names.remove(position);
            // When the last chapter is deleted, the parent item's download flag is reset to 0 and
            // saved.
            if (listenChapterInfos.isEmpty()) {
                mListenItemInfo.setDowndload(0);
                dbUtils.saveOrUpdate(mListenItemInfo);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    public void onListItemClick(View view, int position) {
        // The statics receive this activity's own list object, so later deletions here also change
        // the list read through GlobalListenAction; position indexes that list.
        GlobalListenAction.listenChapterInfos = listenChapterInfos;
        GlobalListenAction.listenItemInfo = mListenItemInfo;
        startService(new Intent(this, MediaService.class).putExtra("position", position).putExtra("itemId", mListenItemInfo.getItem_id()));
    }

}
