/*
 * Lists device orders as numbered rows whose checkbox is ticked when the order's OrderValue is
 * exactly "1". Tapping a checkbox sets the order's NewValue from the new checked state and hands
 * the order to DeviceOrderBiz.handleOrder with code 100. While a DeviceOrderBiz task is running,
 * the tap is undone instead. For order codes 1061/1062 (plain or "VK"-prefixed) with non-empty
 * HelpText, a dialog shows the help first. Confirming sends the order, while the cancel button or
 * dismissing the dialog undoes the tap. The biz object is created lazily from the context and view
 * model when none was passed in.
 */
package com.bj.jhwlkj.ytzc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.base.MyBaseAdapter;
import com.bj.jhwlkj.ytzc.biz.DeviceOrderBiz;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.entity.DeviceOrder;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceManagerViewModel;

import java.util.ArrayList;
import java.util.List;

public class OnoffAdapter extends MyBaseAdapter<DeviceOrder> {
    private Context mContext;
    private List<DeviceOrder> mDatas = new ArrayList<DeviceOrder>();
    private int terId;
    private DeviceOrderBiz biz;
    private final DeviceManagerViewModel deviceManagerViewModel;

    public OnoffAdapter(Context context, ArrayList<DeviceOrder> datas, DeviceManagerViewModel deviceManagerViewModel, int terId, DeviceOrderBiz mDeviceOrderBiz) {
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
        final ViewHolder holder;
        // A fresh row is inflated only when there is no view to recycle; recycled rows carry their
        // ViewHolder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            v = View.inflate(mContext, R.layout.item_onoff, null);
            holder.tv_num = (TextView) v.findViewById(R.id.tv_num);
            holder.tv_desc = (TextView) v.findViewById(R.id.tv_desc);
            holder.cb_onoff = (CheckBox) v.findViewById(R.id.cb_onoff);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        final DeviceOrder order = mDatas.get(position);
        // Shows a 1-based number, so position 0 reads "1".
        holder.tv_num.setText("" + (position + 1));
        holder.tv_desc.setText(order.Description);
        String onOff = order.OrderValue;
        // Only the exact string "1" counts as on; any other value leaves the box unchecked.
        final boolean flag = onOff.equals("1");
        holder.cb_onoff.setChecked(flag);
        // The listener is replaced on every bind so that it refers to the order now shown in this
        // recycled row.
        holder.cb_onoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled when onClick runs, so setting it to the
                // opposite state undoes the user's tap while a request is in flight.
                if (DeviceOrderBiz.isRunningAsyncTask) {
                    holder.cb_onoff.setChecked(!holder.cb_onoff.isChecked());
                    MyToast.makeText(R.string.oftenperation);
                    return;
                }
                if (("1061".equals(order.OrderCode) || "VK1061".equals(order.OrderCode)
                        || "1062".equals(order.OrderCode) || "VK1062".equals(order.OrderCode))
                        && (order.HelpText != null && order.HelpText.toString().length() > 0)) {

                    View view = View.inflate(mContext, R.layout.alert_dialog, null);
                    TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                    TextView tv_help = (TextView) view.findViewById(R.id.tv_help);
                    EditText et_msg = (EditText) view.findViewById(R.id.et_msg);
                    // The dialog layout's input field is hidden; only the title and the help text
                    // are shown.
                    et_msg.setVisibility(View.GONE);
                    tv_title.setText(order.Description);
                    tv_help.setText(order.HelpText);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(view);
                    builder.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // NewValue mirrors the checkbox state after the tap: checked sends
                            // "1", unchecked sends "0".
                            if (holder.cb_onoff.isChecked()) {
                                order.NewValue = "1";
                            } else {
                                order.NewValue = "0";
                            }
                            if (biz == null) {
                                biz = new DeviceOrderBiz(mContext, deviceManagerViewModel);
                            }
                            // Passes the checkbox itself along with the row's description text and
                            // code 100; OrderAdapter passes 101 for its buttons.
                            biz.handleOrder(terId, holder.cb_onoff, order, holder.tv_desc.getText().toString(), 100);
                        }
                    }).setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cancel button reverts the checkbox to its state before the tap.
                            holder.cb_onoff.setChecked(!holder.cb_onoff.isChecked());
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Closing it with Back or a tap outside reverts the toggle as well.
                            holder.cb_onoff.setChecked(!holder.cb_onoff.isChecked());
                        }
                    }).show();
                } else {
                    // Orders that need no confirmation are sent at once with the same value rule
                    // as the dialog path.
                    if (holder.cb_onoff.isChecked()) {
                        order.NewValue = "1";
                    } else {
                        order.NewValue = "0";
                    }
                    if (biz == null) {
                        biz = new DeviceOrderBiz(mContext, deviceManagerViewModel);
                    }
                    biz.handleOrder(terId, holder.cb_onoff, order, holder.tv_desc.getText().toString(), 100);
                }
            }
        });
        return v;
    }

    private class ViewHolder {
        TextView tv_num;
        TextView tv_desc;
        CheckBox cb_onoff;
    }

}
