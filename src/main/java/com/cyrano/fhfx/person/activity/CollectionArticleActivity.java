/*
 * Lists the current user's collected articles. onRefresh loads page 1 into the adapter, onLoadMore
 * appends the next page, and mPageInfo records progress. Each adapter view type gets its own swipe
 * menu with one delete button. That button calls one of two server cancel requests, chosen by the
 * article's category, and removes the row on success. Tapping a row opens
 * NewspaperArticlesReadActivity with the list kept from the last refresh and the tapped position.
 * All setup reruns in onResume, which also starts a fresh refresh.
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
import com.cyrano.fhfx.newspaper.NewspaperArticlesReadActivity;
import com.cyrano.fhfx.newspaper.api.NewspaperAction;
import com.cyrano.fhfx.person.adapter.CollectionAdapter;
import com.cyrano.fhfx.person.api.PersonAction;
import com.cyrano.fhfx.person.info.CollectedArticleInfo;
import com.cyrano.fhfx.utils.PersonUtil;
import com.cyrano.fhfx.utils.Utils;
import com.cyrano.fhfx.view.ViewUtils;
import com.cyrano.zgjcb.R;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:收藏界面
 */
public class CollectionArticleActivity extends FragmentActivity implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {

    private SlideAndDragListView<CollectedArticleInfo> mListView;
    private TextView txt_collection_empty;
    private CollectionAdapter mAdapter;
    private PageInfo mPageInfo;
    private PersonAction mPersonAction;
    private NewspaperAction newspaperAction;
    /**
     * Holds the rows of the last non-empty page-1 refresh and is handed to the reader on tap.
     * onLoadMore appends pages to the adapter only, and the field stays null until a refresh
     * returns rows.
     */
    private ArrayList<CollectedArticleInfo> collectedArticleInfos;

