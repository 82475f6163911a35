/*
 * Describes one row kind: its layout id, which items it matches, and how it fills a holder.
 */
package com.bj.jhwlkj.ytzc.util.zhy.adapter.recyclerview.base;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T item, int position);

}
