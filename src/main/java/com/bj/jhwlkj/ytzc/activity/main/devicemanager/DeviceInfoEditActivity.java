/*
 * Edits a device's name, contact, phone, plate number, install date, buy date and remark, starting
 * from the id and entity passed in by the detail screen. Save copies the fields into that same
 * entity. If the name differs from the one loaded, save posts the name first and posts the other
 * info only if that succeeds; otherwise it posts the other info directly. When the other-info post
 * succeeds, the entity is returned with result code 303 and the screen closes. Two date pickers
 * fill the date fields with the date part only. The back key also returns the entity with 303.
 */
package com.bj.jhwlkj.ytzc.activity.main.devicemanager;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.custom.datepickerforplayback.GregorianDatePicker;
import com.bj.jhwlkj.ytzc.entity.DeviceinfoEntity;
import com.bj.jhwlkj.ytzc.entity.HttpResult;
import com.bj.jhwlkj.ytzc.util.BaiduMapUtil;
import com.bj.jhwlkj.ytzc.util.permission.PermissionActivity;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceinfoViewModel;

import java.text.SimpleDateFormat;
import java.util.Date;

import xyz.tangram.arch.ModuleResult;

/**
 * 描述：设备信息编辑页面
 *
 */
public class DeviceInfoEditActivity extends PermissionActivity {

    private EditText device_info_device_name,
        device_info_user_name,//用户姓名
        device_info_user_connect_phone_num,//用户联系电话
        device_info_plate_num,//车牌号
        device_info_remarks;//备注

    private TextView device_info_install_time,//安装时间
        device_info_buy_time;//购买时间

    /**
     * The name as first shown. Save compares the edited name against it to decide whether the name
     * must be posted before the other info.
     */
    private String tempDeviceName = "";

    private GregorianDatePicker gregorianDatePicker_setuptime, gregorianDatePicker_buytime;
    /**
     * Built in initListen and used only to format the current time when a date field is empty.
     */
    private SimpleDateFormat format;

    private TextView tv_save;

    private DeviceinfoViewModel deviceinfoViewModel;

    private LoadingDialog dialog;

