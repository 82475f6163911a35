/*
 * Shows a set of tracked devices as markers on a map. A bottom sheet describes one selected device
 * and lets the user step between devices, send a lock order, and add or remove a one-key fence
 * circle. onCreate wires views, listeners, the drawer, the bottom sheet and LiveData observers,
 * then initData asks for permissions before the first device request. Every request goes through
 * attemptGetMoreDevice, which is gated by mIsLoading; the matching observer updates
 * mDeviceListDatas, redraws markers, moves the camera and clears the flag. Between onStart and
 * onStop, a Runnable reposts itself every mRequestTime milliseconds to refresh positions.
 * Broadcast receivers keep a per-user unread count in SPUtils that drives the message badge.
 */
package com.bj.jhwlkj.ytzc.activity.main.moredevicelocation;

import android.Manifest;
import android.animation.Animator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.activity.devicelist.DeviceItemDetailActivity;
import com.bj.jhwlkj.ytzc.activity.devicelist.DeviceSearchActivity;
import com.bj.jhwlkj.ytzc.activity.devicelist.DevicelistActivity;
import com.bj.jhwlkj.ytzc.activity.main.FragmentContentActivity;
import com.bj.jhwlkj.ytzc.activity.main.aboutus.AboutActivity;
import com.bj.jhwlkj.ytzc.activity.main.addaccount.AddAccountActivity;
import com.bj.jhwlkj.ytzc.activity.main.alertmsg.MainPollGetMsgCenterFragment;
import com.bj.jhwlkj.ytzc.activity.main.alertmsg.msgset.MsgSettingActivity;
import com.bj.jhwlkj.ytzc.activity.main.devicemanager.DeviceInfoActivity;
import com.bj.jhwlkj.ytzc.activity.main.devicemanager.DeviceManagerActivity;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.NavigationActivity;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.PlaybackActivity;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.RealtimeTrajectoryActivity;
import com.bj.jhwlkj.ytzc.activity.main.modifypassword.ModifyPasswordActivity;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.base.MyOnClickListerer;
import com.bj.jhwlkj.ytzc.custom.DialogLoginError;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.custom.RightLayoutDialog;
import com.bj.jhwlkj.ytzc.entity.AppUpdateEntity;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.entity.DeviceOrder;
import com.bj.jhwlkj.ytzc.entity.HttpResult;
import com.bj.jhwlkj.ytzc.entity.MainBottomSheetButtonEntity;
import com.bj.jhwlkj.ytzc.entity.MoreDeviceListEntity;
import com.bj.jhwlkj.ytzc.entity.OneKeyFenceAndLockedEntity;
import com.bj.jhwlkj.ytzc.entity.OrderResult;
import com.bj.jhwlkj.ytzc.entity.TerFence;
import com.bj.jhwlkj.ytzc.entity.User;
import com.bj.jhwlkj.ytzc.factory.MapMethodFactory;
import com.bj.jhwlkj.ytzc.mapmethod.MapMethodInterface;
import com.bj.jhwlkj.ytzc.module.updateapp.UpdateAppModuleImpl;
import com.bj.jhwlkj.ytzc.module.user.UserModuleImpl;
import com.bj.jhwlkj.ytzc.parse.MainBottomSheetLayoutParse;
import com.bj.jhwlkj.ytzc.service.GeTuiReceiveIntentService;
import com.bj.jhwlkj.ytzc.service.PollGetService;
import com.bj.jhwlkj.ytzc.util.DensityUtil;
import com.bj.jhwlkj.ytzc.util.ResourceUtil;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.util.ScreenUtil;
import com.bj.jhwlkj.ytzc.util.TimeUtil;
import com.bj.jhwlkj.ytzc.util.Tools;
import com.bj.jhwlkj.ytzc.util.permission.OnPermissionsDeniedListener;
import com.bj.jhwlkj.ytzc.util.permission.OnPermissionsGrantedListener;
import com.bj.jhwlkj.ytzc.activity.main.MainActivity;
import com.bj.jhwlkj.ytzc.util.permission.PermissionBuilder;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceViewModel;
import com.bj.jhwlkj.ytzc.viewmodel.FenceViewModel;
import com.bj.jhwlkj.ytzc.viewmodel.LoginViewModel;
import com.bj.jhwlkj.ytzc.viewmodel.UpdateAppViewModel;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import xyz.tangram.arch.ModuleResult;

/**
 * 此版本为多车定位页面
 */
public class MoreDeviceLocationActivity extends MainActivity {
    public static final String TAG = "MoreDevice";
    /**
     * Values held by mLocationMode. They record whether the locate button last framed the devices
     * or the phone, and clickLocationButton alternates between them.
     */
    private static final int MODE_LOCATION_DEVICE = 0;
    private static final int MODE_LOCATION_PHONE = 1;
    /**
     * 24 × 60 × 60 × 1000 milliseconds. onCreate only runs the update check once the stored
     * checkUpdateTime is older than this.
     */
    public static final long ONE_DAY_MS = 86400000L;

    public DrawerLayout mDrawer;
    public TextView tv_alert_count;
    public TextView tv_title;

    /**
     * Static, so the value outlives any one instance. The login observer reads it and resets it
     * only after a login that follows the add-account path succeeds.
     */
    public static boolean isDoRefreshMap = false;   //为true时，添加账号登录成功后刷新地图

    public View ll_zomm_by, loading_progress;
    public DeviceViewModel mDeviceViewModel;
    public MapMethodInterface mMapMethod;
    /**
     * Paging and agent filter passed to getMoreDeviceList. agentId "0" selects the user's own
     * devices, and mHandler replaces it with the id picked in the agent dialog.
     */
    public int pageIndex = 1;
    public int pageSize = 100;
    public String agentId = "0";
    public TextView tv_dailishang;
    public ViewGroup ll_bottom_sheet_top_layout;
    public ViewGroup ll_bottom_sheet_bottom_layout;
    public View mBottomSheetTopView;
    /**
     * Base offset for the show and hide TranslateAnimations of the sheet; both animations add the
     * measured heights to it.
     */
    float mBottomSheetTopViewY = 0;
    /**
     * Y positions of the zoom group and the locate button, read in a post() after the first
     * layout, because getY() is 0 before then.
     */
    public float mZommByY = 0, mLocationY = 0;
    /**
     * Full detail for the selected device, filled only by the single-device response; it stays
     * null until that arrives and after the sheet is hidden.
     */
    public Device mSelectedDevice;
    /**
     * Currently selected list entry. It is set by clickDataEntity, replaced on each refresh by the
     * entry with the same TerId, and cleared by hideBehaviorBottmSheet.
     */
    public MoreDeviceListEntity mSelectedEntity;
    public BottomSheetBehavior<View> behavior;
    BottomSheetDialog bottomSheetDialogLocationDetails;
    private FloatingActionButton fab;
    public View bottomSheet;
    /**
     * Id and radius of the selected device's one-key fence. They come from the fence/lock
     * response, or from the save response, which always sets the radius to 300.
     */
    public int oneKeyFenceId;
    public float oneKeyFenceMeter;
    public TextView iconfont_device_list;
    public ImageView iv_location;
    private Button btn_quan_ping;
    //最上面的  自定义标题 toolbar view
    private Toolbar mToolbar;
    //自定义标题栏的按钮
    private ImageView iv_mine;
    private ImageView iv_search_device;
    private ImageView iv_msg;
    private ImageView iv_device_list;
    //选择设备栏
    private RelativeLayout rl_choose_device;
    //左右切换设备按钮
    private ImageButton ib_left_arrow;
    private ImageButton ib_right_arrow;
    private ImageView iv_top_arrow;
    private CoordinatorLayout cl_parent;
    private ImageView iv_close_bottom_sheet;//底部精灵框的 X 关闭按钮
    private ImageView iv_battery;
    //底部的tab栏布局  三个 textView
    private TextView tv_device_name;
    private TextView tv_device_state;
    private TextView tv_speed;
    private TextView tv_battery_text;
    private TextView tv_locked;
    //底部tab栏第二行 1个 text
    private TextView tv_location_time;
    //底部tab栏第三行 1个 text
    private TextView tv_address;           //名称地址
    //定位类型
    private TextView tv_location_type;
    private ImageView iv_locked;
    public TextView tv_one_key_fence;
    private TextView tv_location_details_location_time;
    private TextView tv_location_details_call_time;
    private TextView tv_location_details_stay_time;
    private TextView tv_location_details_speed;
    private TextView tv_location_details_beidou;
    private TextView tv_location_details_gps;
    private TextView tv_location_details_signal;
    private TextView tv_location_details_location_type;
    private ImageView iv_location_details_signal;
    private ImageView iv_close;
    private View ll_device_info;
    private View ll_device_info_text;
    private RelativeLayout rlLukuang;                //路况
    private CheckBox cbLukuang;
    private RelativeLayout rl_map_type;               //地图类型
    private CheckBox cb_map_type;
    private RelativeLayout zoomIn;
    private RelativeLayout zoomOut;
    //左侧滑动菜单栏
    private RelativeLayout rl_left_sidebar_msg;
    private RelativeLayout rl_left_sidebar_device;
    private RelativeLayout rl_left_sidebar_settings;
    private RelativeLayout rl_left_sidebar_psw;
    private RelativeLayout rl_left_sidebar_about_us;
    private RelativeLayout rl_left_sidebar_exit;
    private TextView tv_left_sidebar_user_account;
    private ImageView iv_left_sidebar_red_dot;
    /**
     * Devices drawn on the map. A non-empty list response replaces the contents wholesale; a
     * single-device response updates the matching entry in place or appends it.
     */
    private ArrayList<MoreDeviceListEntity> mDeviceListDatas = new ArrayList<>();
    /**
     * True while a one-key fence circle is drawn. It decides whether the fence button deletes or
     * saves, and whether each refresh redraws the circle or removes the fence.
     */
    private boolean isDrawFenceCircle = false;
    /**
     * Measured heights of the sheet's top and bottom parts. initAnimateViewParams computes them
     * once, and the show/hide animations use them as travel distances.
     */
    public int mBottomSheetTopViewHeight = 0;
    int mBottomSheetBootomViewHeight = 0;
    /**
     * Set while a sheet or fab animation runs, so onSlide does not start a competing fab animation
     * mid-way.
     */
    boolean mBottomSheetIsAnimate = false;
    /**
     * True for the first response after start, device-set change or account switch. It is passed
     * to addMoreDeviceOverlay and stops changeCamera from running on that response.
     */
    private boolean mIsInit = true;
    /**
     * Poll interval in milliseconds used by mRunnable and onStart.
     */
    private int mRequestTime = 20000;
    /**
     * Only when this is 1 does a request show the full-screen spinner. It is reset to 1 in
     * onResume and after an account login, and increases on each successful response.
     */
    private int mLoadCount = 1;
    /**
     * Ensures the automatic re-login after a failed login result is attempted only once.
     */
    private boolean mIsCheckedLogin = false;

    /**
     * Cleared by the zoom buttons so periodic refreshes leave the map where the user put it. It is
     * set back to true when a device is chosen or the locate button is pressed.
     */
    public boolean mIsMoveCamera = true; //是否移动摄像机视角

    /**
     * Time of the last finished device response. clickLocationButton only starts a new request
     * once more than 5000 ms have passed since it.
     */
    private long mDeviceLastRefreshTime = 0;

    private int mLocationMode = MODE_LOCATION_DEVICE;
    /**
     * Lock order for the selected device, taken from the fence/lock response. OrderValue "1" means
     * locked and "0" means unlocked.
     */
    private DeviceOrder mLockedDeviceOrder;//命令
    private boolean mIsLocked = false;
    /**
     * True from sending a lock order until its result arrives, so repeated taps send nothing and
     * show no toast.
     */
    private boolean mIsLoadingSendLockedOrder;

    /**
     * Debounce timestamps. preClickButtonTime is shared by the search, message and device-list
     * buttons, so a tap on any one blocks all three for clickIntervalTime (2000 ms).
     */
    private long preClickButtonTime;
    private int clickIntervalTime = 2000;
    private long mLastClickLeftRightTime;
    /**
     * Fences returned for the selected device, or a one-element list built after a save. It is
     * handed to deleteFence when the user removes the circle.
     */
    private ArrayList<TerFence> mListForOneKeyFence;

