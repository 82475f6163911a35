/*
 * Implements getItem and getItemId by returning the position itself for both, so subclasses look
 * up their data by position.
 */
package com.bj.jhwlkj.ytzc.base;

import android.widget.BaseAdapter;

/**
 * ListView/GridView 适配器的基类，子类只需实现 getCount 和 getView
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    public MyBaseAdapter() {
        super();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
