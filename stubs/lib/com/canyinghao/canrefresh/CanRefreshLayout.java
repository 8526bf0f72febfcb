// Stand-in for CanRefresh written for this project (the library is not served by any registry).
package com.canyinghao.canrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A refresh container around its child with id {@code can_content_view}. autoRefresh() shows a
 * "refreshing" bar and calls the refresh listener once the caller has returned; refreshComplete() hides the bar. When load-more
 * is enabled and the content holds a list, a user scroll that ends with the last row visible shows
 * a "loading" bar and calls the load-more listener once, until loadMoreComplete().
 */
public class CanRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;
    private TextView headerView;
    private TextView footerView;

    public CanRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int id = getResources().getIdentifier("can_content_view", "id", getContext().getPackageName());
        View content = id == 0 ? null : findViewById(id);
        if (content == null) {
            throw new IllegalStateException("mContentView is null");
        }
        headerView = addBar("正在刷新…", Gravity.TOP);
        footerView = addBar("正在加载…", Gravity.BOTTOM);
        AbsListView list = findList(content);
        if (list != null) {
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                private int lastState = SCROLL_STATE_IDLE;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // A user scroll or fling ended with the last row shown.
                    if (scrollState == SCROLL_STATE_IDLE && lastState != SCROLL_STATE_IDLE && view.getCount() > 0
                            && view.getLastVisiblePosition() >= view.getCount() - 1) {
                        startLoadMore();
                    }
                    lastState = scrollState;
                }

                @Override
                public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                }
            });
        }
    }

    private TextView addBar(String text, int gravity) {
        TextView bar = new TextView(getContext());
        bar.setText(text);
        bar.setGravity(Gravity.CENTER);
        bar.setPadding(0, 20, 0, 20);
        bar.setBackgroundColor(0xEEF2F2F2);
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    private static AbsListView findList(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AbsListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private void startLoadMore() {
        if (loadMoreEnabled && loadMoreListener != null && !loadingMore) {
            loadingMore = true;
            footerView.setVisibility(VISIBLE);
            loadMoreListener.onLoadMore();
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** Shows the refreshing bar and calls the refresh listener a moment later, on the view's queue. */
    public void autoRefresh() {
        // No pull gesture exists in this stub, so autoRefresh is the only way the refresh listener
        // gets called; the CanRefresh library also starts a refresh when the user pulls the
        // content down.
        post(new Runnable() {
            @Override
            public void run() {
                if (refreshListener != null) {
                    headerView.setVisibility(VISIBLE);
                    refreshListener.onRefresh();
                }
            }
        });
    }

    public void refreshComplete() {
        headerView.setVisibility(GONE);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        footerView.setVisibility(GONE);
    }
}