    private LoginViewModel mLoginViewModel;
    private FenceViewModel mFenceViewModel;
    /**
     * True while a device request is pending. initData also sets it before the permission prompts,
     * so the poll and onStart requests return early until the permission chain clears it.
     */
    private boolean mIsLoading;
    private long mLastMarkerClickTime;

    private ScreenUtil mScreenUtil;
    private Vibrator mVibrator;
    private PollGetBroadcastReceiver mPollGetBroadcastReceiver;
    private GeTuiMsgReceiver mGeTuiMsgReceiver;

    private RelativeLayout rl_baidumap_type_background;
    /**
     * Which of the three first-run tip images is showing; each tap advances it.
     */
    private int mTipsPage = 1;
    /**
     * Runs on the main thread. handleMessage expects msg.obj to be a String[] of {agentId, title}
     * sent by RightLayoutDialog. Runnables posted through this handler run directly and never
     * reach handleMessage.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String[] agentIdAndTitle = (String[]) msg.obj;
            agentId = agentIdAndTitle[0];
            tv_title.setText(agentIdAndTitle[1]);

            hideBehaviorBottmSheet();
            // The type chosen here only matters for a non-zero agent. requestData always sends 1
            // when agentId is "0".
            int requestType = 2;
            if (!agentId.equals("0")) {//选择代理时请求代理的车
                requestType = 2;
            } else {
                requestType = 1;// 我的车
            }
            attemptGetMoreDevice(requestType);
        }
    };
    //定时拉取数据
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsLoading) {
                attemptGetMoreDevice(2);
            }
            mHandler.postDelayed(this, mRequestTime);
        }
    };
    /**
     * Agent picker, created on the first tap of tv_dailishang and then reused. onDestroy cancels
     * its requests.
     */
    private RightLayoutDialog contactDialog;

    /**
     * Rows for the account-switch dialog, holding saved accounts other than the current one.
     * getView inflates a new row every time rather than reusing the recycled view.
     */
    public class AccountAdapter extends BaseAdapter {
        public ArrayList<User> list;
        private Context mContext;

        public AccountAdapter(Context context, ArrayList<User> list) {
            this.mContext = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View accountView = View.inflate(mContext, R.layout.item_account_device_more_lv, null);
            TextView tv_account_name = (TextView) accountView.findViewById(R.id.tv_account_name);

            String account = list.get(position).getAccount();
            // Pads shorter account names with more trailing spaces. Names under 4 characters get
            // the most padding and names of 10 or more characters get none, which makes the rows
            // roughly even in width.
            if (account.length() < 4) {
                tv_account_name.setText(account + "         ");
            } else if (account.length() < 6) {
                tv_account_name.setText(account + "        ");
            } else if (account.length() < 8) {
                tv_account_name.setText(account + "      ");
            } else if (account.length() < 10) {
                tv_account_name.setText(account + "    ");
            } else {
                tv_account_name.setText(account);
            }

            return accountView;
        }
    }

