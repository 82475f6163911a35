/*
 * Extends SwipeRefreshLayout with a footer, built in code, that lies over the bottom of the first
 * RecyclerView found among its children. A scroll listener on that list calls loadMore when the
 * user scrolls toward the end and the last item is visible. loadMore sets isLoading and fires
 * OnLoadListener once. isLoading and isNoMoreData block further callbacks until the caller reports
 * back through setLoading or setNoMoreData. mHideFooter is the delayed task that hides the footer
 * after a no-more-data notice.
 */
package com.bj.jhwlkj.ytzc.custom;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;

/**
 * 下拉刷新 + 上拉加载更多。
 * 列表（布局中包在本控件里的 RecyclerView）向上滑到最后一条时回调 OnLoadListener.onLoad()，
 * 同时在底部显示“正在加载...”；调用方请求结束后 setLoading(false) 收起。加载中不会再次回调。
 * setNoMoreData() 提示没有更多数据，之后不再回调 onLoad，直到下一次 setLoading(false)
 * （即下一次请求结束，如下拉刷新或换条件重新查询）。
 */
public class RefreshLayout extends SwipeRefreshLayout {
    /**
     * “没有更多数据了”的显示时长
     */
    private static final int NO_MORE_DATA_SHOW_TIME = 1500;
    private RecyclerView mRecyclerView;
    private LinearLayout mFooter;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading = false;
    private boolean isNoMoreData = false;
    /**
     * Each state change removes this task first, so a pending hide from an earlier no-more-data
     * notice cannot hide a newer footer.
     */
    private final Runnable mHideFooter = new Runnable() {
        @Override
        public void run() {
            if (mFooter != null) {
                mFooter.setVisibility(View.GONE);
            }
        }
    };

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 此时子控件（圆形进度条和布局里的列表）都已加入，底部提示最后加入，不会被当成刷新目标
        mRecyclerView = findRecyclerView(this);
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // dy > 0 means the content moved up, that is, the user swiped toward the end;
                    // a layout pass reports dy 0 and never triggers loading.
                    if (dy > 0 && isScrolledToLastItem()) {
                        loadMore();
                    }
                }
            });
        }
        addView(createFooter());
    }

    private RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View createFooter() {
        Context context = getContext();
        mFooter = new LinearLayout(context);
        mFooter.setOrientation(LinearLayout.HORIZONTAL);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setBackgroundColor(Color.parseColor("#EEFFFFFF"));
        mFooter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooter.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        mFooterText = new TextView(context);
        mFooterText.setTextColor(Color.parseColor("#666666"));
        mFooterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp(8);
        mFooter.addView(mFooterText, textParams);
        mFooter.setVisibility(View.GONE);
        return mFooter;
    }

    private int dp(float value) {
        // Adds 0.5 before truncating, which rounds: 14dp at density 2.75 is 38.5 px and becomes
        // 39.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * 最后一条已经出现在屏幕上
     */
    private boolean isScrolledToLastItem() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // A missing layout manager or an empty adapter never counts as the end, so an empty list
        // cannot trigger loading.
        if (layoutManager == null || layoutManager.getItemCount() == 0) {
            return false;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            // Also covers GridLayoutManager, which extends LinearLayoutManager. Example: with 20
            // items, a last visible position of 19 means the end is on screen.
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition()
                    == layoutManager.getItemCount() - 1;
        }
        // For other layout managers, the list is at the end when it cannot scroll further down.
        return !mRecyclerView.canScrollVertically(1);
    }

    private void loadMore() {
        // Setting isLoading before onLoad stops the repeated scroll events during the request from
        // calling it again.
        if (mOnLoadListener != null && !isLoading && !isNoMoreData) {
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // SwipeRefreshLayout 只测量列表和圆形进度条，底部提示在这里测量
        if (mFooter != null) {
            // The footer gets the content width inside the padding, clamped at 0, and a fixed 40dp
            // height that matches its layout params.
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            mFooter.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(dp(40), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 底部提示盖在列表底部
        if (mFooter != null) {
            // The bottom edge sits on the inner bottom padding, so the footer covers the last 40dp
            // of the list instead of taking space below it.
            int footerBottom = getMeasuredHeight() - getPaddingBottom();
            mFooter.layout(getPaddingLeft(), footerBottom - mFooter.getMeasuredHeight(),
                    getPaddingLeft() + mFooter.getMeasuredWidth(), footerBottom);
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    /**
     * true：显示“正在加载...”，加载结束前不再回调 onLoad；
     * false：收起底部提示，并重新允许加载更多。
     */
    public void setLoading(boolean loading) {
        // Requires onFinishInflate to have run, because the footer views used here are created
        // there.
        isLoading = loading;
        removeCallbacks(mHideFooter);
        if (loading) {
            mFooterProgress.setVisibility(View.VISIBLE);
            mFooterText.setText(R.string.refresh_loading);
            mFooter.setVisibility(View.VISIBLE);
        } else {
            isNoMoreData = false;
            mFooter.setVisibility(View.GONE);
        }
    }

    /**
     * 没有更多数据：短暂提示，此后滑到底部不再回调 onLoad，直到下一次 setLoading(false)。
     */
    public void setNoMoreData() {
        isLoading = false;
        isNoMoreData = true;
        removeCallbacks(mHideFooter);
        mFooterProgress.setVisibility(View.GONE);
        mFooterText.setText(R.string.refresh_no_more_data);
        mFooter.setVisibility(View.VISIBLE);
        // The notice stays for 1500 ms, then mHideFooter hides it, unless a later setLoading or
        // setNoMoreData removes that task first.
        postDelayed(mHideFooter, NO_MORE_DATA_SHOW_TIME);
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
