/*
 * Shows the user's downloaded listen items from a local xUtils database in a grid, with
 * pull-to-refresh reloading and a multi-select delete mode. Each refresh queries ListenItemInfo
 * rows flagged as downloaded; when there are none and the "listen_picked" preference allows it, a
 * hot list from ListenAction is shown instead as picked items. Broadcasts sent by the host switch
 * choice mode on and off, and the shared empty flag tells onChoiceModeChangedListener whether
 * there is data. Deleting removes downloaded chapter files, resets their rows and clears the
 * item's download flag.
 */
package com.cyrano.fhfx.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.cyrano.fhfx.bookshelf.activity.ListenDwonloadChapterActivity;
import com.cyrano.fhfx.bookshelf.adapter.ListenDownloadAdapter;
import com.cyrano.fhfx.commen.ActionResponse;
import com.cyrano.fhfx.commen.Callback;
import com.cyrano.fhfx.listen.activity.ListenPlayerActivity;
import com.cyrano.fhfx.listen.api.ListenAction;
import com.cyrano.fhfx.listen.info.ListenChapterInfo;
import com.cyrano.fhfx.listen.info.ListenItemInfo;
import com.cyrano.fhfx.view.ViewUtils;
import com.cyrano.zgjcb.R;

import java.io.File;
import java.util.List;

/**
 * 我的听书-下载
 */
