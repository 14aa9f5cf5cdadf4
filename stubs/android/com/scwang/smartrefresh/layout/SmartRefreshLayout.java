// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, 1.x API), written for this app.
// A plain layout around one content view (the served 2.x kernel is built on the old support
// library, so it cannot run here). Pulling down at the top of the content starts a refresh,
// pulling up at its end (or, with auto load-more, scrolling a RecyclerView to its end) starts a
// load-more; each calls the app's listener, and a line of text shows the state until the app
// calls finishRefresh / finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final long NO_MORE_SHOWN_MS = 1500;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mEnableAutoLoadMore = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mNoMoreData;

    private View mContent;
    private final TextView mHeader;
    private final TextView mFooter;
    /** How far a finger has to pull past the content's edge. */
    private final float mPullDistance;
    private float mTopY;
    private float mBottomY;
    /** 1: a pull down past the top, -1: a pull up past the end, 0: none. */
    private int mPull;

    private final Runnable mHideFooter = new Runnable() {
        @Override
        public void run() {
            mFooter.setVisibility(GONE);
        }
    };

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                getResources().getDisplayMetrics());
        mHeader = statusLine(context, "正在刷新…");
        mFooter = statusLine(context, "正在加载…");
    }

    private TextView statusLine(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setTextColor(Color.parseColor("#666666"));
        view.setBackgroundColor(Color.parseColor("#E6EEEEEE"));
        int padding = (int) (mPullDistance / 8);
        view.setPadding(padding, padding, padding, padding);
        view.setVisibility(GONE);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildCount() > 0 ? getChildAt(0) : null;
        // Added after the content so they are drawn over it.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (mContent instanceof RecyclerView) {
            ((RecyclerView) mContent).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && mEnableAutoLoadMore && !recyclerView.canScrollVertically(1)) {
                        autoLoadMore();
                    }
                }
            });
        }
    }

    private boolean canContentScroll(int direction) {
        return mContent != null && mContent.canScrollVertically(direction);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTopY = y;
                mBottomY = y;
                mPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance counts from where the content stopped being able to scroll.
                if (canContentScroll(-1)) {
                    mTopY = y;
                }
                if (canContentScroll(1)) {
                    mBottomY = y;
                }
                mPull = 0;
                if (!canContentScroll(-1) && y - mTopY > mPullDistance) {
                    mPull = 1;
                } else if (!canContentScroll(1) && mBottomY - y > mPullDistance) {
                    mPull = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPull == 1) {
                    autoRefresh();
                } else if (mPull == -1) {
                    autoLoadMore();
                }
                mPull = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                mPull = 0;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (!mEnableRefresh || mRefreshing) {
            return false;
        }
        // A refresh starts the list again: a load-more in flight no longer counts, nor does an
        // earlier end of the data.
        mRefreshing = true;
        mLoading = false;
        mNoMoreData = false;
        removeCallbacks(mHideFooter);
        mFooter.setVisibility(GONE);
        mHeader.setVisibility(VISIBLE);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        } else {
            finishRefresh();
        }
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (!mEnableLoadMore || mLoading || mRefreshing) {
            return false;
        }
        removeCallbacks(mHideFooter);
        if (mNoMoreData) {
            showNoMoreData();
            return false;
        }
        mLoading = true;
        mFooter.setText("正在加载…");
        mFooter.setVisibility(VISIBLE);
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        } else {
            finishLoadMore();
        }
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        mLoading = false;
        if (!mNoMoreData) {
            mFooter.setVisibility(GONE);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        mLoading = false;
        mNoMoreData = true;
        showNoMoreData();
        return this;
    }

    private void showNoMoreData() {
        mFooter.setText("没有更多数据了");
        mFooter.setVisibility(VISIBLE);
        removeCallbacks(mHideFooter);
        postDelayed(mHideFooter, NO_MORE_SHOWN_MS);
    }
}
