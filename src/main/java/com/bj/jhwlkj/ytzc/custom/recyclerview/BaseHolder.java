package com.bj.jhwlkj.ytzc.custom.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * RecyclerView 通用 ViewHolder：按布局 id 填充条目视图（不挂到 parent 上，但带上 parent 的
 * LayoutParams），子类在 refreshData 里把数据绑到视图上。
 */
public class BaseHolder<T> extends RecyclerView.ViewHolder {
    /**
     * 最近一次绑定的数据和位置
     */
    protected T mData;
    protected int mPosition;

    public BaseHolder(int layoutId, ViewGroup parent, int viewType) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public void refreshData(T data, int position) {
        mData = data;
        mPosition = position;
    }
}
