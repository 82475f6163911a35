/*
 * Lists device orders as numbered rows, each with a button. Pressing a button sends that row's
 * order through DeviceOrderBiz.handleOrder with code 100's sibling 101, creating the biz object on
 * first use if none was passed in. A single timestamp shared by all rows throttles the presses.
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

public class OrderAdapter extends MyBaseAdapter<DeviceOrder> {
    private Context mContext;
    private List<DeviceOrder> mDatas = new ArrayList<DeviceOrder>();
    private int terId;
    private DeviceOrderBiz biz;
    private final DeviceManagerViewModel deviceManagerViewModel;

    public OrderAdapter(Context context, ArrayList<DeviceOrder> datas, DeviceManagerViewModel deviceManagerViewModel, int terId, DeviceOrderBiz mDeviceOrderBiz) {
        this.mContext = context;
        this.mDatas = datas;
        this.terId = terId;
        this.deviceManagerViewModel = deviceManagerViewModel;
        this.biz = mDeviceOrderBiz;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        final ViewHolder hold;
        if (convertView == null) {
            hold = new ViewHolder();
            v = View.inflate(mContext, R.layout.item_order, null);
            hold.tv_num = (TextView) v.findViewById(R.id.tv_num);
            hold.tv_desc = (TextView) v.findViewById(R.id.tv_desc);
            hold.btn_order = (Button) v.findViewById(R.id.btn_order);
            v.setTag(hold);
        } else {
            v = convertView;
            hold = (ViewHolder) v.getTag();
        }
        final DeviceOrder order = mDatas.get(position);
        hold.tv_num.setText("" + (position + 1));
        hold.tv_desc.setText(order.Description);
        hold.btn_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (biz == null) {
                    biz = new DeviceOrderBiz(mContext, deviceManagerViewModel);
                }
                // Presses within 500 ms of the last accepted press are ignored, across all rows.
                // With tempTime at 1000 ms, a press at 1300 ms is dropped and one at 1600 ms (600
                // > 500) is sent. Because tempTime starts at 0, the first press always goes
                // through.
                if (System.currentTimeMillis() - tempTime > 500) {
                    biz.handleOrder(terId, hold.btn_order, order, hold.tv_desc.getText().toString(), 101);
                    tempTime = System.currentTimeMillis();
                }
            }
        });
        return v;
    }

    /**
     * Time of the last accepted button press, shared by every row of this adapter.
     */
    private long tempTime;

    private class ViewHolder {
        TextView tv_num;
        TextView tv_desc;
        Button btn_order;
    }

}
