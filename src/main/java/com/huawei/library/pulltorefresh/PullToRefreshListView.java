/*
 * Supplies a ListView as the pull view, along with the test for when a pull may begin, and
 * forwards list setup calls to it. The list carries one non-selectable blank header row from
 * creation. setEmptyView places the empty view in the wrapper frame over the list, so a pull that
 * starts over it still reaches the base class.
 */
package com.huawei.library.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with pull-to-refresh. The XML attributes apply to the inner list as well; an empty
 * view is moved over the list, so an empty list can be pulled too.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        // Gives the list the standard android.R.id.list id.
        list.setId(android.R.id.list);
        // an empty header row stands for the refresh label: item positions count it first
        list.addHeaderView(new View(context), null, false);
        return list;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        // With no adapter or no items the list cannot scroll, so a pull may always start.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = list.getChildAt(0);
        // Ready only when the first row (the blank header) is showing and its top is not above the
        // top padding. A first child at top -5 with padding 0 means the list is scrolled slightly,
        // so the pull is refused.
        return list.getFirstVisiblePosition() == 0
                && (first == null || first.getTop() >= list.getPaddingTop());
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setEmptyView(View emptyView) {
        ViewParent parent = emptyView.getParent();
        // A view can have only one parent, so it is detached before being added to the wrapper.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(emptyView);
        }
        getRefreshableViewWrapper().addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // ListView then switches visibility between itself and the empty view as the adapter
        // empties and fills.
        getRefreshableView().setEmptyView(emptyView);
    }

    public void setHeadTextColor(int color) {
        getLoadingLayoutProxy().setTextColor(color);
    }

    /** Adds an empty footer so a divider is drawn under the last row too. */
    public void setFooterDivider() {
        ListView list = getRefreshableView();
        // false makes the blank footer non-selectable.
        list.addFooterView(new View(getContext()), null, false);
        list.setFooterDividersEnabled(true);
    }

    /** A one-pixel divider of the given colour resource. */
    public void setDivider(int colorRes) {
        ListView list = getRefreshableView();
        // getColor resolves the resource id to a colour; a height of 1 is in pixels.
        list.setDivider(new ColorDrawable(getResources().getColor(colorRes)));
        list.setDividerHeight(1);
    }
}
