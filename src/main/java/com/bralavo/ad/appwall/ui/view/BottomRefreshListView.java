/*
 * Acts as its own scroll listener and calls onScrollBottom once when the end of the list, footer
 * included, comes into view. The loading flag then blocks further calls until finishLoading runs,
 * so the owner must call it after each load ends or no later request is made.
 */
package com.bralavo.ad.appwall.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks for more rows when scrolled to its end, showing a footer meanwhile.
 */
public class BottomRefreshListView extends ListView implements AbsListView.OnScrollListener {
    private View bottomView;
    private OnScrollBottomListener listener;
    private boolean loading = false;

    public BottomRefreshListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public BottomRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    /**
     * Shown as the list's footer.
     */
    public void setBottomView(View view) {
        // Drops any previous footer first, so repeated calls keep just one.
        if (bottomView != null) {
            removeFooterView(bottomView);
        }
        bottomView = view;
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // The footer is not selectable, so taps on it do not count as row clicks.
        addFooterView(view, null, false);
    }

    public View getBottomView() {
        return bottomView;
    }

    public void setOnScroolBottomListener(OnScrollBottomListener listener) {
        this.listener = listener;
    }

    /**
     * The next scroll to the end asks again.
     */
    public void finishLoading() {
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With a footer, getAdapter returns a wrapper whose count includes footers, so the count
        // check requires at least one row besides them. The last check fires when, say, first item
        // 10 plus 6 visible reaches a total of 16.
        if (!loading && listener != null && totalItemCount > 0 && getAdapter() != null
                && getAdapter().getCount() > getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            listener.onScrollBottom();
        }
    }
}
