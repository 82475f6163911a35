/*
 * Shows the phone and one device on a map with a line between them; the three buttons hand walk,
 * transit or drive navigation to a map app. The map object comes from MapMethodFactory, and the
 * activity forwards its start, resume, pause, stop and destroy events to it. Phone positioning
 * starts at once and the device position is fetched through DeviceViewModel. Once the device
 * position arrives, mDrawLineRunnable reads the phone coordinates from SP every 3 seconds and
 * redraws the line only when they change. The loop runs until onDestroy removes it.
 */
package com.bj.jhwlkj.ytzc.activity.main.maplocationabout;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.base.BaseActivity;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.factory.MapMethodFactory;
import com.bj.jhwlkj.ytzc.mapmethod.MapMethodInterface;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceViewModel;

import java.util.ArrayList;
import java.util.List;

import xyz.tangram.arch.ModuleResult;

/**
 * 描述：导航页面。地图上显示手机和设备以及两者之间的连线，
 * 步行 / 公交 / 驾车 交给地图 app 导航
 */
public class NavigationActivity extends BaseActivity {

    private MapMethodInterface mMapMethod;
    private DeviceViewModel mDeviceViewModel;
    private LoadingDialog dialog;
    /**
     * Set only after a device with non-zero coordinates arrives, and the draw loop is posted only
     * after that, so the loop can read it without a null check.
     */
    private Device mDevice;
    /**
     * 上次画线用的手机位置（BaiduMapMethod 每次定位都存到 SP point_lat / point_lon）
     */
    private String mDrawnPhonePoint = "";
    /**
     * Created on the main thread, so the redraw loop runs there and can touch the map directly.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        int terId = getIntent().getIntExtra("terId", -1);

        ((TextView) findViewById(R.id.tv_title)).setText(getS(R.string.screens_navigation_title));
        findViewById(R.id.rl_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_navigation_walk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button picks the mode passed on: 0 for walk, 1 for transit, 2 for drive.
                mMapMethod.startAppNavigation(0);
            }
        });
        findViewById(R.id.btn_navigation_transit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.startAppNavigation(1);
            }
        });
        findViewById(R.id.btn_navigation_drive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.startAppNavigation(2);
            }
        });

        // The map is set up in this order: initMap, then initView into rl_navigation_map, then
        // positioning. The lifecycle methods below forward to this same instance.
        mMapMethod = MapMethodFactory.getInstance();
        mMapMethod.initMap(this);
        mMapMethod.initView(null, findViewById(R.id.rl_navigation_map));
        // 立即显示并保存手机定位
        mMapMethod.setStartGetPhoneLatlon(true);
        mMapMethod.startPosition();

        mDeviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        mDeviceViewModel.getDeviceLocationMsgResult.observe(this, mDeviceLocationObserver);
        dialog = new LoadingDialog(this);
        dialog.show();
        // terId is sent as a string, and it is "-1" when the extra is missing.
        mDeviceViewModel.getDeviceLocationMsg(terId + "");
    }

    /**
     * 失败时模块返回一个空的 Device（坐标为 0）
     */
    private Observer<ModuleResult<Device>> mDeviceLocationObserver = new Observer<ModuleResult<Device>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<Device> result) {
            dialog.dismiss();
            Device device = result == null ? null : result.data;
            // A position of (0, 0) counts as no position, which matches the empty Device returned
            // on failure; in that case the draw loop is never started.
            if (device == null || (device.getLat() == 0 && device.getLon() == 0)) {
                MyToast.makeText(getS(R.string.car_location_null));
                return;
            }
            mDevice = device;
            mMapMethod.setData(device);
            mMapMethod.animateCamera(device);
            // Starts the draw loop, which then schedules itself again.
            mHandler.post(mDrawLineRunnable);
        }
    };

    /**
     * 有了手机位置就画手机到设备的线；手机位置变了再重画
     */
    private Runnable mDrawLineRunnable = new Runnable() {
        @Override
        public void run() {
            // The "0.0" defaults stand for no saved phone position; they parse to 0, so nothing is
            // drawn.
            String lat = SPUtils.getString(NavigationActivity.this, "point_lat", "0.0");
            String lon = SPUtils.getString(NavigationActivity.this, "point_lon", "0.0");
            String phonePoint = lat + "," + lon;
            try {
                LatLng phone = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
                // Both phone coordinates must be non-zero and the point must differ from the last
                // one drawn. For example, after drawing "1.5,2.5", later ticks that read the same
                // two strings do nothing until SP holds a new position.
                if (phone.latitude != 0 && phone.longitude != 0 && !phonePoint.equals(mDrawnPhonePoint)) {
                    mDrawnPhonePoint = phonePoint;
                    List<LatLng> points = new ArrayList<>();
                    points.add(phone);
                    points.add(new LatLng(mDevice.getLat(), mDevice.getLon()));
                    mMapMethod.drawNavLine(points);
                    mMapMethod.moveCamera(true, true);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The loop is rescheduled every 3 seconds whatever this tick did, until onDestroy
            // removes the callback.
            mHandler.postDelayed(this, 3000);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        mMapMethod.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapMethod.onResume();
    }

    @Override
    protected void onPause() {
        // The map view is paused before the activity, mirroring the order of the start and resume
        // calls.
        mMapMethod.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mMapMethod.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are removed first, so no redraw runs against a destroyed map.
        mHandler.removeCallbacks(mDrawLineRunnable);
        dialog.dismiss();
        mMapMethod.onDestroy();
        super.onDestroy();
    }
}