    private CanRefreshLayout refreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
    }

    /**
     * Setup runs here, so each return builds a new adapter and menus and reloads from page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        mListView = (SlideAndDragListView) findViewById(R.id.listview);
        txt_collection_empty = (TextView) findViewById(R.id.txt_collection_empty);
        mAdapter = new CollectionAdapter(this);

        List<Menu> menus = new ArrayList<>();
        // One menu is built per view type, with the loop index passed as the menu's type. An
        // adapter with 2 view types gets menus for types 0 and 1, each holding one 60 dp delete
        // button on the right.
        for (int i = 0; i < mAdapter.getViewTypeCount(); i++) {
            Menu menu = new Menu(true, true,i);
            menu.addItem(new MenuItem.Builder().setWidth(Utils.dip2px(this,60))
                    .setBackground(new ColorDrawable(getResources().getColor(R.color.rgbfd3d3a)))
                    .setDirection(MenuItem.DIRECTION_RIGHT)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setTextSize(17)
                    .build());
            menus.add(menu);

        }
        mListView.setMenu(menus);
        mListView.setAdapter(mAdapter);

        refreshView = (CanRefreshLayout) findViewById(R.id.refresh);
        refreshView.setOnRefreshListener(this);
        refreshView.setOnLoadMoreListener(this);
    }


    private void initEvent() {
        mListView.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
            @Override
            public int onMenuItemClick(View v, final int itemPosition, int buttonPosition, int direction) {
                switch (buttonPosition) {
                    case 0:
                        final CollectedArticleInfo collectedArticleInfo = mAdapter.getItem(itemPosition);
                        // Category ids above 10 go to the dynamic cancel call and the rest to the
                        // regular one; for example, 11 uses the dynamic call and 10 the regular
                        // one.
                        if (collectedArticleInfo.getCategory_id() > 10) {
                            mPersonAction.doCancelArticleCollection_dynamic(PersonUtil.getCurrentUserId(),
                                    collectedArticleInfo.getArticle_id(), new Callback<Void>() {
                                        @Override
                                        public void onSuccess(Void object) {
                                            // The captured row is removed rather than the
                                            // position, and an emptied list swaps to the empty
                                            // text.
                                            mAdapter.remove(collectedArticleInfo);
                                            if (mAdapter.getCount() == 0) {
                                                displayEmptyView(true);
                                            }
                                        }

                                        @Override
                                        public void onFailture(int code, String message) {
                                            // On failure the server message is shown and the row
                                            // stays.
                                            ViewUtils.showImageToast(CollectionArticleActivity.this, message, false);
                                        }
                                    });
                        } else {
                            mPersonAction.doCancelArticleCollection(PersonUtil.getCurrentUserId(),
                                    collectedArticleInfo.getArticle_id(), new Callback<Void>() {
                                        @Override
                                        public void onSuccess(Void object) {
                                            mAdapter.remove(collectedArticleInfo);
                                            if (mAdapter.getCount()==0){
                                                displayEmptyView(true);
                                            }
                                        }

                                        @Override
                                        public void onFailture(int code, String message) {
                                            ViewUtils.showImageToast(CollectionArticleActivity.this, message, false);
                                        }
                                    });
                        }
                        break;
                }
                return Menu.ITEM_NOTHING;
            }
        });

        mListView.setOnListItemClickListener(new SlideAndDragListView.OnListItemClickListener() {
            @Override
            public void onListItemClick(View view, int position) {
                // The position from the list view is passed as an index into
                // collectedArticleInfos, the list from the last refresh.
                Intent intent = new Intent(CollectionArticleActivity.this, NewspaperArticlesReadActivity.class);
                intent.putExtra("collectedArticleInfos",collectedArticleInfos);
                intent.putExtra("position",position);
                // Request code 101 brings the result back to onActivityResult.
                startActivityForResult(intent,101);
            }
        });
    }

    /**
     * Every result code falls to the default branch and returns, so the result is not used beyond
     * the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode){
            default:
                return;
        }
    }

    /**
     * Creates fresh paging state and a new PersonAction, hides both views until the first
     * response, then starts a refresh through the layout, handled in onRefresh.
     */
    private void initData() {
        setTitle("收藏");
        mPageInfo = new PageInfo();
        mPersonAction = new PersonAction();
        mListView.setVisibility(View.GONE);
        txt_collection_empty.setVisibility(View.GONE);
        refreshView.autoRefresh();
    }

    /**
     * Exactly one of the list and the empty text is left visible.
     */
    private void displayEmptyView(boolean display) {
        mListView.setVisibility(display ? View.GONE : View.VISIBLE);
        txt_collection_empty.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    private void setTitle(String title) {
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        if (txt_title != null) {
            txt_title.setText(title);
        }
    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onLoadMore() {
        // Once the current page reaches the total, for example page 2 of 2, no request is sent; a
        // toast shows and the load-more indicator closes after one second.
        if (mPageInfo.getCurrent_page_num() >= mPageInfo.getTotal_page_num()) {
            Toast.makeText(this, "已经没有更多", Toast.LENGTH_SHORT).show();
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.loadMoreComplete();
                }
            }, 1000);
        } else {
            // Fetches the next page, appends its rows to the adapter and adopts the response's
            // page info; failures show the message and still close the indicator.
            mPersonAction.doGetCollection(PersonUtil.getCurrentUserId(),
                    mPageInfo.getCurrent_page_num() + 1, new Callback<ActionResponse<CollectedArticleInfo>>() {
                @Override
                public void onSuccess(ActionResponse<CollectedArticleInfo> object) {
                    mAdapter.addAll(object.getList());
                    mPageInfo = object.getPageInfo();
                    refreshView.loadMoreComplete();
                }

                @Override
                public void onFailture(int code, String message) {
                    ViewUtils.showImageToast(CollectionArticleActivity.this, message, false);
                    refreshView.loadMoreComplete();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        mPersonAction.doGetCollection(PersonUtil.getCurrentUserId(), 1,
                new Callback<ActionResponse<CollectedArticleInfo>>() {
                    @Override
                    public void onSuccess(ActionResponse<CollectedArticleInfo> object) {
                        // A null or empty list shows the empty text and leaves the adapter,
                        // mPageInfo and collectedArticleInfos unchanged.
                        if (object.getList() == null || object.getList().size() == 0) {
                            displayEmptyView(true);
                            refreshView.refreshComplete();
                        } else {
                            mAdapter.set(object.getList());
                            mPageInfo = object.getPageInfo();
                            displayEmptyView(false);
                            refreshView.refreshComplete();
                            // The cast requires the response list to be an ArrayList, the field's
                            // type; any other List implementation would fail here.
                            collectedArticleInfos= (ArrayList<CollectedArticleInfo>) object.getList();
                        }
                    }

                    @Override
                    public void onFailture(int code, String message) {
                        // Unlike a load-more failure, any refresh failure shows the empty text
                        // with no message.
                        displayEmptyView(true);
                        refreshView.refreshComplete();
                    }
                });
    }

}
