/*
 * Plays and downloads the chapters of one audiobook passed in under "itemInfo". onCreate loads the
 * chapter list, shows each chapter as a numbered row and enables download only when at least one
 * chapter came back. Tapping a row puts the chapter list and book into GlobalListenAction's static
 * fields and starts MediaService at that position. The download button starts
 * ListenDownloadService with the book and the chapters as JSON. Both actions read chapters, which
 * stays null until the request succeeds.
 */
package com.cyrano.fhfx.listen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrano.fhfx.commen.ActionResponse;
import com.cyrano.fhfx.commen.Callback;
import com.cyrano.fhfx.listen.api.ListenAction;
import com.cyrano.fhfx.listen.info.ListenChapterInfo;
import com.cyrano.fhfx.listen.info.ListenItemInfo;
import com.cyrano.fhfx.listen.service.GlobalListenAction;
import com.cyrano.fhfx.listen.service.ListenDownloadService;
import com.cyrano.fhfx.listen.service.MediaService;
import com.cyrano.fhfx.view.ViewUtils;
import com.cyrano.zgjcb.R;

import java.util.List;

/**
 * 听书播放：章节列表，点击播放，下载全部章节
 */
public class ListenPlayerActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListenItemInfo mListenItemInfo;
    private List<ListenChapterInfo> chapters;
    private ArrayAdapter<String> mAdapter;
    private View btn_download;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_player);
        // The extra must be present; without it the next line throws NullPointerException.
        mListenItemInfo = (ListenItemInfo) getIntent().getSerializableExtra("itemInfo");
        ((TextView) findViewById(R.id.txt_title)).setText(mListenItemInfo.getItem_name());

        ListView listView = (ListView) findViewById(R.id.listview);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        btn_download = findViewById(R.id.btn_download);
        btn_download.setOnClickListener(this);

        new ListenAction(this).doGetChapterList(mListenItemInfo.getItem_id(), new Callback<ActionResponse<ListenChapterInfo>>() {
            @Override
            public void onSuccess(ActionResponse<ListenChapterInfo> object) {
                chapters = object.getList();
                for (int i = 0; i < chapters.size(); i++) {
                    // Rows are numbered from 1, e.g. a first chapter named A shows as "1.A", while
                    // positions stay 0-based for MediaService.
                    mAdapter.add((i + 1) + "." + chapters.get(i).getChapter_name());
                }
                // Enabled only when chapters came back; on failure the button keeps its layout
                // state.
                btn_download.setEnabled(!chapters.isEmpty());
            }

            @Override
            public void onFailture(int code, String message) {
                ViewUtils.showImageToast(ListenPlayerActivity.this, message, false);
            }
        });
    }

    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The static fields are set before the service starts so it reads the same list that
        // position refers to.
        GlobalListenAction.listenChapterInfos = chapters;
        GlobalListenAction.listenItemInfo = mListenItemInfo;
        // The tapped row equals the chapter index, since rows were added in chapter order.
        startService(new Intent(this, MediaService.class).putExtra("position", position).putExtra("itemId", mListenItemInfo.getItem_id()));
    }

    // 下载
    @Override
    public void onClick(View v) {
        startService(new Intent(this, ListenDownloadService.class).putExtra("itemInfo", mListenItemInfo)
                .putExtra("chapters", new Gson().toJson(chapters)));
        ViewUtils.showImageToast(this, "开始下载", true);
    }
}
