// Stand-in for PullToRefresh's PullToRefreshListView (a view library not served by any registry):
// a ListView whose first row is a header showing the refresh state (so list positions start at
// 1), with the empty view shown in its place while the adapter is empty.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private final TextView mHeader;
    private View mEmptyView;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, new ListView(context));
        mHeader = new TextView(context);
        mHeader.setGravity(android.view.Gravity.CENTER);
        mHeader.setText("下拉刷新");
        // Not selectable, so a click on the header reaches no item click listener.
        getRefreshableView().addHeaderView(mHeader, null, false);
    }

    @Override
    protected void onRefreshingChanged(boolean refreshing) {
        mHeader.setText(refreshing ? "正在刷新…" : "下拉刷新");
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setEmptyView(View emptyView) {
        if (mEmptyView != null) {
            removeView(mEmptyView);
        }
        mEmptyView = emptyView;
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        getRefreshableView().setEmptyView(emptyView);
    }
}
