/*
 * Lists the magazines the current user follows. Pull-to-refresh loads page 1, load-more fetches
 * the next page, and mPageInfo records which page was last loaded. Each row has a right swipe menu
 * whose button cancels the follow on the server and drops the row once the server succeeds.
 * Tapping a row turns every loaded row into a Columndetail and opens MagazineDirectoryActivity on
 * the tapped magazine. Views, listeners, the adapter and the paging state are all rebuilt in
 * onResume, so each return to this screen reloads from page 1.
 */
package com.cyrano.fhfx.person.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.cyrano.fhfx.commen.ActionResponse;
import com.cyrano.fhfx.commen.Callback;
import com.cyrano.fhfx.commen.PageInfo;
import com.cyrano.fhfx.magazine.activity.MagazineDirectoryActivity;
import com.cyrano.fhfx.magazine.info.Columndetail;
import com.cyrano.fhfx.person.adapter.AttentionAdapter;
import com.cyrano.fhfx.person.api.PersonAction;
import com.cyrano.fhfx.person.info.AttentionMagazineInfo;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.fhfx.utils.Utils;
import com.cyrano.fhfx.view.ViewUtils;
import com.cyrano.zgjcb.R;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;

/**
 * Description:关注界面
 */
public class AttentionActivity extends FragmentActivity implements CanRefreshLayout.OnRefreshListener,
        CanRefreshLayout.OnLoadMoreListener{

    private SlideAndDragListView<AttentionMagazineInfo> mListView;
    private TextView txt_attention_empty;
    private AttentionAdapter mAdapter;
    /**
     * Holds the current and total page from the last server response; onLoadMore compares them to
     * decide whether another page exists.
     */
    private PageInfo         mPageInfo;
    private PersonAction     mPersonAction;
    /**
     * Replaced with a new empty list each time initView runs; the click listener appends to it.
     */
    private ArrayList<Columndetail> columndetails;

    private CanRefreshLayout refreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
    }

    /**
     * Setup runs here rather than in onCreate, so returning from another screen builds a new
     * adapter and refreshes the list from page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initView();
        initEvent();
        loadData();
    }

    private void initView() {
        mListView = (SlideAndDragListView) findViewById(R.id.listview);
        txt_attention_empty = (TextView) findViewById(R.id.txt_attention_empty);
        Menu menu = new Menu(true,true,0);
        // One right-side button, 109 dp wide converted to pixels, is the only menu item, so it
        // arrives as button position 0.
        menu.addItem(new MenuItem.Builder().setWidth(Utils.dip2px(this, 109))
                .setText("取消关注")
                .setTextColor(Color.WHITE)
                .setTextSize(17)
                .setDirection(MenuItem.DIRECTION_RIGHT)
                .setBackground(new ColorDrawable(getResources().getColor(R.color.rgbfd3d3a)))
                .build(), 0);
        mListView.setMenu(menu);
        mAdapter = new AttentionAdapter(this);
        mListView.setAdapter(mAdapter);

        refreshView = (CanRefreshLayout) findViewById(R.id.refresh);
        refreshView.setOnRefreshListener(this);
        refreshView.setOnLoadMoreListener(this);
        columndetails = new ArrayList<Columndetail>();
    }

    private void initEvent() {
        mListView.setOnListItemClickListener(new SlideAndDragListView.OnListItemClickListener() {
            @Override
            public void onListItemClick(View view, int position) {
                final  AttentionMagazineInfo attentionMagazineInfo = mAdapter.getItem(position);

                // Each loaded row becomes a Columndetail. The row's resource id and name become
                // the item id and name, and the row's item id and cover become the latest issue id
                // and image.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    columndetail = new Columndetail();
                    columndetail.setItem_id(mAdapter.getItem(i).getResource_id()+"");
                    columndetail.setItem_name(mAdapter.getItem(i).getResource_name());
                    columndetail.setLastest_id(mAdapter.getItem(i).getItem_id()+"");
                    columndetail.setLastest_image(mAdapter.getItem(i).getCover_image());
                    columndetails.add(columndetail);
                }
                // The extras for the tapped row use the same mapping, with ids passed as strings.
                Intent intent = new Intent(AttentionActivity.this, MagazineDirectoryActivity.class);
                intent.putExtra("Lastest_image",attentionMagazineInfo.getCover_image());
                intent.putExtra("Lastest_id",attentionMagazineInfo.getItem_id()+"");
                intent.putExtra("Item_id",attentionMagazineInfo.getResource_id()+"");
                intent.putExtra("Item_name",attentionMagazineInfo.getResource_name());
                // The heading is set only when more than two entries are passed; for example, 3
                // loaded rows give the heading and 2 give an empty name.
                if (columndetails.size()>2){
                    intent.putExtra("name","推荐期刊");
                }else {
                    intent.putExtra("name","");
                }
                intent.putExtra("columndetails",columndetails);
                startActivity(intent);
            }
        });

        mListView.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
            @Override
            public int onMenuItemClick(View v, final int itemPosition, int buttonPosition, int direction) {
                switch (buttonPosition) {
                    case 0:
                        // The row is removed only after the server confirms. The swiped row itself
                        // is kept, so the callback removes that row even if the list changed meanwhile.
                        final AttentionMagazineInfo attentionMagazineInfo = mAdapter.getItem(itemPosition);
                        mPersonAction.doCancelAttention(PersonUtil.getCurrentUserId(),
                                attentionMagazineInfo.getResource_id(),new Callback<Void>() {
                                    @Override
                                    public void onSuccess(Void object) {
                                        mAdapter.remove(attentionMagazineInfo);
                                        // Removing the last row swaps the list for the empty text.
                                        if (mAdapter.isEmpty()){
                                            displayEmptyView(true);
                                        }
                                    }

                                    @Override
                                    public void onFailture(int code, String message) {
                                        // On failure the row stays in the list.
                                        ViewUtils.showImageToast(AttentionActivity.this,"取消关注失败",false);
                                    }
                                });
                        break;
                }
                return Menu.ITEM_NOTHING;
            }
        });
    }

    /**
     * Scratch holder reused by the click loop; each pass assigns a new object before adding it.
     */
    Columndetail columndetail = null;

    /**
     * Starts with fresh paging state and a new PersonAction. It hides both the list and the empty
     * text until a response decides which to show, then starts a refresh through the layout, whose
     * handler is onRefresh.
     */
    private void loadData() {
        setTitle("关注");
        mPageInfo = new PageInfo();
        mPersonAction = new PersonAction();
        mListView.setVisibility(View.GONE);
        txt_attention_empty.setVisibility(View.GONE);
        refreshView.autoRefresh();
    }

    /**
     * Exactly one of the list and the empty text is visible after each call.
     */
    private void displayEmptyView(boolean display){
        mListView.setVisibility(display? View.GONE :View.VISIBLE);
        txt_attention_empty.setVisibility(display?View.VISIBLE : View.GONE);
    }

    private void setTitle(String title) {
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        if (txt_title != null) {
            txt_title.setText(title);
        }
    }

    public void onBack(View view){
        onBackPressed();
    }

    @Override
    public void onLoadMore() {
        // No request is made once the last page is loaded: at page 3 of 3 the user sees a toast,
        // and the load-more indicator closes after a one-second delay.
        if (mPageInfo.getCurrent_page_num()>=mPageInfo.getTotal_page_num()){
            Toast.makeText(this,"已经没有更多",Toast.LENGTH_SHORT).show();
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.loadMoreComplete();
                }
            }, 1000);
        }else {
            // Requests the page after the current one, for example page 3 after page 2. The rows
            // are appended and the page info is replaced by the response's.
            mPersonAction.doGetAttention(PersonUtil.getCurrentUserId(),
                    mPageInfo.getCurrent_page_num()+1,new Callback<ActionResponse<AttentionMagazineInfo>>() {
                        @Override
                        public void onSuccess(ActionResponse<AttentionMagazineInfo> object) {
                            mAdapter.addAll(object.getList());
                            mPageInfo = object.getPageInfo();
                            refreshView.loadMoreComplete();
                        }

                        @Override
                        public void onFailture(int code, String message) {
                            ViewUtils.showImageToast(AttentionActivity.this, message, false);
                            // The indicator is closed on failure too, so the layout does not stay
                            // in its loading state.
                            refreshView.loadMoreComplete();
                        }
                    });
        }
    }

    @Override
    public void onRefresh() {
        // Always requests page 1, then replaces the adapter's rows and the paging state.
        mPersonAction.doGetAttention(PersonUtil.getCurrentUserId(),1,new Callback<ActionResponse<AttentionMagazineInfo>>() {
            @Override
            public void onSuccess(ActionResponse<AttentionMagazineInfo> object) {
                mAdapter.set(object.getList());
                mPageInfo = object.getPageInfo();
                refreshView.refreshComplete();
                displayEmptyView(false);
            }

            @Override
            public void onFailture(int code, String message) {
                // Code 105 shows the empty text without a toast; any other failure shows the
                // server message and leaves visibility unchanged.
                if (code == 105){
                    displayEmptyView(true);
                    refreshView.refreshComplete();
                }else {
                    ViewUtils.showImageToast(AttentionActivity.this, message, false);
                    refreshView.refreshComplete();
                }
            }
        });
    }
}
