/*
 * Lists every device on the account with a checkbox, and the box decides whether that device is
 * shown on the map. The list comes from DeviceViewModel, and each entity's checked flag starts
 * from its Collection value. A row tap calls changeShowing, which flips the checkbox at once and
 * posts ter/PutCollection on a worker thread. Back on the UI thread it either stores the new
 * Collection value or puts the checkbox back and shows a toast. The checked flag is what the
 * screen shows, while Collection holds what the server last confirmed.
 */
package com.bj.jhwlkj.ytzc.activity.main.moredevicelocation;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.base.BaseActivity;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.entity.MoreDeviceListEntity;
import com.bj.jhwlkj.ytzc.util.HttpUtil;
import com.bj.jhwlkj.ytzc.util.Md5Utils;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceViewModel;

import org.json.JSONObject;

import java.util.ArrayList;

import xyz.tangram.arch.ModuleResult;

/**
 * 描述：选择在地图上显示的设备。Collection 为 "1" 的设备显示在地图上
 * （ter/GetCollectionPagingByUser 的 Condition 1），勾选变化立即保存到服务器。
 * 回到地图页面时它在 onStart 里重新加载。
 */
public class ChangeShowingDevicesActivity extends BaseActivity {

    /**
     * Holds the entity objects that the adapter draws and that changeShowing changes in place.
     */
    private final ArrayList<MoreDeviceListEntity> mDevices = new ArrayList<>();
    private final HttpUtil mHttpUtil = new HttpUtil();
    private DeviceAdapter mAdapter;
    private TextView tv_empty;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_list_with_title);

        ((TextView) findViewById(R.id.tv_title)).setText(getS(R.string.screens_change_devices_title));
        findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_empty = findViewById(R.id.tv_screens_list_empty);
        tv_empty.setText(getS(R.string.screens_no_device));
        ListView listView = findViewById(R.id.lv_screens_list);
        mAdapter = new DeviceAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeShowing(mDevices.get(position));
            }
        });

        DeviceViewModel deviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        deviceViewModel.getMoreDeviceListResult.observe(this, mDeviceListObserver);
        dialog = new LoadingDialog(this);
        dialog.show();
        // Condition 2：账号下全部设备
        deviceViewModel.getMoreDeviceList(1, 100, 2, "0", false);
    }

    private Observer<ModuleResult<ArrayList<MoreDeviceListEntity>>> mDeviceListObserver = new Observer<ModuleResult<ArrayList<MoreDeviceListEntity>>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<ArrayList<MoreDeviceListEntity>> result) {
            dialog.dismiss();
            mDevices.clear();
            // A null result or null data leaves the list empty, which shows the empty hint and no
            // toast.
            if (result != null && result.data != null) {
                for (MoreDeviceListEntity entity : result.data) {
                    // Only the exact string "1" counts as shown; null, "0" or any other value
                    // starts unchecked.
                    entity.setChecked("1".equals(entity.Collection));
                    mDevices.add(entity);
                }
            }
            tv_empty.setVisibility(mDevices.isEmpty() ? View.VISIBLE : View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 先改勾选，服务器拒绝或请求失败时提示并改回去
     */
    private void changeShowing(final MoreDeviceListEntity entity) {
        // The new state is the opposite of what the row shows now.
        final boolean checked = !entity.getChecked();
        entity.setChecked(checked);
        mAdapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg = null;
                boolean success = false;
                try {
                    JSONObject body = new JSONObject();
                    body.put("terId", entity.TerId);
                    // collection is sent as the number 1 or 0 in a JSON body, with the password in
                    // its Md5Utils form.
                    body.put("collection", checked ? 1 : 0);
                    body.put("account", MyApplication.userName);
                    body.put("password", Md5Utils.encode(MyApplication.passWord));
                    JSONObject reply = new JSONObject(mHttpUtil.executeVolley("post", "ter/PutCollection", body));
                    // optBoolean gives false when IsSuccess is missing, so an unexpected reply is
                    // rolled back.
                    success = reply.optBoolean("IsSuccess");
                    msg = reply.optString("Msg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean isSuccess = success;
                final String message = msg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            // Collection changes only after the server confirms, so it stays in
                            // step with the server.
                            entity.Collection = checked ? "1" : "0";
                        } else {
                            // Puts the checkbox back to its state before the tap. The
                            // disconnectnet fallback covers both a request that threw and a reply
                            // with no Msg.
                            entity.setChecked(!checked);
                            mAdapter.notifyDataSetChanged();
                            MyToast.makeText(TextUtils.isEmpty(message) ? getS(R.string.disconnectnet) : message);
                        }
                    }
                });
            }
        }).start();
    }

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return mDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, and both the name and the checkbox are set below on every
                // call.
                convertView = View.inflate(ChangeShowingDevicesActivity.this, R.layout.item_change_showing_device, null);
            }
            MoreDeviceListEntity entity = mDevices.get(position);
            ((TextView) convertView.findViewById(R.id.tv_change_showing_device_name))
                    .setText(TextUtils.isEmpty(entity.TerName) ? entity.IMEI : entity.TerName);
            ((CheckBox) convertView.findViewById(R.id.cb_change_showing_device)).setChecked(entity.getChecked());
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        dialog.dismiss();
        // Pending PutCollection requests made through this HttpUtil are cancelled together with
        // the page.
        mHttpUtil.cancelAllRequest();
        super.onDestroy();
    }
}
