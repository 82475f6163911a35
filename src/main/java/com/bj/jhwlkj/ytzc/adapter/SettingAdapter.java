/*
 * Lists device commands as numbered rows with a description and a button. Pressing a button hands
 * the row's DeviceOrder, its description text and the terminal id to DeviceOrderBiz.handleOrder,
 * which carries out the command. One timestamp shared by every row limits how often presses get
 * through.
 */
package com.bj.jhwlkj.ytzc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.base.MyBaseAdapter;
import com.bj.jhwlkj.ytzc.biz.DeviceOrderBiz;
import com.bj.jhwlkj.ytzc.entity.DeviceOrder;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceManagerViewModel;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends MyBaseAdapter<DeviceOrder> {
    private Context mContext;
    private List<DeviceOrder> mDatas = new ArrayList<>();
    private int terId;
    private final DeviceManagerViewModel deviceManagerViewModel;

    //重复调用保护
    private long tempTime;

    private DeviceOrderBiz biz;

    public SettingAdapter(Context ctx, ArrayList<DeviceOrder> list,
                          DeviceManagerViewModel deviceManagerViewModel, int terId, DeviceOrderBiz biz) {
        super();
        mContext = ctx;
        // Keeps the caller's list by reference, replacing the empty default list, so changes the
        // caller makes to it are what getCount and getView read.
        mDatas = list;
        this.terId = terId;
        this.deviceManagerViewModel = deviceManagerViewModel;
        this.biz = biz;
    }

    public int getCount() {
        return mDatas.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final DeviceOrder order;
        final ViewHolder hold;
        if (convertView == null) {
            hold = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_setting, null);
            hold.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            hold.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            hold.btn_order = (Button) convertView.findViewById(
                    R.id.btn_order);
            convertView.setTag(hold);
        } else {
            hold = (ViewHolder) convertView.getTag();
        }
        //赋值
        order = mDatas.get(position);
        // Numbers rows from 1: position 0 shows "1".
        hold.tv_num.setText(position + 1 + "");
        hold.tv_desc.setText(order.Description);

        hold.btn_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no biz was passed in, one is built on the first press and then reused for
                // every later press on any row.
                if (biz == null) {
                    biz = new DeviceOrderBiz(mContext, deviceManagerViewModel);
                }
                // The timestamp is updated only when the order is sent, so repeated taps within
                // 500 ms of a sent order are dropped.
                if ((System.currentTimeMillis() - tempTime) > 500) {
                    biz.handleOrder(terId, hold.btn_order, order, hold.tv_desc.getText().toString(), 102);
                    tempTime = System.currentTimeMillis();
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView tv_num;
        TextView tv_desc;
        Button btn_order;
    }


}