    private DeviceinfoEntity entity;
    /**
     * Device id from the extras, or -1 if the key is missing; it is sent with both posts.
     */
    private int terId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eidt_info_device);
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        // The detail screen puts both the id and the entity into these extras.
        terId = bundle.getInt("terId", -1);
        entity = bundle.getParcelable("entity");
        // initListen's handlers use the pickers and the view model created by the two calls before
        // it.
        initView();
        initDatePicker();
        initModel();
        initListen();
    }


    private void initView() {
        TextView title = findViewById(R.id.tv_title);
        title.setText(getS(R.string.device_info_edit_tv_title));
        tv_save = findViewById(R.id.tv_clear_msg);
        tv_save.setText(getS(R.string.device_info_save));
        tv_save.setVisibility(View.VISIBLE);

        device_info_device_name = findViewById(R.id.device_info_device_name);
        device_info_user_name = findViewById(R.id.device_info_user_name);
        device_info_user_connect_phone_num = findViewById(R.id.device_info_user_connect_phone_num);
        device_info_plate_num = findViewById(R.id.device_info_plate_num);
        device_info_install_time = findViewById(R.id.device_info_plate_install_time);
        device_info_buy_time = findViewById(R.id.device_info_plate_buy_time);
        device_info_remarks = findViewById(R.id.device_info_plate_remarks);


        // With no entity the fields stay empty, and save does nothing because it also checks the
        // entity.
        if (entity != null) {

            device_info_device_name.setText(entity.getTerName());
            tempDeviceName = entity.getTerName();

            device_info_user_name.setText(entity.getContact());
            device_info_user_connect_phone_num.setText(entity.getTel());
            device_info_plate_num.setText(entity.getPlateNo());
            device_info_install_time.setText(entity.getSetupTime());
            device_info_buy_time.setText(entity.getBuyTime());
            device_info_remarks.setText(entity.getRemark());
        }
        device_info_device_name.requestFocus();//成为焦点。
        // Places the cursor after the existing name, so typing appends to it.
        device_info_device_name.setSelection(device_info_device_name.getText().toString().length());
        setupInputLayout();


    }

    //物理返回键 退出编辑 返回编辑后的entity数据对象给展示界面
    @Override
    public void onBackPressed() {
        // The entity changes only when save is tapped, so text typed but never saved is not sent
        // back. The detail screen still refreshes its fields from this entity because of code 303.
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity", entity);
        i.putExtras(bundle);
        setResult(303, i);
        finish();
        super.onBackPressed();
    }

    private void initListen() {
        RelativeLayout rl_return_last = findViewById(R.id.rl_return);
        rl_return_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the detail screen's 303 check ignores this exit.
                finish();
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.tv_clear_msg:

                        // Created on the first save and reused after that; the post observers
                        // dismiss it.
                        if (dialog == null) {
                            dialog = new LoadingDialog(DeviceInfoEditActivity.this);
                        }
                        // Without an entity there is nothing to update: no dialog is shown and
                        // nothing is posted.
                        if (entity != null) {
                            dialog.show();

                            entity.setTerName(device_info_device_name.getText().toString());
                            entity.setContact(device_info_user_name.getText().toString());
                            entity.setTel(device_info_user_connect_phone_num.getText().toString());
                            entity.setPlateNo(device_info_plate_num.getText().toString());
                            entity.setSetupTime(device_info_install_time.getText().toString());
                            entity.setBuyTime(device_info_buy_time.getText().toString());
                            entity.setRemark(device_info_remarks.getText().toString());
                            // Example: loaded "Car A" and edited to "Car B" posts the name, and
                            // its observer then posts the rest. An unchanged name goes straight to
                            // the other-info post. The entity already holds the new name either
                            // way.
                            if (tempDeviceName.equals(device_info_device_name.getText().toString())) {
                                deviceinfoViewModel.postDeviceOtherInfo(terId, entity);
                            } else {
                                deviceinfoViewModel.postDeviceName(terId, entity.getTerName());
                            }
                        }
                        break;
                }
            }
        });


        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        device_info_install_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shownDate = device_info_install_time.getText().toString().trim();
                // A shown date in yyyy-MM-dd form gets " 00:00:00" appended so the picker opens on
                // it. An empty or one-character field opens the picker at the current time
                // formatted by format.
                if (!TextUtils.isEmpty(shownDate) && shownDate.length() > 1) {
                    gregorianDatePicker_setuptime.show(shownDate + " 00:00:00");
                } else {
                    gregorianDatePicker_setuptime.show(format.format(new Date()));
                }
            }
        });

        device_info_buy_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shownDate = device_info_buy_time.getText().toString().trim();
                if (!TextUtils.isEmpty(shownDate) && shownDate.length() > 1) {
                    gregorianDatePicker_buytime.show(shownDate + " 00:00:00");
                } else {
                    gregorianDatePicker_buytime.show(format.format(new Date()));
                }
            }
        });
    }

    private void initModel() {
        deviceinfoViewModel = ViewModelProviders.of(this).get(DeviceinfoViewModel.class);
        deviceinfoViewModel.postDeviceNameResult.observe(this, postDeviceNameObserver);
        deviceinfoViewModel.postDeviceOtherInfoResult.observe(this, postDeviceOtherinfoObserver);
    }


    /**
     * On success it chains the other-info post and leaves the dialog open for that observer to
     * close. On failure it shows the server message and closes the dialog here.
     */
    Observer<ModuleResult<HttpResult>> postDeviceNameObserver = new Observer<ModuleResult<HttpResult>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<HttpResult> data) {

            HttpResult httpResult = data.data;
            if (httpResult != null) {
                try {
                    if (httpResult.getIsSuccess()) {
                        if (entity != null) {
                            deviceinfoViewModel.postDeviceOtherInfo(terId, entity);
                        }
                    } else {
                        MyToast.makeText(httpResult.getMsg());
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        }
    };


    /**
     * On success it shows a toast, hides the keyboard, returns the edited entity with 303 and
     * finishes. On failure it shows the server message. The trailing dismiss closes the dialog in
     * every case.
     */
    Observer<ModuleResult<HttpResult>> postDeviceOtherinfoObserver = new Observer<ModuleResult<HttpResult>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<HttpResult> data) {

            HttpResult httpResult = data.data;
            if (httpResult != null) {
                try {
                    if (httpResult.getIsSuccess()) {
                        MyToast.makeText(getS(R.string.device_info_success));
                        //关闭键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The toggle runs only while an input method is active, so it hides a
                        // keyboard left open by the edit fields.
                        if (imm.isActive()) {
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        Intent i = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("entity", entity);
                        i.putExtras(bundle);
                        setResult(303, i);
                        finish();
                    } else {
                        MyToast.makeText(httpResult.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

            }

            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };


    private void initDatePicker() {
        // Each picker runs from a fixed start to the current time, with the time columns hidden
        // and looping wheels. Its handler keeps only the text before the first space, so a result
        // in "yyyy-MM-dd HH:mm" form is stored as "yyyy-MM-dd". The click listeners add a time
        // back before reopening the picker.
        gregorianDatePicker_setuptime = new GregorianDatePicker(this, new GregorianDatePicker.ResultHandler() {
            @Override
            public void handle(String starttime) {
                if (!TextUtils.isEmpty(starttime)) {
                    device_info_install_time.setText(starttime.split(" ")[0]);
                }
            }
        }, "2016-01-01 00:00", BaiduMapUtil.getNowTime());
        gregorianDatePicker_setuptime.showSpecificTime(false);
        gregorianDatePicker_setuptime.setIsLoop(true);//循环滚动

        // Same setup as the install picker, but it writes into the buy-time field.
        gregorianDatePicker_buytime = new GregorianDatePicker(this, new GregorianDatePicker.ResultHandler() {
            @Override
            public void handle(String starttime) {
                if (!TextUtils.isEmpty(starttime)) {
                    device_info_buy_time.setText(starttime.split(" ")[0]);
                }
            }
        }, "2016-01-01 00:00", BaiduMapUtil.getNowTime());
        gregorianDatePicker_buytime.showSpecificTime(false);
        gregorianDatePicker_buytime.setIsLoop(true);//循环滚动
    }
}
