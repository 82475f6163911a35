/*
 * Shows one device's position and details on the multi-device map screen it extends, with an
 * optional street-view panorama above the map. onCreate reads the selected entity from the intent
 * and fills the shared fields before calling super.onCreate, so they are set before the parent's
 * setup runs. The checkbox shows or hides the panorama container rl_quanjin, and the focus icon
 * switches that container between its saved height and full screen. The location and zoom buttons
 * are measured from baseline Y values captured after layout in initData. Those values are reused
 * by the listeners to shift the buttons by the bottom-sheet header height while the panorama is
 * open.
 */
package com.bj.jhwlkj.ytzc.activity.devicelist;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.entity.MoreDeviceListEntity;

/**
 * 显示某个设备的位置等详细情况
 */

public class DeviceItemDetailActivity extends MoreDeviceLocationActivity {
    /**
     * Kept so the panorama view can be created later from the checkbox listener with the same
     * saved state.
     */
    private Bundle mSavedInstanceState;
    private CheckBox iv_map_now;

    private RelativeLayout rl_quanjin;

    /**
     * Baseline Y positions, filled by the post in initData; they stay 0 until that runnable has
     * run.
     */
    private float iv_zoomBy_Y;
    private float iv_location_Y;

    /**
     * Set to false only when the checkbox listener has to build the panorama itself; unchecking
     * deletes the panorama only while this is still true.
     */
    private boolean isFirst = true;

    private ImageView iv_focus_street_view;
    private View activity_more_device_location;
    private RelativeLayout rl_map_now;
    /**
     * Height of the panorama container before it was expanded to MATCH_PARENT, restored when it
     * collapses or the checkbox is cleared.
     */
    private int mStreetViewHeight;
    /**
     * While true, followBottomSheetAnimate leaves the location and zoom buttons where they are.
     */
    private boolean isStreetViewOpen = false;
    private MoreDeviceListEntity mSingleSelectedEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra must be present under "mSelectedEntity", because a missing one makes
        // castToDevice fail on null; these fields are assigned before super.onCreate.
        mSelectedEntity = (MoreDeviceListEntity) getIntent()
                .getSerializableExtra("mSelectedEntity");
        mSingleSelectedEntity = mSelectedEntity;
        mSelectedDevice = mSelectedEntity.castToDevice();
        this.mSavedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        // The panorama is initialised after the parent's views exist and before rl_quanjin is
        // looked up.
        mMapMethod.initPanorama(this);
        // 隐藏父类中的某些控件
        findViewById(R.id.iv_mine).setVisibility(View.GONE);
        findViewById(R.id.iv_search_device).setVisibility(View.GONE);
        findViewById(R.id.iv_msg).setVisibility(View.GONE);
        findViewById(R.id.iv_device_list).setVisibility(View.GONE);

        tv_alert_count.setVisibility(View.GONE);
        tv_alert_count = null;

        rl_map_now = (RelativeLayout) findViewById(R.id.rl_map_now);
        rl_map_now.setVisibility(View.VISIBLE);
        iv_map_now = (CheckBox) findViewById(R.id.iv_map_now);
        rl_quanjin = (RelativeLayout) findViewById(R.id.rl_quanjin);

