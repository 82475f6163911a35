/*
 * Plays back a device's recorded track on a map. The user picks a range (last trip, last three
 * trips, today, yesterday or custom dates), and the confirm button asks PlaybackDeviceViewModel
 * for the points. An observer copies the points into listDevice, draws the line and starts
 * playing. Playback runs on a single-thread executor in MyThread, which animates one segment at a
 * time and waits on itself until the map animation's callback notifies it. seekBarIndex, count and
 * keepPlaying are shared by that worker, the seek bar, the step buttons and the lifecycle
 * callbacks, and most state changes go through the play/pause checkbox, often fired with
 * performClick.
 */
package com.bj.jhwlkj.ytzc.activity.main.maplocationabout;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.activity.main.moredevicelocation.MoreDeviceLocationActivity;
import com.bj.jhwlkj.ytzc.base.MyOnClickListerer;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.custom.datepickerforplayback.GregorianDatePicker;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.factory.MapMethodFactory;
import com.bj.jhwlkj.ytzc.mapmethod.MapMethodInterface;
import com.bj.jhwlkj.ytzc.util.BaiduMapUtil;
import com.bj.jhwlkj.ytzc.util.LogUtil;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.util.ScreenUtil;
import com.bj.jhwlkj.ytzc.util.permission.PermissionActivity;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceViewModel;
import com.bj.jhwlkj.ytzc.viewmodel.PlaybackDeviceViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import xyz.tangram.arch.ModuleResult;

/**
 * Screen that loads a device's track for a chosen time range and plays it back on the map. It uses
 * the terId and terName extras, plus an optional start_time/end_time pair that triggers a
 * custom-range query at once.
 */
public class PlaybackRouteActivity extends PermissionActivity {
    /**
     * Ninety days in seconds: 90 * 24 * 60 * 60 = 7,776,000.
     */
    private static int three_month = 90 * 24 * 60 * 60;
    /**
     * Held by MyThread from reading seekBarIndex for a step until it has advanced the index, so
     * one step reads and bumps a single value.
     */
    ReentrantLock lock = new ReentrantLock();
    /**
     * The loaded track points, index-aligned with the seek bar: progress i is point i and the
     * maximum is size - 1. The observers refill this same list object instead of replacing it.
     */
    private ArrayList<Device> listDevice = new ArrayList<>();
    /**
     * A single-thread executor runs one submitted MyThread at a time, so a new playback loop
     * queues behind any earlier one that is still running.
     */
    private ExecutorService threadPool = Executors.newSingleThreadExecutor();
    private MapMethodInterface mMapMethod;
    private LinearLayout ll_zomm_by;
    private ImageView iv_show_on_screen_center;
    private RelativeLayout rl_return;
    private TextView tv_playback_real_journey, tv_playback_total_journey, tv_playback_play_speed;//实际 总共 播放速度
    private TextView tv_playback_player_control_and_show_check_addr, tv_playback_player_control_and_show_time;
    private RelativeLayout rl_mapView; //地图父布局
    private LoadingDialog dialog;
    private DeviceViewModel deviceViewModel;
    private PlaybackDeviceViewModel playbackDeviceViewModel;
    private ImageView iv_next_button, iv_previous_button, iv_playback_reset, iv_playback_play_speed;
    private LinearLayout ll_playback_play_reset, ll_playback_play_speed;
    private CheckBox cb_bofang;
    private CheckBox cb_playback_filter_lbs;
    private LinearLayout playback_select_search_type, playback_player_control;
    private RadioGroup radioGroup;
    private RadioButton radiobutton_recently_1route, radiobutton_recently_3route, radiobutton_today_route, radiobutton_yestoday_route, radiobutton_custom_route;
    private RelativeLayout rl_playback_time;
    private TextView tv_playback_start_time, tv_playback_end_time, tv_playback_player_control_and_show_title, tv_playback_player_control_and_show_speed, tv_playback_player_control_and_show_navigation;
    private Button btn_playback_cancel, btn_playback_confirm;
    private SeekBar seekBar;
    private int mapViewHeight;// 地图父布局的高度
    private int mapViewWidth;// 地图父布局的宽度
    private View view_bg;
    /**
     * The three playback speeds the speed button cycles through. The chosen value is passed as the
     * speed argument to startAnimatorForPlayback. initData replaces the default of 20 below with
     * the stored SPEED value, or with speeds[0] if none is stored.
     */
    private int[] speeds = new int[]{500, 5000, 10000};
    private int speed = 20;
    private ImageView iv_head_right;
    private int terid;
    private String diJiCiXinCheng = "11";// 最近行程参数: 11 最近一次, 13 最近三次
    private String timeStart;
    private String timeStop;
    private String TerName;
    private boolean isStartOrEndTimeClick;
    private GregorianDatePicker gregorianDatePicker_startTime, gregorianDatePicker_endTime;
    /**
     * Loop condition of MyThread. It is cleared by pause, by seek-bar touches, by the step
     * buttons, on reaching the last point and in onPause, onStop and onDestroy.
     */
    boolean keepPlaying;

