/*
 * Shows a paged device list for the current user or a chosen agent, with status filtering,
 * sorting, pull-to-refresh, load-more and an on-device cache. Every request goes through
 * attemptGetDeviceList to DeviceViewModel.getDeviceList, and its result comes back through
 * getDeviceListResult to mGetDeviceListObserver. The observer merges each page into mDatas,
 * refreshes the wrapped adapter and stores the whole list in DeviceListDao. The filter radio
 * group, the sort popup, pull-to-refresh and an agent pick each reset pageIndex to 1 and request
 * again, while reaching the bottom asks for the next page. The query parameters are saved as JSON
 * in SPUtils on finish and after an agent pick, and are restored on a later open when the last
 * close was within mAutoRefreshTime.
 */
package com.bj.jhwlkj.ytzc.activity.devicelist;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.adapter.DeviceListAdapter;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.base.BaseActivity;
import com.bj.jhwlkj.ytzc.base.MyBaseAdapter;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.custom.RefreshLayout;
import com.bj.jhwlkj.ytzc.custom.RightLayoutDialog;
import com.bj.jhwlkj.ytzc.dao.devicelist.DeviceListDao;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.util.DensityUtil;
import com.bj.jhwlkj.ytzc.util.HttpUtil;
import com.bj.jhwlkj.ytzc.util.LogUtil;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.util.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xyz.tangram.arch.ModuleResult;

