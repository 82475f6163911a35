/*
 * Shows one device's live position on a map, asks for its location every 10 seconds and grows a
 * trajectory line from the reported points. onCreate sets up the map and panorama through the
 * MapMethodInterface from MapMethodFactory. A Timer then asks DeviceViewModel for the location,
 * and the LiveData observers update the detail panel, request the address, append the point and
 * redraw. The starting device comes from the "mDevice" intent extra; each valid result replaces
 * mDevice, and mDeviceList keeps the drawn points. Checkboxes switch the map type, the traffic
 * layer and a panorama panel whose height can be toggled to full size.
 */
package com.bj.jhwlkj.ytzc.activity.main.maplocationabout;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.base.BaseActivity;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.factory.MapMethodFactory;
import com.bj.jhwlkj.ytzc.mapmethod.MapMethodInterface;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import xyz.tangram.arch.ModuleResult;

/**
 * @Description:实时轨迹
 **/
public class RealtimeTrajectoryActivity extends BaseActivity {

    /**
     * True until the first valid location arrives; that point is drawn as the start of the line
     * and later points as extensions of it.
     */
    private boolean isQiDian = true;//是否起点
    private boolean isFirst = true;//是否第一次加载全景
    private int terId;
    //当前要显示的轨迹
    private List<Device> mDeviceList = new ArrayList<>();
    /**
     * Starts as the intent extra and is overwritten by each location result that has an IMEI; the
     * timer, the camera button and the panorama refresh all read it.
     */
    private Device mDevice;//车辆位置数据
    private DeviceViewModel mDeviceViewModel;
    private Timer timer;//定时器
    private Handler myHandler = new Handler();
    private boolean isFullScreen = false;//全景是否是全屏模式
    /**
     * Height of the panorama panel, saved just before it is expanded to MATCH_PARENT so the shrink
     * step can restore it; it is 0 until the first expansion.
     */
    private int mStreetViewHeight;//全景高度

    private MapMethodInterface mMapMethod;

