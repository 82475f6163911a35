/*
 * Lays out children exactly as LinearLayoutManager does, but wraps the layout pass in a try/catch
 * so an IndexOutOfBoundsException from stale adapter positions ends that pass early instead of
 * crashing the app.
 */
package com.bj.jhwlkj.ytzc.custom.gridandlistview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * LinearLayoutManager 的列表数据可能在后台线程里变化，布局时位置越界的
 * IndexOutOfBoundsException 被吞掉，本次布局跳过，下次刷新时再正常布局。
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Nothing is rethrown or retried here; only the stack trace is printed.
            e.printStackTrace();
        }
    }
}