@SuppressWarnings("unchecked")
public class DevicelistActivity extends BaseActivity {
    /**
     * Static, so it outlives this instance: onDestroy stores the first visible row here, and
     * initData scrolls back to it only when it shows the cached list.
     */
    private static int mScrollPosition;
    protected RightLayoutDialog contactDialog;
    /**
     * In milliseconds (30 s), compared in initData with the time since onDestroy last wrote
     * "listDeviceTime"; older than this, a fresh request is made instead of showing the cache.
     */
    private int mAutoRefreshTime = 30 * 1000;
    private ImageView iv_head_right;
    private TextView tv_title;
    private TextView tv_dailishang;
    private ImageView iv_head_agent;
    private RelativeLayout rl_return;
    private LinearLayout ll_sort;
    private TextView tv_sort;
    private HttpUtil http;
    private RecyclerView mRecyclerView;
    private HeaderAndFooterWrapper mAdapter;
    private RefreshLayout srl_refresh;
    /**
     * Shared with DeviceListAdapter through the wrapper, so rows appear only after the observer
     * changes this list and calls notifyDataSetChanged on mAdapter.
     */
    private List<Device> mDatas = new ArrayList<>();
    private TextView tv_item_counts;
    private LoadingDialog mDialog;
    private PopupWindow mPopWindow;
    /**
     * Index 0..2 of the chosen sort option, matching the order of listPopup; PopupAdapter colours
     * that row.
     */
    private int mPopupPosition = 0;
    private ListView mPopLv;
    private ArrayList<String> listPopup;
    private RadioGroup rg_device_list_condition;
    private TextView tv_userName;
    private LinearLayout ll_user_name;
    /**
     * Set in onDestroy so a result that arrives afterwards skips the view and cache updates in the
     * observer.
     */
    private boolean isDestroy = false;
    /**
     * Page to request, starting at 1; pageSize gives 15 rows per page.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    /**
     * sortField and sortWay go to the server together; sortWay stays empty except "DESC" for the
     * time sort.
     */
    private String sortField = "VirSortField";
    private String sortWay = "";
    /**
     * Filter fragment set by the status radio group, empty for the "all" button.
     */
    private String condition = "";
    /**
     * Sent with every request; comes from saved JSON, an agent pick or mHandler's message.
     */
    private String agentId = "";
    /**
     * True from attemptGetDeviceList until the observer runs; while true, new requests and filter
     * changes are ignored.
     */
    private boolean isLoading;
    private int mSelectedIndex;
    /**
     * True only between refreshLvFootState starting a next-page request and the observer handling
     * its result.
     */
    private boolean isLoadMore = false;
    private String mCurrentTypeString = "";
    private DeviceViewModel mDeviceViewModel;
    /**
     * Highest page known to have loaded; pageIndex falls back to it when a load-more fails or
     * comes back empty, and it is saved so a restored list keeps paging from there.
     */
    private int cachePage = 1;
    private AppBarLayout appBarLayout;
    /**
     * Expects msg.obj to be a String[] whose first element is the agent id; it clears the filter
     * and sort and requests page 1 for that agent.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            pageIndex = 1;
            sortField = "VirSortField";
            sortWay = "";
            condition = "";
            String[] agentArgs = (String[]) msg.obj;
            agentId = agentArgs[0];
            attemptGetDeviceList();
        }
    };
    private String agentName = "";
    private DeviceListDao mDeviceListDao;
    private Observer<ModuleResult<ArrayList<Device>>> mGetDeviceListObserver = new Observer<ModuleResult<ArrayList<Device>>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<ArrayList<Device>> arrayListModuleResult) {
            // A null data means the request gave no list; only a load-more is rolled back in that
            // case.
            ArrayList<Device> data = arrayListModuleResult.data;
            if (TextUtils.isEmpty(mCurrentTypeString)) {
                mCurrentTypeString = getString(R.string.all);
            }
            if (data != null) {
                try {
                    if (!isDestroy) {
                        if (data.size() == 0) {
                            // A load-more that brought no rows leaves the count shown.
                            if (!isLoadMore) {
                                tv_item_counts.setText(mCurrentTypeString + "(0)");
                            }
                        } else {
                            // The total comes from the first row's getTotalItems, so a first row
                            // reporting 42 shows e.g. "Online (42)".
                            tv_item_counts.setText(mCurrentTypeString + " (" + data.get(0).getTotalItems() + ")");
                        }
                        // A fresh query or page 1 replaces the list; a later page is appended.
                        if (!isLoadMore || pageIndex == 1) {
                            mDatas.clear();
                        }
                        mDatas.addAll(data);
                        // Recorded only after data arrived, so a page that failed is not saved as
                        // loaded; a load-more that brought no rows gives its page back, so the
                        // next one asks for that page again.
                        if (data.size() > 0 || !isLoadMore) {
                            cachePage = pageIndex;
                        } else {
                            pageIndex = cachePage;
                        }
                        // Saves the whole merged list under the numeric user id for the next open;
                        // a user id that does not parse throws here and ends in the catch below.
                        mDeviceListDao.insertObject((ArrayList<Device>) mDatas, Integer.valueOf(MyApplication.userId));
                        mAdapter.notifyDataSetChanged();
                    }
                    // Reached only when nothing above threw.
                    isLoadMore = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
                srl_refresh.setRefreshing(false);
                srl_refresh.setLoading(false);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                isLoading = false;
            } else if (isLoadMore) {
                // A failed load-more gives its page back, so the next one asks for it again.
                pageIndex = cachePage;
                isLoadMore = false;
            }
            // Runs for every result, so a null result also ends the loading state, hides the
            // dialog and stops both spinners.
            isLoading = false;
            if (mDialog != null) {
                mDialog.dismiss();
            }
            srl_refresh.setRefreshing(false);
            srl_refresh.setLoading(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must exist before the observer is attached, the view model must
        // exist before initData builds the adapter and requests, and initListen needs the popup
        // list that initData creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicelist);
        mDeviceListDao = new DeviceListDao(this);
        initView();
        initModel();
        initData();
        initListen();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.head);
        // Below KitKat the header gets a fixed 48 dp height; the cast assumes the header sits in a
        // LinearLayout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
            params.height = DensityUtil.dip2px(this, 48);
            layout.setLayoutParams(params);
        }
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.car_list));
        rl_return = (RelativeLayout) findViewById(R.id.rl_return);
        ll_sort = (LinearLayout) findViewById(R.id.ll_sort);
        tv_sort = (TextView) findViewById(R.id.tv_sort);
        iv_head_right = (ImageView) findViewById(R.id.iv_head_right);
        iv_head_right.setVisibility(View.VISIBLE);
        rg_device_list_condition = (RadioGroup) findViewById(R.id.rg_device_list_condition);
        tv_userName = (TextView) findViewById(R.id.tv_userName);//账号名称
        ll_user_name = (LinearLayout) findViewById(R.id.ll_user_name);
        iv_head_agent = (ImageView) findViewById(R.id.iv_head_agent);  //分组显示
        ImageView iv_devicelist_arrow = (ImageView) findViewById(R.id.iv_devicelist_arrow);
        // A fixed account-name literal gets its own label plus the agent arrow and agent icon;
        // otherwise a saved "user_role" of "agent" shows the user name with those controls, and
        // any other role shows the default group label without them.
        if ("演示账号".equalsIgnoreCase(MyApplication.userName)) {
            tv_userName.setText(R.string.ti_yan_account);
            iv_devicelist_arrow.setVisibility(View.VISIBLE);
            iv_head_agent.setVisibility(View.VISIBLE);
        } else {
            if ("agent".equals(SPUtils.getString(this, "user_role", ""))) {
                tv_userName.setText(MyApplication.userName);  //用户名
                iv_head_agent.setVisibility(View.VISIBLE);
                iv_devicelist_arrow.setVisibility(View.VISIBLE);
            } else {
                tv_userName.setText(R.string.default_groups);
            }
        }
        tv_item_counts = (TextView) findViewById(R.id.tv_item_counts);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_data_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        srl_refresh = (RefreshLayout) findViewById(R.id.srf_refresh);
        srl_refresh.setColorSchemeResources(
                R.color.main_light_blue,
                R.color.refresh,
                R.color.main_light_blue,
                R.color.refresh);
        // Moves the refresh spinner's start and end offsets to -20 and 100 px.
        srl_refresh.setProgressViewOffset(true, -20, 100);
        // Both listeners recompute canRefresh, so pull-to-refresh works only when the list is at
        // its top and the app bar is fully shown.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                srl_refresh.setEnabled(canRefresh());
            }
        });
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                srl_refresh.setEnabled(canRefresh());
            }
        });
    }

    private void initModel() {
        mDeviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        mDeviceViewModel.getDeviceListResult.observe(this, mGetDeviceListObserver);
    }

    /**
     * 初始化本地缓存数据
     */
    private void initNativeData() {
        // Reads the per-user JSON that finish and onActivityResult write, using the same key built
        // from the user id.
        String deviceListRequestDataStr = SPUtils.getString(this, MyApplication.userId + "-deviceListRequestData", "");
        if (!TextUtils.isEmpty(deviceListRequestDataStr)) {
            try {
                JSONObject jsonObject = new JSONObject(deviceListRequestDataStr);
                String userId = jsonObject.optString("userId");
                cachePage = jsonObject.optInt("cachePage");
                int selectedIndex = jsonObject.optInt("mSelectedIndex");
                String currentTypeString = jsonObject.optString("mCurrentTypeString");
                String condition = jsonObject.optString("condition");
                String sortText = jsonObject.optString("sortText");
                int popupPosition = jsonObject.optInt("mPopupPosition");
                String sortField = jsonObject.optString("sortField");
                String sortWay = jsonObject.optString("sortWay");
                String cachAgentName = jsonObject.optString("agentName");
                String cacheAgentId = jsonObject.optString("agentId");
                if (!"".equals(cachAgentName)) {
                    tv_userName.setText(cachAgentName);
                }
                agentName = cachAgentName;
                // Paging resumes after the cached pages: with cachePage 3 saved, the next
                // load-more asks for page 4.
                pageIndex = cachePage;
                mSelectedIndex = selectedIndex;
                mCurrentTypeString = currentTypeString;
                this.condition = condition;
                tv_sort.setText(sortText);
                mPopupPosition = popupPosition;
                this.sortField = sortField;
                this.sortWay = sortWay;
                // The radio check that follows uses the saved index as a child position, so the
                // children must be in the order all, online, offline, other; it runs before
                // initListen attaches the change listener, so it sends no request.
                agentId = cacheAgentId;
                ((RadioButton) rg_device_list_condition.getChildAt(selectedIndex)).setChecked(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求车辆数据
     */
    private void initData() {
        // The popup holds three sort labels whose positions 0..2 match the branches in
        // onItemClick.
        mPopLv = new ListView(this);
        mPopLv.setDividerHeight(1);
        mPopLv.setDivider(getResources().getDrawable(R.drawable.main_icon_sheet_split_line_1px));
        mPopLv.setEnabled(true);
        mPopLv.setBackgroundResource(R.drawable.pulldown_bg);
        listPopup = new ArrayList<String>();
        listPopup.add(getResources().getString(R.string.default_sort));
        listPopup.add(getResources().getString(R.string.name_sort));
        listPopup.add(getResources().getString(R.string.time_sort));
        mPopLv.setAdapter(new PopupAdapter());
        mAdapter = new HeaderAndFooterWrapper(
                new DeviceListAdapter(this, mDatas, mDeviceViewModel));
        mRecyclerView.setAdapter(mAdapter);
        // 加载缓存数据
        ArrayList<Device> deviceList = mDeviceListDao.getObject(Integer.valueOf(MyApplication.userId));
        // With no cached rows for this user the list starts over from page 1.
        if (deviceList == null || deviceList.size() == 0) {
            mScrollPosition = 0;
            pageIndex = 1;
            cachePage = 1;
            attemptGetDeviceList();
        } else {
            // An empty childAgentCach also skips the cache; onActivityResult sets it to the picked
            // agent's name.
            if ("".equals(MyApplication.childAgentCach)) {
                mScrollPosition = 0;
                pageIndex = 1;
                cachePage = 1;
                attemptGetDeviceList();
            } else {
                // Example: if the last close was 45 s ago, 45000 > 30000 and page 1 is fetched for
                // the saved agent with the filter and sort reset; if 10 s ago, the cached rows and
                // saved parameters are shown.
                long currentTimeMillis = System.currentTimeMillis();
                long lastTime = SPUtils.getLong(this, "listDeviceTime", 0);
                long distance = currentTimeMillis - lastTime;
                if (distance > mAutoRefreshTime) {
                    String deviceListRequestDataStr = SPUtils.getString(this,
                            MyApplication.userId + "-deviceListRequestData", "");
                    if (!TextUtils.isEmpty(deviceListRequestDataStr)) {
                        try {
                            JSONObject jsonObject = new JSONObject(deviceListRequestDataStr);
                            agentName = jsonObject.optString("agentName");
                            agentId = jsonObject.optString("agentId");
                            // With no saved agent id this returns without a request and without
                            // showing the cache.
                            if (TextUtils.isEmpty(agentId)) {
                                return;
                            }
                            tv_userName.setText(agentName);
                            pageIndex = 1;
                            sortField = "VirSortField";
                            sortWay = "";
                            condition = "";
                            isLoading = false;
                            isLoadMore = false;
                            attemptGetDeviceList();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Restores the saved parameters first so the count label uses the saved type;
                    // get(0) is valid here because the cached list was checked to be non-empty.
                    initNativeData();
                    mDatas.addAll(deviceList);
                    mAdapter.notifyDataSetChanged();
                    tv_item_counts.setText(mCurrentTypeString + " (" + mDatas.get(0).getTotalItems() + ")");
                    if (mScrollPosition != 0) {
                        mRecyclerView.scrollToPosition(mScrollPosition);
                    }
                }
            }
        }
    }

    /**
     * 侦听事件
     */
    private void initListen() {
        // Fired when the list reaches its footer; refreshLvFootState decides whether another page
        // exists.
        srl_refresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                refreshLvFootState();
            }
        });
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh keeps the current filter, sort and agent, only going back to
                // page 1.
                pageIndex = 1;
                attemptGetDeviceList();
            }
        });
        // Both the user-name row and the agent icon open the agent picker with request code 125,
        // which onActivityResult handles.
        final View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_return:
                        finish();
                        break;
                    case R.id.ll_user_name: {
                        Intent intent = new Intent(DevicelistActivity.this,
                                AgentRecyclerViewListActivity.class);
                        startActivityForResult(intent, 125);
                        break;
                    }
                    case R.id.ll_sort:
                        // Tapping the sort row toggles the popup; it is dropped after dismissing,
                        // so showPopwindow builds a new one next time.
                        if (mPopWindow != null && mPopWindow.isShowing()) {
                            mPopWindow.dismiss();
                            mPopWindow = null;
                        } else {
                            showPopwindow();
                        }
                        break;
                    case R.id.iv_head_agent: {
                        Intent intent = new Intent(DevicelistActivity.this,
                                AgentRecyclerViewListActivity.class);
                        startActivityForResult(intent, 125);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        rl_return.setOnClickListener(onClickListener);
        ll_sort.setOnClickListener(onClickListener);
        ll_user_name.setOnClickListener(onClickListener);
        iv_head_agent.setOnClickListener(onClickListener);
        iv_head_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转刷选页面
                Intent intent = new Intent(DevicelistActivity.this, DeviceSearchActivity.class);
                intent.putExtra("isFromDeviceList", true);
                startActivity(intent);
            }
        });
        rg_device_list_condition.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // During a request the change is undone by checking the button at mSelectedIndex
                // again, so the shown filter matches the one the pending request uses.
                if (!isLoading) {
                    pageIndex = 1;
                    switch (checkedId) {
                        case R.id.rb_all:
                            condition = "";
                            mSelectedIndex = 0;
                            mCurrentTypeString = getString(R.string.all);
                            attemptGetDeviceList();
                            break;
                        case R.id.rb_on_line:
                            // Each branch stores a prebuilt, already-encoded filter fragment as
                            // condition, plus the index and label used for the count text and for
                            // saving.
                            condition = "+AND+RunStatus+in+(1%2c2)";
                            mSelectedIndex = 1;
                            mCurrentTypeString = getString(R.string.online);
                            attemptGetDeviceList();
                            break;
                        case R.id.rb_off_line:
                            condition = "%20AND%20RunStatus%20%3D3";
                            mSelectedIndex = 2;
                            mCurrentTypeString = getString(R.string.offline);
                            attemptGetDeviceList();
                            break;
                        case R.id.rb_other:
                            condition = "%20AND%20RunStatus%20%3D9";
                            mSelectedIndex = 3;
                            mCurrentTypeString = getString(R.string.other);
                            attemptGetDeviceList();
                            break;
                        default:
                            break;
                    }
                } else {
                    ((RadioButton) rg_device_list_condition.getChildAt(mSelectedIndex)).setChecked(true);
                }
            }
        });
        mPopLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every sort choice restarts at page 1; the third option sorts by last
                // communication time, newest first.
                pageIndex = 1;
                if (position == 0) {
                    tv_sort.setText(getResources().getString(
                            R.string.default_sort));
                    sortField = "VirSortField";
                    sortWay = "";
                    mPopupPosition = 0;
                    attemptGetDeviceList();
                } else if (position == 1) {
                    tv_sort.setText(getResources().getString(
                            R.string.name_sort));
                    sortField = "TerName";
                    sortWay = "";
                    mPopupPosition = 1;
                    attemptGetDeviceList();
                } else {
                    tv_sort.setText(getResources().getString(
                            R.string.time_sort));
                    sortField = "LastComTime";
                    sortWay = "DESC";
                    mPopupPosition = 2;
                    attemptGetDeviceList();
                }
                // Nulled so the next tap on the sort row goes through showPopwindow instead of the
                // dismiss branch.
                mPopWindow.dismiss();
                mPopWindow = null;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        // Saves the current query under the per-user key before closing, so the next open can
        // restore it with the cached rows.
        JSONObject deviceListRequestData = new JSONObject();
        try {
            deviceListRequestData.put("userId", MyApplication.userId);
            deviceListRequestData.put("cachePage", cachePage);
            deviceListRequestData.put("mSelectedIndex", mSelectedIndex);
            deviceListRequestData.put("mCurrentTypeString", mCurrentTypeString);
            deviceListRequestData.put("condition", condition);
            deviceListRequestData.put("sortText", tv_sort.getText().toString());
            deviceListRequestData.put("mPopupPosition", mPopupPosition);
            deviceListRequestData.put("sortField", sortField);
            deviceListRequestData.put("sortWay", sortWay);
            deviceListRequestData.put("agentName", agentName);
            deviceListRequestData.put("agentId", agentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SPUtils.putString(this, MyApplication.userId + "-deviceListRequestData",
                deviceListRequestData.toString());
        super.finish();
    }

    /**
     * 发送服务器请求，获取设备数据
     */
    private void attemptGetDeviceList() {
        // Calls made while a request is pending are dropped; the observer clears isLoading when
        // the result arrives.
        if (!isLoading) {
            isLoading = true;
            if (null == mDialog) {
                mDialog = new LoadingDialog(this);
            }
            // The blocking dialog is created once and reused, and is skipped for load-more, where
            // the footer spinner shows progress.
            if (!isLoadMore) {
                mDialog.show();
            }
            mDeviceViewModel.getDeviceList(pageIndex, pageSize, sortField, sortWay, condition, agentId);
        }
    }

    /**
     * 刷选更多
     */
    private void refreshLvFootState() {
        // While a request is running the footer spinner is stopped and no page is asked for.
        if (isLoading) { // 有请求时，等请求结束，在进行加载动作
            srl_refresh.setLoading(false); // true变成false是应该的
        } else {
            // 无请求时。已加载数据小于总数时才允许加载，否则提示没有数据了
            if (mDatas.size() != 0 && mDatas.size() < mDatas.get(0).getTotalItems()) {
                pageIndex++;
                isLoadMore = true;
                attemptGetDeviceList();
            } else {
                srl_refresh.setNoMoreData();
            }
        }
    }

    /**
     * 判断现在的位置
     */
    private boolean canRefresh() {
        // canScrollVertically(-1) false means the list cannot move up, i.e. it is at its top; a Y
        // of 0 means the app bar is fully expanded.
        boolean isListAtTop = !mRecyclerView.canScrollVertically(-1);
        boolean isAppBarExpanded = appBarLayout.getY() == 0;
        return isListAtTop && isAppBarExpanded;
    }

    /**
     * 显示排序菜单
     */
    private void showPopwindow() {
        if (mPopWindow == null) {
            // 120 dp wide and focusable; the background drawable set below lets outside touches
            // close it.
            mPopWindow = new PopupWindow(mPopLv, DensityUtil.dip2px(this, 120),
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable());
        // 设定在这个控件下方显示PopupWindow
        mPopWindow.showAsDropDown(ll_sort, DensityUtil.dip2px(this, -30),
                DensityUtil.dip2px(this, -20));
    }

    @Override
    public void onDestroy() {
        // Marks this instance as gone before stopping requests, so a result still arriving skips
        // the views.
        isDestroy = true;
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            linearLayoutManager.findLastVisibleItemPosition();
            // Saved into the static mScrollPosition for the next instance.
            mScrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
        }
        if (contactDialog != null) {
            contactDialog.mHttpUtil.cancelAllRequest();
            contactDialog.hide();
        }
        if (http != null) {
            http.cancleHttpRequest();
        }
        LogUtil.e("mDialog", "dismiss");
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // The close time drives the mAutoRefreshTime check in initData on the next open.
        SPUtils.putLong(this, "listDeviceTime", System.currentTimeMillis());
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 125 is the request code used by both agent-picker launches. Result code 126 (a pick in
        // the tree) and 1222 (a pick made through the tree's search) carry an agent selection, and
        // an empty agent id leaves everything unchanged.
        if (requestCode == 125) {
            if (resultCode == 126 || resultCode == 1222) {
                String aid = data.getStringExtra("agentID");
                if (TextUtils.isEmpty(aid)) {
                    return;
                }
                agentName = data.getStringExtra("agentName");
                // A non-empty value here lets the next open use the cache path in initData.
                MyApplication.childAgentCach = agentName;
                if (!TextUtils.isEmpty(aid)) {
                    tv_userName.setText(agentName);
                }
                pageIndex = 1;
                sortField = "VirSortField";
                sortWay = "";
                condition = "";
                agentId = aid;
                // isLoading is cleared so the new agent's request goes out even if an earlier one
                // is still pending.
                isLoading = false;
                isLoadMore = false;
                ((RadioButton) rg_device_list_condition.getChildAt(0)).setChecked(true);
                // If another button was checked, the check above has already fired the radio
                // listener, which requested page 1 with an empty filter and set isLoading, so this
                // call does nothing; if "all" was already checked, this call sends the request.
                attemptGetDeviceList();
                // Saves the new agent at once in the same shape as finish; cachePage still holds
                // the previous agent's value here.
                JSONObject deviceListRequestData = new JSONObject();
                try {
                    deviceListRequestData.put("userId", MyApplication.userId);
                    deviceListRequestData.put("cachePage", cachePage);
                    deviceListRequestData.put("mSelectedIndex", mSelectedIndex);
                    deviceListRequestData.put("mCurrentTypeString", mCurrentTypeString);
                    deviceListRequestData.put("condition", condition);
                    deviceListRequestData.put("sortText", tv_sort.getText().toString());
                    deviceListRequestData.put("mPopupPosition", mPopupPosition);
                    deviceListRequestData.put("sortField", sortField);
                    deviceListRequestData.put("sortWay", sortWay);
                    deviceListRequestData.put("agentName", agentName);
                    deviceListRequestData.put("agentId", agentId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SPUtils.putString(this, MyApplication.userId + "-deviceListRequestData",
                        deviceListRequestData.toString());
            }
        }
    }

    /**
     * Builds a new TextView for each row of the sort popup and colours the row at mPopupPosition.
     */
    public class PopupAdapter extends MyBaseAdapter {

        @Override
        public int getCount() {
            return listPopup.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) View.inflate(DevicelistActivity.this, R.layout.item_device_pop,
                    null);
            view.setText(listPopup.get(position));
            if (mPopupPosition == position) {
                view.setTextColor(getResources().getColor(R.color.main_light_blue));
            }
            return view;
        }
    }
}