        iv_focus_street_view = (ImageView) findViewById(R.id.iv_focus_street_view);
        activity_more_device_location = findViewById(R.id.activity_more_device_location);
    }

    @Override
    public void initListener() {
        super.initListener();

        findViewById(R.id.iv_return).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_map_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row only flips the checkbox; the actual work happens in the change
                // listener below.
                iv_map_now.setChecked(!iv_map_now.isChecked());
            }
        });

        iv_map_now.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (iv_map_now.isChecked()) {
                    isStreetViewOpen = true;

                    rl_quanjin.setVisibility(View.VISIBLE);

                    iv_focus_street_view.setVisibility(View.VISIBLE);
                    // An empty container means the panorama view was never added, so it is built
                    // here and isFirst becomes false.
                    if (rl_quanjin.getChildCount() == 0) {
                        isFirst = false;
                        mMapMethod.showPanoramaView(DeviceItemDetailActivity.this,
                                rl_quanjin, mSavedInstanceState);
                    }

                    if (mSingleSelectedEntity != null) {
                        Device item = mSingleSelectedEntity.castToDevice();
                        // If showStreetPano returns false, the focus icon is hidden, so the
                        // container cannot be expanded without a panorama.
                        if (!mMapMethod.showStreetPano(item, iv_map_now)) {
                            iv_focus_street_view.setVisibility(View.GONE);
                        }
                    }

                    // Posted so the buttons move after rl_quanjin is laid out, placing them one
                    // header height below their baselines.
                    if (bottomSheet.getVisibility() == View.VISIBLE) {
                        rl_quanjin.post(new Runnable() {
                            @Override
                            public void run() {
                                iv_location.setY(iv_location_Y + mBottomSheetTopViewHeight);
                                ll_zomm_by.setY(iv_zoomBy_Y + mBottomSheetTopViewHeight);
                            }
                        });
                    }
                } else {
                    isStreetViewOpen = false;

                    ViewGroup.LayoutParams layoutParams = rl_quanjin.getLayoutParams();
                    // A full-screen container is shrunk back to its saved height first, so the
                    // next time it opens it starts at normal size with the matching icon.
                    if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                        layoutParams.height = mStreetViewHeight;
                        iv_focus_street_view.setImageResource(R.drawable.icon_focus_street_view);
                    }
                    rl_quanjin.setVisibility(View.GONE);
                    iv_focus_street_view.setVisibility(View.GONE);

                    // With the panorama built by initStreetView and one child present, unchecking
                    // removes it from the container.
                    if (isFirst && rl_quanjin.getChildCount() == 1) {
                        mMapMethod.deletePanoramaView(DeviceItemDetailActivity.this,
                                rl_quanjin);
                    }

                    if (bottomSheet.getVisibility() == View.VISIBLE) {
                        // Returns the buttons to the baselines captured in initData.
                        iv_location.setY(iv_location_Y);
                        ll_zomm_by.setY(iv_zoomBy_Y);
                    }
                }
            }
        });

        iv_focus_street_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup.LayoutParams layoutParams = rl_quanjin.getLayoutParams();
                // Collapse branch: restore the saved height, reposition the buttons after layout,
                // then select the device again unless the activity is finishing.
                if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    layoutParams.height = mStreetViewHeight;
                    iv_focus_street_view.setImageResource(R.drawable.icon_focus_street_view);
                    iv_location.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_location.setY(
                                    iv_location_Y + mBottomSheetTopViewHeight);
                            ll_zomm_by.setY(
                                    iv_zoomBy_Y + mBottomSheetTopViewHeight);
                            if (!isFinishing()) {
                                clickDataEntity(mSingleSelectedEntity, false);
                            }
                        }
                    });
                } else {
                    // Expand branch: the bottom sheet is hidden and the current height is saved
                    // before the container fills its parent.
                    hideBehaviorBottmSheet();
                    mStreetViewHeight = layoutParams.height;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    iv_focus_street_view
                            .setImageResource(R.drawable.icon_focus_street_view_revese);
                }
                // Applied in both branches so the changed height takes effect.
                rl_quanjin.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // A device whose latitude and longitude are both 0 counts as having no position: a toast
        // is shown and the street view, bottom sheet, delayed selection and camera move are all
        // skipped. A null device does not stop here.
        if (mSelectedDevice != null && mSelectedDevice.getLat() == 0 && mSelectedDevice
                .getLon() == 0) {
            MyToast.makeText(new int[]{R.string.device_no_position_info});
            return;
        }
        // Below KitKat, rl_parent is laid out below the panorama container.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(
                    R.id.rl_parent).getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_quanjin);
        }

        // Builds the panorama here, so the checkbox listener normally finds a child already
        // present and leaves isFirst true.
        initStreetView();

        bottomSheet.setVisibility(View.VISIBLE);
        initAllViewText(mSelectedEntity, null);

        // 布局完成后再按顶部布局的高度设置折叠高度
        ll_bottom_sheet_top_layout.post(new Runnable() {
            @Override
            public void run() {
                behavior.setPeekHeight(ll_bottom_sheet_top_layout.getHeight());
            }
        });

        initAnimateViewParams();
        bottomSheet.post(new Runnable() {
            @Override
            public void run() {
                // The buttons move up one header height, and that shifted position is the
                // baseline. For example, Y 1000 and height 200 gives Y 800 and baseline 800;
                // opening the street view puts the view at 800 + 200 = 1000, and closing it brings
                // it back to 800.
                iv_location_Y = iv_location.getY() - mBottomSheetTopViewHeight;
                iv_location.setY(iv_location.getY() - mBottomSheetTopViewHeight);

                iv_zoomBy_Y = ll_zomm_by.getY() - mBottomSheetTopViewHeight;
                ll_zomm_by.setY(ll_zomm_by.getY() - mBottomSheetTopViewHeight);
            }
        });

        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // After 600 ms the entity is selected, but only if the activity is not finishing by then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!DeviceItemDetailActivity.this.isFinishing()) {
                    clickDataEntity(mSelectedEntity, false);
                }
            }
        }, 600);

        mMapMethod.moveCamera(mSelectedEntity.castToDevice());
    }

    private void initStreetView() {
        mMapMethod.showPanoramaView(this, rl_quanjin, mSavedInstanceState);
        // Data is passed only when both coordinates are nonzero, so a device with only one zero
        // coordinate gets a panorama view but no data.
        if (mSelectedDevice != null && mSelectedDevice.getLat() != 0 && mSelectedDevice
                .getLon() != 0) {
            mMapMethod.setData(mSelectedDevice);
        }
    }

    @Override
    public void followBottomSheetAnimate(int offset) {
        // While the panorama is open the buttons keep the positions set by the listeners instead
        // of following the sheet by offset.
        if (!isStreetViewOpen) {
            ll_zomm_by.animate().yBy(offset);
            iv_location.animate().yBy(offset);
        }
    }

    @Override
    protected void updateStreetView(Device item) {
        // The panorama is refreshed only when the item's GPS latitude or longitude differs from
        // the selected device's.
        if (item != null && mSelectedDevice != null && (item.getLatGps() != mSelectedDevice
                .getLatGps() || item
                .getLonGps() != mSelectedDevice.getLonGps())) {
            mMapMethod.showStreetPano(item, iv_map_now);
        }
    }

    @Override
    public void requestData(int type) {
        // Same no-position rule as initData; the loading spinner is hidden so it does not stay on
        // screen when no request is made.
        if (mSelectedDevice != null && mSelectedDevice.getLat() == 0 && mSelectedDevice.getLon
                () == 0) {
            if (loading_progress != null) {
                loading_progress.setVisibility(View.GONE);
            }
            return;
        }
        // The request uses the entity's TerId turned into a string by concatenation.
        mDeviceViewModel.getDeviceLocationMsg(mSingleSelectedEntity.TerId + "");
    }

    @Override
    public void initAlertMsgPushService() {
        // 详情页，不需要加载报警消息
    }
}