    /**
     * Hands the rl_parent container to mMapMethod and wires the map-type, fit-all and zoom
     * controls. It must run before initView, because initView changes the visibility of view_bg,
     * iv_show_on_screen_center and ll_zomm_by, which are looked up here.
     */
    public void initMap() {
        rl_mapView = ((RelativeLayout) findViewById(R.id.rl_parent));
        view_bg = findViewById(R.id.view_bg);
        // These sizes are read while onCreate is still running. uichange and MyThread read
        // rl_mapView's current size again each time they need it.
        mapViewWidth = rl_mapView.getWidth();
        mapViewHeight = rl_mapView.getHeight();
        mMapMethod.initView(null, rl_mapView);
        mMapMethod.initListen(null, null);
        // Moves the camera to the car 666 ms later on the main thread. Any exception from that
        // call is printed and ignored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mMapMethod.moveCameraToCarLocation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 666);
        // 设置地图类型
        RelativeLayout rl_map_type = (RelativeLayout) findViewById(R.id.rl_map_type);
        final CheckBox cb_map_type = (CheckBox) findViewById(R.id.cb_map_type);
        iv_show_on_screen_center = (ImageView) findViewById(R.id.iv_show_on_screen_center);
        ll_zomm_by = ((LinearLayout) findViewById(R.id.ll_zomm_by));
        RelativeLayout rl_zoomin = (RelativeLayout) findViewById(R.id.rl_zoomin);
        RelativeLayout rl_zoomout = (RelativeLayout) findViewById(R.id.rl_zoomout);
        // A tap on the container only flips the checkbox. The checkbox listener below then
        // switches the map type, so both the container and the box take the same path.
        rl_map_type.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_map_type.setChecked(!cb_map_type.isChecked());
            }
        });
        cb_map_type.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mMapMethod.mapTypeChange(isChecked);
            }
        });

        // Fits the camera to every point of the loaded track. addCustomElementsDemo also clicks
        // this 300 ms after drawing a new track.
        iv_show_on_screen_center.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.moveCameraShowAllPointsForPlayback();
            }
        });
        // rl_zoomin passes false and rl_zoomout passes true to the same zoomOut call. What the
        // flag selects is decided inside mMapMethod.
        rl_zoomin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.zoomOut(false);
            }
        });
        rl_zoomout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.zoomOut(true);
            }
        });
    }

    /**
     * Looks up the selection-panel and player views and sets the starting state: the range panel
     * is hidden, the player controls are shown, and the seek bar and play box stay disabled until
     * an observer receives a track.
     */
    private void initView() {
        rl_return = ((RelativeLayout) findViewById(R.id.rl_return));
        iv_head_right = ((ImageView) findViewById(R.id.iv_head_right));
        iv_head_right.setVisibility(View.VISIBLE);
        iv_head_right.setImageResource(R.drawable.icon_off_large);
        playback_select_search_type = ((LinearLayout) findViewById(R.id.playback_select_search_type));
        dialog = new LoadingDialog(this);
        radioGroup = ((RadioGroup) findViewById(R.id.radioGroup_playback));
        radiobutton_recently_1route = ((RadioButton) findViewById(R.id.radiobutton_recently_1route));
        // This click happens before initListen attaches the group listener. It only checks the
        // button, and PLAY_BACK_SPINNER_SELECT is not written here.
        radiobutton_recently_1route.performClick();
        radiobutton_recently_3route = ((RadioButton) findViewById(R.id.radiobutton_recently_3route));
        radiobutton_today_route = ((RadioButton) findViewById(R.id.radiobutton_today_route));
        radiobutton_yestoday_route = ((RadioButton) findViewById(R.id.radiobutton_yestoday_route));
        radiobutton_custom_route = ((RadioButton) findViewById(R.id.radiobutton_custom_route));
        rl_playback_time = ((RelativeLayout) findViewById(R.id.rl_playback_time));
        tv_playback_start_time = ((TextView) findViewById(R.id.tv_playback_start_time));
        tv_playback_end_time = ((TextView) findViewById(R.id.tv_playback_end_time));
        initDatePicker();
        cb_playback_filter_lbs = ((CheckBox) findViewById(R.id.cb_playback_filter_lbs));
        cb_playback_filter_lbs.setChecked(true);
        btn_playback_cancel = ((Button) findViewById(R.id.btn_playback_cancel));
        btn_playback_confirm = ((Button) findViewById(R.id.btn_playback_confirm));
        playback_player_control = ((LinearLayout) findViewById(R.id.playback_player_control));
        tv_playback_player_control_and_show_title = ((TextView) findViewById(R.id.tv_playback_player_control_and_show_title));
        // The title keeps its layout text when no terName extra was passed.
        if (!TextUtils.isEmpty(TerName)) {
            tv_playback_player_control_and_show_title.setText(TerName);
        }
        tv_playback_player_control_and_show_time = ((TextView) findViewById(R.id.tv_playback_player_control_and_show_time));
        tv_playback_player_control_and_show_speed = ((TextView) findViewById(R.id.tv_playback_player_control_and_show_speed));
        tv_playback_player_control_and_show_navigation = ((TextView) findViewById(R.id.tv_playback_player_control_and_show_navigation));
        tv_playback_player_control_and_show_check_addr = ((TextView) findViewById(R.id.tv_playback_player_control_and_show_check_addr));// 查看地址
        seekBar = ((SeekBar) findViewById(R.id.sb_playback_player_control_and_show_timeline));
        tv_playback_real_journey = ((TextView) findViewById(R.id.tv_playback_real_journey));
        tv_playback_total_journey = ((TextView) findViewById(R.id.tv_playback_total_journey));
        ll_playback_play_speed = ((LinearLayout) findViewById(R.id.ll_playback_play_speed));
        ll_playback_play_reset = ((LinearLayout) findViewById(R.id.ll_playback_play_reset));
        // INVISIBLE rather than GONE keeps the reset button's space in the layout.
        ll_playback_play_reset.setVisibility(View.INVISIBLE);
        tv_playback_play_speed = ((TextView) findViewById(R.id.tv_playback_play_speed));
        iv_playback_play_speed = ((ImageView) findViewById(R.id.iv_playback_play_speed));
        iv_playback_reset = ((ImageView) findViewById(R.id.iv_playback_reset));
        iv_previous_button = ((ImageView) findViewById(R.id.iv_previous_button));
        iv_next_button = ((ImageView) findViewById(R.id.iv_next_button));
        cb_bofang = ((CheckBox) findViewById(R.id.cb_bofang));
        playback_select_search_type.setVisibility(View.GONE);
        view_bg.setVisibility(View.VISIBLE);
        playback_player_control.setVisibility(View.VISIBLE);
        iv_show_on_screen_center.setVisibility(View.VISIBLE);
        ll_zomm_by.setVisibility(View.VISIBLE);
        // Both controls are enabled again by the result observers, which call setEnabled, and by
        // addCustomElementsDemo, which calls setMax, once at least two points arrive.
        seekBar.setEnabled(false);
        cb_bofang.setEnabled(false);
    }

    /**
     * Wires navigation, range selection, the confirm and cancel buttons, the seek bar and
     * parking-point taps. It must run after initView has looked up every view it touches.
     */
    private void initListen() {
        rl_return.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackRouteActivity.this.finish();
            }
        });
        // Opens the multi-device location screen and finishes this one, so pressing back does not
        // return to the playback screen.
        iv_head_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlaybackRouteActivity.this, MoreDeviceLocationActivity.class);
                PlaybackRouteActivity.this.startActivity(intent);
                PlaybackRouteActivity.this.finish();
            }
        });
        // Stores the chosen range as an index from 0 to 4 under PLAY_BACK_SPINNER_SELECT. The
        // confirm button reads that stored value back, not the group. Indices 0 and 1 hide the
        // time fields. Indices 2 and 3 fill them with fixed ranges, and 4 is the custom range.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radiobutton_recently_1route:
                        SPUtils.putInt(PlaybackRouteActivity.this, "PLAY_BACK_SPINNER_SELECT", 0);
                        rl_playback_time.setVisibility(View.GONE);
                        isStartOrEndTimeClick = false;
                        break;
                    case R.id.radiobutton_recently_3route:
                        SPUtils.putInt(PlaybackRouteActivity.this, "PLAY_BACK_SPINNER_SELECT", 1);
                        rl_playback_time.setVisibility(View.GONE);
                        isStartOrEndTimeClick = false;
                        break;
                    case R.id.radiobutton_today_route:
                        SPUtils.putInt(PlaybackRouteActivity.this, "PLAY_BACK_SPINNER_SELECT", 2);
                        isStartOrEndTimeClick = false;
                        rl_playback_time.setVisibility(View.VISIBLE);
                        tv_playback_start_time.setText(BaiduMapUtil.getTodayTime());
                        tv_playback_end_time.setText(BaiduMapUtil.getNowTime());
                        break;
                    case R.id.radiobutton_yestoday_route:
                        SPUtils.putInt(PlaybackRouteActivity.this, "PLAY_BACK_SPINNER_SELECT", 3);
                        isStartOrEndTimeClick = false;
                        rl_playback_time.setVisibility(View.VISIBLE);
                        tv_playback_start_time.setText(BaiduMapUtil.getYestodayTime());
                        // The end time is the text before the first space of getYestodayTime (its
                        // date part) with " 23:59" appended, so the range ends at the last minute
                        // of that day.
                        tv_playback_end_time.setText(BaiduMapUtil.getYestodayTime().split(" ")[0] + " 23:59");
                        break;
                    case R.id.radiobutton_custom_route:
                        SPUtils.putInt(PlaybackRouteActivity.this, "PLAY_BACK_SPINNER_SELECT", 4);
                        rl_playback_time.setVisibility(View.VISIBLE);
                        // When a time field was tapped to reach this case, the flag is true and
                        // the fields keep their text, so the picker opens on the value the user
                        // was looking at.
                        if (!isStartOrEndTimeClick) {
                            // 不是由点击时间触发时, 默认显示本周至今
                            tv_playback_start_time.setText(BaiduMapUtil.getFirstDayOfWeekTime());
                            tv_playback_end_time.setText(BaiduMapUtil.getNowTime());
                        }
                        break;
                }
            }
        });
        // A tap on the start field first switches the range to custom. performClick runs the group
        // listener immediately, and the flag set just before tells it to keep the current text.
        tv_playback_start_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!radiobutton_custom_route.isChecked()) {
                    isStartOrEndTimeClick = true;
                    radiobutton_custom_route.performClick();
                }
                // Opens the picker on the field's current text and hides the range panel. The
                // picker's result handler in initDatePicker shows the panel again.
                gregorianDatePicker_startTime.show(tv_playback_start_time.getText().toString());
                playback_select_search_type.setVisibility(View.GONE);
            }
        });
        tv_playback_end_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!radiobutton_custom_route.isChecked()) {
                    isStartOrEndTimeClick = true;
                    radiobutton_custom_route.performClick();
                }
                gregorianDatePicker_endTime.show(tv_playback_end_time.getText().toString());
                playback_select_search_type.setVisibility(View.GONE);
            }
        });
        // The two filterLbs values, 2 when checked and 0 when not, are sent unchanged as the
        // filter argument of both playback queries.
        cb_playback_filter_lbs.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (cb_playback_filter_lbs.isChecked()) {
                    filterLbs = 2;
                } else {
                    filterLbs = 0;
                }
            }
        });
        // Cancel goes back to the player when a track is already loaded. With no track loaded
        // there is nothing to go back to, so the activity finishes.
        btn_playback_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listDevice.size() > 0) {// 如果本来有请求成功的情况
                    playback_select_search_type.setVisibility(View.GONE);
                    view_bg.setVisibility(View.VISIBLE);
                    playback_player_control.setVisibility(View.VISIBLE);
                    iv_show_on_screen_center.setVisibility(View.VISIBLE);
                    ll_zomm_by.setVisibility(View.VISIBLE);
                } else if (listDevice.size() < 1) {
                    finish();
                }
            }
        });
        btn_playback_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks less than 300 ms after the last accepted one are dropped. Example: clicks
                // at 1000 ms and 1200 ms give a gap of 200, so only the first sends a query.
                if (System.currentTimeMillis() - lastConfirmTime > 300) {// 防止重复点击
                    lastConfirmTime = System.currentTimeMillis();
                    // Any earlier query is cancelled before a new one is posted. A result reported
                    // as com.android.volley.CancelRequestError is only logged by the observers,
                    // with no toast.
                    playbackDeviceViewModel.cancelHttpRequest();// 取消之前的请求
                    // The query runs 100 ms later. It reads the range from preferences, so a value
                    // stored just before performClick (as onCreate does) is seen.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int index = SPUtils.getInt(PlaybackRouteActivity.this, "PLAY_BACK_SPINNER_SELECT", 0);// 历史轨迹选择项数
                            LogUtil.e("queren", "" + index);
                            switch (index) {
                                case 0:
                                    if (dialog != null) {
                                        dialog.show();
                                    }
                                    diJiCiXinCheng = "11";
                                    playbackDeviceViewModel.getPlaybackDeviceListFromRoute(terid, filterLbs, diJiCiXinCheng);
                                    break;
                                case 1:
                                    if (dialog != null) {
                                        dialog.show();
                                    }
                                    diJiCiXinCheng = "13";
                                    playbackDeviceViewModel.getPlaybackDeviceListFromRoute(terid, filterLbs, diJiCiXinCheng);
                                    break;
                                default:
                                    // Indices 2 to 4 (today, yesterday, custom) all query by the
                                    // text of the two time fields, whichever way that text was
                                    // filled.
                                    if (index > 1) {
                                        try {
                                            timeStart = tv_playback_start_time.getText().toString();
                                            timeStop = tv_playback_end_time.getText().toString();
                                            // Both fields hold "yyyy-MM-dd HH:mm"; a trip row's
                                            // trailing seconds are left unparsed.
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                            Date timeStartDate = sdf.parse(timeStart);
                                            Date timeStopDate = sdf.parse(timeStop);
                                            LogUtil.e("date---1", "tv_route_start_time= " + timeStart + ",tv_route_end_time= " + timeStop);
                                            // A start equal to the end passes this check. Only a
                                            // start strictly later than the end is refused, and a
                                            // toast is shown.
                                            if (timeStartDate.getTime() > timeStopDate.getTime()) {// 开始时间晚于结束时间
                                                MyToast.makeText(R.string.starttime_not_greater_endtime);
                                                return;
                                            } else if (sdf.parse(BaiduMapUtil.get90DaysAgoTime() + ":00").getTime() > timeStartDate.getTime()) {// 开始时间早于90天前
                                                MyToast.makeText(R.string.beyond_the_limit_of_time);
                                                return;
                                            }
                                            // The loading dialog is shown only after both checks
                                            // pass. A refused range, or text that fails to parse,
                                            // sends no request and leaves the dialog hidden.
                                            if (dialog != null) {
                                                dialog.show();
                                            }
                                            playbackDeviceViewModel.getPlaybackDeviceListFromStartAndEndTime(terid, filterLbs, timeStart, timeStop);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                            }
                        }
                    }, 100);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            // On release, and only for tracks of more than two points, this shows the released
            // point. If the drag had paused playback, it resumes it. When play stays off, count is
            // set to the released index and an address lookup for it starts.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listDevice != null && listDevice.size() > 2) {
                    preStatus = 2;
                    if (isFromTuoDongBoFang) {
                        // The box was unchecked by onProgressChanged during the drag. performClick
                        // turns it back on and fires its click handling. seekBarIndex is set to
                        // the released progress just after, and the worker started by the resume
                        // begins with a 100 ms sleep.
                        if (preTuoDongBoFangStatues) {
                            cb_bofang.performClick();
                            LogUtil.e("text-cb", "2,seekBarIndex = " + seekBarIndex + ",listDevice = " + listDevice.size() + ",seekbarmax = " + seekBar.getMax());
                        }
                    }
                    seekBarIndex = seekBar.getProgress();
                    setAddressText(listDevice.get(seekBarIndex));
                    if (!cb_bofang.isChecked()) {
                        count = seekBarIndex;
                        tv_playback_player_control_and_show_check_addr.performClick();
                        LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===8");
                    }
                    if (seekBarIndex == listDevice.size()) {
                        seekBarIndex--;
                    }
                }
            }

            // Stops any running loop and records the progress where the drag began, as the
            // reference point for its direction.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                keepPlaying = false;
                starti = seekBar.getProgress();
            }

            // Only user drags are handled, so the setProgress calls made by MyThread and the step
            // buttons do not start drag animations here.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (listDevice != null && listDevice.size() > 1 && fromUser) {
                    tuodongi = seekBar.getProgress();
                    if (tuodongi > -1) {
                        seekBarIndex = tuodongi;
                        // The direction comes from the previous progress. Example: starti 5 and a
                        // drag to 8 moves forward and animates point 7 to 8, while a later drag to
                        // 3 moves in reverse and animates point 4 to 3.
                        if (tuodongi - starti > 0) {
                            isfanfangxiang = false;
                        } else {
                            isfanfangxiang = true;
                        }
                        tuodongbofang();
                        starti = tuodongi;
                        // setChecked does not fire click handling, so this pause skips the
                        // animator cancel and the address lookup. preTuoDongBoFangStatues records
                        // that playback has to resume on release.
                        if (cb_bofang.isChecked()) {
                            cb_bofang.setChecked(false);
                            keepPlaying = false;
                            preTuoDongBoFangStatues = true;
                        }
                        isFromTuoDongBoFang = true;
                    }
                }
            }
        });
        // Called with the tapped parking-point Device. It sets isClickFromParkingPointMark so the
        // address observer fills the bubble instead of the player text, and then starts the
        // address lookup.
        mMapMethod.getParkingPointDevice(new MyOnClickListerer() {// 点击停车点需要显示停车时长, 停留地址等信息

            @Override
            public void onClick(Object object) {
                bubbleDevice = (Device) object;
                isClickFromParkingPointMark = true;
                deviceViewModel.getAddressForLatLng(bubbleDevice.getLatGps(), bubbleDevice.getLonGps());
                // The bubble view is inflated once and its child views are cached in fields. Later
                // taps reuse the same views and only replace their text.
                if (mBubbleWindow == null) {
                    mBubbleWindow = View.inflate(PlaybackRouteActivity.this, R.layout.window_for_parking_point_bubble, null);
                    mBubbleWindow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    rl_content = (RelativeLayout) mBubbleWindow.findViewById(R.id.rl_content);
                    rl_Background = (RelativeLayout) mBubbleWindow.findViewById(R.id.rl1);
                    tv_window_bubble_title = (TextView) mBubbleWindow.findViewById(R.id.tv_window_bubble_title);
                    tv_window_bubble_endtime = (TextView) mBubbleWindow.findViewById(R.id.tv_window_bubble_endtime);
                    tv_window_bubble_hour = (TextView) mBubbleWindow.findViewById(R.id.tv_window_bubble_hour);
                    window_bubble_hour = (TextView) mBubbleWindow.findViewById(R.id.window_bubble_hour);
                    tv_window_bubble_day = (TextView) mBubbleWindow.findViewById(R.id.tv_window_bubble_day);
                    window_bubble_day = (TextView) mBubbleWindow.findViewById(R.id.window_bubble_day);
                    tv_window_bubble_minute = (TextView) mBubbleWindow.findViewById(R.id.tv_window_bubble_minute);
                    tv_window_bubble_seconds = (TextView) mBubbleWindow.findViewById(R.id.tv_window_bubble_seconds);
                    tv_window_bubble_address = (TextView) mBubbleWindow.findViewById(R.id.tv_window_bubble_address);
                }
                tv_window_bubble_title.setText(TerName);// 设备名称
                tv_window_bubble_endtime.setText(bubbleDevice.getLocateTime());// 结束时间
                int stayTime = bubbleDevice.getStayTime();
                // stayTime is in seconds. Example: 93784 gives 1 day (93784 / 3600 / 24), 2 hours
                // (26 % 24), 3 minutes (1563 % 60) and 4 seconds. The day and hour rows are hidden
                // when their value is zero, while minutes and seconds always show.
                int days = stayTime / 3600 / 24;
                int hours = stayTime / 3600 % 24;
                if (days != 0) {
                    tv_window_bubble_day.setText(days + "");
                    tv_window_bubble_day.setVisibility(View.VISIBLE);
                    window_bubble_day.setVisibility(View.VISIBLE);
                } else {
                    tv_window_bubble_day.setVisibility(View.GONE);
                    window_bubble_day.setVisibility(View.GONE);
                }
                if (hours != 0) {
                    tv_window_bubble_hour.setText(hours + "");
                    tv_window_bubble_hour.setVisibility(View.VISIBLE);
                    window_bubble_hour.setVisibility(View.VISIBLE);
                } else {
                    tv_window_bubble_hour.setVisibility(View.GONE);
                    window_bubble_hour.setVisibility(View.GONE);
                }
                tv_window_bubble_minute.setText(stayTime / 60 % 60 + "");
                tv_window_bubble_seconds.setText(stayTime % 60 + "");
            }
        });
    }

    /**
     * Dispatches clicks by view id for play/pause, previous, next, reset, speed and address
     * lookup. Several of its branches fire cb_bofang with performClick to pause playback first.
     */
    public void MyonClick(View view) {
        switch (view.getId()) {
            case R.id.cb_bofang:
                isPlay = true;
                if (listDevice != null && listDevice.size() > 0) {
                    // Play branch: it clears the address text, removes the previous line according
                    // to preStatus and removes the playback marker. At the last point it rewinds
                    // to index 0 first, then starts a new MyThread on the executor.
                    if (cb_bofang.isChecked()) {//播放
                        tv_playback_player_control_and_show_check_addr.setText("");
                        LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===4");
                        mMapMethod.clearLines(preStatus);
                        mMapMethod.removeMarkerForPlayback();
                        if (seekBarIndex == seekBar.getMax()) {
                            mMapMethod.clearLines(1);
                            seekBar.setProgress(0);
                            seekBarIndex = 0;
                        }
                        keepPlaying = true;
                        threadPool.execute(new MyThread());
                        preStatus = 1;
                    } else {//暂停
                        preStatus = 2;
                        mMapMethod.cancelAnimatorForPlayback();
                        count = seekBar.getProgress();
                        keepPlaying = false;
                        LogUtil.e("count", count + "暂停" + "size=" + listDevice.size() + "max=" + seekBar.getMax());
                        if (count != seekBar.getMax()) {
                            count++;
                        }
                        if (count < listDevice.size()) {
                            setAddressText(listDevice.get(count));
                            tv_playback_player_control_and_show_check_addr.performClick();
                            LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===5");
                        }
                        preTuoDongBoFangStatues = false;
                    }
                }
                break;
            // While playing, "next" only pauses. Otherwise it steps one point forward and animates
            // the segment from count - 1 to count. At the last index it shows the end-point toast
            // and does nothing else.
            case R.id.iv_next_button:
                if (cb_bofang.isChecked()) {
                    cb_bofang.performClick();
                    LogUtil.e("text-cb", 6);
                } else {
                    count = seekBar.getProgress();
                    if (listDevice.size() < 1) {
                        return;
                    }
                    if (count == listDevice.size() - 1) {
                        MyToast.makeText(R.string.end_point);
                        return;
                    }
                    cb_bofang.setChecked(false);
                    keepPlaying = false;
                    count++;
                    seekBar.setProgress(count);
                    seekBarIndex = count;
                    setAddressText(listDevice.get(count));
                    tv_playback_player_control_and_show_check_addr.performClick();
                    LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===3");
                    isfanfangxiang = false;
                    duandianbofang();
                    preStatus = 2;
                }
                break;
            // The first-point check runs before the playing check, so at index 0 "previous" toasts
            // even while playing. Otherwise it pauses, or steps back one point and animates the
            // segment from count + 1 to count in reverse.
            case R.id.iv_previous_button:
                count = seekBar.getProgress();
                if (listDevice.size() < 1) {
                    return;
                }
                if (count < 1) {
                    MyToast.makeText(R.string.first_point);
                    return;
                }
                if (cb_bofang.isChecked()) {
                    cb_bofang.performClick();
                    LogUtil.e("text-cb", 5);
                } else {
                    cb_bofang.setChecked(false);
                    keepPlaying = false;
                    count--;
                    seekBar.setProgress(count);
                    seekBarIndex = count;
                    setAddressText(listDevice.get(count));
                    tv_playback_player_control_and_show_check_addr.performClick();
                    LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===2");
                    isfanfangxiang = true;
                    duandianbofang();
                    preStatus = 2;
                }
                break;
            // Stops playback and swaps the player controls for the range selection panel.
            // listDevice keeps the current track, so cancel can come back to it.
            case R.id.ll_playback_play_reset:// 重置按钮
                keepPlaying = false;
                if (cb_bofang.isChecked()) {
                    cb_bofang.performClick();
                    LogUtil.e("text-cb", 4);
                }
                view_bg.setVisibility(View.GONE);
                playback_player_control.setVisibility(View.GONE);
                iv_show_on_screen_center.setVisibility(View.GONE);
                ll_zomm_by.setVisibility(View.GONE);
                playback_select_search_type.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_playback_play_speed:
                // Cycles speeds[0] to speeds[1] to speeds[2] and back to speeds[0]. Any other
                // value, such as the field default of 20, goes to speeds[0]. The choice is saved
                // under SPEED for the next visit.
                if (speed == speeds[0]) {
                    speed = speeds[1];
                    iv_playback_play_speed.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_speed2x));
                    tv_playback_play_speed.setText(getS(R.string.playback_player_and_show_speed_2x));
                } else if (speed == speeds[1]) {
                    speed = speeds[2];
                    iv_playback_play_speed.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_speed3x));
                    tv_playback_play_speed.setText(getS(R.string.playback_player_and_show_speed_3x));
                } else {
                    speed = speeds[0];
                    iv_playback_play_speed.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_speed1x));
                    tv_playback_play_speed.setText(getS(R.string.playback_player_and_show_speed_1x));
                }
                SPUtils.putInt(this, "SPEED", speed);
                break;
            // Pauses first, then looks up the address of point count. The lookup is skipped when
            // the list is empty, the point is null or either coordinate is exactly 0. The result
            // is written into this same text view by mAddressFromLatLngObserve.
            case R.id.tv_playback_player_control_and_show_check_addr:
                if (cb_bofang.isChecked()) {
                    cb_bofang.performClick();
                    LogUtil.e("text-cb", 3);
                }
                if (!(listDevice.size() > 0 && listDevice.get(count) != null
                         && listDevice.get(count).getLatGps() !=0
                         && listDevice.get(count).getLonGps() !=0)) {
                    return;
                } else {
                    deviceViewModel.getAddressForLatLng(listDevice.get(count).getLatGps(), listDevice.get(count).getLonGps());
                    LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===1");
                }
                break;
        }
    }

    /**
     * Handles the date-range query result. A usable track needs at least two points. On success it
     * enables play, resets the seek bar, shows the player, refills listDevice and hands the points
     * to addCustomElementsDemo, which draws them and starts playback. Otherwise the error string
     * picks a timeout toast, a silent cancel or a no-data toast.
     */
    private Observer<ModuleResult<HashMap<String, Object>>> mDeviceListFromStartAndEndTimeObserve = new Observer<ModuleResult<HashMap<String, Object>>>() {

        @Override
        public void onChanged(@Nullable ModuleResult<HashMap<String, Object>> results) {
            try {
                // Counts every delivered result, whether it succeeds or fails. The count is only
                // written to the log.
                time_out_count++;
                HashMap<String, Object> result = results.data;
                if (result != null) {
                    String errorOrCancel = (String) result.get("result_error_or_cancel");
                    ArrayList<Device> listdata = (ArrayList<Device>) result.get("result_array");
                    if (listdata != null && listdata.size() > 1) {
                        cb_bofang.setEnabled(true);// 解锁暂停/播放
                        preStatus = 1;
                        mMapMethod.clearLines(preStatus);// 清理
                        seekBarIndex = 0;
                        seekBar.setProgress(0);
                        seekBar.setEnabled(false);
                        playback_select_search_type.setVisibility(View.GONE);
                        view_bg.setVisibility(View.VISIBLE);
                        playback_player_control.setVisibility(View.VISIBLE);
                        iv_show_on_screen_center.setVisibility(View.VISIBLE);
                        ll_zomm_by.setVisibility(View.VISIBLE);
                        // Clearing and refilling keeps the same list instance that MyThread, the
                        // seek bar and the handlers read.
                        listDevice.clear();
                        listDevice.addAll(listdata);
                        addCustomElementsDemo(listdata);
                        LogUtil.e("time_out-0", "listdata= " + time_out_count);
                    } else {
                        if ("com.android.volley.TimeoutError".equals(errorOrCancel)) {
                            MyToast.makeText(getS(R.string.thistime_time_out));
                            LogUtil.e("time_out-1", "time_out= " + time_out_count);
                        } else if ("com.android.volley.CancelRequestError".equals(errorOrCancel)) {
                            LogUtil.e("time_out-2", "cancel= " + time_out_count);
                        } else {
                            MyToast.makeText(getS(R.string.playback_result_null));
                            LogUtil.e("time_out-3", "result_null= " + time_out_count);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try block, so the dialog is dismissed on success, on failure and when
            // an exception (for example a null results) was caught and printed.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };
    /**
     * Handles the last-trip and last-three-trips query result the same way as the date-range
     * observer, without the result counter.
     */
    private Observer<ModuleResult<HashMap<String, Object>>> mDeviceListFromRouteObserve = new Observer<ModuleResult<HashMap<String, Object>>>() {

        @Override
        public void onChanged(@Nullable ModuleResult<HashMap<String, Object>> results) {
            try {
                HashMap<String, Object> result = results.data;
                if (result != null) {
                    String errorOrCancel = (String) result.get("result_error_or_cancel");
                    ArrayList<Device> listdata = (ArrayList<Device>) result.get("result_array");
                    if (listdata != null && listdata.size() > 1) {
                        cb_bofang.setEnabled(true);// 解锁暂停/播放
                        preStatus = 1;
                        mMapMethod.clearLines(preStatus);// 清理
                        seekBarIndex = 0;
                        seekBar.setProgress(0);
                        seekBar.setEnabled(false);
                        playback_select_search_type.setVisibility(View.GONE);
                        view_bg.setVisibility(View.VISIBLE);
                        playback_player_control.setVisibility(View.VISIBLE);
                        iv_show_on_screen_center.setVisibility(View.VISIBLE);
                        ll_zomm_by.setVisibility(View.VISIBLE);
                        listDevice.clear();
                        listDevice.addAll(listdata);
                        addCustomElementsDemo(listdata);
                    } else {
                        if ("com.android.volley.TimeoutError".equals(errorOrCancel)) {
                            MyToast.makeText(getS(R.string.thistime_time_out));
                            LogUtil.e("time_out-11", "time_out");
                        } else if ("com.android.volley.CancelRequestError".equals(errorOrCancel)) {
                            LogUtil.e("time_out-22", "cancel");
                        } else {
                            MyToast.makeText(getS(R.string.playback_result_null));
                            LogUtil.e("time_out-33", "result_null");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };
    private int time_out_count;
    /**
     * Time of the last accepted confirm click, in milliseconds. It is used for the 300 ms
     * repeat-click guard.
     */
    private long lastConfirmTime;
    private Device bubbleDevice;
    RelativeLayout rl_content;
    RelativeLayout rl_Background;
    TextView tv_window_bubble_title, tv_window_bubble_endtime, tv_window_bubble_hour, window_bubble_hour, tv_window_bubble_day, window_bubble_day, tv_window_bubble_minute, tv_window_bubble_seconds, tv_window_bubble_address;
    /**
     * Routes the next address result to the parking bubble when true, or to the player's address
     * text when false. The address observer resets it after filling the bubble.
     */
    private boolean isClickFromParkingPointMark;
    private boolean isPlay;
    private boolean isFromTuoDongBoFang;
    /**
     * True when a drag paused running playback, so onStopTrackingTouch has to resume it. A manual
     * pause or the end-of-track message clears it.
     */
    private boolean preTuoDongBoFangStatues;
    /**
     * Set when onPause stopped playback, so onResume starts it again.
     */
    private boolean isFromPausePause;

    /**
     * 拖动滚动条, 播放轨迹
     */
    private void tuodongbofang() {
        // Animates the one segment crossed by the latest drag step. Reverse runs from tuodongi + 1
        // to tuodongi and is skipped at the maximum, which has no later point. Forward runs from
        // tuodongi - 1 to tuodongi and is skipped at 0. Reaching 0 in reverse also clears the line
        // with status 1.
        if (isfanfangxiang)//倒退
        {
            if (tuodongi != seekBar.getMax()) {
                if (tuodongi <= 0) {
                    mMapMethod.clearLines(1);
                }
                uichange(listDevice.get(tuodongi + 1), listDevice.get(tuodongi));
            }
        } else//前进
        {
            if (tuodongi != 0) {
                uichange(listDevice.get(tuodongi - 1), listDevice.get(tuodongi));
            }
        }
    }

    /**
     * Direction of the last drag or step: true for reverse. It is passed to
     * startAnimatorForPlayback by uichange.
     */
    private boolean isfanfangxiang;//是否反方向播放
    /**
     * Seek-bar progress reached by the current drag.
     */
    int tuodongi;


    /**
     * 点击上一点或下一点后, 播放相邻两点之间的一段
     */
    private void duandianbofang() {
        // The neighbour index always exists here. "Next" only reaches this after an increment from
        // at most size - 2, so seekBarIndex is at least 1. "Previous" only reaches this after a
        // decrement from at most size - 1, so seekBarIndex + 1 is in range.
        if (isfanfangxiang) {//倒退
            uichange(listDevice.get(seekBarIndex + 1), listDevice.get(seekBarIndex));
        } else {//前进
            uichange(listDevice.get(seekBarIndex - 1), listDevice.get(seekBarIndex));
        }
    }

    /**
     * 从一点移动到另一点, 并重画已走过的轨迹
     *
     * @param startDevice 起点
     * @param endDevice 终点
     */
    private void uichange(final Device startDevice, final Device endDevice) {
        // Runs on the UI thread because callers may be off it and the map and views are touched.
        // If the end point falls outside the map container, the camera is moved to it first.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Point startPoint = mMapMethod.mapLatlngToScreenLocation(startDevice);
                Point endPoint = mMapMethod.mapLatlngToScreenLocation(endDevice);
                if (rl_mapView == null) {
                    rl_mapView = (RelativeLayout) findViewById(R.id.rl_parent);
                }
                int rl_mapViewWidth = rl_mapView.getWidth();
                int rl_mapViewHeight = rl_mapView.getHeight();
                if (endPoint.x < 0 || endPoint.x > rl_mapViewWidth || endPoint.y < 0 || endPoint.y > rl_mapViewHeight) {
                    mMapMethod.animateCamera(endDevice);
                }
                // The line runs from point 0 through seekBarIndex inclusive. Example: seekBarIndex
                // 3 draws points 0 to 3. The inner test always holds, given the loop bound.
                List<Device> lines = new ArrayList<>();
                for (int i = 0; i < seekBarIndex + 1; i++) {
                    if (i <= seekBarIndex) {
                        lines.add(listDevice.get(i));
                    }
                }
                try {
                    mMapMethod.drawGreenLine(lines);
                    // The empty listener means nothing waits for this animation to finish, unlike
                    // MyThread, which blocks until its listener fires.
                    mMapMethod.startAnimatorForPlayback(startDevice, endDevice, PlaybackRouteActivity.this, true, isfanfangxiang, speed,
                             startPoint, endPoint, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setAddressText(endDevice);
            }
        });
    }

    /**
     * Index of the point the worker animates from, and the manual position after drags and steps.
     * MyThread, the seek bar and the step buttons all read and write it.
     */
    int seekBarIndex = 0;
    /**
     * Point index used while paused or stepping, for address lookups and the end-of-track message.
     */
    int count = 0;// 当前进度

    // 逐段播放轨迹, 每段动画结束后由回调唤醒继续下一段
    private class MyThread implements Runnable {
        /**
         * True only for the first segment this worker passes to startAnimatorForPlayback, then
         * cleared on the UI thread.
         */
        private boolean isInit = true;
        /**
         * Keeps a reference to the worker itself, because inside the anonymous runnables and
         * listeners "this" would mean those objects. It is the monitor used for wait and notify.
         */
        private MyThread myThread = this;
        /**
         * Time of the last camera move, in milliseconds. The camera follows an off-screen point at
         * most once per 500 ms.
         */
        private long tempTime;

        public MyThread() {

        }

        @Override
        @SuppressLint("NewApi")
        public void run() {
            try {
                // Delay before the loop starts, so values set right after the worker is submitted
                // (such as seekBarIndex on seek-bar release) are in place.
                SystemClock.sleep(100);
                while (keepPlaying) {
                    // At the last point the loop is stopped and message 73 asks mHandler to finish
                    // up on the main thread. The rest of this pass reaches the continue below, and
                    // the loop test then fails.
                    if (seekBarIndex == seekBar.getMax()) {
                        keepPlaying = false;
                        LogUtil.e("text-getMax1", seekBarIndex);
                        seekBar.setProgress(seekBarIndex);
                        count = seekBarIndex;
                        Message msg = mHandler.obtainMessage();
                        msg.what = 73;
                        mHandler.sendMessage(msg);
                        LogUtil.e("text-getMax", seekBarIndex);
                    }
                    lock.lock();
                    int stepIndex = seekBarIndex;
                    List<Device> lines = new ArrayList<>();
                    for (int i = 0; i < seekBarIndex + 2; i++) {
                        if (i <= seekBarIndex) {
                            lines.add(listDevice.get(i));
                        }
                    }
                    if (seekBarIndex < listDevice.size()) {
                        if (seekBarIndex == seekBar.getMax()) {
                            // 防止越界
                            continue;
                        }
                        // One segment is animated per pass, from seekBarIndex to seekBarIndex + 1.
                        // Example with three points (max 2): it plays 0 to 1, then 1 to 2, and
                        // then the index equals the maximum and the loop ends.
                        final Device tempDevice1 = listDevice.get(seekBarIndex);
                        final Device tempDevice2 = listDevice.get(seekBarIndex + 1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Point startPoint = mMapMethod.mapLatlngToScreenLocation(tempDevice1);
                                Point endPoint = mMapMethod.mapLatlngToScreenLocation(tempDevice2);
                                if (rl_mapView == null) {
                                    rl_mapView = (RelativeLayout) findViewById(R.id.rl_parent);
                                }
                                int rl_mapViewWidth = rl_mapView.getWidth();
                                int rl_mapViewHeight = rl_mapView.getHeight();
                                if (endPoint.x < 0 || endPoint.x > rl_mapViewWidth || endPoint.y < 0 || endPoint.y > rl_mapViewHeight) {
                                    if (System.currentTimeMillis() - tempTime > 500) {
                                        mMapMethod.animateCamera(tempDevice2);
                                        tempTime = System.currentTimeMillis();
                                    }
                                }
                                mMapMethod.startAnimatorForPlayback(tempDevice1, tempDevice2, PlaybackRouteActivity.this, isInit, false, speed,
                                         startPoint, endPoint, new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The worker is blocked in wait below until this
                                                // listener fires, so the next segment does not start
                                                // before this one's animation reports back.
                                                synchronized (myThread) {
                                                    myThread.notify();
                                                }
                                            }
                                        }, false);
                                setAddressText(tempDevice2);
                                isInit = false;
                            }
                        });
                        synchronized (myThread) {
                            myThread.wait();
                        }
                    } else {
                        // When the index is at or past the list size, it is stepped back to the
                        // last point on the UI thread, and that point is shown with a playback
                        // marker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Device tempDevice = listDevice.get(--seekBarIndex);
                                setAddressText(tempDevice);
                                mMapMethod.addMarkerForPlayback(tempDevice);
                            }
                        });
                    }
                    // A drag that moved the index meanwhile keeps its value.
                    if (seekBarIndex == stepIndex) {
                        seekBarIndex++;
                    }
                    lock.unlock();
                    // The progress is updated only for indices still inside the list, so the seek
                    // bar always points at an existing point.
                    if (seekBarIndex < listDevice.size()) {
                        seekBar.setProgress(seekBarIndex);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    View mBubbleWindow = null;// 停车点气泡窗口

    /**
     * Fills the player's time, speed and locate-type fields from one point. With at least two
     * points, it also shows the point's mileage and the last point's mileage as the total. Any
     * exception is printed and swallowed.
     */
    private void setAddressText(Device tempDevice) {
        try {
            tv_playback_player_control_and_show_time.setText(tempDevice.getLocateTime());
            tv_playback_player_control_and_show_speed.setText(tempDevice.getRate());
            tv_playback_player_control_and_show_navigation.setText(tempDevice.getLocateType());
            if (listDevice != null && listDevice.size() >= 2) {
                tv_playback_real_journey.setText((tempDevice.getMileage()) + "km");
                tv_playback_total_journey.setText(listDevice.get(listDevice.size() - 1).getMileage() + "km");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both view models are scoped to this activity, and the observers are bound to its lifecycle,
     * so results arrive on the main thread only while the activity is active.
     */
    private void initModel() {
        playbackDeviceViewModel = ViewModelProviders.of(this).get(PlaybackDeviceViewModel.class);
        playbackDeviceViewModel.getPlaybackDeviceListFromStartAndEndTimeResult.observe(this, mDeviceListFromStartAndEndTimeObserve);
        playbackDeviceViewModel.getPlaybackDeviceListFromRouteResult.observe(this, mDeviceListFromRouteObserve);
        deviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        deviceViewModel.getAddressResult.observe(this, mAddressFromLatLngObserve);
    }

    /**
     * Puts a looked-up address either into the parking bubble or into the player's address text.
     * Empty results and the literal text "null" are ignored.
     */
    private Observer<ModuleResult<String>> mAddressFromLatLngObserve = new Observer<ModuleResult<String>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<String> results) {
            String address = results.data;
            if (!"null".equals(address) && !TextUtils.isEmpty(address)) {
                if (isClickFromParkingPointMark) {
                    tv_window_bubble_address.setText(getSpannableStringBuilder(ContextCompat.getColor(PlaybackRouteActivity.this, R.color.playback_title_color), getS(R.string.address_text) + address));
                    // The bubble background height is sized from the wrapped text. Example: text
                    // 400 px wide against a 192 dp width of 384 px gives ceil(1.04) = 2 lines.
                    // With contentHeight 100 and line height 30, that is ceil(100 + 60 + 6) = 166.
                    rl_content.measure(0, 0);
                    int contentHeight = rl_content.getMeasuredHeight();
                    tv_window_bubble_address.measure(0, 0);
                    int addressHeight = tv_window_bubble_address.getMeasuredHeight();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_Background.getLayoutParams();
                    float measureText = tv_window_bubble_address.getPaint().measureText(getS(R.string.address_text) + address);
                    double count = Math.ceil(measureText / ScreenUtil.dip2px(PlaybackRouteActivity.this, 192.0F));
                    layoutParams.height = (int) Math.ceil(contentHeight + addressHeight * count + addressHeight * 0.2);
                    LogUtil.e("height-1", "measureText =" + measureText + ",count =" + count + ",contentHeight =" + contentHeight + ",addressHeight = " + addressHeight);
                    rl_Background.setLayoutParams(layoutParams);
                    if (bubbleDevice != null) {
                        // The bubble is shown only when a tapped parking point is known.
                        mMapMethod.showWindowAndMoveCamera(bubbleDevice, true, mBubbleWindow, -1);
                    }
                    isClickFromParkingPointMark = false;
                } else {
                    tv_playback_player_control_and_show_check_addr.setText(address);
                }
                // Here count is the field, because the local double count only exists inside the
                // bubble branch.
                LogUtil.e("text", count + "暂停" + "size=" + listDevice.size() + "max=" + seekBar.getMax());
                LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===6");
            }
        }
    };

    /**
     * Progress where the current drag began, updated after every drag step to find the direction
     * of the next one.
     */
    int starti = 0;

    /**
     * 查询到可以播放的轨迹后, 画出轨迹并开始播放
     */
    public void addCustomElementsDemo(ArrayList<Device> listDevice) {
        // Over 2000 points: a toast asks for a shorter range, and nothing is drawn. From 2 to 2000
        // points: it draws the line, fits the camera 300 ms later, starts playback by clicking
        // play, enables the controls and sets the seek bar maximum to size - 1 (120 points give
        // max 119). Fewer than 2 points removes the line and disables the controls.
        int size = listDevice.size();
        if (size > 2000) {
            MyToast.makeText(getS(R.string.shorten_the_time));
            return;
        } else if (size >= 2) {// 画线
            mMapMethod.drawPlaybackLine(listDevice);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_show_on_screen_center.performClick();
                }
            }, 300);
            cb_bofang.performClick();
            LogUtil.e("text-cb", 1);
            iv_previous_button.setEnabled(true);
            iv_next_button.setEnabled(true);
            seekBar.setEnabled(true);
            seekBar.setMax(listDevice.size() - 1);
        } else {
            mMapMethod.removePlaybackLine();
            cb_bofang.setClickable(false);
            seekBar.setEnabled(false);
            iv_previous_button.setEnabled(false);
            iv_next_button.setEnabled(false);
            MyToast.makeText(getS(R.string.thistime_no_record));
        }
    }

    /**
     * Creates the start and end pickers. Each is limited from the given literal up to the current
     * time at creation. A non-empty choice is written to its field, and the range panel is shown
     * again in either case.
     */
    private void initDatePicker() {
        gregorianDatePicker_startTime = new GregorianDatePicker(PlaybackRouteActivity.this, new GregorianDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time)) {
                    tv_playback_start_time.setText(time);
                }
                playback_select_search_type.setVisibility(View.VISIBLE);
            }
        }, "2016-01-01 00:00", BaiduMapUtil.getNowTime());
        gregorianDatePicker_startTime.showSpecificTime(true);
        gregorianDatePicker_startTime.setIsLoop(true);
        gregorianDatePicker_endTime = new GregorianDatePicker(PlaybackRouteActivity.this, new GregorianDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time)) {
                    tv_playback_end_time.setText(time);
                }
                playback_select_search_type.setVisibility(View.VISIBLE);
            }
        }, "2016-01-01 00:00", BaiduMapUtil.getNowTime());
        gregorianDatePicker_endTime.showSpecificTime(true);
        gregorianDatePicker_endTime.setIsLoop(true);
    }

    /**
     * The map is prepared before the layout is set. initMap must run before initView, and
     * initModel before any confirm, because the delayed query uses playbackDeviceViewModel. With
     * both time extras present, it stores custom index 4 and clicks confirm, so the query starts
     * 100 ms later.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapMethod = MapMethodFactory.getInstance();
        mMapMethod.initMap(this);
        setContentView(R.layout.activity_playback);
        Intent intent = getIntent();
        String start_time = intent.getStringExtra("start_time");
        String end_time = intent.getStringExtra("end_time");
        TerName = intent.getStringExtra("terName");
        // -1 is used as terId when the extra is missing.
        terid = intent.getIntExtra("terId", -1);
        initMap();
        initView();
        initListen();
        initModel();
        initData();
        if (!TextUtils.isEmpty(start_time) && !TextUtils.isEmpty(end_time)) {
            tv_playback_start_time.setText(start_time);
            tv_playback_end_time.setText(end_time);
            SPUtils.putInt(PlaybackRouteActivity.this, "PLAY_BACK_SPINNER_SELECT", 4);
            btn_playback_confirm.performClick();
        }
    }

    private void initData() {
        // Restores the saved speed and its icon and label. Any stored value other than speeds[0]
        // and speeds[1] shows as the third speed.
        speed = SPUtils.getInt(PlaybackRouteActivity.this, "SPEED", speeds[0]);
        if (speed == speeds[0]) {
            iv_playback_play_speed.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_speed1x));
            tv_playback_play_speed.setText(R.string.playback_player_and_show_speed_1x);
        } else if (speed == speeds[1]) {
            iv_playback_play_speed.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_speed2x));
            tv_playback_play_speed.setText(R.string.playback_player_and_show_speed_2x);
        } else {
            iv_playback_play_speed.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_speed3x));
            tv_playback_play_speed.setText(R.string.playback_player_and_show_speed_3x);
        }
    }

    private int filterLbs = 0;// 是否过滤压缩点 0表示不启用   2表示启用过滤压缩点

    /**
     * Colours the text from its first non-breaking space (U+00A0) to the end. The text has to
     * contain one, because indexOf otherwise returns -1, which setSpan rejects.
     */
    @NonNull
    private SpannableStringBuilder getSpannableStringBuilder(int color, String address) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(address);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spannableString.setSpan(span, address.indexOf("\u00a0"), address.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * A running playback is paused through the checkbox, so the animator is cancelled, and
     * isFromPausePause records that it has to restart. keepPlaying is cleared whether playback was
     * running or not.
     */
    @Override
    protected void onPause() {
        mMapMethod.onPause();
        if (cb_bofang.isChecked()) {
            cb_bofang.performClick();
            isFromPausePause = true;
        }
        keepPlaying = false;
        super.onPause();
    }

    /**
     * Restarts playback only when onPause was the one that stopped it. A pause made by the user
     * stays paused.
     */
    @Override
    protected void onResume() {
        mMapMethod.onResume();
        if (isFromPausePause) {
            if (!cb_bofang.isChecked()) {
                cb_bofang.performClick();
                isFromPausePause = false;
            }
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        mMapMethod.onStop();
        super.onStop();
        keepPlaying = false;
    }

    /**
     * Resets the stored range choice to 0, so the next confirm without a new choice queries the
     * last trip. It also cancels any pending query and removes posted work from both handlers
     * (delayed confirm, camera moves and the end-of-track message).
     */
    @Override
    protected void onDestroy() {
        keepPlaying = false;
        SPUtils.putInt(PlaybackRouteActivity.this, "PLAY_BACK_SPINNER_SELECT", 0);
        if (dialog != null) {
            dialog.dismiss();
        }
        if (playbackDeviceViewModel != null) {
            playbackDeviceViewModel.cancelHttpRequest();
        }
        if (listDevice != null) {
            listDevice.clear();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mMapMethod.onDestroy();
        super.onDestroy();
    }

    /**
     * Status passed to clearLines: 1 after a load or when play starts, 2 after a pause, a drag
     * release or a step.
     */
    private int preStatus = 1;// 每次点击重置, 播放等, 移除上一条轨迹

    /**
     * Created while the activity is built on the main thread, so its posted runnables run there.
     * It carries the delayed confirm, camera and fit-all work.
     */
    private Handler handler = new Handler();// 主线程Handler

    /**
     * 播放到最后一点时, 在主线程停止播放并显示最后一点的信息
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 73 is the message MyThread sends on reaching the last point. setChecked turns play
            // off without firing click handling, and the worker has already set count to the last
            // index, whose point is shown and looked up.
            if (msg.what == 73) {
                cb_bofang.setChecked(false);
                preTuoDongBoFangStatues = false;
                setAddressText(listDevice.get(count));
                tv_playback_player_control_and_show_check_addr.performClick();
                LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===7");
            }
        }
    };
}
