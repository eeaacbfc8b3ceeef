// Stand-in for PullToRefresh's PullToRefreshBase (a view library not served by any registry): a
// frame around a scrolling view that calls its refresh listener when pulled down, or pulled up
// when the mode allows it. pullDownToRefresh and pullUpToRefresh are the pulls; a pull is
// ignored while a refresh runs, until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * Only two of the library's modes, which also has DISABLED, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        /** Pull down only. */
        PULL_FROM_START,
        /** Pull down and pull up. */
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        mRefreshableView = refreshableView;
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public void pullDownToRefresh() {
        if (startRefresh()) {
            mListener.onPullDownToRefresh(this);
        }
    }

    public void pullUpToRefresh() {
        if (mMode == Mode.BOTH && startRefresh()) {
            mListener.onPullUpToRefresh(this);
        }
    }

    public void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            onRefreshingChanged(false);
        }
    }

    /** Shows whether a refresh runs. */
    protected void onRefreshingChanged(boolean refreshing) {
    }

    private boolean startRefresh() {
        if (mRefreshing || mListener == null) {
            return false;
        }
        mRefreshing = true;
        onRefreshingChanged(true);
        return true;
    }
}