    /**
     * The order below matters. initView creates mMapMethod and the views that initListener and
     * initBottomSheetBehavior use, and initModel creates the view models that the update check and
     * initData call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A stored value of -1 means the tips overlay was never finished. Finishing it stores 2.
        if (SPUtils.getInt(this, "iv_tips_for_once", -1) == -1) {
            initTipsForUse();
        }
        initView();
        initListener();


        initDrawer();
        initDrawerListner();
        initBottomSheetBehavior();
        initModel();

        initAlertMsgPushService();
        //距上次检查更新超过24小时时检查更新
        long lastCheckUpdateTime = SPUtils.getLong(MoreDeviceLocationActivity.this, "checkUpdateTime", 0);
        // The update check is skipped while the first-run tips are still pending, when
        // MyApplication.isDeviceListClick is set, or when the last check was less than ONE_DAY_MS
        // ago.
        if (SPUtils.getInt(this, "iv_tips_for_once", -1) != -1 && !MyApplication.isDeviceListClick && System.currentTimeMillis() - lastCheckUpdateTime > ONE_DAY_MS) {
            updateAppViewModel.getUpdateApp(MoreDeviceLocationActivity.this);
        }
        initData();
    }

    /**
     * Cycles three tip images on successive taps. The third tap hides the overlay, records
     * completion in SPUtils and drops the image.
     */
    private void initTipsForUse() {
        ImageView iv_tips = findViewById(R.id.iv_tips);
        iv_tips.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.iv_tips_for_once1));
        iv_tips.setVisibility(View.VISIBLE);
        iv_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTipsPage == 1) {
                    iv_tips.setImageDrawable(ContextCompat.getDrawable(MoreDeviceLocationActivity.this, R.drawable.iv_tips_for_once2));
                    mTipsPage++;
                } else if (mTipsPage == 2) {
                    iv_tips.setImageDrawable(ContextCompat.getDrawable(MoreDeviceLocationActivity.this, R.drawable.iv_tips_for_once3));
                    mTipsPage++;
                } else {
                    iv_tips.setVisibility(View.GONE);
                    SPUtils.putInt(MoreDeviceLocationActivity.this, "iv_tips_for_once", 2);
                    releaseImageViewResouce(iv_tips);
                }
            }
        });
    }
    /**
     * Detaches a bitmap-backed drawable and the background from the view; it does nothing for
     * other drawable types.
     */
    public void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            Bitmap bmp = bmpDrawable.getBitmap();
            if (imageView != null) {
                imageView.setImageDrawable(null);
                imageView.setBackgroundResource(0);
            }
            if (bmp != null) {
                bmp.isRecycled();
            }
        }
    }
    /**
     * Each drawer row opens its screen and then closes the drawer. The exit row hands off to
     * UserModuleImpl.exitAccount.
     */
    private void initDrawerListner() {
        rl_left_sidebar_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the message center as a fragment hosted by FragmentContentActivity,
                // passing the fragment's class name; iv_msg builds the same intent.
                Intent intent = new Intent(MoreDeviceLocationActivity.this, FragmentContentActivity.class);
                intent.putExtra("title", getString(R.string.msg_center_text));
                intent.putExtra("className", MainPollGetMsgCenterFragment.class.getName());
                intent.putExtra("show_head_default", false);
                startActivity(intent);
                // 关闭菜单
                mDrawer.closeDrawer(GravityCompat.START);
            }
        });
        rl_left_sidebar_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityToDeviceListActivity();
                // 关闭菜单
                mDrawer.closeDrawer(GravityCompat.START);
            }
        });
        rl_left_sidebar_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MoreDeviceLocationActivity.this, MsgSettingActivity.class);

                startActivity(intent);
                // 关闭菜单
                mDrawer.closeDrawer(GravityCompat.START);
            }
        });
        rl_left_sidebar_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MoreDeviceLocationActivity.this, ModifyPasswordActivity.class);
                startActivity(intent);
                // 关闭菜单
                mDrawer.closeDrawer(GravityCompat.START);
            }
        });
        rl_left_sidebar_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MoreDeviceLocationActivity.this, AboutActivity.class);
                startActivity(intent);
                // 关闭菜单
                mDrawer.closeDrawer(GravityCompat.START);
            }
        });
        rl_left_sidebar_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserModuleImpl.exitAccount(MoreDeviceLocationActivity.this);
                // 关闭菜单
                mDrawer.closeDrawer(GravityCompat.START);
            }
        });
    }

    public void startActivityToDeviceListActivity() {
        Intent intent = new Intent(MoreDeviceLocationActivity.this, DevicelistActivity.class);
        startActivity(intent);
    }

    /**
     * The null checks register each receiver at most once, so the repeat calls after an account
     * switch do not double-register. The action strings must match those used by the senders.
     */
    public void initAlertMsgPushService() {
        if (mPollGetBroadcastReceiver == null) {
            mPollGetBroadcastReceiver = new PollGetBroadcastReceiver();
            IntentFilter filter = new IntentFilter("com.bj.jhwlkj.ytzc.view.mainytmb.message.PollGetBroadcastReceiver");
            registerReceiver(mPollGetBroadcastReceiver, filter);
        }
        if (mGeTuiMsgReceiver == null) {
            mGeTuiMsgReceiver = new GeTuiMsgReceiver();
            IntentFilter filter = new IntentFilter("com.bj.jhwlkj.ytzc.view.mainytmb.message.GeTuiMsgReceiver");
            registerReceiver(mGeTuiMsgReceiver, filter);
        }

        // After the fragment sets up its push handling, the badge is refreshed from the count
        // stored for the current userId.
        MainPollGetMsgCenterFragment.initAlertMsgPushService(this);
        initRedCircleCount();
    }


    public void initView() {
        // mMapMethod comes from a factory and is used by almost every later method, so initView
        // must run before anything else touches the map.
        mMapMethod = MapMethodFactory.getInstance();
        mMapMethod.initMap(this);
        mMapMethod.initView(null, findViewById(R.id.rl_parent));

        //自定义标题栏
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);//使用Toolbar代替ActionBar
        mToolbar.setTitle(MyApplication.userName);

        tv_title = (TextView) findViewById(R.id.tv_title);
        // The title is capped at 6 ems on one line and ellipsized at the end, because account and
        // agent names can be long.
        tv_title.setMaxEms(6);
        tv_title.setMaxLines(1);
        tv_title.setEllipsize(TextUtils.TruncateAt.END);
        tv_title.setText(MyApplication.userName);


        //上方自定义标题栏
        iv_mine = (ImageView) findViewById(R.id.iv_mine);
        iv_search_device = (ImageView) findViewById(R.id.iv_search_device);
        iv_msg = (ImageView) findViewById(R.id.iv_msg);
        iv_device_list = (ImageView) findViewById(R.id.iv_device_list);
        tv_alert_count = (TextView) findViewById(R.id.tv_alert_count);
        ll_zomm_by = findViewById(R.id.ll_zomm_by);
        zoomIn = (RelativeLayout) findViewById(R.id.rl_zoomin);
        zoomOut = (RelativeLayout) findViewById(R.id.rl_zoomout);

        loading_progress = findViewById(R.id.loading_progress);
        // The spinner rotation starts once here. Afterwards only the visibility of
        // loading_progress is toggled.
        Animation operatingAnim = AnimationUtils.loadAnimation(MoreDeviceLocationActivity.this, R.anim.anim_rotate);
        operatingAnim.setInterpolator(new LinearInterpolator());//为旋转的操作先设置一个动画
        View iv_progress_loading = loading_progress.findViewById(R.id.iv_loading_outside);
        iv_progress_loading.startAnimation(operatingAnim); //让动画开始作用于需要执行动画的对象上.

        rlLukuang = (RelativeLayout) findViewById(R.id.rl_lukuang);
        cbLukuang = (CheckBox) findViewById(R.id.cb_lukuang);

        rl_map_type = (RelativeLayout) findViewById(R.id.rl_map_type);
        cb_map_type = (CheckBox) findViewById(R.id.cb_map_type);

        iv_location = (ImageView) findViewById(R.id.iv_location);
        btn_quan_ping = (Button) findViewById(R.id.btn_quan_ping);
        tv_dailishang = (TextView) findViewById(R.id.tv_dailishang);

        // The agent button is hidden for builds whose package name starts with a given prefix.
        // Otherwise it appears only when the stored user_role is "agent".
        if (getPackageName().startsWith("com.tcl.yunlu.baid")) {
            tv_dailishang.setVisibility(View.GONE);
        } else {
            if (SPUtils.getString(getApplicationContext(), "user_role", "").equals("agent")) {
                tv_dailishang.setVisibility(View.VISIBLE);
            } else {
                tv_dailishang.setVisibility(View.GONE);
            }
        }
        iconfont_device_list = (TextView) findViewById(R.id.iconfont_device_list);
        iconfont_device_list.setVisibility(View.VISIBLE);


        rl_choose_device = (RelativeLayout) findViewById(R.id.rl_choose_device);

        //底部的tab 栏布局
        cl_parent = (CoordinatorLayout) findViewById(R.id.cl_parent);
        View temp = findViewById(R.id.include_bottom_sheet_top_view);

        //布局第一个 包含三个textView
        ll_device_info_text = temp.findViewById(R.id.ll_device_info_text);
        //布局第一个  包含设备状态两边的左右箭头按钮
        ib_left_arrow = (ImageButton) temp.findViewById(R.id.ib_left_arrow);
        ib_right_arrow = (ImageButton) temp.findViewById(R.id.ib_right_arrow);
        ResourceUtil.setBackgroundPressedSelector(this, ib_left_arrow, R.drawable.arrow_circle_left, R.drawable.arrow_circle_left_pressed);
        ResourceUtil.setBackgroundPressedSelector(this, ib_right_arrow, R.drawable.arrow_circle_right, R.drawable.arrow_circle_right_pressed);

        ll_device_info = temp.findViewById(R.id.ll_device_info);
        iv_locked = (ImageView) temp.findViewById(R.id.iv_locked);
        tv_locked = (TextView) temp.findViewById(R.id.tv_locked);
        tv_one_key_fence = (TextView) temp.findViewById(R.id.tv_one_key_fence);

        iv_top_arrow = (ImageView) temp.findViewById(R.id.iv_top_arrow);
        // 动画过渡
        AnimationDrawable frameAnima = (AnimationDrawable) iv_top_arrow.getDrawable();
        frameAnima.start();

        iv_close_bottom_sheet = (ImageView) temp.findViewById(R.id.iv_close_bottom_sheet);
        tv_device_name = (TextView) temp.findViewById(R.id.tv_device_name);
        tv_device_state = (TextView) temp.findViewById(R.id.tv_device_state);
        tv_speed = (TextView) temp.findViewById(R.id.tv_speed);

        tv_location_time = (TextView) temp.findViewById(R.id.tv_location_time);
        tv_address = (TextView) temp.findViewById(R.id.tv_address);
        tv_location_type = (TextView) temp.findViewById(R.id.tv_location_type);//GPS/基站/...
        tv_battery_text = (TextView) temp.findViewById(R.id.tv_battery_text);
        iv_battery = (ImageView) temp.findViewById(R.id.iv_battery);


        //左侧滑动菜单栏
        rl_left_sidebar_msg = (RelativeLayout) findViewById(R.id.rl_left_sidebar_msg);
        rl_left_sidebar_device = (RelativeLayout) findViewById(R.id.rl_left_sidebar_device);
        rl_left_sidebar_settings = (RelativeLayout) findViewById(R.id.rl_left_sidebar_settings);
        rl_left_sidebar_psw = (RelativeLayout) findViewById(R.id.rl_left_sidebar_psw);
        rl_left_sidebar_about_us = (RelativeLayout) findViewById(R.id.rl_left_sidebar_about_us);
        rl_left_sidebar_exit = (RelativeLayout) findViewById(R.id.rl_left_sidebar_exit);
        tv_left_sidebar_user_account = (TextView) findViewById(R.id.tv_left_sidebar_user_account);
        iv_left_sidebar_red_dot = (ImageView) findViewById(R.id.iv_left_sidebar_red_dot);

        // A fixed account name is displayed as the experience_account string rather than as the
        // raw name. The login observer repeats this check after a switch.
        if ("演示账号".equals(MyApplication.userName)) {
            tv_left_sidebar_user_account.setText(getS(R.string.experience_account));
        } else {
            tv_left_sidebar_user_account.setText(MyApplication.userName);
        }
    }

    public void initListener() {
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Marker taps arrive as MoreDeviceListEntity objects. A 300 ms gap is required so
        // overlapping info windows are not opened. Any fence search and circle are cleared before
        // the new device is selected; with more than one device, isCanTurnDeviceBy returns the
        // arrow state code used by initLeftRightStatus.
        mMapMethod.initMoreDeviceMap(new MyOnClickListerer() {
            @Override
            public void onClick(Object object) {
                //防止快速点击多个信息窗口，导致重叠
                if (System.currentTimeMillis() - mLastMarkerClickTime > 300) {
                    mLastMarkerClickTime = System.currentTimeMillis();
                    mMapMethod.searchFence(null);
                    isDrawFenceCircle = false;
                    tv_one_key_fence.setText(R.string.yijian_weilan_text);

                    mLocationMode = MODE_LOCATION_DEVICE;
                    MoreDeviceListEntity entity = (MoreDeviceListEntity) object;
                    clickDataEntity(entity, true);
                    if (mDeviceListDatas != null && mDeviceListDatas.size() > 1) {
                        //查询在集合中位置
                        int position = mMapMethod.isCanTurnDeviceBy(entity);
                        initLeftRightStatus(position);
                    }
                }
            }
        });

        // Zoom-in passes false and zoom-out passes true to zoomOutWithFence. The current circle
        // flag lets the map implementation keep the fence in view.
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsMoveCamera = false;//缩放地图时，固定地图位置
                mMapMethod.zoomOutWithFence(false, isDrawFenceCircle);
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsMoveCamera = false;//缩放地图时，固定地图位置
                mMapMethod.zoomOutWithFence(true, isDrawFenceCircle);
            }
        });

        // Tapping the row only toggles the checkbox. The checkbox listener does the map work, so
        // tapping the row or the box both reach luKuang.
        rlLukuang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbLukuang.setChecked(!cbLukuang.isChecked());
            }
        });
        cbLukuang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMapMethod.luKuang(cbLukuang.isChecked());
            }
        });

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

        //上方代理商跳转处理
        tv_dailishang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchors the agent dialog at x = half the screen width + 80 px and y = content
                // height − 25 dp. For example, a 1080 px wide screen gives x = 620.
                View content = getWindow().findViewById(Window.ID_ANDROID_CONTENT);
                int contentWidth = content.getWidth();
                int contentHeight = content.getHeight();
                int screenW = new ScreenUtil(MoreDeviceLocationActivity.this).getScreenWidth();
                int x = (screenW / 2) + 80;
                int y = contentHeight - DensityUtil.dip2px(MoreDeviceLocationActivity.this, 25);

                if (contactDialog == null) {
                    // The dialog receives mHandler, so choosing an agent ends in handleMessage,
                    // which switches agentId and reloads.
                    contactDialog = new RightLayoutDialog(MoreDeviceLocationActivity.this, mHandler);
                }
                contactDialog.show(x, y);
            }
        });

        btn_quan_ping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.showAllDevice(mDeviceListDatas);
            }
        });

        //底部的设备tab 选择按钮 前一台车
        ib_left_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both arrows share mLastClickLeftRightTime, so any second arrow tap within 300 ms
                // of the last one is ignored.
                if (System.currentTimeMillis() - mLastClickLeftRightTime < 300)
                    return;
                mLastClickLeftRightTime = System.currentTimeMillis();

                mLocationMode = MODE_LOCATION_DEVICE;
                // turnDeviceBy returns the same position code as isCanTurnDeviceBy: 0 for middle,
                // 1 for first, 2 for last.
                int position = mMapMethod.turnDeviceBy(false);
                initLeftRightStatus(position);
            }
        });
        //底部的设备tab 选择按钮 后一台车
        ib_right_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - mLastClickLeftRightTime < 300)
                    return;
                mLastClickLeftRightTime = System.currentTimeMillis();

                mLocationMode = MODE_LOCATION_DEVICE;
                int position = mMapMethod.turnDeviceBy(true);
                initLeftRightStatus(position);
            }
        });

        // Recenters the camera on the selected device. A temporary Device carries the
        // BLatitude/BLongitude pair, which differs from the Latitude/Longitude used for address
        // lookups.
        ll_device_info_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Device device = new Device();
                device.setLat(mSelectedEntity.BLatitude);
                device.setLon(mSelectedEntity.BLongitude);
                //背景视角切换到车  -- 中心

                mMapMethod.animateCamera(device);
            }
        });

        // After opening the device chooser, the map falls back to the user's own devices. mIsInit
        // is set so the next list response rebuilds overlays as a first load.
        rl_choose_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreDeviceLocationActivity.this, ChangeShowingDevicesActivity.class);
                startActivity(intent);


                agentId = "0";
                tv_title.setText(MyApplication.userName);
                hideBehaviorBottmSheet();
                mIsInit = true;
            }
        });

        //点击左上角打开侧边菜单
        iv_mine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.openDrawer(GravityCompat.START);
            }
        });

        iv_search_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares against preClickButtonTime, which the message and device-list buttons
                // share.
                if (System.currentTimeMillis() - preClickButtonTime > clickIntervalTime) {
                    preClickButtonTime = System.currentTimeMillis();
                    //防止快速点击button，导致开启多个页面
                    Intent intent = new Intent(MoreDeviceLocationActivity.this, DeviceSearchActivity.class);
                    startActivity(intent);
                }
            }
        });

        //底部tab栏  顶部上箭手事件
        iv_top_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only toggles between collapsed and expanded; any other sheet state ignores the
                // tap.
                if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    showBehaviorBottmSheet(BottomSheetBehavior.STATE_EXPANDED, true);
                } else if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    showBehaviorBottmSheet(BottomSheetBehavior.STATE_COLLAPSED, true);
                }
            }
        });

        iv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLocationButton();
            }
        });

        iv_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - preClickButtonTime > clickIntervalTime) {
                    preClickButtonTime = System.currentTimeMillis();
                    Intent intent = new Intent(MoreDeviceLocationActivity.this, FragmentContentActivity.class);
                    intent.putExtra("title", getString(R.string.msg_center_text));
                    intent.putExtra("className", MainPollGetMsgCenterFragment.class.getName());
                    intent.putExtra("show_head_default", false);
                    startActivity(intent);
                }
            }

        });

        iv_device_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - preClickButtonTime > clickIntervalTime) {
                    preClickButtonTime = System.currentTimeMillis();
                    startActivityToDeviceListActivity();
                }
            }
        });
    }

    private void initDrawer() {
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle links the toolbar's navigation icon to the drawer, and syncState draws the
        // icon to match the drawer's current open state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.setDrawerListener(drawerToggle);//布局中需要设置这个监听
        drawerToggle.syncState();
    }

    /**
     * Sets up the sheet behaviour, the fab, the close button, and a grid of action buttons built
     * from a raw resource file. The sheet starts GONE and is only revealed through
     * showBehaviorBottmSheet.
     */
    private void initBottomSheetBehavior() {
        fab = (FloatingActionButton) findViewById(R.id.fab);//底部返回按钮
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBehaviorBottmSheet();
            }
        });
        // Closing the sheet also clears the fence search and circle flag. changeAccountExit and
        // the add-account path reach this through performClick.
        iv_close_bottom_sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBehaviorBottmSheet();

                mMapMethod.searchFence(null);
                isDrawFenceCircle = false;
                tv_one_key_fence.setText(R.string.yijian_weilan_text);
            }
        });

        bottomSheet = findViewById(R.id.bottom_sheet);
        behavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheet.setVisibility(View.GONE);
        // Uses reflection to replace the behaviour's private nested-scrolling child reference with
        // an empty WeakReference, so the behaviour sees no scrolling child. If the field is
        // missing or inaccessible, the exceptions are only printed.
        try {
            Field mNestedScrollingChildRefField = BottomSheetBehavior.class.getDeclaredField("mNestedScrollingChildRef");
            mNestedScrollingChildRefField.setAccessible(true);
            mNestedScrollingChildRefField.set(behavior, new WeakReference<View>(null));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }


        ll_bottom_sheet_top_layout = (ViewGroup) findViewById(R.id.include_bottom_sheet_top_view);
        ll_bottom_sheet_bottom_layout = (ViewGroup) findViewById(R.id.ll_bottom_sheet_bottom_layout);
        // The peek height has to be set after layout, because getHeight() is 0 before the first
        // pass.
        ll_bottom_sheet_top_layout.post(new Runnable() {
            @Override
            public void run() {
                behavior.setPeekHeight(ll_bottom_sheet_top_layout.getHeight());
            }
        });
        ll_zomm_by.post(new Runnable() {
            @Override
            public void run() {
                mZommByY = ll_zomm_by.getY();
                mLocationY = iv_location.getY();
            }
        });

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The fab fades and scales in when the sheet settles collapsed or expanded, and
                // fades out when it is hidden. The hide listener also sets the fab to GONE at the
                // end.
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    case BottomSheetBehavior.STATE_EXPANDED:
                        fab.animate().cancel();
                        fab.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(200).setListener(showListener);
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        fab.animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(200).setListener(hideListener);
                        break;
                }
            }

            Animator.AnimatorListener hideListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    mBottomSheetIsAnimate = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    fab.setVisibility(View.GONE);
                    mBottomSheetIsAnimate = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    mBottomSheetIsAnimate = false;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            };

            Animator.AnimatorListener showListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    mBottomSheetIsAnimate = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mBottomSheetIsAnimate = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    mBottomSheetIsAnimate = false;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            };

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                initAnimateViewParams();
                if (!mBottomSheetIsAnimate) {
                    if (slideOffset < 0) {
                        fab.animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(200).setListener(hideListener);
                    } else {
                        fab.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(200).setListener(showListener);
                    }
                }
                if (slideOffset >= 0) {
                    iv_top_arrow.setRotation(slideOffset * 180);
                } else {
                    iv_top_arrow.setRotation(0);
                }
            }
        });

        // Button order, titles, image names and identifiers come from
        // raw/bottom_sheet_bottom_layout. bottomSheetClick(MainBottomSheetButtonEntity) dispatches
        // on each entity's identifier.
        ArrayList<MainBottomSheetButtonEntity> mBottomSheetBottomData = MainBottomSheetLayoutParse.parseFileString(Tools.getRawResourceString(this, R.raw.bottom_sheet_bottom_layout));

        //每行4个按钮，不足时用占位view补齐
        for (int i = 0, index = 0; i < mBottomSheetBottomData.size() / 4F; i++) {
            // Builds ceil(n/4) rows by comparing against n/4F. For example, 10 buttons give 2.5,
            // so rows i = 0, 1, 2 are built; the last row holds items 8 and 9 plus two
            // placeholders.
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, ScreenUtil.dip2px(this, 14), 0, ScreenUtil.dip2px(this, 14));
            linearLayout.setLayoutParams(layoutParams);

            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Vertical dividers go between the cells of every row except the last, for example
            // rows 0 and 1 when there are 10 buttons.
            if (i < mBottomSheetBottomData.size() / 4F - 1) {
                linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.main_icon_sheet_split_line));
                linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                linearLayout.setDividerPadding(ScreenUtil.dip2px(this, 8));
            }

            // index is declared in the outer loop and keeps counting across rows, so row i covers
            // indices 4i to 4i+3.
            for (; index < (i + 1) * 4; index++) {
                if (index < mBottomSheetBottomData.size()) {
                    final MainBottomSheetButtonEntity entity = mBottomSheetBottomData.get(index);
                    final ViewGroup viewGroup = (ViewGroup) View.inflate(this, R.layout.item_bottom_sheet_botton, null);
                    ImageView imageView = (ImageView) viewGroup.getChildAt(0);
                    TextView textView = (TextView) viewGroup.getChildAt(1);
                    int res = ResourceUtil.getResId(this, entity.getImageResName(), "drawable");
                    imageView.setImageResource(res);
                    textView.setText(entity.getTitle());
                    viewGroup.setTag(entity);
                    viewGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainBottomSheetButtonEntity buttonEntity = (MainBottomSheetButtonEntity) viewGroup.getTag();
                            bottomSheetClick(buttonEntity);
                        }
                    });
                    // Zero width with weight 1 makes the four cells share the row width equally.
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    viewGroup.setLayoutParams(layoutParams1);
                    linearLayout.addView(viewGroup);
                } else {
                    // Placeholders are 1 px tall and weighted like real buttons, so a short last
                    // row keeps the same column widths.
                    View placeholderView = new View(this);
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, 1, 1);
                    placeholderView.setLayoutParams(layoutParams1);
                    linearLayout.addView(placeholderView);
                }
            }
            ll_bottom_sheet_bottom_layout.addView(linearLayout);
        }

        initBottomSheetLocationDetails();
    }

    /**
     * The location-details dialog is built once and reused. Its text views are filled by
     * initLocationDetailsAllViewText each time it opens.
     */
    private void initBottomSheetLocationDetails() {
        View location_details_view = View.inflate(this, R.layout.include_location_details, null);

        tv_location_details_location_time = (TextView) location_details_view.findViewById(R.id.tv_location_details_location_time);
        tv_location_details_call_time = (TextView) location_details_view.findViewById(R.id.tv_location_details_call_time);
        tv_location_details_stay_time = (TextView) location_details_view.findViewById(R.id.tv_location_details_stay_time);
        tv_location_details_speed = (TextView) location_details_view.findViewById(R.id.tv_location_details_speed);
        tv_location_details_beidou = (TextView) location_details_view.findViewById(R.id.tv_location_details_beidou);
        tv_location_details_gps = (TextView) location_details_view.findViewById(R.id.tv_location_details_gps);
        tv_location_details_signal = (TextView) location_details_view.findViewById(R.id.tv_location_details_signal);
        tv_location_details_location_type = (TextView) location_details_view.findViewById(R.id.tv_location_details_location_type);
        iv_location_details_signal = (ImageView) location_details_view.findViewById(R.id.iv_location_details_signal);
        iv_close = (ImageView) location_details_view.findViewById(R.id.iv_close);

        bottomSheetDialogLocationDetails = new BottomSheetDialog(this);
        bottomSheetDialogLocationDetails.setContentView(location_details_view);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialogLocationDetails.dismiss();
            }
        });
    }

    /**
     * Optionally starts a refresh, then chooses what to frame from the mode, whether the sheet is
     * visible, and mIsMoveCamera. For example, in device mode with the sheet hidden and the camera
     * unlocked, it centers the phone and switches to phone mode; the next tap shows all devices
     * and switches back. After a zoom, the first tap re-frames the current target without
     * switching modes.
     */
    private void clickLocationButton() {
        // Refreshes only if the last response is over 5 seconds old and no request is pending.
        if (System.currentTimeMillis() - mDeviceLastRefreshTime > 5000 && !mIsLoading) {
            attemptGetMoreDevice(2);
        }
        if (mLocationMode == MODE_LOCATION_DEVICE) {
            if (!mIsMoveCamera && bottomSheet.getVisibility() == View.GONE) {
                mMapMethod.showAllDevice(mDeviceListDatas);
            } else if (bottomSheet.getVisibility() == View.GONE) {
                mMapMethod.showPhoneLocationInCenter(mDeviceListDatas);
                mLocationMode = MODE_LOCATION_PHONE;//从车到手机
            } else if (!mIsMoveCamera && bottomSheet.getVisibility() == View.VISIBLE) {
                mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode, true, true, true);
            } else if (bottomSheet.getVisibility() == View.VISIBLE) {
                mLocationMode = MODE_LOCATION_PHONE;//手机
                mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode, true, true, true);
            }

        } else if (mLocationMode == MODE_LOCATION_PHONE) {
            // Mirror of the device-mode branch: it frames the phone while mIsMoveCamera is off,
            // and otherwise switches back to devices.
            if (!mIsMoveCamera && bottomSheet.getVisibility() == View.GONE) {
                mMapMethod.showPhoneLocationInCenter(mDeviceListDatas);
            } else if (bottomSheet.getVisibility() == View.GONE) {
                mMapMethod.showAllDevice(mDeviceListDatas);//从手机到车或多车
                mLocationMode = MODE_LOCATION_DEVICE;
            } else if (!mIsMoveCamera && bottomSheet.getVisibility() == View.VISIBLE) {
                mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode, true, true, true);
            } else if (bottomSheet.getVisibility() == View.VISIBLE) {
                mLocationMode = MODE_LOCATION_DEVICE;//车
                mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode, true, true, true);
            }
        }
        // Any tap re-enables automatic camera moves that a zoom had turned off.
        mIsMoveCamera = true;
    }
    /**
     * All observers are bound to this activity's lifecycle, so results are only delivered while it
     * is at least started.
     */
    private void initModel() {
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        mLoginViewModel.loginResult.observe(this, mLoginObserver);
        mDeviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        mDeviceViewModel.getMoreDeviceListResult.observe(this, mMoreDeviceListObserver);
        mDeviceViewModel.getDeviceLocationMsgResult.observe(this, mGetDeviceLocationMsgObserver);
        mDeviceViewModel.getAddressResult.observe(this, mAddressObserver);
        mDeviceViewModel.getOneKeyFenceAndisLockedResult.observe(this, mOneKeyFenceAndLockedObserver);
        mFenceViewModel = ViewModelProviders.of(this).get(FenceViewModel.class);
        mFenceViewModel.saveOneKeyFenceResult.observe(this, mSaveOneKeyFenceObserver);
        mFenceViewModel.deleteFenceResult.observe(this, mDeleteFenceObserver);
        mDeviceViewModel.getSendOrderLockedResult.observe(this, mSendOrderLockedResult);
        updateAppViewModel = ViewModelProviders.of(this).get(UpdateAppViewModel.class);
        updateAppViewModel.getUpdateAppResult.observe(this, moduleResultObserver);
    }
    public void initData() {
        mScreenUtil = new ScreenUtil(this);
        mMapMethod.startPosition();
        mMapMethod.setStartGetPhoneLatlon(true);

        // With auto-login enabled, a fresh login runs once at startup unless mIsCheckedLogin is
        // already set.
        if (!mIsCheckedLogin && mLoginViewModel.getIsAutoLogin()) {
            mLoginViewModel.login(MyApplication.userName, MyApplication.passWord);
        }
        // Blocks attemptGetMoreDevice from the poll and onStart until the permission chain
        // finishes. Each outcome of each prompt (granted, denied, or dialog button) moves the
        // chain on.
        mIsLoading = true;
        createPermissionBuilderAndRequest(2, R.string.permission_location_rationale,
                R.string.permission_location_rationale_again,
                new OnPermissionsGrantedListener() {
                    @Override
                    public void onPermissionsGranted(PermissionBuilder permissionBuilder, List<String> permissions) {
                        getSdcardAndReadPhonePermission();
                    }
                }, new OnPermissionsDeniedListener() {
                    @Override
                    public void onPermissionsDenied(PermissionBuilder permissionBuilder, List<String> deniedPermissions) {
                        MyToast.makeText(getS(R.string.permission_location_denied));
                        getSdcardAndReadPhonePermission();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSdcardAndReadPhonePermission();
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION);
        longPressEvent();
    }

    /**
     * Second permission step, for storage and phone state. It always ends by clearing mIsLoading
     * and scheduling the first device request, whatever the user chose.
     */
    private void getSdcardAndReadPhonePermission() {
        createPermissionBuilderAndRequest(1, R.string.permission_sdcard_rationale,
                R.string.permission_sdcard_rationale_again,
                new OnPermissionsGrantedListener() {
                    @Override
                    public void onPermissionsGranted(PermissionBuilder permissionBuilder, List<String> permissions) {
                        mIsLoading = false;
                        firstRequestMoreDevice();
                    }
                }, new OnPermissionsDeniedListener() {
                    @Override
                    public void onPermissionsDenied(PermissionBuilder permissionBuilder, List<String> deniedPermissions) {
                        MyToast.makeText(getS(R.string.permission_sdcard_denied));
                        mIsLoading = false;
                        firstRequestMoreDevice();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsLoading = false;
                        firstRequestMoreDevice();
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Waits 666 ms before requesting, giving the map time to initialise after startPosition.
     * attemptGetMoreDevice still returns early if a request is pending.
     */
    private void firstRequestMoreDevice() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                attemptGetMoreDevice(2);
            }
        }, 666);
    }

    //为了减少代码，方便之后修改。特意新建一个方法，点击某一个道具的设备
    //都会调用这个方法
    public void clickDataEntity(MoreDeviceListEntity entity, boolean moveCamera) {
        // Does nothing once the activity is finishing, because the map and views may already be
        // torn down.
        if (isFinishing()) {
            return;
        }
        mSelectedEntity = entity;
        initAllViewText(mSelectedEntity, null);

        mMapMethod.setMoreDeviceSelectedState(mSelectedEntity);
        showBehaviorBottmSheet(BottomSheetBehavior.STATE_COLLAPSED, moveCamera);

        // Arrows are enabled only when there is more than one device. initLeftRightStatus refines
        // this at list ends after marker taps and arrow moves.
        if (mDeviceListDatas.size() > 1) {
            ib_left_arrow.setEnabled(true);
            ib_right_arrow.setEnabled(true);
        } else {
            ib_left_arrow.setEnabled(false);
            ib_right_arrow.setEnabled(false);
        }
        // Sends the map the chosen device, then starts the address lookup (answered in
        // mAddressObserver) and the fence/lock query (answered in mOneKeyFenceAndLockedObserver).
        mMapMethod.setData(mSelectedEntity.castToDevice());

        mDeviceViewModel.getAddressForLatLng(mSelectedEntity.Latitude, mSelectedEntity.Longitude);
        // 1 marks the next drawCircle as the first draw after a device change. Any later refresh
        // through attemptGetMoreDevice sets it to 2.
        mFirstTimeDrawCircle = 1;
        mDeviceViewModel.getOneKeyFenceAndisLocked(mSelectedEntity.TerId + "");
        mDeviceViewModel.saveSelectedDevice(mSelectedEntity.castToDevice());

        mIsMoveCamera = true;
    }

    //长按左上角 显示账号并保存账号密码的集合
    private ArrayList<User> mAccountList;
    /**
     * Saved accounts with passwords as returned by the login view model. mAccountList is this list
     * with the current user removed, in reverse order.
     */
    private List<User> mAccountPasswordList;
    private boolean isChangeAccountClick;
    private boolean isAddAccountClick = false;
    /**
     * Rebuilds the account list and re-attaches the long-press listener. The login observer calls
     * it again after a switch, so the list always excludes the now-current user.
     */
    private void longPressEvent() {
        //取出保存的账号与密码的集合
        mAccountPasswordList = mLoginViewModel.getRemeberAccountList();
        mAccountList = new ArrayList<>();

        for (User u : mAccountPasswordList) {
            if (!u.getAccount().equals(MyApplication.userName)) {
                mAccountList.add(u);//切换账号  需要把自己过滤了
            }
        }
        Collections.reverse(mAccountList);//翻转集合

        iv_mine.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mVibrator == null) {
                    mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                }
                // 震动
                long[] pattern = {100, 50};// 停止 开启
                // Waits 100 ms and then vibrates for 50 ms; a repeat index of -1 plays the pattern
                // once.
                mVibrator.vibrate(pattern, -1);//参数是：震动时间列表，重复起始索引（-1不重复）
                LinearLayout loginLinear = (LinearLayout) LayoutInflater.from(MoreDeviceLocationActivity.this).inflate(R.layout.dialog_acount_change_less6, null);
                final ListView lv_more_device_account = loginLinear.findViewById(R.id.lv_more_device_account);
                final TextView more_device_add_account = loginLinear.findViewById(R.id.more_device_add_account);
                AccountAdapter adapter = new AccountAdapter(MoreDeviceLocationActivity.this, mAccountList);
                lv_more_device_account.setDividerHeight(1);
                lv_more_device_account.setAdapter(adapter);

                final Dialog changeAcountDialog = new Dialog(MoreDeviceLocationActivity.this, R.style.ChangeDeviceDialog);
                changeAcountDialog.setCanceledOnTouchOutside(true);
                changeAcountDialog.show();
                // With more than 5 accounts, the list is fixed at 228 dp tall and scrolls; shorter
                // lists wrap their content.
                if (mAccountList.size() > 5) {
                    ViewGroup.LayoutParams params = lv_more_device_account.getLayoutParams();
                    params.height = ScreenUtil.dip2px(MoreDeviceLocationActivity.this, 228);
                    lv_more_device_account.setLayoutParams(params);
                }

                Window window = changeAcountDialog.getWindow();
                window.setContentView(loginLinear);

                WindowManager.LayoutParams wl = window.getAttributes();
                // Places the dialog from the top-left, just under the avatar icon.
                window.setGravity(Gravity.LEFT | Gravity.TOP);

                // Stays -1 if the platform has no status_bar_height dimension, which shifts the
                // dialog up by one pixel.
                int statusBarHeight = -1;

                //获取status_bar_height资源的ID
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    //根据资源ID获取响应的尺寸值
                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                }
                int viewHeight = iv_mine.getMeasuredHeight();

                // x is 15 dp. y = status bar + icon height − 15 dp; for example, at density 3 with
                // a 72 px status bar and a 126 px icon, y = 72 + 126 − 45 = 153 px.
                wl.x = ScreenUtil.dip2px(MoreDeviceLocationActivity.this, 15);
                wl.y = statusBarHeight + viewHeight - ScreenUtil.dip2px(MoreDeviceLocationActivity.this, 15);
                window.setAttributes(wl);
                dialogClickEvent(lv_more_device_account, more_device_add_account, changeAcountDialog);
                return true;
            }
        });
    }

    /**
     * Wires the two actions of the account dialog. Both tear down the current session first; the
     * new login result is then handled in mLoginObserver through the isChangeAccountClick or
     * isAddAccountClick flag.
     */
    public void dialogClickEvent(ListView lv_more_device_account, TextView more_device_add_account, final Dialog changeAcountDialog) {
        if (lv_more_device_account != null) {
            lv_more_device_account.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Must run before the globals change, because it cancels requests, unbinds
                    // push, clears the map and closes the sheet for the old account.
                    changeAccountExit();//点击切换账号时，执行退出的相关代码
                    changeAcountDialog.dismiss();

                    isChangeAccountClick = true;
                    loading_progress.setVisibility(View.VISIBLE);
                    //切换新账号， 点击账号去登陆

                    MyApplication.userName = mAccountList.get(position).getAccount();
                    // The application-wide credentials are replaced before login, so every later
                    // request and SPUtils key uses the new account.
                    MyApplication.passWord = mAccountList.get(position).getPassword();
                    MyApplication.userId = mAccountList.get(position).getUserId();
                    MyApplication.role = mAccountList.get(position).getRole();

                    mLoginViewModel.login(mAccountList.get(position).getAccount(), mAccountList.get(position).getPassword());

                }
            });
        }
        // The add-account path does not log in here. onStart sees isAddAccountClick when the user
        // returns and logs in again with whatever MyApplication now holds.
        if (more_device_add_account != null) {
            more_device_add_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeAcountDialog.dismiss();
                    Intent intent = new Intent(MoreDeviceLocationActivity.this, AddAccountActivity.class);
                    startActivity(intent);

                    mDeviceViewModel.cancelHttpRequest();//取消请求
                    GeTuiReceiveIntentService.unBindGeTui();
                    iv_close_bottom_sheet.performClick();
                    isAddAccountClick = true;
                }
            });
        }
    }

    private void changeAccountExit() {
        MyApplication.childAgentCach = "";
        mDeviceViewModel.cancelHttpRequest();//取消请求
        GeTuiReceiveIntentService.unBindGeTui();
        mMapMethod.clear();//地图上除去底图，所以的图标都去除，画马克点等
        // performClick runs the close button's listener synchronously, which hides the sheet and
        // clears the fence state.
        iv_close_bottom_sheet.performClick();//跳到回调去
    }

    /**
     * Handles sheet actions by view id: live trajectory, history playback, location details, lock
     * toggling and one-key fence.
     */
    public void bottomSheetClick(View view) {
        switch (view.getId()) {
            case R.id.ll_current_playback_line:
                if (mSelectedEntity != null) {
                    Device mDevice = mSelectedEntity.castToDevice();
                    // Live trajectory is skipped when either coordinate is 0, the TerId is -1, or
                    // the name is empty.
                    if (mDevice == null || mDevice.getLat() == 0 || mDevice.getLon() == 0 || mDevice.getTerId() == -1 || TextUtils.isEmpty(mDevice.getTerName())) {
                        break;
                    }
                    Intent intent = new Intent(MoreDeviceLocationActivity.this, RealtimeTrajectoryActivity.class);
                    intent.putExtra("mDevice", mDevice);
                    startActivity(intent);
                }
                break;
            case R.id.ll_more_device_playback:
                Intent intent = new Intent(MoreDeviceLocationActivity.this, PlaybackActivity.class);
                // Playback is titled by the device name, or by the IMEI when the name is null or
                // empty.
                if (mSelectedEntity.TerName != null && !mSelectedEntity.TerName.equals("")) {
                    intent.putExtra("TerName", mSelectedEntity.TerName);//TerId,TerName
                } else {
                    intent.putExtra("TerName", mSelectedEntity.IMEI);//TerId,TerName
                }
                intent.putExtra("mDevice", mSelectedEntity.castToDevice());
                intent.putExtra("terId", mSelectedEntity.TerId);
                startActivity(intent);
                break;
            case R.id.ll_location_detail:
                bottomSheetDialogLocationDetails.show();
                initLocationDetailsAllViewText(mSelectedDevice);
                break;
            // A lock order can be sent only when one was received for this same TerId and it has a
            // non-empty OrderCode.
            case R.id.ll_locked_unlock:
                if (mLockedDeviceOrder != null && !TextUtils.isEmpty(mLockedDeviceOrder.OrderCode)
                        && mLockedDeviceOrder.TerId == mSelectedEntity.TerId) {
                    if (!mIsLoadingSendLockedOrder) {
                        // Flips OrderValue between "0" and "1" before sending;
                        // mSendOrderLockedResult flips it back if the send fails.
                        mLockedDeviceOrder.OrderValue = mLockedDeviceOrder.OrderValue.equals("0") ? "1" : "0";
                        mDeviceViewModel.sendOrderLocked(mLockedDeviceOrder);
                        mIsLoadingSendLockedOrder = true;
                    }
                } else {
                    if (!mIsLoadingSendLockedOrder) {
                        MyToast.makeText(new int[]{R.string.un_get_locked_msg});
                    }
                }
                break;
            // With a circle drawn, the user confirms and the fence is deleted. Otherwise a new
            // fence is saved, and its result draws a 300 m circle.
            case R.id.ll_one_key_fence:
                if (isDrawFenceCircle) {
                    AlertDialog alertDialog = new AlertDialog.Builder(MoreDeviceLocationActivity.this)
                            .setMessage(R.string.Confirm_delete_one_key_weilan)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mFenceViewModel.deleteFence(mSelectedEntity, mListForOneKeyFence, MyApplication.userName, MyApplication.passWord);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                } else {
                    mFenceViewModel.saveOneKeyFence(mSelectedEntity, MyApplication.userName, MyApplication.passWord);
                }
                break;
        }
    }

    /**
     * Dispatches grid buttons by the identifier string from the raw layout file. Identifiers not
     * listed do nothing, and several of those listed only show a "developing" toast.
     */
    public void bottomSheetClick(MainBottomSheetButtonEntity entity) {
        if ("goto_tracking".equals(entity.getIdentifier())) {
            if (mSelectedEntity != null && mSelectedEntity.TerId != -1) {
                Intent intent = new Intent(MoreDeviceLocationActivity.this, NavigationActivity.class);
                intent.putExtra("terId", mSelectedEntity.TerId);
                startActivity(intent);
            }
        } else if ("location_details".equals(entity.getIdentifier())) {
            bottomSheetDialogLocationDetails.show();
            initLocationDetailsAllViewText(mSelectedDevice);
        } else if ("moving_data".equals(entity.getIdentifier())) {
            MyToast.makeText(getS(R.string.developing_please_wait));
        } else if ("device_info".equals(entity.getIdentifier())) {
            if (mSelectedEntity != null && mSelectedEntity.TerId != -1) {
                Intent intent = new Intent(MoreDeviceLocationActivity.this, DeviceInfoActivity.class);
                intent.putExtra("terId", mSelectedEntity.TerId);
                startActivity(intent);
            }
        } else if ("order_text".equals(entity.getIdentifier())) {
            if (mSelectedEntity != null && mSelectedEntity.TerId != -1) {
                Intent intent = new Intent(MoreDeviceLocationActivity.this, DeviceManagerActivity.class);
                intent.putExtra("terId", mSelectedEntity.TerId);
                startActivity(intent);
            }
        } else if ("location_share".equals(entity.getIdentifier())) {
            MyToast.makeText(getS(R.string.developing_please_wait));
        } else if ("find_car".equals(entity.getIdentifier())) {
            MyToast.makeText(getS(R.string.developing_please_wait));
        } else if ("no_key_Start".equals(entity.getIdentifier())) {
            MyToast.makeText(getS(R.string.developing_please_wait));
        }
    }

    /**
     * Clears the selection right away, but animates only when the sheet is visible and collapsed
     * or expanded. At the end of the animation the sheet goes GONE and is reset to collapsed, so
     * the next reveal starts collapsed.
     */
    public void hideBehaviorBottmSheet() {
        mMapMethod.clearMoreDeviceSelectedState();

        mSelectedEntity = null;
        mSelectedDevice = null;
        initAnimateViewParams();
        if (bottomSheet.getVisibility() == View.VISIBLE && (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED
                || behavior.getState() == BottomSheetBehavior.STATE_EXPANDED)) {
            int interval;
            if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                interval = (int) mBottomSheetTopViewY;
            } else {
                interval = (int) mBottomSheetTopViewY + mBottomSheetBootomViewHeight;
            }

            // Travels the full measured height of both parts below the base offset, so an expanded
            // sheet also leaves the screen completely.
            TranslateAnimation mHiddenAction = new TranslateAnimation(0, 0, 0, mBottomSheetTopViewY + mBottomSheetTopViewHeight + mBottomSheetBootomViewHeight);
            mHiddenAction.setDuration(200);
            mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mBottomSheetIsAnimate = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBottomSheetIsAnimate = false;
                    bottomSheet.setVisibility(View.GONE);
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });
            bottomSheet.startAnimation(mHiddenAction);
            // Moves the zoom and locate buttons down by the top height, undoing the upward move
            // made when the sheet was shown.
            followBottomSheetAnimate(mBottomSheetTopViewHeight);

        }
    }

    /**
     * Reveals the sheet or changes its state. When moveCamera is false it only makes the sheet
     * visible, with no animation or state change, and returns.
     */
    private void showBehaviorBottmSheet(int state, boolean moveCamera) {
        if (isFinishing()) {
            return;
        }
        if (!moveCamera) {
            if (!isFinishing()) {
                try {
                    bottomSheet.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }


        initAnimateViewParams();
        // From GONE, the sheet slides up by its top height and settles collapsed, whatever state
        // was asked for. If it is already visible, the requested state is applied directly.
        if (bottomSheet.getVisibility() == View.GONE) {
            bottomSheet.setVisibility(View.VISIBLE);
            TranslateAnimation showAction = new TranslateAnimation(0, 0, mBottomSheetTopViewY + mBottomSheetTopViewHeight, mBottomSheetTopViewY);
            showAction.setDuration(200);
            showAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mBottomSheetIsAnimate = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBottomSheetIsAnimate = false;
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            bottomSheet.startAnimation(showAction);
            // Lifts the zoom and locate buttons by the top height, so they stay above the newly
            // shown sheet.
            followBottomSheetAnimate(-mBottomSheetTopViewHeight);

        } else {
            behavior.setState(state);
        }
    }

    //缩放按钮与定位按钮跟随精灵框移动
    public void followBottomSheetAnimate(int height) {
        // Positive values move the buttons down and negative values move them up, relative to
        // where they are now.
        ll_zomm_by.animate().yBy(height);
        iv_location.animate().yBy(height);
    }

    /**
     * Measures with unspecified specs (0, 0) on the first call only, caching the heights while the
     * top height is non-zero. It also assigns mBottomSheetTopView, which initAllViewText writes
     * the address into.
     */
    public void initAnimateViewParams() {
        if (mBottomSheetTopViewHeight == 0) {
            mBottomSheetTopView = findViewById(R.id.include_temp_bottom_sheet_top_view);
            mBottomSheetTopView.measure(0, 0);
            mBottomSheetTopViewHeight = mBottomSheetTopView.getMeasuredHeight();
            ll_bottom_sheet_bottom_layout.measure(0, 0);
            mBottomSheetBootomViewHeight = ll_bottom_sheet_bottom_layout.getMeasuredHeight();
        }
    }

    /**
     * Single entry point for refreshes. It returns early while a request is pending or the
     * activity is finishing, so overlapping calls from the poll, buttons and observers collapse
     * into one.
     */
    private void attemptGetMoreDevice(final int requestType) {
        if (mIsLoading || isFinishing()) {
            return;
        }
        mIsLoading = true;
        // The spinner appears only on the first load after start or resume; periodic refreshes run
        // silently.
        if (mLoadCount == 1) {
            loading_progress.setVisibility(View.VISIBLE);
        }
        // A selected device also gets its fence and lock state refreshed. mFirstTimeDrawCircle is
        // set to 2 so the redraw is not treated as a first draw.
        if (mSelectedEntity != null && mSelectedEntity.TerId != 0) {
            mFirstTimeDrawCircle = 2;
            mDeviceViewModel.getOneKeyFenceAndisLocked(mSelectedEntity.TerId + "");
        }
        requestData(requestType);
    }

    /**
     * 有精灵框且选中了设备时只刷新当前设备，否则请求设备列表
     * @param requestType 请求类型
     */
    public void requestData(int requestType) {
        // The two branches are answered by different observers: the single-device one here, and
        // mMoreDeviceListObserver for the list.
        if (bottomSheet.getVisibility() == View.VISIBLE && mSelectedEntity != null) {//有精灵框的情况下， 只更新 当前车
            mDeviceViewModel.getDeviceLocationMsg(mSelectedEntity.TerId + "");
        } else {
            // 自己的车(代理 "0")按 Condition 1 取选择在地图上显示的设备，没有时取全部
            mDeviceViewModel.getMoreDeviceList(pageIndex, pageSize, "0".equals(agentId) ? 1 : requestType, agentId, true);
        }
    }

    /**
     * Shows the action that the next tap will perform: the unlock icon and label while locked, the
     * lock ones otherwise.
     */
    private void showLockedStatus() {
        if (mIsLocked) {
            iv_locked.setImageResource(R.drawable.main_icon_sheet_shefang);
            tv_locked.setText(R.string.unlock_device);
        } else {
            iv_locked.setImageResource(R.drawable.main_icon_sheet_chefang);
            tv_locked.setText(R.string.lock_device);
        }
    }

    /**
     * Re-frames the map after a refresh, following the same mode and visibility logic as
     * clickLocationButton but without switching modes. The last argument is true only for the
     * first fence/lock response after a login.
     */
    private void changeCamera() {
        if (mLocationMode == MODE_LOCATION_DEVICE) {
            //车
            if (bottomSheet.getVisibility() == View.GONE) {//如果没有精灵框，则显示所有
                mMapMethod.showAllDevice(mDeviceListDatas);
            } else if (bottomSheet.getVisibility() == View.VISIBLE) {
                //有精灵框  且刷新当前车时
                if (mFenceResultCount == 1) {
                    // mFenceResultCount is 1 only for the first fence and lock response since the last
                    // login result. Only that response passes true as the last argument.
                    mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode, true, true, true);
                } else {
                    mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode, true, true, false);
                }
            }
        } else if (mLocationMode == MODE_LOCATION_PHONE) {
            if (bottomSheet.getVisibility() == View.GONE) {//如果没有精灵框，则显示手机位置
                mMapMethod.showPhoneLocationInCenter(mDeviceListDatas);
            } else if (bottomSheet.getVisibility() == View.VISIBLE) {
                //有精灵框  且刷新当前车时
                if (mFenceResultCount == 1) {
                    mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode, true, true, true);
                } else {
                    mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode, true, true, false);
                }
            }
        }
    }

    /**
     * 1 after a new device is selected and 2 after any refresh; drawCircle passes whether this
     * equals 1.
     */
    private int mFirstTimeDrawCircle = 1;
    /**
     * Counts fence/lock responses since the last login result. Several camera calls pass true only
     * when it equals 1.
     */
    private int mFenceResultCount = 0;
    /**
     * Draws the selected device's one-key circle with the radius truncated to int, and marks the
     * circle as drawn.
     */
    public void drawCircle(boolean isTouch) {
        if (mFirstTimeDrawCircle == 1) {    //是否是改变设备的第一次加载
            mMapMethod.drawOneKeyFenceCircle((int) oneKeyFenceMeter, isTouch, true);//参数：半径，是否手动画圆，是否是改变设备后第一次画圆
        } else {
            mMapMethod.drawOneKeyFenceCircle((int) oneKeyFenceMeter, isTouch, false);
        }
        isDrawFenceCircle = true;
    }

    /**
     * Position codes: 0 enables both arrows, 1 (first device) disables left, 2 (last device)
     * disables right, and any other value leaves them unchanged. The sheet is then revealed.
     */
    private void initLeftRightStatus(int position) {
        if (position == 0) {
            ib_left_arrow.setEnabled(true);
            ib_right_arrow.setEnabled(true);
        } else if (position == 1) {
            ib_left_arrow.setEnabled(false);
            ib_right_arrow.setEnabled(true);
        } else if (position == 2) {
            ib_left_arrow.setEnabled(true);
            ib_right_arrow.setEnabled(false);
        }
        showBehaviorBottmSheet(BottomSheetBehavior.STATE_COLLAPSED, true);
    }

    private void initRedCircleCount() {
        if (tv_alert_count != null) {
            if (MyApplication.userId != null) {
                int count = SPUtils.getInt(this, MyApplication.userId + "newMsgCount", 0);
                // Counts above 99 are shown as "99+". For example, 150 displays as "99+" and 7 as
                // "7".
                if (count > 99) {
                    tv_alert_count.setText("99+");
                } else {
                    tv_alert_count.setText("" + count);
                }
                // A zero count hides the badge and the drawer's red dot. A null userId hides both
                // without reading SPUtils.
                if (tv_alert_count.getText().equals("0")) {
                    tv_alert_count.setVisibility(View.GONE);
                    iv_left_sidebar_red_dot.setVisibility(View.GONE);
                } else {
                    tv_alert_count.setVisibility(View.VISIBLE);
                    iv_left_sidebar_red_dot.setVisibility(View.VISIBLE);
                }
            } else {
                tv_alert_count.setVisibility(View.GONE);
                iv_left_sidebar_red_dot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the sheet's top section from a list entry. finalAddress is null from clickDataEntity,
     * which leaves the address line as it was; mAddressObserver passes the looked-up text or "".
     */
    public void initAllViewText(MoreDeviceListEntity entity, final Object finalAddress) {
        initAnimateViewParams();
        tv_location_type.setText(entity.LocateType);

        //电量图标按百分比分档
        int[] batteryRes = {R.drawable.battery0, R.drawable.battery1, R.drawable.battery2, R.drawable.battery3,
                R.drawable.battery4, R.drawable.battery5};
        float powerRate = entity.PowerRate;
        float maxRate = 100;
        // Step size is 100 / 5, computed in integer arithmetic as 20, so the index is
        // ceil(min(rate, 100) / 20). For example, 45% gives ceil(2.25) = 3 and 100% gives 5, the
        // last image.
        int batteryIndex = (int) Math.ceil((powerRate > maxRate ? maxRate : powerRate) / (100 / (batteryRes.length - 1)));
        iv_battery.setImageResource(batteryRes[batteryIndex]);
        tv_battery_text.setText(entity.PowerRate + "%");

        // RunStatus values 1, 2 and 3 each get their own color; every other value falls back to a
        // light grey.
        String statusColor = entity.RunStatus == 1 ? "#23a505"
                : entity.RunStatus == 2 ? "#10a1fe" : entity.RunStatus == 3 ? "#adadad" : "#c8c8c8";
        tv_device_name.setText(entity.TerName);
        String runStatusName = entity.RunStatusName;
        if (runStatusName != null) {
            // Server values "run" and "stop" are replaced with English labels, case-insensitively.
            // Other values are shown as received.
            if (runStatusName.equalsIgnoreCase("run")) {
                runStatusName = "Moving";
            } else if (runStatusName.equalsIgnoreCase("stop")) {
                runStatusName = "Static";
            }
            String statusText = getResources().getString(R.string.device_status_text) + runStatusName;
            tv_device_state.setText(getSpannableStringBuilder(Color.parseColor(statusColor), statusText));
        }
        tv_speed.setText(entity.Speed + "km/h");
        tv_location_time.setText(getSpannableStringBuilder(Color.BLACK,
                getS(R.string.time_input_text) + entity.LocateTime));
        // The address is first written into the top view that initAnimateViewParams found. After
        // layout, the peek height is reset to that view's new height, so a wrapped address stays
        // visible when collapsed.
        if (finalAddress != null) {
            ((TextView) mBottomSheetTopView.findViewById(R.id.tv_address))
                    .setText(getS(R.string.address_text) + finalAddress);
            //测量后的高度作为精灵框默认显示高度
            mBottomSheetTopView.findViewById(R.id.tv_address).post(new Runnable() {
                @Override
                public void run() {
                    behavior.setPeekHeight(mBottomSheetTopView.getHeight());
                    tv_address.setText(getSpannableStringBuilder(Color.BLACK,
                            getS(R.string.address_text) + String.valueOf(finalAddress)));
                }
            });
        }
    }

    /**
     * Fills the location-details dialog. If the detail record is missing or belongs to another
     * device, it starts a refresh and returns; the single-device observer then calls this again
     * with a matching record.
     */
    public void initLocationDetailsAllViewText(Device device) {
        try {
            if (device == null || device.getTerId() != mSelectedEntity.TerId) {
                attemptGetMoreDevice(2);
                return;
            }
            String locateTime = device.getLocateTime();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String locateTimeText;
            // Reparses the locate time with its seconds and prints it without them. A null, empty
            // or "null" string shows blank.
            if (locateTime != null && !locateTime.equals("") && !locateTime.equals("null")) {
                Date date = format.parse(locateTime);
                locateTimeText = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
            } else {
                locateTimeText = "";
            }
            tv_location_details_location_time.setText(locateTimeText);
            // getLastCmdDt is read as epoch milliseconds.
            tv_location_details_call_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
                    .format(new Date(device.getLastCmdDt())));

            String runStatusName = device.getRunStatusName();
            // Stay time is shown only when the status text has neither a moving label nor "null";
            // otherwise "0" is shown.
            if (!runStatusName.contains(getResources().getString(R.string.moving)) && !runStatusName.contains("null")
                    && !runStatusName.contains("行驶")) {
                //停留时间只显示到分钟
                String stopTimeSpan = device.getStopTimeSpan();
                String stayTime;
                // Chinese spans are cut after the minutes character, for example "3分20秒" becomes
                // "3分".
                if (stopTimeSpan.contains("秒")) {
                    stayTime = stopTimeSpan.substring(0, stopTimeSpan.indexOf("分") + 1);
                } else if (stopTimeSpan.contains("Second")) {
                    // English spans are shortened in two passes. For example, "3Minute20Second"
                    // first becomes "3M20S", as each word is trimmed to its first letter, and then
                    // "3M", as the seconds term is removed.
                    stayTime = stopTimeSpan.replaceAll("(?<=[a-zA-Z]).*?(?=(\\d+|$))", "").replaceAll("\\d+(s|S)", "");
                } else {
                    stayTime = device.getStopTimeSpan();
                }
                tv_location_details_stay_time.setText(stayTime);
            } else {
                tv_location_details_stay_time.setText("0");
            }
            tv_location_details_speed.setText(device.getRate() + "km/h");
            tv_location_details_beidou.setText(device.getDipperRate());
            tv_location_details_gps.setText(device.getGpsRate());
            tv_location_details_location_type.setText(device.getLocateType());

            //信号图标按强度分档，最大值33
            int[] signalRes = {R.drawable.signal0, R.drawable.signal1, R.drawable.signal2, R.drawable.signal3,
                    R.drawable.signal4};
            // Signal strength is capped at 33 and divided by 33 / 4 = 8 in integer arithmetic. For
            // example, 20 gives image 2 and 33 gives image 4, the last one.
            int gsmRate = Integer.valueOf(device.getGsmRate());
            if (gsmRate > 33) {
                gsmRate = 33;
            }
            int signalIndex = gsmRate / (33 / (signalRes.length - 1));
            iv_location_details_signal.setImageResource(signalRes[signalIndex]);
            tv_location_details_signal.setText("" + gsmRate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    //从不换行空格起到末尾的文字着色
    @NonNull
    private SpannableStringBuilder getSpannableStringBuilder(int color, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Colors from the first no-break space to the end. Precondition: the text must contain a
        // no-break space, because setSpan rejects a start index of -1.
        builder.setSpan(new ForegroundColorSpan(color), text.indexOf("\u00a0"), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Handles login results for the startup, switch-account and add-account paths. Each result
     * resets mFenceResultCount, so the next fence response counts as the first.
     */
    private Observer<ModuleResult<OrderResult>> mLoginObserver = new Observer<ModuleResult<OrderResult>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<OrderResult> orderResultModuleResult) {
            OrderResult orderResult = orderResultModuleResult.data;
            mFenceResultCount = 0;
            // After a successful switch, the loading and first-load state is reset, the map
            // cleared, devices reloaded, the push receivers checked, and the account list rebuilt
            // for the new user.
            if (isChangeAccountClick && orderResult != null && orderResult.isIsSuccess()) {
                isChangeAccountClick = false;
                mIsLoading = false;
                mIsInit = true;
                mLoadCount = 1;

                if ("演示账号".equals(MyApplication.userName)) {
                    tv_left_sidebar_user_account.setText(getS(R.string.experience_account));
                } else {
                    tv_left_sidebar_user_account.setText(MyApplication.userName);
                }
                mMapMethod.clear();//地图上除去底图，所以的图标都去除，画马克点等

                attemptGetMoreDevice(2);
                initAlertMsgPushService();
                longPressEvent();
            }
            // After an add-account login, the map is rebuilt only if the static isDoRefreshMap
            // flag was set; the flag is cleared at the same time.
            if (isAddAccountClick && orderResult != null && orderResult.isIsSuccess()) {
                isAddAccountClick = false;
                if ("演示账号".equals(MyApplication.userName)) {
                    tv_left_sidebar_user_account.setText(getS(R.string.experience_account));
                } else {
                    tv_left_sidebar_user_account.setText(MyApplication.userName);
                }
                //  如果刷新标志位为真就刷新地图
                if (MoreDeviceLocationActivity.isDoRefreshMap) {
                    MoreDeviceLocationActivity.isDoRefreshMap = false;

                    mIsLoading = false;
                    mIsInit = true;
                    mLoadCount = 1;


                    mMapMethod.clear();//地图上除去底图，所以的图标都去除，画马克点等

                    attemptGetMoreDevice(2);
                    initAlertMsgPushService();
                    longPressEvent();
                }
            }

            // A failure carrying any message other than the api_address_fail string shows that
            // message and the login-error dialog.
            if (orderResult != null && !orderResult.isIsSuccess() && orderResult.getMsg() != null && !orderResult.getMsg().equals(getS(R.string.api_address_fail))) {
                MyToast.makeText(orderResult.getMsg());
                new DialogLoginError(MoreDeviceLocationActivity.this).show();
            } else if (orderResult != null && !orderResult.isIsSuccess() && !mIsCheckedLogin) {
                // Any other failure gets one silent retry with the stored credentials;
                // mIsCheckedLogin stops further retries.
                mLoginViewModel.login(MyApplication.userName, MyApplication.passWord);
                mIsCheckedLogin = true;
            }

        }
    };
    /**
     * Applies a device-list response. Null or empty data leaves the current list and map
     * untouched. The loading flag, spinner and refresh time are updated afterwards in every case,
     * including exceptions.
     */
    private Observer<ModuleResult<ArrayList<MoreDeviceListEntity>>> mMoreDeviceListObserver = new Observer<ModuleResult<ArrayList<MoreDeviceListEntity>>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<ArrayList<MoreDeviceListEntity>> arrayListModuleResult) {
            try {
                final ArrayList<MoreDeviceListEntity> datas = arrayListModuleResult.data;

                if (datas != null && datas.size() > 0) {
                    mDeviceListDatas.clear();//持续更新位置
                    mDeviceListDatas.addAll(datas);
                    // Re-points the selection to the fresh object with the same TerId, so later
                    // reads see the new position.
                    for (MoreDeviceListEntity entity : mDeviceListDatas) {
                        if (mSelectedEntity != null && entity.TerId == mSelectedEntity.TerId) {
                            mSelectedEntity = entity;
                        }
                    }
                    // The camera is not moved on the first load; addMoreDeviceOverlay receives
                    // mIsInit = true for that load instead.
                    if (!mIsInit && mIsMoveCamera) {
                        changeCamera();
                    }
                    mMapMethod.addMoreDeviceOverlay(mDeviceListDatas, mIsInit);
                    mIsInit = false;

                    if (mDeviceListDatas.size() == 0) {
                        MyToast.makeText(new int[]{R.string.no_can_use_device_text});
                        hideBehaviorBottmSheet();
                    }
                    // With a device selected, its address, map data and fence drawing are
                    // refreshed to follow the new position.
                    if (mSelectedEntity != null) {
                        mDeviceViewModel.getAddressForLatLng(mSelectedEntity.Latitude, mSelectedEntity.Longitude);
                        mMapMethod.setData(mSelectedEntity.castToDevice());

                        if (!isDrawFenceCircle) {
                            mMapMethod.deleteFence();
                            tv_one_key_fence.setText(R.string.yijian_weilan_text);
                        } else {
                            drawCircle(false);
                            tv_one_key_fence.setText(R.string.yijian_weilan_cancel_text);
                        }
                    }
                    mLoadCount++;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mDeviceLastRefreshTime = System.currentTimeMillis();
            if (loading_progress != null) {
                loading_progress.setVisibility(View.GONE);
            }
            mIsLoading = false;
        }
    };

    /**
     * Applies a single-device response, which requestData requests while the sheet is open. It
     * updates the matching list entry, or appends one, then redraws the markers and the selection.
     */
    private Observer<ModuleResult<Device>> mGetDeviceLocationMsgObserver = new Observer<ModuleResult<Device>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<Device> deviceModuleResult) {
            try {
                Device deviceFromSingleTer = deviceModuleResult.data;
                // A record with a null IMEI number is treated as no data; only the bookkeeping
                // after the try block runs.
                if (deviceFromSingleTer != null && deviceFromSingleTer.getImeiNo() != null) {
                    updateStreetView(deviceFromSingleTer);
                    // Only a record for the selected device replaces mSelectedDevice and refreshes
                    // the details dialog.
                    if (mSelectedEntity != null && deviceFromSingleTer.getTerId() == mSelectedEntity.TerId) {
                        mSelectedDevice = deviceFromSingleTer;
                        initLocationDetailsAllViewText(mSelectedDevice);
                        mSelectedEntity = deviceFromSingleTer.castToMoreDeviceListEntity();
                    }

                    boolean isFound = false;
                    for (MoreDeviceListEntity entity : mDeviceListDatas) {
                        if (entity.TerId == deviceFromSingleTer.getTerId()) {
                            deviceFromSingleTer.saveToMoreDeviceListEntity(entity);
                            isFound = true;
                        }
                    }
                    // Devices not already in the list are appended, so the marker set can grow
                    // through single-device responses.
                    if (!isFound) {
                        mDeviceListDatas.add(deviceFromSingleTer.castToMoreDeviceListEntity());
                    }

                    if (!mIsInit && mIsMoveCamera) {
                        changeCamera();
                    }

                    mMapMethod.addMoreDeviceOverlay(mDeviceListDatas, mIsInit);
                    mIsInit = false;

                    if (mDeviceListDatas.size() == 0) {
                        MyToast.makeText(new int[]{R.string.no_can_use_device_text});
                        hideBehaviorBottmSheet();
                    }

                    if (mSelectedEntity != null) {
                        mDeviceViewModel.getAddressForLatLng(mSelectedEntity.Latitude, mSelectedEntity.Longitude);
                        mMapMethod.setData(mSelectedEntity.castToDevice());

                        if (!isDrawFenceCircle) {
                            mMapMethod.deleteFence();
                            tv_one_key_fence.setText(R.string.yijian_weilan_text);
                        } else {
                            drawCircle(false);
                            tv_one_key_fence.setText(R.string.yijian_weilan_cancel_text);
                        }
                    }

                    // Unlike the list observer, this always re-frames the camera, passing
                    // mIsMoveCamera through so a zoomed map is not forced to move.
                    if (mFenceResultCount == 1) {
                        mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode, true, mIsMoveCamera, true);
                    } else {
                        mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode, true, mIsMoveCamera, false);
                    }
                    mLoadCount++;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mDeviceLastRefreshTime = System.currentTimeMillis();
            if (loading_progress != null) {
                loading_progress.setVisibility(View.GONE);
            }
            mIsLoading = false;
        }
    };
    private Observer<ModuleResult<String>> mAddressObserver = new Observer<ModuleResult<String>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<String> stringModuleResult) {
            String address = stringModuleResult.data;
            // An empty address still calls initAllViewText with "", so the address line shows only
            // its label rather than a previous device's address.
            if (address != null && !TextUtils.isEmpty(address)) {
                if (mSelectedEntity != null) {
                    initAllViewText(mSelectedEntity, address);
                }
            } else {
                if (mSelectedEntity != null) {
                    initAllViewText(mSelectedEntity, "");
                }
            }
        }
    };
    /**
     * Applies the fence and lock state for a device. Only the first fence is used, and only when
     * its terId matches the current selection; otherwise the fence display is cleared.
     */
    private Observer<ModuleResult<OneKeyFenceAndLockedEntity>> mOneKeyFenceAndLockedObserver = new Observer<ModuleResult<OneKeyFenceAndLockedEntity>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<OneKeyFenceAndLockedEntity> oneKeyFenceAndLockedEntityModuleResult) {
            OneKeyFenceAndLockedEntity oneKeyFenceAndLockedEntity = oneKeyFenceAndLockedEntityModuleResult.data;
            mListForOneKeyFence = oneKeyFenceAndLockedEntity.terFence;
            if (mListForOneKeyFence != null && mListForOneKeyFence.size() != 0 && mSelectedEntity != null && mSelectedEntity.TerId == oneKeyFenceAndLockedEntity.terId) {
                final TerFence tf = mListForOneKeyFence.get(0);
                oneKeyFenceId = tf.getFenceId();
                oneKeyFenceMeter = tf.getMeter();

                mMapMethod.searchFence(tf);
                drawCircle(false);

                tv_one_key_fence.setText(R.string.yijian_weilan_cancel_text);
            } else {
                mMapMethod.searchFence(null);
                isDrawFenceCircle = false;
                tv_one_key_fence.setText(R.string.yijian_weilan_text);
            }

            // Counts responses since the last login. The first one re-frames the camera with true
            // as its last argument, and later ones with false.
            mFenceResultCount++;
            if (mFenceResultCount == 1) {
                mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode, true, mIsMoveCamera, true);
            } else {

                mMapMethod.showPhoneAndDeviceAndMineLocationInCamera(mLocationMode, true, mIsMoveCamera, false);
            }

            // The lock state comes from a matching order with a non-empty code, where OrderValue
            // "1" means locked. Every other case shows the device as unlocked.
            DeviceOrder order = oneKeyFenceAndLockedEntity.deviceOrder;
            if (mSelectedEntity != null && order != null && order.TerId == mSelectedEntity.TerId && !TextUtils.isEmpty(order.OrderCode)) {

                mLockedDeviceOrder = order;
                if (mLockedDeviceOrder.OrderValue.equals("1")) {
                    mIsLocked = true;
                } else {
                    mIsLocked = false;
                }

            } else {
                if (mSelectedEntity != null && order != null && order.TerId == mSelectedEntity.TerId) {

                    mIsLocked = false;
                } else {
                    mIsLocked = false;
                }
            }
            showLockedStatus();
        }
    };
    private Observer<ModuleResult<MoreDeviceListEntity>> mSaveOneKeyFenceObserver = new Observer<ModuleResult<MoreDeviceListEntity>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<MoreDeviceListEntity> result) {
            MoreDeviceListEntity entity = result.data;
            // Ignores results for a device that is no longer selected.
            if (mSelectedEntity != null && mSelectedEntity.TerId == entity.TerId && entity.httpResult != null) {
                HttpResult httpResult = entity.httpResult;
                if (httpResult != null) {
                    if (httpResult.getIsSuccess()) {
                        MyToast.makeText(getResources().getString(R.string.yijianweilan));
                        oneKeyFenceId = httpResult.getExtraData();

                        // A newly saved one-key fence is drawn with a fixed 300 m radius, and the
                        // camera is moved to fit it.
                        oneKeyFenceMeter = 300;

                        // Builds a one-element fence list with the new id, so a later delete in
                        // bottomSheetClick has something to remove.
                        mListForOneKeyFence = new ArrayList<>();
                        TerFence terFence = new TerFence();
                        terFence.setFenceId(oneKeyFenceId);
                        mListForOneKeyFence.add(terFence);

                        drawCircle(true);
                        mMapMethod.moveFenceCamera((int) oneKeyFenceMeter, true, true);
                        tv_one_key_fence.setText(R.string.yijian_weilan_cancel_text);
                    } else {
                        MyToast.makeText(httpResult.getMsg());
                    }
                }
            }
        }
    };
    /**
     * On success it clears the circle and restores the fence button label; otherwise it shows the
     * server message.
     */
    private Observer<ModuleResult<MoreDeviceListEntity>> mDeleteFenceObserver = new Observer<ModuleResult<MoreDeviceListEntity>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<MoreDeviceListEntity> result) {
            MoreDeviceListEntity entity = result.data;
            if (mSelectedEntity != null && mSelectedEntity.TerId == entity.TerId && entity.httpResult != null) {
                HttpResult httpResult = entity.httpResult;
                if (httpResult != null && httpResult.getIsSuccess()) {
                    MyToast.makeText(getResources().getString(R.string.yijianshanchu));

                    isDrawFenceCircle = false;
                    mMapMethod.deleteFence();
                    tv_one_key_fence.setText(R.string.yijian_weilan_text);
                } else {
                    MyToast.makeText(httpResult.getMsg());
                }
            }
        }
    };

    /**
     * Handles the result of a lock order. On success, mIsLocked follows the value just sent; on
     * failure, the value flipped in bottomSheetClick is flipped back. The sending flag is cleared
     * in every case.
     */
    private Observer<ModuleResult<OrderResult>> mSendOrderLockedResult = new Observer<ModuleResult<OrderResult>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<OrderResult> result) {
            OrderResult orderResult = result.data;
            if (mLockedDeviceOrder != null && mSelectedEntity != null) {
                boolean isSuccess = false;
                // Success also requires a non-null message and that the order still belongs to the
                // selected device.
                if (orderResult.getMsg() != null && orderResult.isIsSuccess() && mLockedDeviceOrder.TerId == mSelectedEntity.TerId) {
                    isSuccess = true;
                    if (mLockedDeviceOrder.OrderValue.equals("0")) {
                        mIsLocked = false;
                    } else {
                        mIsLocked = true;
                    }
                    MyToast.makeText(orderResult.getMsg());
                } else {
                    isSuccess = false;
                    if (orderResult.getMsg() != null) {
                        MyToast.makeText(orderResult.getMsg());
                    } else {
                        MyToast.makeText(new int[]{R.string.api_address_fail});
                    }
                }
                //发送失败时恢复命令值
                if (!isSuccess) {
                    // Restores the value that was current before the tap, for example "1" again if
                    // the failed send was "0".
                    if (mLockedDeviceOrder.OrderValue.equals("0")) {
                        mLockedDeviceOrder.OrderValue = "1";
                    } else {
                        mLockedDeviceOrder.OrderValue = "0";
                    }
                }
            }
            mIsLoadingSendLockedOrder = false;
            showLockedStatus();
        }
    };
    /**
     * Time of the first back press, used by exitApp's 2000 ms window.
     */
    private long exitTime = 0;
    private Observer<ModuleResult<AppUpdateEntity>> moduleResultObserver = new Observer<ModuleResult<AppUpdateEntity>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<AppUpdateEntity> result) {
            AppUpdateEntity appUpdateEntity = result.data;
            if (appUpdateEntity != null) {
                try {
                    // The update flow only runs when the response includes a non-empty download
                    // URL.
                    if (!TextUtils.isEmpty(appUpdateEntity.getDownloadUrl())) {
                        UpdateAppModuleImpl.handleResult(MoreDeviceLocationActivity.this, appUpdateEntity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private UpdateAppViewModel updateAppViewModel;

    /**
     * Receives poll results and stores, under keys prefixed with the current userId, the alert
     * count, the start time and the end time. The end time is stored one second later, then the
     * badge is refreshed.
     */
    public class PollGetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int alertCount = intent.getIntExtra("AlertCount", 0);
            String startTime = intent.getStringExtra("mStartTime");
            String endTime = intent.getStringExtra("mEndTime");
            // Converts to milliseconds, adds 1000, and formats back; for example, an end time at
            // 10 seconds past the minute is stored as 11 seconds.
            long endTimeLong = TimeUtil.getLongFromString(endTime);
            endTime = TimeUtil.getStringFromLong(endTimeLong + 1000);
            SPUtils.putInt(context, MyApplication.userId + "newMsgCount", alertCount);
            SPUtils.putString(context, MyApplication.userId + "mStartTime", startTime);
            SPUtils.putString(context, MyApplication.userId + "mEndTime", endTime);

            initRedCircleCount();
        }
    }

    /**
     * Each push message adds one to the stored unread count for the current user, then refreshes
     * the badge.
     */
    public class GeTuiMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int count = SPUtils.getInt(context, MyApplication.userId + "newMsgCount", 0);
            SPUtils.putInt(context, MyApplication.userId + "newMsgCount", ++count);

            initRedCircleCount();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMapMethod.onStart();
        // Removing before posting keeps exactly one poll Runnable queued, however many times
        // onStart runs.
        mHandler.removeCallbacks(mRunnable); //保证handler中只有一个runnable
        mHandler.postDelayed(mRunnable, mRequestTime);
        // Coming back from a switch or add-account flow re-logs in, and the login observer does
        // the reload. Otherwise a delayed device request is scheduled.
        if (isChangeAccountClick || isAddAccountClick) {
            mLoginViewModel.login(MyApplication.userName, MyApplication.passWord);
        } else {
            firstRequestMoreDevice();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapMethod.onResume();
        // Resetting to 1 makes the next request show the spinner again after returning to this
        // screen.
        mLoadCount = 1;
        initRedCircleCount();
        // Closes these screens by name through MyApplication whenever this activity resumes.
        MyApplication.destoryActivity("PlaybackActivity");
        MyApplication.destoryActivity("RouteActivity");
    }

    @Override
    public void onPause() {
        mMapMethod.onPause();
        super.onPause();
    }

    /**
     * Stops polling while the activity is not visible; onStart queues it again.
     */
    @Override
    public void onStop() {
        mMapMethod.onStop();
        mHandler.removeCallbacks(mRunnable);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        mMapMethod.onDestroy();

        if (loading_progress != null) {
            loading_progress.setVisibility(View.GONE);
        }
        if (contactDialog != null) {
            contactDialog.mHttpUtil.cancelAllRequest();
            contactDialog.hide();
        }

        // Unregisters the receivers that initAlertMsgPushService registered.
        if (mPollGetBroadcastReceiver != null) {
            unregisterReceiver(mPollGetBroadcastReceiver);
        }
        if (mGeTuiMsgReceiver != null) {
            unregisterReceiver(mGeTuiMsgReceiver);
        }
        super.onDestroy();
    }

    /**
     * Stops polling and cancels pending requests. PollGetService is also stopped, except when this
     * instance is a DeviceItemDetailActivity.
     */
    @Override
    public void finish() {
        mHandler.removeCallbacks(mRunnable);
        mDeviceViewModel.cancelHttpRequest();

        if (!(this instanceof DeviceItemDetailActivity)) {
            PollGetService.isRun = false;
            Intent intent = new Intent(this, PollGetService.class);
            intent.putExtra("stopRun", true);
            stopService(intent);
        }

        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A DeviceItemDetailActivity instance finishes on any key. Otherwise only BACK is handled,
        // through the double-press check in exitApp.
        if (this instanceof DeviceItemDetailActivity) {
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
        }
        // Returns false for every key, so the framework's default key handling still runs.
        return false;
    }

    public void exitApp() {
        MyApplication.childAgentCach = "";
        // The first press shows a toast and records the time; a second press within 2000 ms
        // finishes. For example, presses 1.5 s apart exit, and presses 3 s apart only toast again.
        if ((System.currentTimeMillis() - this.exitTime) > 2000) {
            MyToast.makeText(getResources().getString(R.string.quitapp));
            this.exitTime = System.currentTimeMillis();
        } else {
            finish();

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // An intent carrying exitApp = true closes this screen, and with it PollGetService through
        // finish.
        if (getIntent().getBooleanExtra("exitApp", false)) {
            MyApplication.childAgentCach = "";
            finish(); // finish当前activity
        }
    }

    /**
     * Empty hook called with each single-device update; subclasses can override it to react to new
     * positions.
     */
    protected void updateStreetView(Device device) {

    }

}