    /**
     * Kept so the panorama view can be recreated with the same state when the panel is reopened
     * after its view was removed.
     */
    private Bundle mSavedInstanceState;
    private LoadingDialog dialog;
    private RelativeLayout zoomIn, zoomOut, rlLukuang, rl_map_type, ll_view, rl_quanjin, rl_map_now, rl_parent, rl_map,rl_baidumap_type_background;
    private CheckBox cbLukuang, cb_map_type, iv_map_now;
    private ImageView iv_focus_street_view;
    private RelativeLayout device_location;
    private TextView ll_detail1;
    private LinearLayout ll_detail2;
    private TextView device_name, device_status, device_speed, device_navigation, device_time, device_address;//设备名称，状态，速度，定位方式，更新时间，详细地址


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        //初始化地图状态
        mMapMethod = MapMethodFactory.getInstance();
        // The map is set up before setContentView, while the panorama view is attached later in
        // initStreetView, once rl_quanjin exists.
        mMapMethod.initMap(RealtimeTrajectoryActivity.this);
        //初始化全景图
        mMapMethod.initPanorama(this);
        setContentView(R.layout.activity_realtime_trajectory);
        // A missing extra leaves mDevice null, and then the camera move and every polling request
        // are skipped.
        mDevice = (Device) getIntent().getSerializableExtra("mDevice");
        if (mDevice != null) {
            terId = mDevice.getTerId();
        }
        // Order matters: the listeners need the views from initView, and initStreetView must
        // follow initModel because its timer fires at once and calls mDeviceViewModel.
        initView();
        initModel();
        initListen();
        //初始化全景图
        initStreetView(savedInstanceState);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(R.string.text_realtime_trajectory));
        zoomIn = findViewById(R.id.rl_zoomin);
        zoomOut = findViewById(R.id.rl_zoomout);
        rlLukuang = findViewById(R.id.rl_lukuang);
        cbLukuang = findViewById(R.id.cb_lukuang);
        rl_map_type = findViewById(R.id.rl_map_type);
        cb_map_type = findViewById(R.id.cb_map_type);
        ll_view = findViewById(R.id.ll_view);
        rl_quanjin = findViewById(R.id.rl_quanjin);
        rl_map = findViewById(R.id.rl_map);
        iv_focus_street_view = findViewById(R.id.iv_focus_street_view);
        rl_map_now = findViewById(R.id.rl_map_now);
        iv_map_now = findViewById(R.id.iv_map_now);
        device_location = findViewById(R.id.device_location);
        ll_detail1 = findViewById(R.id.ll_detail1);
        ll_detail2 = findViewById(R.id.ll_detail2);
        device_name = findViewById(R.id.device_name);
        device_status = findViewById(R.id.device_status);
        device_speed = findViewById(R.id.device_speed);
        device_navigation = findViewById(R.id.device_navigation);
        device_time = findViewById(R.id.device_time);
        device_address = findViewById(R.id.device_address);
        rl_parent = findViewById(R.id.rl_parent);
        rl_parent.setFocusableInTouchMode(true);
        rl_parent.setFocusable(true);
        // rl_parent is the container handed to the map layer here and to drawRealTimeTrajectory on
        // every redraw.
        mMapMethod.initView(null, rl_parent);

    }

    //初始化全景图
    private void initStreetView(Bundle savedInstanceState) {
        mMapMethod.showPanoramaView(RealtimeTrajectoryActivity.this, rl_quanjin, savedInstanceState);
        // A latitude or longitude of exactly 0 counts as no fix, so neither the data nor the
        // delayed camera move is set.
        if (mDevice != null && mDevice.getLat() != 0 && mDevice.getLon() != 0) {
            mMapMethod.setData(mDevice);
            mDeviceList.clear();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        mMapMethod.moveCameraToCarLocation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The camera move runs 666 ms after the panorama setup. The runnable is kept in
            // mRunnable so onDestroy can remove it if the activity closes first, and exceptions
            // from the map layer are only logged.
            myHandler.postDelayed(mRunnable, 666);
        }
        dialog = new LoadingDialog(this);
        // The dialog stays up until a location result reaches the observer, which dismisses it.
        dialog.show();
        //获取车辆位置定时
        timer = new Timer();
        // Runs on the Timer's background thread with no initial delay and then every 10000 ms, so
        // the first request goes out at once. A terId of -1 suppresses the request, and answers
        // come back through getDeviceLocationMsgResult.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mDevice != null && mDevice.getTerId() != -1) {
                    mDeviceViewModel.getDeviceLocationMsg(mDevice.getTerId() + "");
                }
            }
        }, 0, 10000);//每10秒获取车辆位置
    }

    /**
     * Handles each location result: it fills in name, status, speed, locate type and time, asks
     * for the address, and extends the trajectory.
     */
    private Observer<ModuleResult<Device>> mGetDeviceLocationMsgObserver = new Observer<ModuleResult<Device>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<Device> deviceModuleResult) {
            //加载轨迹
            try {
                // A result without a device (null data, or the empty Device of a failed request)
                // keeps the last device, so the timer goes on asking for it. A null result itself
                // throws inside the try, is caught, and the dialog is still dismissed below.
                Device device = deviceModuleResult.data;
                if (device != null && device.getImeiNo() != null) {
                    mDevice = device;
                    //设置车辆详情相关数据
                    if (mDevice.getTerName() != null && !mDevice.getTerName().equals("")) {
                        // Falls back to the IMEI when the name is null or empty.
                        device_name.setText(mDevice.getTerName());
                    } else {
                        device_name.setText(mDevice.getImeiNo());
                    }
                    String status_str = mDevice.getRunStatusName();
                    // Picks the color from the use status: 0 gives #23a505, 1 gives #10a1fe, 3
                    // gives #adadad, and any other value, such as 2, gives #c8c8c8.
                    String device_status_color = mDevice.getTerUseStatuse() == 0 ? "#23a505"
                            : (mDevice.getTerUseStatuse() == 1 ? "#10a1fe"
                            : (mDevice.getTerUseStatuse() == 3 ? "#adadad" : "#c8c8c8"));
                    if (status_str != null) {
                        // Only the raw values run and stop, in any letter case, are renamed; any
                        // other status name is shown as received, after the status label.
                        if (status_str.equalsIgnoreCase("run")) {
                            status_str = "Moving";
                        } else if (status_str.equalsIgnoreCase("stop")) {
                            status_str = "Static";
                        }
                        status_str = getResources().getString(R.string.device_status_text) + status_str;
                        SpannableStringBuilder style = getSpannableStringBuilder(Color.parseColor(device_status_color), status_str);
                        device_status.setText(style);
                    }
                    device_speed.setText(mDevice.getRate());
                    device_navigation.setText(mDevice.getLocateType());
                    device_time.setText(mDevice.getLocateTime());
                    // The address is looked up from the GPS coordinates and arrives separately, in
                    // mAddressObserver.
                    mDeviceViewModel.getAddressForLatLng(mDevice.getLatGps(), mDevice.getLonGps());

                    //加载轨迹
                    if (isQiDian) {
                        // The first point is always added and drawn with the start flag true. The
                        // flag is then cleared, so every later call draws as a continuation.
                        mMapMethod.showStreetPano(mDevice, iv_map_now);
                        mDeviceList.add(mDevice);
                        huaXian(isQiDian, mDeviceList);
                        isQiDian = false;
                    } else {
                        //绘制轨迹
                        if (mDeviceList != null && mDevice != null && mDeviceList.size() > 0
                                && (mDeviceList.get(mDeviceList.size() - 1).getLat() != mDevice.getLat()
                                || mDeviceList.get(mDeviceList.size() - 1).getLon() != mDevice.getLon())) {
                            // Reached only when the latitude or longitude differs exactly from the
                            // last stored point. For example, 39.9, 116.3 arriving after 39.9,
                            // 116.3 adds nothing and skips the redraw, so a parked vehicle does
                            // not grow the list.
                            mMapMethod.showStreetPano(mDevice, iv_map_now);
                            mDeviceList.add(mDevice);
                            huaXian(isQiDian, mDeviceList);
                        }
                    }
                    // Asks for a garbage collection after each update; the JVM may ignore the
                    // request.
                    System.gc();
                    System.runFinalization();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The dialog is dismissed whether the update succeeded or threw.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            //关闭正在加载的图标
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    /**
     * Shows the looked-up address in black after the address label. A null data value leaves the
     * previous text, and a null result is caught and logged.
     */
    private Observer<ModuleResult<String>> mAddressObserver = new Observer<ModuleResult<String>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<String> moduleResult) {
            try {
                String result = moduleResult.data;
                if (result != null) {
                    device_address.setText(getSpannableStringBuilder(Color.parseColor("#000000"), getS(R.string.address_text) + result));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @NonNull
    private SpannableStringBuilder getSpannableStringBuilder(int color, String status_str) {
        SpannableStringBuilder style = new SpannableStringBuilder(status_str);//创建一个SpannableStringBuilder对象
        style.setSpan(new ForegroundColorSpan(color), status_str.indexOf("\u00A0"), status_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置颜色
        return style;
    }

    private void initModel() {
        // The observers are tied to this activity's lifecycle, so results reach them only while it
        // is at least started.
        mDeviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        mDeviceViewModel.getDeviceLocationMsgResult.observe(this, mGetDeviceLocationMsgObserver);
        mDeviceViewModel.getAddressResult.observe(this, mAddressObserver);
    }

    /**
     * Passes the shared mDeviceList reference to the map layer on the UI thread. When called from
     * a LiveData observer, which already runs on the main thread, runOnUiThread runs the block at
     * once.
     */
    private void huaXian(Boolean qidian, List<Device> devicelist) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mMapMethod.drawRealTimeTrajectory(qidian, devicelist, rl_parent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initListen() {
        //返回
        findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The zoom-in view passes false and the zoom-out view passes true to the same zoomOut
        // call.
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.zoomOut(false);
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.zoomOut(true);
            }
        });
        // Tapping the row flips the checkbox, and the change listener below then makes the map
        // call, so the row and the box share one path.
        rl_map_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_map_type.setChecked(cb_map_type.isChecked() ? false : true);
            }
        });
        cb_map_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMapMethod.mapTypeChange(isChecked);
            }
        });

        // The traffic layer uses the same row-flips-checkbox pattern.
        rlLukuang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbLukuang.setChecked(cbLukuang.isChecked() ? false : true);
            }
        });

        cbLukuang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMapMethod.luKuang(cbLukuang.isChecked());
            }
        });
        rl_map_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_map_now.setChecked(iv_map_now.isChecked() ? false : true);
            }
        });
        // Turning the panel on shows it, creates the panorama view only if the container is empty,
        // and points it at the newest trajectory point. Turning it off first restores a
        // full-screen height, then hides the panel and removes its single panorama child.
        iv_map_now.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (iv_map_now.isChecked()) {
                    rl_quanjin.setVisibility(View.VISIBLE);
                    //第一次打开全景图时需创建新的panoramaview
                    if (rl_quanjin.getChildCount() == 0) {
                        isFirst = false;
                        mMapMethod.showPanoramaView(RealtimeTrajectoryActivity.this, rl_quanjin, mSavedInstanceState);
                    }
                    //刷新全景图
                    if (mDeviceList.size() != 0 && mDevice != null) {
                        // Nothing is refreshed before the first location has been drawn.
                        mMapMethod.showStreetPano(mDeviceList.get(mDeviceList.size() - 1), iv_map_now);
                    }
                } else {
                    ViewGroup.LayoutParams layoutParams = rl_quanjin.getLayoutParams();
                    // The height is changed on the existing params without calling
                    // setLayoutParams; the requestLayout on ll_view below applies it.
                    if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                        layoutParams.height = mStreetViewHeight;
                        iv_focus_street_view.setImageResource(R.drawable.icon_focus_street_view);
                    }
                    rl_quanjin.setVisibility(View.GONE);
                    if (rl_quanjin.getChildCount() == 1) {
                        mMapMethod.deletePanoramaView(RealtimeTrajectoryActivity.this, rl_quanjin);
                    }
                }

                // Lays the parent out again so the map area resizes when the panel appears or
                // disappears.
                ll_view.requestLayout();
                ll_view.invalidate();
            }
        });

        iv_focus_street_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between full height and the saved height. The current height is saved
                // only when expanding, so shrinking returns to the last height that was not full.
                ViewGroup.LayoutParams layoutParams = rl_quanjin.getLayoutParams();
                if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    layoutParams.height = mStreetViewHeight;
                    iv_focus_street_view.setImageResource(R.drawable.icon_focus_street_view);
                } else {
                    mStreetViewHeight = layoutParams.height;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    iv_focus_street_view.setImageResource(R.drawable.icon_focus_street_view_revese);
                }
                rl_quanjin.setLayoutParams(layoutParams);
            }
        });
        //车辆位置
        device_location.setOnClickListener(new View.OnClickListener() {
            // Recenters on the latest mDevice, which is the last result with an IMEI or else the
            // intent extra.
            @Override
            public void onClick(View v) {
                //移动到定位处
                mMapMethod.animateCamera(mDevice);
            }
        });
        //详情
        ll_detail1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap swaps which of the two detail views is shown.
                ll_detail1.setVisibility(View.GONE);
                ll_detail2.setVisibility(View.VISIBLE);
            }
        });
        //详情
        ll_detail2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_detail2.setVisibility(View.GONE);
                ll_detail1.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Held only so onDestroy can cancel the pending camera move; it stays null when the device had
     * no coordinates.
     */
    private Runnable mRunnable;

    @Override
    protected void onStart() {
        // In each lifecycle method below, the map layer is notified before the framework call.
        mMapMethod.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mMapMethod.onStop();
        super.onStop();
    }

    @Override
    protected void onPause() {
        mMapMethod.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapMethod.onResume();
        super.onResume();
        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onDestroy() {
        //定位
        if (timer != null) {
            // Cancelling first stops new location requests before the map and the views are torn
            // down.
            timer.cancel();
        }
        if (mMapMethod != null) {
            // The panorama view is removed before the map layer's own onDestroy runs.
            mMapMethod.deletePanoramaView(this, rl_quanjin);
            mMapMethod.onDestroy();
        }
        //设备列表
        if (mDeviceList != null) {
            mDeviceList.clear();
        }
        if (rl_parent != null) {
            rl_parent.removeAllViews();
            rl_parent.destroyDrawingCache();
        }
        //处理器
        if (myHandler != null) {
            // The second call, with null, clears every remaining callback and message on this
            // handler, which also covers the first call.
            myHandler.removeCallbacks(mRunnable);
            myHandler.removeCallbacksAndMessages(null);
        }
        if (rlLukuang != null) {
            rlLukuang.removeAllViews();
        }
        if (rl_baidumap_type_background != null) {
            rl_baidumap_type_background.removeAllViews();
            rl_baidumap_type_background = null;
        }
        if (rl_map_now != null) {
            rl_map_now.removeAllViews();
        }
        if (rl_map_type != null) {
            rl_map_type.removeAllViews();
            rl_map_type = null;
        }
        if (rl_quanjin != null) {
            rl_quanjin.removeAllViews();
        }
        if (zoomIn != null) {
            zoomIn.removeAllViews();
        }
        if (zoomOut != null) {
            zoomOut.removeAllViews();
        }
        super.onDestroy();
    }
}
