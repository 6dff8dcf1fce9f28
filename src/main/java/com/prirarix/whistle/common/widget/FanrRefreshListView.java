package com.prirarix.whistle.common.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.prirarix.whistle.R;
import com.prirarix.whistle.common.widget.swipemenu.SwipeMenuListView;

/**
 * A list with pull-to-refresh and load-more. It sits inside a SwipeRefreshLayout, which does the
 * pulling; when the last row comes into view its {@link ListScrollListener} is asked for more,
 * and a footer says "loading" or "no more".
 */
public class FanrRefreshListView extends SwipeMenuListView {

    /** What the list does once nothing more can be loaded: it keeps a "no more" footer. */
    public enum NoMoreHandler {
        NO_MORE_LOAD_SHOW_FOOTER_VIEW
    }

    /** Asked for the next page when the last row comes into view. */
    public abstract static class ListScrollListener {
        public abstract void onLoadMore();
    }

    /** Turns the pull-to-refresh of the enclosing SwipeRefreshLayout on or off. */
    public final class RefreshHelper {
        public void setEnabled(boolean enabled) {
            refreshLayout().setEnabled(enabled);
        }
    }

    public final RefreshHelper refreshHelper = new RefreshHelper();
    private final TextView footer;
    private ListScrollListener scrollListener;
    private boolean loadEnabled = true;
    private boolean noMore;
    private boolean loading;

    public FanrRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 30, 0, 30);
        addFooterView(footer, null, false);
        updateFooter();
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (loadEnabled && !noMore && !loading && scrollListener != null
                        && total > getFooterViewsCount() && first + visible >= total) {
                    loading = true;
                    updateFooter();
                    scrollListener.onLoadMore();
                }
            }
        });
    }

    private SwipeRefreshLayout refreshLayout() {
        return (SwipeRefreshLayout) getParent();
    }

    private void updateFooter() {
        footer.setVisibility(loadEnabled && (loading || noMore) ? View.VISIBLE : View.GONE);
        footer.setText(noMore ? R.string.no_more : R.string.loading_dialog_init_msg);
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout().setOnRefreshListener(listener);
    }

    public void setScrollListener(ListScrollListener listener) {
        scrollListener = listener;
    }

    /** Whether loading more is possible at all; off for an empty list. */
    public void setPullLoadEnable(boolean enabled) {
        loadEnabled = enabled;
        updateFooter();
    }

    /** Nothing more to load: shows the "no more" footer until {@link #resetLoadMore()}. */
    public void setNoMoreHandler(NoMoreHandler handler) {
        noMore = true;
        loading = false;
        updateFooter();
    }

    /** A page came in and more may follow. */
    public void resetLoadMore() {
        noMore = false;
        loading = false;
        updateFooter();
    }

    /** Ends a refresh or a load-more. */
    public void onLoadComplete() {
        loading = false;
        updateFooter();
        refreshLayout().setRefreshing(false);
    }

    /** Closes the swipe menu of every row shown. */
    public void closeOpenedItem() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SwipeMenuLayout) {
                ((SwipeMenuLayout) getChildAt(i)).quickClose();
            }
        }
    }
}
