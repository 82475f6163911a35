/*
 * A RecyclerView holder that adds nothing beyond keeping the item view it is given.
 */
package com.bj.jhwlkj.ytzc.util.zhy.adapter.recyclerview.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项的 ViewHolder，由 ItemViewDelegate.convert 绑定数据
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }
}
