/*
 * Shows one terminal's recorded track on a map and replays it point by point. The user picks a
 * preset range or a custom start and end time, and the confirm button asks PlaybackDeviceViewModel
 * for the points. The two result observers copy them into listDevice, draw the line and start
 * playback by clicking cb_bofang. Playback runs on a single-thread executor: MyThread animates one
 * segment at a time through mMapMethod and waits for the animation callback before the next one.
 * The SeekBar, the previous and next buttons and dragging all read and write the shared
 * seekBarIndex, count and keepPlaying fields, while address lookups come back through
 * DeviceViewModel and fill either the parking-point bubble or the control panel.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.application.MyApplication;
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

public class PlaybackActivity extends PermissionActivity {

    private RelativeLayout rl_return;
    private ImageView iv_head_right;
    private RadioGroup radioGroup;
    private RadioButton radiobutton_recently_1route;
    private RadioButton radiobutton_recently_3route;
    private RadioButton radiobutton_today_route;
    private RadioButton radiobutton_yestoday_route;
    private RadioButton radiobutton_custom_route;
    private RelativeLayout rl_playback_time;
    private TextView tv_playback_start_time;
    private TextView tv_playback_end_time;
    private CheckBox cb_playback_filter_lbs;
    private Button btn_playback_cancel;
    private Button btn_playback_confirm;
    /****
     * 轨迹回放布局
     ****/

    private LinearLayout playback_player_control;
    private TextView tv_playback_player_control_and_show_title;
    private TextView tv_playback_player_control_and_show_time;
    private TextView tv_playback_player_control_and_show_speed;
    private TextView tv_playback_player_control_and_show_navigation;
    private TextView tv_playback_player_control_and_show_check_addr;
    private SeekBar seekBar;
    private TextView tv_playback_real_journey;
    private TextView tv_playback_total_journey;
    private LinearLayout ll_playback_play_speed;
    private LinearLayout ll_playback_play_reset;
    private TextView tv_playback_play_speed;
    private ImageView iv_playback_play_speed;
    private ImageView iv_playback_reset;
    private ImageView iv_previous_button;
    private CheckBox cb_bofang;
    private ImageView iv_next_button;
    private GregorianDatePicker gregorianDatePicker_startTime;
    private GregorianDatePicker gregorianDatePicker_endTime;
    private LoadingDialog dialog;
    private PlaybackDeviceViewModel playbackDeviceViewModel;

    private String timeStart;
    private String timeStop;
    /**
     * Limit in seconds. The confirm handler compares it with the time from now back to the chosen
     * start time and refuses any custom range that starts this long ago or longer.
     */
    private final static int three_month = 7776000;
    /**
     * Replaced in initData by the stored "SPEED" value, with speeds[0] as the default. The speed
     * button then cycles it through speeds, and each segment animation receives it unchanged.
     */
    private int speed = 20;   //  默认速度
    /**
     * Route code sent with the preset queries: the confirm handler sets "11" for option 0 and "13"
     * for option 1 before calling getPlaybackDeviceListFromRoute.
     */
    private String diJiCiXinCheng = "11";
    /**
     * 2 while the filter checkbox is checked and 0 otherwise. Both query types send it. It starts
     * at 2 to match the checkbox, which initView checks before any listener is attached.
     */
    private int filterLbs = 2;
    /**
     * Passed to mMapMethod.clearLines when playback starts. It is 1 after new data arrives or
     * playback starts, and 2 after a pause, a step or a drag release.
     */
    private int preStatus = 1;
    //记录停止时滚轴的位置
    int seekBarIndex = 0;
    /**
     * Index of the point whose address the address label requests on click. Pause, step, drag
     * release and the end-of-track message each set it before they trigger that click.
     */
    int count = 0;
    /**
     * Progress value taken from the SeekBar while the user drags. tuodongbofang uses it to pick
     * the segment to animate.
     */
    int tuodongi;
    /**
     * Progress at the previous drag event. It is first set when the touch starts, and each later
     * drag event compares against it to choose forward or reverse.
     */
    int starti;
    private int mapViewWidth;
    private int mapViewHeight;

    private ArrayList<Device> listDevice = new ArrayList<>();

    private MapMethodInterface mMapMethod;
    /**
     * Each press of play submits a new MyThread. A single thread runs them one after another, so a
     * new loop begins only after the previous run has returned.
     */
    private ExecutorService threadPool = Executors.newSingleThreadExecutor();
    private Device bubbleDevice;
    /**
     * In this class only the worker in MyThread takes this lock, and it holds it from reading
     * seekBarIndex until the index has been advanced.
     */
    ReentrantLock lock = new ReentrantLock();
    /**
     * Set when a time field is tapped while another option is selected. The custom case of the
     * radio listener then keeps the times already shown instead of resetting them to week start
     * and now.
     */
    private boolean isStartOrEndTimeClick;
    private RelativeLayout rl_mapView;
    private View view_bg;

    /**
     * true means reverse playback, from a later point to an earlier one. Drags and the previous
     * and next buttons set it, and uichange passes it on to the segment animation.
     */
    private boolean isfanfangxiang;//判断播放方向
    /**
     * Loop condition of MyThread. Clearing it from the UI thread ends the worker once its current
     * step finishes.
     */
    boolean keepPlaying;

    private LinearLayout playback_select_search_type;
    private LinearLayout ll_zomm_by;
    private ImageView iv_show_on_screen_center;
    private DeviceViewModel deviceViewModel;

    private String TerName;
    /**
     * Routes the next address result to the parking-point bubble instead of the control panel. The
     * address observer clears it after it shows the bubble.
     */
    private boolean isClickFromParkingPointMark;
    private boolean preTuoDongBoFangStatues;

    RelativeLayout rl_content;
    RelativeLayout rl_Background;

    TextView window_bubble_hour, window_bubble_day;
    TextView tv_window_bubble_title;
    TextView tv_window_bubble_endtime;
    TextView tv_window_bubble_hour;
    TextView tv_window_bubble_day;
    TextView tv_window_bubble_minute;
    TextView tv_window_bubble_seconds;
    TextView tv_window_bubble_address;
    TextView tv_window_bubble_starttime;
      /**
       * The three values the speed button cycles through in order. The value is stored under
       * "SPEED" and passed to the segment animation as is.
       */
      private int[] speeds = {500, 5000, 10000};
    /**
     * Inflated on the first parking-point click and reused afterwards. The bubble's child views
     * are looked up only at that first inflation.
     */
    View mBubbleWindow = null;
    /**
     * Set once a user drag has moved the progress. Together with preTuoDongBoFangStatues it
     * decides whether releasing the drag restarts playback.
     */
    private boolean isFromTuoDongBoFang;
    private boolean isPlay;
    /**
     * Set when onPause had to stop running playback, so that onResume can start it again and then
     * clear the flag.
     */
    private boolean isFromPausePause;
    /**
     * Terminal id from the "terId" extra, or -1 when absent. It goes with every track query and is
     * forwarded to RouteActivity.
     */
    private int terid;

    /**
     * Counts the results that reach the time-range observer. It is only written to the log.
     */
    private int time_out_count = 0;
    /**
     * Time of the last confirm press that was accepted. Presses within 300 ms after it are
     * ignored.
     */
    private long lastConfirmTime = 0;
    /**
     * Posts the delayed camera, fit-all and query tasks on the main thread. onDestroy removes
     * whatever is still pending.
     */
    private Handler handler = new Handler();


    /**
     * Receives the result of a custom time-range query. The map carries the points under
     * "result_array" and an error or cancel class name under "result_error_or_cancel". A timeout
     * shows a toast, a cancellation stays silent, and any other failure shows the empty-result
     * toast.
     */
    private Observer<ModuleResult<HashMap<String, Object>>> mDeviceListFromStartAndEndTimeObserve = new Observer<ModuleResult<HashMap<String, Object>>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<HashMap<String, Object>> result) {
            try {
                time_out_count++;
                HashMap<String, Object> data = result.data;
                if (data != null) {
                    String errorOrCancel = (String) data.get("result_error_or_cancel");
                    ArrayList<Device> listdata = (ArrayList<Device>) data.get("result_array");

                    // A single point counts as no result, because playback needs at least two
                    // points to form a segment.
                    if (listdata != null && listdata.size() > 1) {
                        cb_bofang.setEnabled(true);
                        preStatus = 1;
                        mMapMethod.clearLines(preStatus);
                        seekBarIndex = 0;
                        seekBar.setProgress(0);
                        // Stays disabled until addCustomElementsDemo has drawn the line and set
                        // the new maximum.
                        seekBar.setEnabled(false);
                        playback_select_search_type.setVisibility(View.GONE);
                        view_bg.setVisibility(View.VISIBLE);
                        playback_player_control.setVisibility(View.VISIBLE);
                        iv_show_on_screen_center.setVisibility(View.VISIBLE);
                        ll_zomm_by.setVisibility(View.VISIBLE);
                        // The list is cleared and refilled rather than replaced, so the worker,
                        // the handlers and the listeners keep using the same list object.
                        listDevice.clear();
                        listDevice.addAll(listdata);
                        addCustomElementsDemo(listdata);
                        LogUtil.e("time_out-0", "listdata= " + time_out_count);
                    } else if ("com.android.volley.TimeoutError".equals(errorOrCancel)) {
                        MyToast.makeText(getS(R.string.thistime_time_out));
                        LogUtil.e("time_out-1", "time_out= " + time_out_count);
                    } else if ("com.android.volley.CancelRequestError".equals(errorOrCancel)) {
                        LogUtil.e("time_out-2", "cancel= " + time_out_count);
                    } else {
                        MyToast.makeText(getS(R.string.playback_result_null));
                        LogUtil.e("time_out-3", "result_null= " + time_out_count);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try/catch, so the loading dialog closes even when data is null or the
            // cast throws.
            if (dialog != null) dialog.dismiss();

        }
    };
    /**
     * Same handling as the time-range observer, applied to the preset route queries. Only the log
     * tags differ.
     */
    private Observer<ModuleResult<HashMap<String, Object>>> mDeviceListFromRouteObserve = new Observer<ModuleResult<HashMap<String, Object>>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<HashMap<String, Object>> result) {
            try {
                HashMap<String, Object> data = result.data;
                if (data != null) {
                    String errorOrCancel = (String) data.get("result_error_or_cancel");
                    ArrayList<Device> listdata = (ArrayList<Device>) data.get("result_array");
                    if (listdata != null && listdata.size() > 1) {
                        cb_bofang.setEnabled(true);
                        preStatus = 1;
                        mMapMethod.clearLines(preStatus);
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
                    } else if ("com.android.volley.TimeoutError".equals(errorOrCancel)) {
                        MyToast.makeText(getS(R.string.thistime_time_out));
                        LogUtil.e("time_out-11", "time_out");
                    } else if ("com.android.volley.CancelRequestError".equals(errorOrCancel)) {
                        LogUtil.e("time_out-22", "cancel");
                    } else {
                        MyToast.makeText(getS(R.string.playback_result_null));
                        LogUtil.e("time_out-33", "result_null");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dialog != null) dialog.dismiss();
        }
    };

    private Observer<ModuleResult<String>> mAddressFromLatLngObserve = new Observer<ModuleResult<String>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<String> result) {
            String data = result.data;
            // The literal text "null" is treated like an empty address and is not shown.
            if (!"null".equals(data) && !TextUtils.isEmpty(data)) {
                if (isClickFromParkingPointMark) {
                    tv_window_bubble_address.setText(getSpannableStringBuilder(ContextCompat.getColor(PlaybackActivity.this, R.color.playback_title_color), getS(R.string.address_text) + data));
                    // measure(0, 0) passes UNSPECIFIED specs, which gives the natural size of the
                    // bubble views even though they are not attached to a window.
                    rl_content.measure(0, 0);
                    int contentHeight = rl_content.getMeasuredHeight();

                    tv_window_bubble_address.measure(0, 0);
                    int addressHeight = tv_window_bubble_address.getMeasuredHeight();

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_Background.getLayoutParams();

                    float measureText = tv_window_bubble_address.getPaint().measureText(getS(R.string.address_text) + data);
                    // 其中192为最大宽度
                    final double count = Math.ceil(measureText / ScreenUtil.dip2px(PlaybackActivity.this, 192));

                    // Background height is the content height, plus one address line per wrapped
                    // line, plus 20% of a line as margin. For example, 300 + 50 × 2 + 10 = 410 px.
                    layoutParams.height = (int) Math.ceil(contentHeight + (addressHeight * count) + (addressHeight * 0.2));
                    LogUtil.e("height-1", "measureText =" + measureText + ",count =" + count + ",contentHeight =" + contentHeight + ",addressHeight = " + addressHeight);
                    rl_Background.setLayoutParams(layoutParams);

                    // The bubble is shown only after it has been resized. Clearing the flag
                    // afterwards sends later address results back to the control panel.
                    if (bubbleDevice != null)
                        mMapMethod.showWindowAndMoveCamera(
                                bubbleDevice, true, mBubbleWindow, -1);
                    isClickFromParkingPointMark = false;
                } else {
                    // Address requested by pause, step, drag release or a tap on the address
                    // label.
                    tv_playback_player_control_and_show_check_addr.setText(data);
                }
                LogUtil.e("text", count + "暂停size=" + listDevice.size() + "max=" + seekBar.getMax());
                LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===6");
            }
        }
    };

    /**
     * mMapMethod is created and initialised before setContentView, and initMap must run before
     * initView because initView reads TerName, which initMap takes from the intent. initListen
     * needs the views found by initView, and the listeners reach the ViewModels from initModel
     * only when they fire.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapMethod = MapMethodFactory.getInstance();
        mMapMethod.initMap(this);
        setContentView(R.layout.activity_playback);
        initMap();
        initView();
        initListen();
        initModel();
        initData();
    }

    public void initMap() {
        rl_mapView = findViewById(R.id.rl_parent);
        view_bg = findViewById(R.id.view_bg);

        mapViewWidth = rl_mapView.getWidth();
        mapViewHeight = rl_mapView.getHeight();

        mMapMethod.initView(null, rl_mapView);
        mMapMethod.initListen(null, null);
        Intent intent = getIntent();
        // Reads three extras: the optional "mDevice" handed to the map, "TerName" for the titles
        // and "terId" for the queries.
        Device device = (Device) intent.getSerializableExtra("mDevice");
        //终端名称
        TerName = intent.getStringExtra("TerName");
        terid = intent.getIntExtra("terId", -1);
        LogUtil.e("queren-terid", "" + terid);
        //终端不为空
        if (device != null) {
            mMapMethod.setData(device);
        }
        //移动相机的中心点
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
        RelativeLayout rl_map_type = findViewById(R.id.rl_map_type);
        final CheckBox cb_map_type = findViewById(R.id.cb_map_type);
        iv_show_on_screen_center = findViewById(R.id.iv_show_on_screen_center);
        ll_zomm_by = findViewById(R.id.ll_zomm_by);
        RelativeLayout rl_zoomin = findViewById(R.id.rl_zoomin);
        RelativeLayout rl_zoomout = findViewById(R.id.rl_zoomout);

        // The whole row toggles the checkbox, and the checkbox listener switches the map type.
        rl_map_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_map_type.setChecked(!cb_map_type.isChecked());
            }
        });
        cb_map_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMapMethod.mapTypeChange(isChecked);
            }
        });

        iv_show_on_screen_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.moveCameraShowAllPointsForPlayback();
            }
        });

        rl_zoomin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.zoomOut(false);
            }
        });

        rl_zoomout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.zoomOut(true);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        rl_return = findViewById(R.id.rl_return);
        iv_head_right = findViewById(R.id.iv_head_right);
        iv_head_right.setVisibility(View.VISIBLE);
        iv_head_right.setImageResource(R.drawable.icon_distance);
        //路线查询
        playback_select_search_type = findViewById(R.id.playback_select_search_type);
        dialog = new LoadingDialog(this);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup_playback);
        radiobutton_recently_1route = (RadioButton) findViewById(R.id.radiobutton_recently_1route);
        // The listener on the group is attached later in initListen, so this click only checks the
        // button and writes no preference. It matches the stored default of 0, which onDestroy
        // also restores.
        radiobutton_recently_1route.performClick();
        radiobutton_recently_3route = (RadioButton) findViewById(R.id.radiobutton_recently_3route);
        radiobutton_today_route = (RadioButton) findViewById(R.id.radiobutton_today_route);
        radiobutton_yestoday_route = (RadioButton) findViewById(R.id.radiobutton_yestoday_route);
        radiobutton_custom_route = (RadioButton) findViewById(R.id.radiobutton_custom_route);

        rl_playback_time = (RelativeLayout) findViewById(R.id.rl_playback_time);
        tv_playback_start_time = (TextView) findViewById(R.id.tv_playback_start_time);
        tv_playback_end_time = (TextView) findViewById(R.id.tv_playback_end_time);

        initDatePicker();
        cb_playback_filter_lbs = (CheckBox) findViewById(R.id.cb_playback_filter_lbs);
        // Checked before its listener exists, so filterLbs keeps its initial value 2, which
        // matches the checked state.
        cb_playback_filter_lbs.setChecked(true);
        btn_playback_cancel = (Button) findViewById(R.id.btn_playback_cancel);
        btn_playback_confirm = (Button) findViewById(R.id.btn_playback_confirm);
        /*******player_control*******/

        playback_player_control = (LinearLayout) findViewById(R.id.playback_player_control);
        tv_playback_player_control_and_show_title = (TextView) findViewById(R.id.tv_playback_player_control_and_show_title);
        if (!TextUtils.isEmpty(TerName))
            tv_playback_player_control_and_show_title.setText(TerName);

        tv_playback_player_control_and_show_time = (TextView) findViewById(R.id.tv_playback_player_control_and_show_time);
        tv_playback_player_control_and_show_speed = (TextView) findViewById(R.id.tv_playback_player_control_and_show_speed);
        tv_playback_player_control_and_show_navigation = (TextView) findViewById(R.id.tv_playback_player_control_and_show_navigation);
        tv_playback_player_control_and_show_check_addr = (TextView) findViewById(R.id.tv_playback_player_control_and_show_check_addr);
        seekBar = (SeekBar) findViewById(R.id.sb_playback_player_control_and_show_timeline);
        tv_playback_real_journey = (TextView) findViewById(R.id.tv_playback_real_journey);
        tv_playback_total_journey = (TextView) findViewById(R.id.tv_playback_total_journey);
        ll_playback_play_speed = (LinearLayout) findViewById(R.id.ll_playback_play_speed);
        ll_playback_play_reset = (LinearLayout) findViewById(R.id.ll_playback_play_reset);
        tv_playback_play_speed = (TextView) findViewById(R.id.tv_playback_play_speed);
        iv_playback_play_speed = (ImageView) findViewById(R.id.iv_playback_play_speed);
        iv_playback_reset = (ImageView) findViewById(R.id.iv_playback_reset);
        iv_previous_button = (ImageView) findViewById(R.id.iv_previous_button);
        iv_next_button = (ImageView) findViewById(R.id.iv_next_button);
        cb_bofang = (CheckBox) findViewById(R.id.cb_bofang);

    }

    /**
     * 给控件设置监听
     */
    private void initListen() {
        rl_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens RouteActivity for the same terminal, passing its id and name.
        iv_head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.addDestoryActivity(PlaybackActivity.this, "PlaybackActivity");
                Intent intent = new Intent(PlaybackActivity.this, RouteActivity.class);
                intent.putExtra("terId", terid);
                intent.putExtra("terName", TerName);
                startActivity(intent);
            }
        });
        // Stores the chosen option as 0 to 4 under "PLAY_BACK_SPINNER_SELECT", and confirm reads
        // it back. Options 0 and 1 hide the time row. Options 2 and 3 fill it with today-to-now or
        // the whole of yesterday. Option 4 fills it with week start to now unless a time field was
        // tapped.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radiobutton_recently_1route:
                        SPUtils.putInt(PlaybackActivity.this, "PLAY_BACK_SPINNER_SELECT", 0);
                        rl_playback_time.setVisibility(View.GONE);
                        isStartOrEndTimeClick = false;
                        break;
                    case R.id.radiobutton_recently_3route:
                        SPUtils.putInt(PlaybackActivity.this, "PLAY_BACK_SPINNER_SELECT", 1);
                        rl_playback_time.setVisibility(View.GONE);
                        isStartOrEndTimeClick = false;
                        break;
                    case R.id.radiobutton_today_route:
                        SPUtils.putInt(PlaybackActivity.this, "PLAY_BACK_SPINNER_SELECT", 2);
                        isStartOrEndTimeClick = false;
                        rl_playback_time.setVisibility(View.VISIBLE);
                        tv_playback_start_time.setText(BaiduMapUtil.getTodayTime());
                        tv_playback_end_time.setText(BaiduMapUtil.getNowTime());
                        break;
                    case R.id.radiobutton_yestoday_route:
                        SPUtils.putInt(PlaybackActivity.this, "PLAY_BACK_SPINNER_SELECT", 3);
                        isStartOrEndTimeClick = false;
                        rl_playback_time.setVisibility(View.VISIBLE);
                        tv_playback_start_time.setText(BaiduMapUtil.getYestodayTime());
                        // The end time keeps the date part of yesterday's start, the text before
                        // the first space, and appends 23:59.
                        tv_playback_end_time.setText(BaiduMapUtil.getYestodayTime().split(" ")[0] + " 23:59");
                        break;
                    case R.id.radiobutton_custom_route:
                        SPUtils.putInt(PlaybackActivity.this, "PLAY_BACK_SPINNER_SELECT", 4);
                        rl_playback_time.setVisibility(View.VISIBLE);
                        if (!isStartOrEndTimeClick) {
                            tv_playback_start_time.setText(BaiduMapUtil.getFirstDayOfWeekTime());
                            tv_playback_end_time.setText(BaiduMapUtil.getNowTime());
                        }
                        break;
                }
            }
        });
        // Tapping a time field first switches to the custom option with the flag set, so the shown
        // times survive. Then it opens the picker at the current text. The selector panel stays
        // hidden until the picker's result handler shows it again.
        tv_playback_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!radiobutton_custom_route.isChecked()) {
                    isStartOrEndTimeClick = true;
                    radiobutton_custom_route.performClick();
                }
                gregorianDatePicker_startTime.show(tv_playback_start_time.getText().toString());
                playback_select_search_type.setVisibility(View.GONE);
            }
        });
        tv_playback_end_time.setOnClickListener(new View.OnClickListener() {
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

        cb_playback_filter_lbs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (cb_playback_filter_lbs.isChecked()) {
                    filterLbs = 2;
                } else {
                    filterLbs = 0;
                }
            }
        });
        // With a track loaded, cancel returns to the player controls. With nothing loaded it
        // closes the screen.
        btn_playback_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listDevice.size() > 0) {
                    playback_select_search_type.setVisibility(View.GONE);

                    view_bg.setVisibility(View.VISIBLE);
                    playback_player_control.setVisibility(View.VISIBLE);
                    iv_show_on_screen_center.setVisibility(View.VISIBLE);
                    ll_zomm_by.setVisibility(View.VISIBLE);
                }else if (listDevice.size() < 1)
                    finish();
            }
        });
        // Debounced to one press per 300 ms. Any request still running is cancelled first, and the
        // query is built 100 ms later from the stored option index.
        btn_playback_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastConfirmTime > 300) {
                    lastConfirmTime = System.currentTimeMillis();
                    playbackDeviceViewModel.cancelHttpRequest();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Option 0 and option 1 query by route code. Options 2, 3 and 4 query
                            // the exact times shown in the two fields.
                            int index = SPUtils.getInt(PlaybackActivity.this, "PLAY_BACK_SPINNER_SELECT", 0);
                            LogUtil.e("queren", index + "");
                            if (index == 0) {
                                if (dialog != null) dialog.show();
                                diJiCiXinCheng = "11";
                                playbackDeviceViewModel.getPlaybackDeviceListFromRoute(
                                        terid, filterLbs, diJiCiXinCheng);
                            } else if (index == 1) {
                                if (dialog != null) dialog.show();
                                diJiCiXinCheng = "13";
                                playbackDeviceViewModel.getPlaybackDeviceListFromRoute(
                                        terid, filterLbs, diJiCiXinCheng);
                            } else if (index > 1) {
                                try {
                                    timeStart = tv_playback_start_time.getText().toString();
                                    timeStop = tv_playback_end_time.getText().toString();

                                    // 时间差为3个月 90个天=2160个小时=7776000个秒
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    // Both fields must match "yyyy-MM-dd HH:mm". A ParseException
                                    // leaves the dialog closed and sends no request.
                                    Date timeStartDate = sdf.parse(timeStart);
                                    Date timeStopDate = sdf.parse(timeStop);
                                    // Equal start and end pass this check. Only a start later than
                                    // the end is refused.
                                    if (timeStartDate.getTime() > timeStopDate.getTime()) {
                                        MyToast.makeText(R.string.starttime_not_greater_endtime);
                                        return;
                                    }
                                    // Formatting and parsing now cuts it to whole minutes, the
                                    // same precision as the inputs. A start 89 days back gives
                                    // 7689600 s and passes, while 91 days back gives 7862400 s,
                                    // which is at least 7776000, and is refused.
                                    Date now = sdf.parse(sdf.format(new Date())); //现在的时间
                                    if (((now.getTime() - timeStartDate.getTime()) / 1000) >= three_month) {
                                        MyToast.makeText(R.string.beyond_the_limit_of_time);
                                        return;
                                    }
                                    if (dialog != null) dialog.show();
                                    playbackDeviceViewModel.getPlaybackDeviceListFromStartAndEndTime(
                                            terid, filterLbs, timeStart, timeStop);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 100);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags with a loaded track animate. Programmatic setProgress calls from
                // the worker and the buttons pass fromUser as false.
                if (listDevice != null && listDevice.size() > 1)
                    if (fromUser) {
                        tuodongi = seekBar.getProgress();
                        if (tuodongi > -1) {
                            seekBarIndex = tuodongi;
                            // Direction comes from the previous drag position. For example, moving
                            // from 10 to 12 plays forward and animates 11 to 12, while moving from
                            // 10 to 8, or staying at 10, plays in reverse from 9 to 8 or from 11
                            // to 10.
                            if (tuodongi - starti > 0) {
                                isfanfangxiang = false;
                            } else {
                                isfanfangxiang = true;
                            }
                            //根据拖动点播放
                            tuodongbofang();
                            starti = tuodongi;
                            // setChecked changes only the state and, unlike performClick, does not
                            // run the play/pause click path; clearing keepPlaying stops the worker after
                            // its current step. preTuoDongBoFangStatues records that playback was
                            // on, so releasing the drag can restart it.
                            if (cb_bofang.isChecked()) {
                                cb_bofang.setChecked(false);
                                keepPlaying = false;
                                preTuoDongBoFangStatues = true;
                            }
                            isFromTuoDongBoFang = true;
                        }
                    }
            }

            // Stops the worker after its current step and records where the drag began.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                keepPlaying = false;
                starti = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Needs more than two points. It sets preStatus to 2 so the next play clears lines
                // as after a pause.
                if (listDevice != null && listDevice.size() > 2) {
                    preStatus = 2;

                    // performClick toggles cb_bofang back on and runs the play branch of
                    // MyonClick, which starts a new worker at the released position.
                    if (isFromTuoDongBoFang && preTuoDongBoFangStatues) {
                        cb_bofang.performClick();
                        LogUtil.e("text-cb", "2,seekBarIndex = " + seekBarIndex + ",listDevice = " + listDevice.size() + ",seekbarmax = " + seekBar.getMax());
                    }
                    seekBarIndex = seekBar.getProgress();

                    setAddressText(listDevice.get(seekBarIndex));
                    // When playback stays paused, the address label is clicked for the released
                    // point so its address is looked up.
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
        });

        // Called with the parking point the user tapped. It fills the bubble with the terminal
        // name, end time and stay time, then requests the address. The bubble appears only once
        // the address observer has sized it.
        mMapMethod.getParkingPointDevice(new MyOnClickListerer() {
            @Override
            public void onClick(Object object) {
                bubbleDevice = (Device) object;
                isClickFromParkingPointMark = true;

                // The bubble view and its child views are created once and then reused for every
                // later tap.
                if (mBubbleWindow == null) {
                    mBubbleWindow = View.inflate(PlaybackActivity.this,
                            R.layout.window_for_parking_point_bubble, null);
                    mBubbleWindow.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    rl_content = mBubbleWindow.findViewById(R.id.rl_content);
                    rl_Background = mBubbleWindow.findViewById(R.id.rl1);
                    tv_window_bubble_title = mBubbleWindow
                            .findViewById(R.id.tv_window_bubble_title);
                    tv_window_bubble_endtime = mBubbleWindow
                            .findViewById(R.id.tv_window_bubble_endtime);
                    tv_window_bubble_hour = mBubbleWindow
                            .findViewById(R.id.tv_window_bubble_hour);
                    window_bubble_hour = mBubbleWindow.findViewById(R.id.window_bubble_hour);
                    tv_window_bubble_day = mBubbleWindow
                            .findViewById(R.id.tv_window_bubble_day);
                    window_bubble_day = mBubbleWindow.findViewById(R.id.window_bubble_day);
                    tv_window_bubble_minute = mBubbleWindow
                            .findViewById(R.id.tv_window_bubble_minute);
                    tv_window_bubble_seconds = mBubbleWindow
                            .findViewById(R.id.tv_window_bubble_seconds);
                    tv_window_bubble_address = mBubbleWindow
                            .findViewById(R.id.tv_window_bubble_address);

                }
                tv_window_bubble_title.setText(TerName);
                tv_window_bubble_endtime.setText(bubbleDevice.getLocateTime());
                int stayTime = bubbleDevice.getStayTime();
                tv_window_bubble_day.setVisibility(View.GONE);
                window_bubble_day.setVisibility(View.GONE);
                tv_window_bubble_hour.setVisibility(View.GONE);
                window_bubble_hour.setVisibility(View.GONE);

                // stayTime is in seconds. For example, 93784 s gives 26 hours, shown as 1 day and
                // 2 hours, then 1563 % 60 = 3 minutes and 4 seconds. Under one hour, the hour and
                // day fields stay hidden.
                int hours = stayTime / 3600;
                if (hours != 0) {
                    tv_window_bubble_hour.setVisibility(View.VISIBLE);
                    window_bubble_hour.setVisibility(View.VISIBLE);
                    if (hours >= 24) {
                        tv_window_bubble_day.setText(hours / 24 + "");
                        tv_window_bubble_day.setVisibility(View.VISIBLE);
                        window_bubble_day.setVisibility(View.VISIBLE);
                        // Exactly 24, 48 and so on leaves a remainder of 0, which still shows 0
                        // hours next to the day count.
                        int i = hours % 24;
                        if (i > 0)
                            tv_window_bubble_hour.setText(i + "");
                        else if (i == 0)
                            tv_window_bubble_hour.setText(0 + "");
                    } else {
                        tv_window_bubble_day.setVisibility(View.GONE);
                        window_bubble_day.setVisibility(View.GONE);
                        tv_window_bubble_hour.setText(hours + "");
                    }
                } else {
                    tv_window_bubble_hour.setVisibility(View.GONE);
                    window_bubble_hour.setVisibility(View.GONE);
                }

                tv_window_bubble_minute.setText(stayTime / 60 % 60 + "");
                tv_window_bubble_seconds.setText(stayTime % 60 + "");
                deviceViewModel.getAddressForLatLng(bubbleDevice.getLatGps(), bubbleDevice.getLonGps());
            }
        });
    }


    /**
     * 播放控制按钮的点击事件
     **/
    public void MyonClick(View v) {
        // Handles the player buttons. Previous and next step one point while paused but only pause
        // when playback is running. cb_bofang starts or pauses the worker. Reset returns to the
        // selector, speed cycles the rate, and the address label looks up the address of point
        // count.
        switch (v.getId()) {
            case R.id.iv_previous_button:
                count = seekBar.getProgress();
                if (listDevice.size() < 1) {
                    return;
                } else if (count < 1) {
                    MyToast.makeText(R.string.first_point);
                    return;
                } else {
                    // While playing, previous only pauses and does not step.
                    if (cb_bofang.isChecked()) {
                        cb_bofang.performClick();
                        LogUtil.e("text-cb", "5");
                        break;
                    }
                    // Stepping back from point n animates the reverse segment n to n-1 and shows
                    // n-1's data. For example, progress 5 moves to 4 and animates 5 to 4.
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
                    break;
                }
            case R.id.iv_next_button:
                // While playing, next only pauses.
                if (cb_bofang.isChecked()) {
                    cb_bofang.performClick();
                    LogUtil.e("text-cb", "6");
                } else {
                    count = seekBar.getProgress();
                    if (listDevice.size() < 1) {
                        return;
                    } else if (count == (listDevice.size() - 1)) {
                        MyToast.makeText(R.string.end_point);
                        return;
                    } else {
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
                        break;
                    }
                }
                break;
            case R.id.cb_bofang:
                //播放
                isPlay = true;
                if (listDevice != null && listDevice.size() > 0) {
                    // The box has just become checked, so this starts playback: it clears the
                    // address, the old lines and the playback marker.
                    if (cb_bofang.isChecked()) {//选中
                        tv_playback_player_control_and_show_check_addr.setText("");
                        LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===4");
                        mMapMethod.clearLines(preStatus);  //清除路线
                        mMapMethod.removeMarkerForPlayback();

                        // Play pressed at the last point restarts from point 0 with the drawn line
                        // fully cleared.
                        if (seekBarIndex == seekBar.getMax()) {
                            mMapMethod.clearLines(1);
                            seekBar.setProgress(0);
                            seekBarIndex = 0;
                        }

                        // keepPlaying must be true before submission, otherwise the worker loop
                        // ends right after its first sleep.
                        keepPlaying = true;
                        threadPool.execute(new MyThread());
                        preStatus = 1;
                        break;
                    } else {
                        //暂停
                        preStatus = 2;
                        // The animation is cancelled and the worker stops after its current wait.
                        mMapMethod.cancelAnimatorForPlayback();
                        count = seekBar.getProgress();
                        keepPlaying = false;
                        LogUtil.e("count", count + "暂停size=" + listDevice.size() + "max=" + seekBar.getMax());
                        // While a segment animates the progress still shows its start, so pausing
                        // reports the segment's target. Progress 5 of max 20 shows point 6, while
                        // a pause at the maximum shows the last point itself.
                        if (count != seekBar.getMax()) {//如果没有出现相等的情况说明小于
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
            //返回
            case R.id.ll_playback_play_reset:
                // listDevice is kept, so cancel on the selector can return to this track without a
                // new query.
                keepPlaying = false;

                if (cb_bofang.isChecked()) {

                    cb_bofang.performClick();
                    LogUtil.e("text-cb", "4");
                }

                view_bg.setVisibility(View.GONE);
                playback_player_control.setVisibility(View.GONE);
                iv_show_on_screen_center.setVisibility(View.GONE);
                ll_zomm_by.setVisibility(View.GONE);
                playback_select_search_type.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_playback_play_speed:
                // Cycles speeds[0], speeds[1], speeds[2] and back again. Any value that is neither
                // of the first two resets to speeds[0].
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
            case R.id.tv_playback_player_control_and_show_check_addr:      //查看详细地址
                // Looking up an address pauses running playback first.
                if (cb_bofang.isChecked()) {
                    cb_bofang.performClick();
                    LogUtil.e("text-cb", "3");
                }
                // Points with a latitude or longitude of exactly 0.0 are skipped and no address is
                // requested.
                if (listDevice.size() > 0 && listDevice.get(count) != null && listDevice.get(count).getLatGps() != 0.0 && listDevice.get(count).getLonGps() != 0.0) {
                    deviceViewModel.getAddressForLatLng(listDevice.get(count).getLatGps(), listDevice.get(count).getLonGps());
                    LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===1");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化ViewModel
     */
    private void initModel() {
        // Observers are bound to this activity's lifecycle, so results arrive on the main thread
        // and stop once it is destroyed.
        playbackDeviceViewModel = ViewModelProviders.of(this).get(PlaybackDeviceViewModel.class);
        playbackDeviceViewModel.getPlaybackDeviceListFromStartAndEndTimeResult.observe(this, mDeviceListFromStartAndEndTimeObserve);
        playbackDeviceViewModel.getPlaybackDeviceListFromRouteResult.observe(this, mDeviceListFromRouteObserve);
        deviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        deviceViewModel.getAddressResult.observe(this, mAddressFromLatLngObserve);
    }

    private void initData() {
        // Restores the last chosen speed. Any stored value other than speeds[0] or speeds[1] shows
        // the 3x label.
        speed = SPUtils.getInt(this, "SPEED", speeds[0]);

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

    @NonNull
    private SpannableStringBuilder getSpannableStringBuilder(int color, String str) {
        // Colors from the first non-breaking space (U+00A0) to the end, so the label before it
        // keeps its normal color. str must contain that character, because indexOf returns -1
        // otherwise and setSpan rejects a negative start.
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        style.setSpan(span, str.indexOf("\u00a0"), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * 页面表示上的地图数据
     */
    public void addCustomElementsDemo(ArrayList<Device> deviceList) {
        // Draws the track and starts playback. More than 2000 points are refused with a toast, and
        // the seek bar stays disabled as the observer left it.
        int size = deviceList.size();
        if (size > 2000) {
            MyToast.makeText(getS(R.string.shorten_the_time));
            return;
        }
        if (size >= 2) {

            // The whole track is drawn first, then the green played part grows over it as segments
            // animate.
            mMapMethod.drawPlaybackLine(deviceList);

            // Fitting all points to the screen is posted 300 ms later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    iv_show_on_screen_center.performClick();
                }
            }, 300);
            // Starts playback through the same click path as the play button. setMax runs after
            // this call, and the worker's initial sleep gives it time to do so.
            cb_bofang.performClick();
            LogUtil.e("text-cb", "1");
            iv_previous_button.setEnabled(true);
            iv_next_button.setEnabled(true);

            seekBar.setEnabled(true);

            // One progress step per point. For example, 150 points give a maximum of 149, so
            // progress equals the index in listDevice.
            seekBar.setMax(deviceList.size() - 1);
        } else {
            // Removes any drawn track and disables the playback controls.
            mMapMethod.removePlaybackLine();
            cb_bofang.setClickable(false);
            seekBar.setEnabled(false);

            iv_previous_button.setEnabled(false);
            iv_next_button.setEnabled(false);

            MyToast.makeText(getS(R.string.thistime_no_record));
        }
    }

    /*****
     * 选择方向段点播放
     ***/

    private void duandianbofang() {

        // Animates the single segment that ends at seekBarIndex, which the caller has already
        // moved. Reverse comes from the next point, forward from the previous one.
        if (isfanfangxiang) {
            //倒播
            uichange(listDevice.get(seekBarIndex + 1), listDevice.get(seekBarIndex));


        } else {
            //正播
            uichange(listDevice.get(seekBarIndex - 1), listDevice.get(seekBarIndex));
        }

    }

    /*****
     * 拖动播放
     ****/
    private void tuodongbofang() {
        // Animates the segment ending at the dragged point. Reverse needs a following point, so it
        // is skipped at the maximum; forward needs a previous point, so it is skipped at 0.
        if (isfanfangxiang) {
            //倒播
            if (tuodongi != seekBar.getMax()) {
                // Dragging back to the start clears every played line before the reverse segment
                // is drawn.
                if (tuodongi <= 0) {
                    mMapMethod.clearLines(1);
                }
                uichange(listDevice.get(tuodongi + 1), listDevice.get(tuodongi));
            }
        } else {
            //正播
            if (tuodongi != 0) {
                uichange(listDevice.get(tuodongi - 1), listDevice.get(tuodongi));
            }
        }

    }


    /**
     * Runs on the UI thread. It recenters the camera when the target lies outside the map view,
     * redraws the green line through the current point and starts a one-off segment animation. Its
     * listener is empty, so finishing it never wakes the worker.
     */
    private void uichange(final Device tempDevice1, final Device tempDevice2) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Point point1 = mMapMethod.mapLatlngToScreenLocation(tempDevice1);
                Point point2 = mMapMethod.mapLatlngToScreenLocation(tempDevice2);
                if (rl_mapView == null) {
                    rl_mapView = (RelativeLayout) findViewById(R.id.rl_parent);
                }
                int width = rl_mapView.getWidth();
                int height = rl_mapView.getHeight();

                if (point2.x < 0 || point2.x > width || point2.y < 0 || point2.y > height) {
                    mMapMethod.animateCamera(tempDevice2);
                }
                // Collects points 0 through seekBarIndex inclusive. For example, index 3 gives
                // four points for the green line.
                List<Device> uiThreadDevice = new ArrayList<>();
                for (int i = 0; i < seekBarIndex + 1; i++) {
                    if (i <= seekBarIndex)
                        uiThreadDevice.add(listDevice.get(i));
                }
                try {
                    mMapMethod.drawGreenLine(uiThreadDevice);
                    // Any exception from drawing or animating is printed, and the panel is still
                    // updated afterwards.
                    mMapMethod.startAnimatorForPlayback(tempDevice1,
                            tempDevice2,
                            PlaybackActivity.this,
                            true,
                            isfanfangxiang,
                            speed,
                            point1,
                            point2,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            },
                            true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setAddressText(tempDevice2);
            }
        });
    }

    /**
     * Fills the time, speed and locate-type labels from the point. Distance shows only with two or
     * more points, as the point's mileage against the last point's mileage. Any exception, for
     * example from a null point, is caught and printed.
     */
    private void setAddressText(Device tempDevice) {
        try {
            tv_playback_player_control_and_show_time.setText(tempDevice.getLocateTime());
            tv_playback_player_control_and_show_speed.setText(tempDevice.getRate());
            tv_playback_player_control_and_show_navigation.setText(tempDevice.getLocateType());
            if (listDevice != null && listDevice.size() >= 2) {
                tv_playback_real_journey.setText(tempDevice.getMileage() + "km");
                tv_playback_total_journey.setText(listDevice.get(listDevice.size() - 1).getMileage() + "km");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*******
     * start 播放线程
     **********/
    private class MyThread implements Runnable {
        /**
         * Time of the last camera move. It keeps the worker from recentering more than once per
         * 500 ms.
         */
        private long tempTime;
        /**
         * true only for the first segment of this run, and passed to the animation as its
         * first-step flag.
         */
        private boolean isInit = true;
        /**
         * Holds this runnable so the inner animation listener can use it as the monitor that wakes
         * the wait below.
         */
        private MyThread myThread;

        public MyThread() {
            myThread = this;
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            try {
                // Short pause before the first check of keepPlaying and getMax(). In that time the
                // caller's remaining UI work, such as setMax in addCustomElementsDemo, runs first.
                SystemClock.sleep(100);
                while (keepPlaying) {

                    // At the last point playback ends: the flag is cleared and message 73 makes
                    // the main thread uncheck the button and show the final point.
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

                    // Reentrant, so the continue below, which skips the unlock, does not block
                    // this thread's own next lock call.
                    lock.lock();
                    int stepIndex = seekBarIndex;
                    List<Device> list = new ArrayList<>();
                    for (int i = 0; i < seekBarIndex + 2; i++) {
                        if (i <= seekBarIndex)
                            list.add(listDevice.get(i));
                    }

                    if (seekBarIndex < listDevice.size()) {
                        // There is no next point, so continue returns to the loop test, which now
                        // fails because keepPlaying was cleared above.
                        if (seekBarIndex == seekBar.getMax()) {
                            continue;
                        }
                        final Device tempDevice1 = listDevice.get(seekBarIndex);
                        final Device tempDevice2 = listDevice.get(seekBarIndex + 1);
                        // The segment animation must start on the UI thread. The worker then
                        // blocks in wait until the animation's listener calls notify.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Point point1 = mMapMethod.mapLatlngToScreenLocation(tempDevice1);
                                Point point2 = mMapMethod.mapLatlngToScreenLocation(tempDevice2);
                                //可视区域宽
                                if (rl_mapView == null) {
                                    rl_mapView = (RelativeLayout) findViewById(R.id.rl_parent);
                                }
                                int width = rl_mapView.getWidth();
                                int height = rl_mapView.getHeight();
                                // Recenters only when the target is off screen, and at most once
                                // per 500 ms.
                                if (point2.x < 0 || point2.x > width || point2.y < 0 || point2.y > height)
                                    if (System.currentTimeMillis() - tempTime > 500) {
                                        mMapMethod.animateCamera(tempDevice2);
                                        tempTime = System.currentTimeMillis();
                                    }
                                mMapMethod.startAnimatorForPlayback(tempDevice1,
                                        tempDevice2,
                                        PlaybackActivity.this,
                                        isInit,
                                        false,
                                        speed,
                                        point1,
                                        point2,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Wakes the worker blocked below so it can advance
                                                // to the next segment.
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
                        // Reached only when seekBarIndex is at or past the list end. It steps back
                        // to the last point, shows it and places the playback marker there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final Device tempDevice = listDevice.get(--seekBarIndex);
                                setAddressText(tempDevice);
                                mMapMethod.addMarkerForPlayback(tempDevice);
                            }
                        });
                    }
                    // The index advances only after the step finished or was skipped, and not when
                    // a drag moved it meanwhile. While a segment animates, the progress still shows
                    // its start point, not its target.
                    if (seekBarIndex == stepIndex) {
                        seekBarIndex++;
                    }
                    lock.unlock();

                    // Progress follows the worker only while the index is still a valid point.
                    if (seekBarIndex < listDevice.size())
                        seekBar.setProgress(seekBarIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created on the main thread while the activity is built, so its messages run there. Message
     * 73 comes from the worker when the track ends.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 73) {
                // setChecked changes only the box state and does not run the pause path, since the
                // worker has already stopped itself.
                cb_bofang.setChecked(false);
                preTuoDongBoFangStatues = false;
                setAddressText(listDevice.get(count));
                tv_playback_player_control_and_show_check_addr.performClick();
                LogUtil.e("text", tv_playback_player_control_and_show_check_addr.getText().toString() + "===7");
            }
        }
    };

    /*******
     * end 播放线程
     **********/

    /*******
     * start DatePicker
     *************/
    private void initDatePicker() {
        // Both pickers share the same fixed earliest time, and the latest time is fixed to now at
        // the moment the activity starts.
        gregorianDatePicker_startTime = new GregorianDatePicker(this, new GregorianDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // An empty result keeps the previous text, and the selector panel is shown again
                // in either case.
                if (!TextUtils.isEmpty(time)) {
                    tv_playback_start_time.setText(time);
                }
                playback_select_search_type.setVisibility(View.VISIBLE);
            }
        }, "2016-01-01 00:00", BaiduMapUtil.getNowTime());
        gregorianDatePicker_startTime.showSpecificTime(true);
        gregorianDatePicker_startTime.setIsLoop(true);

        gregorianDatePicker_endTime = new GregorianDatePicker(this, new GregorianDatePicker.ResultHandler() {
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
    /*********
     * end DatePicker
     ********/

    /*********
     * start 活动生命周期
     *******/
    @Override
    protected void onPause() {
        mMapMethod.onPause();
        // Running playback is paused through its click path and remembered, so onResume can
        // restart it.
        if (cb_bofang.isChecked()) {
            isFromPausePause = true;
            cb_bofang.performClick();
        }
        keepPlaying = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapMethod.onResume();
        // Restarts through the play click only if the box is still unchecked, which avoids
        // toggling it off again.
        if (isFromPausePause) {
            if (!cb_bofang.isChecked())
                cb_bofang.performClick();
            isFromPausePause = false;
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        mMapMethod.onStop();
        super.onStop();
        // Makes sure no worker keeps stepping once the screen is no longer visible.
        keepPlaying = false;
    }

    @Override
    protected void onDestroy() {
        keepPlaying = false;
        // Resets the stored option to 0 so the next opening matches the preselected option 0
        // button.
        SPUtils.putInt(this, "PLAY_BACK_SPINNER_SELECT", 0);
        if (dialog != null) dialog.dismiss();
        if (playbackDeviceViewModel != null) playbackDeviceViewModel.cancelHttpRequest();
        if (listDevice != null) listDevice.clear();
        // Drops pending delayed tasks and end-of-track messages so none of them touch views after
        // destruction.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        mMapMethod.onDestroy();
        super.onDestroy();
    }
    /*********
     * end 活动生命周期
     *******/
}
