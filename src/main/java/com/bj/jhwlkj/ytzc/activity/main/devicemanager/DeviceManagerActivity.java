/*
 * Loads the command definitions for one device and shows them in three lists: switches, one-shot
 * commands and parameter settings. onCreate resets the static DeviceOrderBiz flag and builds a
 * single DeviceOrderBiz. It then subscribes to the list and command-result LiveData and asks for
 * the list of the terId extra. When the list arrives, mOrderListObserver builds one adapter per
 * list, each sharing the ViewModel, terId and DeviceOrderBiz, and sizes each ListView to fit all
 * its rows. A command result only redraws the switch list.
 */
package com.bj.jhwlkj.ytzc.activity.main.devicemanager;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.adapter.OnoffAdapter;
import com.bj.jhwlkj.ytzc.adapter.OrderAdapter;
import com.bj.jhwlkj.ytzc.adapter.SettingAdapter;
import com.bj.jhwlkj.ytzc.biz.DeviceOrderBiz;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.entity.DeviceOrder;
import com.bj.jhwlkj.ytzc.entity.OrderResult;
import com.bj.jhwlkj.ytzc.util.Tools;
import com.bj.jhwlkj.ytzc.util.permission.PermissionActivity;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceManagerViewModel;

import java.util.ArrayList;
import java.util.HashMap;

import xyz.tangram.arch.ModuleResult;

/**
 * 描述：设备指令页面，开关 / 指令 / 参数设置 三个列表
 * 三个适配器共用一个 DeviceOrderBiz（它只在 context 是本页面时注册结果的观察者）
 */
public class DeviceManagerActivity extends PermissionActivity {

    /**
     * -1 when the extra is missing; it is still passed to the request and to every adapter.
     */
    private int terId;
    private DeviceManagerViewModel mViewModel;
    private DeviceOrderBiz mDeviceOrderBiz;
    private ListView lv_onoff, lv_order, lv_setting;
    private OnoffAdapter mOnoffAdapter;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager);
        terId = getIntent().getIntExtra("terId", -1);

        ((TextView) findViewById(R.id.tv_title)).setText(getS(R.string.screens_device_manager_title));
        findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_onoff = findViewById(R.id.lv_device_manager_onoff);
        lv_order = findViewById(R.id.lv_device_manager_order);
        lv_setting = findViewById(R.id.lv_device_manager_setting);

        mViewModel = ViewModelProviders.of(this).get(DeviceManagerViewModel.class);
        // 静态标志，可能是上一个指令页面留下的
        DeviceOrderBiz.isRunningAsyncTask = false;
        mDeviceOrderBiz = new DeviceOrderBiz(this, mViewModel);
        // The activity is the lifecycle owner, so the observer only receives values while the page
        // is active and is removed when it is destroyed.
        mViewModel.getDeviceOrderListResult.observe(this, mOrderListObserver);
        // 指令被拒时开关要按 OrderValue 重新画回去
        mViewModel.postDeviceOrderResult.observe(this, new Observer<ModuleResult<OrderResult>>() {
            @Override
            public void onChanged(@Nullable ModuleResult<OrderResult> result) {
                // mOnoffAdapter is null until the first list result has built it, so a command
                // result that arrives earlier is ignored.
                if (mOnoffAdapter != null) {
                    mOnoffAdapter.notifyDataSetChanged();
                }
            }
        });

        dialog = new LoadingDialog(this);
        dialog.show();
        mViewModel.getDeviceOrderList(terId);
    }

    /**
     * 请求或解析失败时 map 为空（没有任何 key）
     */
    private Observer<ModuleResult<HashMap<String, ArrayList<DeviceOrder>>>> mOrderListObserver = new Observer<ModuleResult<HashMap<String, ArrayList<DeviceOrder>>>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<HashMap<String, ArrayList<DeviceOrder>>> result) {
            dialog.dismiss();
            // A null result or null data makes getList return an empty list for each key, and the
            // disconnectnet toast is shown.
            HashMap<String, ArrayList<DeviceOrder>> map = result == null ? null : result.data;
            ArrayList<DeviceOrder> onOffList = getList(map, "mOnOffList");
            ArrayList<DeviceOrder> orderList = getList(map, "mOrderList");
            ArrayList<DeviceOrder> parmsList = getList(map, "mParmsList");

            // The adapters are rebuilt on every delivery; mOnoffAdapter is kept in a field so the
            // command-result observer redraws the current one.
            mOnoffAdapter = new OnoffAdapter(DeviceManagerActivity.this, onOffList, mViewModel, terId, mDeviceOrderBiz);
            showList(lv_onoff, mOnoffAdapter);
            showList(lv_order, new OrderAdapter(DeviceManagerActivity.this, orderList, mViewModel, terId, mDeviceOrderBiz));
            showList(lv_setting, new SettingAdapter(DeviceManagerActivity.this, parmsList, mViewModel, terId, mDeviceOrderBiz));

            // A missing or empty map means the request failed, while a map whose lists are all
            // empty means the device has no commands. For example, a map holding only an empty
            // mOnOffList is not empty, so it reaches the second branch and shows screens_no_order.
            if (map == null || map.isEmpty()) {
                MyToast.makeText(getS(R.string.disconnectnet));
            } else if (onOffList.isEmpty() && orderList.isEmpty() && parmsList.isEmpty()) {
                MyToast.makeText(getS(R.string.screens_no_order));
            }
        }
    };

    /**
     * Never returns null: a missing map, a missing key or a null value each give a new empty list,
     * so the adapters and the isEmpty checks need no null checks.
     */
    private ArrayList<DeviceOrder> getList(HashMap<String, ArrayList<DeviceOrder>> map, String key) {
        if (map != null && map.get(key) != null) {
            return map.get(key);
        }
        return new ArrayList<>();
    }

    private void showList(ListView listView, BaseAdapter adapter) {
        // The adapter must be set first, because the height is measured from the adapter's rows.
        listView.setAdapter(adapter);
        // 列表在 ScrollView 里，高度按全部行计算
        Tools.setListOrGridViewHeightBasedOnChildren(listView);
    }

    @Override
    protected void onDestroy() {
        // dialog is null only if onCreate ended before creating it.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