public class ListenDownloadFragment extends DownloadBaseFragment implements View.OnClickListener, CanRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private CanRefreshLayout refreshLayout;
    private View scrollView;
    private GridView mGridView;
    private View layout_empty;
    private TextView txt_bookshelf_empty;
    private TextView btn_go;

    private ListenDownloadAdapter mAdapter;
    private DbUtils mDbUtils;

    private TextView txt_delete, txt_selectAll;
    private View choice_bar;
    /**
     * Set by onRefresh and onDeleteClicked, and read when an "onPaged" broadcast arrives to choose
     * between onDataEmpty and onDataLoad.
     */
    private boolean empty;
    private SharedPreferences mPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onRefresh and onDeleteClicked read and update ListenItemInfo and ListenChapterInfo rows
        // through this one handle, so they see the same database.
        mDbUtils = DbUtils.create(getActivity(), "listen_download");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment, not just its view.
        registerBroadcastReceiver();
        mPreferences = getActivity().getSharedPreferences("wzyk_fhfx", Context.MODE_PRIVATE);
    }

    private BroadcastReceiver receiver;

    private void registerBroadcastReceiver() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The filter below admits only these three actions.
                switch (action) {
                    // 翻页
                    case "onPaged":
                        // This fragment reports its data state only when the "current" extra is 2.
                        // Any other value, including -1 for a missing extra, makes it leave choice
                        // mode instead.
                        if (intent.getIntExtra("current", -1) == 2) {
                            if (empty) {  //没下载项目的情况下
                                onChoiceModeChangedListener.onDataEmpty(2);
                            } else {
                                onChoiceModeChangedListener.onDataLoad(2);
                            }
                        } else {
                            setOutOfChoiceMode();
                        }
                        break;
                    // 编辑点击
                    case "onEditClicked":
                        // Edit clicks are ignored unless "current" is 2, so only the matching
                        // fragment enters choice mode.
                        if (intent.getIntExtra("current", -1) == 2) {
                            setInChoiceMode();
                        }
                        break;
                    // 取消点击
                    case "onCancelClicked":
                        setOutOfChoiceMode();
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("onPaged");
        filter.addAction("onEditClicked");
        filter.addAction("onCancelClicked");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_listen__download, container, false);
        initView(rootView);
        initEvent();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, so the list is reloaded after returning from another
        // screen.
        layout_empty.setVisibility(View.GONE);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    private void initView(View rootView) {
        refreshLayout = (CanRefreshLayout) rootView.findViewById(R.id.refresh);
        // All rows come from a single query, so only pull-to-refresh is used.
        refreshLayout.setLoadMoreEnabled(false);
        scrollView = rootView.findViewById(R.id.can_content_view);
        mGridView = (GridView) rootView.findViewById(R.id.gridview);
        layout_empty = rootView.findViewById(R.id.layout_empty_listen);
        txt_bookshelf_empty = (TextView) rootView.findViewById(R.id.txt_bookshelf_empty);
        btn_go = (TextView) rootView.findViewById(R.id.btn_go);

        mAdapter = new ListenDownloadAdapter(getActivity());
        mGridView.setAdapter(mAdapter);

        choice_bar = rootView.findViewById(R.id.choice_bar);
        txt_delete = (TextView) rootView.findViewById(R.id.txt_delete);
        txt_selectAll = (TextView) rootView.findViewById(R.id.txt_selectAll);
    }

    private void initEvent() {
        btn_go.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        mGridView.setOnItemClickListener(this);

        txt_delete.setOnClickListener(this);
        txt_selectAll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_go:
                onClickedListener.onButtonClicked(4);
                break;

            case R.id.txt_selectAll:
                onSelectAllClicked();
                break;

            case R.id.txt_delete:
                onDeleteClicked();
                break;
        }
    }

    private void onDeleteClicked() {
        // Each checked id is cast straight to an adapter position. The loop walks backwards, so
        // with ids in ascending order, removing an entry does not shift the positions still to be
        // removed.
        long[] itemIds = mGridView.getCheckedItemIds();
        for (int i = itemIds.length - 1; i >= 0; i--) {
            int position = (int) itemIds[i];
            ListenItemInfo itemInfo = mAdapter.getItem(position);
            try {
                // Only this item's chapters with download_state "1" are reset. Each existing file
                // is deleted and its path cleared, then the state is set to 2 and progress to 0.
                List<ListenChapterInfo> listenChapterInfos = mDbUtils.findAll(Selector.from(ListenChapterInfo.class).where(WhereBuilder.b("item_id", "=", Integer.valueOf(itemInfo.getItem_id()))
                        .and("download_state", "=", "1")));
                for (int j = 0; j < listenChapterInfos.size(); j++) {
                    ListenChapterInfo chapterInfo = listenChapterInfos.get(j);
                    if (chapterInfo != null) {
                        File file = new File(chapterInfo.getFile_path());
                        if(file.exists()){
                            file.delete();
                            chapterInfo.setFile_path(null);
                        }
                        chapterInfo.setDownload_state(2);
                        chapterInfo.setProgress(0);
                    }
                }
                // Chapters are saved first, then the item's downdload flag is set to 0, so the
                // next onRefresh query for downdload = 1 leaves it out. A DbException skips the
                // remaining updates for this item, but the entry is still removed from the adapter
                // below.
                mDbUtils.saveOrUpdateAll(listenChapterInfos);
                itemInfo.setDowndload(0);
                mDbUtils.saveOrUpdate(itemInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
            mAdapter.remove(position);
            // After the loop, empty reflects the adapter as it stands after the last removal.
            if (mAdapter.isEmpty()) {
                empty = true;
            } else {
                empty = false;
            }
        }
        mAdapter.notifyDataSetChanged();
        // Leaving choice mode also shows the empty view and calls onDataEmpty if the last item was
        // deleted.
        setOutOfChoiceMode();
    }


    private void onSelectAllClicked() {

        // The label itself holds the toggle state. If it reads "全选", every position is checked and
        // the delete label shows the count, for example "删除所选(5)" for five items. Otherwise the
        // choices are cleared and both labels are reset.
        if (txt_selectAll.getText().toString().equals("全选")) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                mGridView.setItemChecked(i, true);
            }
            mAdapter.notifyDataSetChanged();
            txt_delete.setText("删除所选(" + mGridView.getCheckedItemCount() + ")");
            txt_selectAll.setText("取消全选");

        } else {
            mGridView.clearChoices();
            txt_delete.setText("删除所选(0)");
            txt_selectAll.setText("全选");
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // In multiple choice mode the GridView toggles the item's check before calling this
        // listener, so the counts shown here already include this click. The select-all label
        // flips once every item is checked.
        if (mGridView.getChoiceMode() == GridView.CHOICE_MODE_MULTIPLE) {
            txt_selectAll.setText(mGridView.getCheckedItemCount() == mAdapter.getCount() ? "取消全选" : "全选");
            txt_delete.setText("删除所选(" + mGridView.getCheckedItemCount() + ")");
        } else {
            // Picked items come only from the hot-list fallback, so they open the player directly.
            // Downloaded items open their chapter list.
            if (mAdapter.isPicked()) {
                startActivity(new Intent(getActivity(), ListenPlayerActivity.class).putExtra("itemInfo", mAdapter.getItem(position)));
            } else {
                startActivity(new Intent(getActivity(), ListenDwonloadChapterActivity.class).putExtra("itemInfo", mAdapter.getItem(position)));
            }
        }
    }

    private void initData() {
        txt_bookshelf_empty.setText("听书空空，等您填满");
        btn_go.setText("去听书看看");
        // The grid and the empty layout are both hidden until the refresh result decides which one
        // to show.
        layout_empty.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);
        refreshLayout.autoRefresh();
    }

    private void showEmptyView(boolean b) {
        layout_empty.setVisibility(b ? View.VISIBLE : View.GONE);
        mGridView.setVisibility(b ? View.GONE : View.VISIBLE);
        // The empty state uses a grey background and the grid a white one.
        scrollView.setBackgroundColor(b ? Color.parseColor("#f2f2f2") : Color.WHITE);
    }

    @Override
    public void onRefresh() {
        try {
            // Only items whose downdload column equals "1" count as downloaded.
            List<ListenItemInfo> list = mDbUtils.findAll(Selector.from(ListenItemInfo.class).where(WhereBuilder.b("downdload", "=", "1")));
            if (list != null && list.size() > 0) {
                empty = false;
                onChoiceModeChangedListener.onDataLoad(2);
                mAdapter.set(list);
                showEmptyView(false);
                // Marks these as local downloads, so a click opens the chapter list instead of the
                // player.
                mAdapter.setPicked(false);
                refreshLayout.refreshComplete();
            } else {
                empty = true;
                onChoiceModeChangedListener.onDataEmpty(2);
                // The preference defaults to true when it is absent, so the hot list is fetched
                // unless it was stored as false. Page 1 is requested.
                if (mPreferences.getBoolean("listen_picked", true)) {
                    //获取精选听书
                    new ListenAction(getActivity()).doGetHotListenList(1, new Callback<ActionResponse<ListenItemInfo>>() {
                        @Override
                        public void onSuccess(ActionResponse<ListenItemInfo> object) {
                            // A null or empty list falls back to the empty view. Every path calls
                            // refreshComplete to stop the indicator.
                            if (object.getList() != null && object.getList().size() > 0) {
                                mAdapter.set(object.getList());
                                mAdapter.setPicked(true);
                                showEmptyView(false);
                            } else {
                                showEmptyView(true);
                            }
                            refreshLayout.refreshComplete();
                        }

                        @Override
                        public void onFailture(int code, String message) {
                            // The callback can arrive after the fragment has lost its activity,
                            // and the toast needs one.
                            if (getActivity() != null) {
                                ViewUtils.showImageToast(getActivity(), message, false);
                            }
                            showEmptyView(true);
                            refreshLayout.refreshComplete();
                        }
                    });
                } else {
                    refreshLayout.refreshComplete();
                    showEmptyView(true);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 进入编辑模式
     */
    protected void setInChoiceMode() {
        // Resets both labels to a zero selection and switches the grid to multiple choice, so item
        // clicks toggle checks instead of opening screens.
        mAdapter.setMode(true);
        txt_delete.setText("删除所选(0)");
        txt_selectAll.setText("全选");
        mGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        choice_bar.setVisibility(View.VISIBLE);
    }

    /**
     * 退出编辑模式
     */
    protected void setOutOfChoiceMode() {
        // Checks are cleared before the choice mode is switched back to none, so no selection
        // remains when edit mode is entered again.
        mGridView.clearChoices();
        mAdapter.setMode(false);
        mGridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
        choice_bar.setVisibility(View.GONE);

        txt_delete.setText("删除所选(0)");
        txt_selectAll.setText("全选");
        // An empty adapter is reported as empty data rather than as the end of choice mode, so the
        // host can treat an emptied list like a fresh empty one.
        if (onChoiceModeChangedListener != null) {
            if (mAdapter.getCount() == 0) {
                onChoiceModeChangedListener.onDataEmpty(2);
            } else {
                onChoiceModeChangedListener.onOutOfChoiceMode();
            }
        }
        if (mAdapter.getCount() == 0) {
            showEmptyView(true);
        } else {
            showEmptyView(false);
        }
    }
}
