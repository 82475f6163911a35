/*
 * Shows a device's details on a read-only screen. The device id comes in as an intent extra and is
 * passed to the view model's fetch. An observer then fills every text view from the returned
 * entity and closes the loading dialog. The edit button passes the id and the current entity to
 * the edit screen under request code 202. When that screen returns result code 303, the editable
 * fields are refreshed from the entity it sends back, with no new fetch. The entity field is the
 * state shared by the observer, the edit launch and the result handler.
 */
package com.bj.jhwlkj.ytzc.activity.main.devicemanager;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.entity.DeviceinfoEntity;
import com.bj.jhwlkj.ytzc.util.permission.PermissionActivity;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceinfoViewModel;

import xyz.tangram.arch.ModuleResult;

/**
 * 描述：设备信息主页面
 *
 */
public class DeviceInfoActivity extends PermissionActivity {

    private TextView device_info_imei,
        device_info_device_name,
        device_info_device_type,
        device_info_device_traffic_card,//设备流量卡
        device_info_user_name,//用户姓名
        device_info_user_connect_phone_num,//用户联系电话
        device_info_plate_num,//车牌号
        device_info_install_time,//安装时间
        device_info_buy_time,//购买时间
        device_info_turn_on_time,//开机时间
        device_info_service_due,//服务到期
        device_info_remarks;//备注

    /**
     * Null until the fetch observer or an edit result sets it; whatever it holds when edit is
     * tapped is what the edit screen receives.
     */
    private DeviceinfoEntity entity;

    private TextView tv_edit_or_save;

    private DeviceinfoViewModel deviceinfoViewModel;

    private LoadingDialog dialog;

    /**
     * Device id from the launching intent, or -1 when the extra is absent; it is both the fetch
     * argument and the id forwarded to the edit screen.
     */
    private int terId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_device);
        // The order matters: initListen uses tv_edit_or_save from initView, and initData calls the
        // view model that initModel creates.
        terId = getIntent().getIntExtra("terId",-1);
        initView();
        initListen();
        initModel();
        initData();
    }

    private void initView() {
        TextView title = findViewById(R.id.tv_title);
        title.setText(getS(R.string.device_info_tv_title));

        // The toolbar's tv_clear_msg view is reused as the edit button, and the click switch below
        // matches on that id.
        tv_edit_or_save = findViewById(R.id.tv_clear_msg);
        tv_edit_or_save.setText(getS(R.string.device_info_edit));
        tv_edit_or_save.setVisibility(View.VISIBLE);

        device_info_imei = findViewById(R.id.device_info_imei);
        device_info_device_name = findViewById(R.id.device_info_device_name);
        device_info_device_type = findViewById(R.id.device_info_device_type);
        device_info_device_traffic_card = findViewById(R.id.device_info_device_traffic_card);
        device_info_user_name = findViewById(R.id.device_info_user_name);
        device_info_user_connect_phone_num = findViewById(R.id.device_info_user_connect_phone_num);
        device_info_plate_num = findViewById(R.id.device_info_plate_num);
        device_info_install_time = findViewById(R.id.device_info_plate_install_time);
        device_info_buy_time = findViewById(R.id.device_info_plate_buy_time);
        device_info_turn_on_time = findViewById(R.id.device_info_plate_turn_on_time);
        device_info_service_due = findViewById(R.id.device_info_plate_service_due);
        device_info_remarks = findViewById(R.id.device_info_plate_remarks);

        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        // Shown before the fetch starts and closed only by the fetch observer.
        dialog.show();
    }

    private void initListen() {
        findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_edit_or_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_clear_msg:
                        Intent i = new Intent(DeviceInfoActivity.this, DeviceInfoEditActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("terId", terId);
                        bundle.putParcelable("entity", entity);
                        i.putExtras(bundle);
                        // Request code 202 is the one onActivityResult checks before reading a
                        // returned entity.
                        startActivityForResult(i, 202);
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 303 return from the edit screen is handled. Its return arrow finishes without
        // setting a result, so leaving that way keeps these views unchanged.
        if (requestCode == 202 && resultCode == 303) {
            Bundle bundle = data.getExtras();
            // Only the seven fields the edit screen can change are refreshed. IMEI, type, traffic
            // card, turn-on time and service due keep the values from the fetch.
            entity = bundle.getParcelable("entity");
            if (entity != null) {
                device_info_device_name.setText(entity.getTerName());
                device_info_user_name.setText(entity.getContact());
                device_info_user_connect_phone_num.setText(entity.getTel());
                device_info_plate_num.setText(entity.getPlateNo());
                device_info_install_time.setText(entity.getSetupTime());
                device_info_buy_time.setText(entity.getBuyTime());
                device_info_remarks.setText(entity.getRemark());
            }
        }
    }

    private void initModel() {
        // The view model is scoped to this activity, so observing its result LiveData ties the
        // updates to this screen's lifecycle.
        deviceinfoViewModel = ViewModelProviders.of(this).get(DeviceinfoViewModel.class);
        deviceinfoViewModel.getDeviceinfoResult.observe(this, getDeviceinfoObserver);
    }

    private void initData() {
        deviceinfoViewModel.getDeviceInfo(terId);
    }


    /**
     * Receives the fetch result and stores data.data as the entity even when it is null. It fills
     * all twelve views only if the entity is present.
     */
    Observer<ModuleResult<DeviceinfoEntity>> getDeviceinfoObserver = new Observer<ModuleResult<DeviceinfoEntity>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<DeviceinfoEntity> data) {
            entity = data.data;
            try {
                if (entity != null) {
                    device_info_imei.setText(entity.getIMEI());
                    device_info_device_name.setText(entity.getTerName());
                    device_info_device_type.setText(entity.getTerTypeCode());
                    device_info_device_traffic_card.setText(entity.getMobile());
                    device_info_user_name.setText(entity.getContact());
                    device_info_user_connect_phone_num.setText(entity.getTel());
                    device_info_plate_num.setText(entity.getPlateNo());
                    device_info_install_time.setText(entity.getSetupTime());
                    device_info_buy_time.setText(entity.getBuyTime());
                    device_info_turn_on_time.setText(entity.getInNetTime());
                    device_info_service_due.setText(entity.getExpireTime());
                    device_info_remarks.setText(entity.getRemark());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            // Runs whether the entity was null, filled or threw, so the loading dialog from
            // initView always closes once a result arrives.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };
}
