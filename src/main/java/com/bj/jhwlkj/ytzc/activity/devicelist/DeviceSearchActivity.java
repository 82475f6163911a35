/*
 * Search screen that works in one of two modes, chosen by the "isFromAgentList" intent extra: a
 * server-side device search through DeviceViewModel, or a local, case-insensitive name filter over
 * the flattened agent tree loaded by AgentListDao. A typed term, a tapped history row or a tapped
 * clipboard suggestion all go through attemptGetSearchDeviceList. That method moves the term to
 * the front of the in-memory history and switches the views from history to results. It then
 * either requests a device page, answered later by mGetDeviceListObserver, or filters agents on a
 * worker thread and hands the matches to the agent adapter on the UI thread. The history is loaded
 * from SPUtils in initData and written back, capped at 50 entries, in onPause, under a key built
 * from the mode and MyApplication.userName. A tapped agent row stores a cache string, returns
 * result code 1322 with the agent's ID and name, and finishes the activity.
 */
package com.bj.jhwlkj.ytzc.activity.devicelist;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.adapter.DeviceListAdapter;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.base.BaseActivity;
import com.bj.jhwlkj.ytzc.base.MyBaseAdapter;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.dao.agentlist.AgentListDao;
import com.bj.jhwlkj.ytzc.entity.DaiLiShangEntity;
import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.viewmodel.DeviceViewModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import xyz.tangram.arch.ModuleResult;

//可以根据设备名称 进行搜索
public class DeviceSearchActivity extends BaseActivity {

    private EditText et_head_search_body;
    private ImageView iv_clear_et;
    private TextView tv_head_search_btn;
    private RelativeLayout rl_history_content;
    private ListView lv_search_history_list;
    private ImageView iv_delete_history;
    /**
     * Prefix of the history key in device mode; the user name is appended so each user keeps a
     * separate history.
     */
    private static final String DEVICE_SEARCH_HISTORY = "device_search_history";
    /**
     * 搜索历史记录本地储存
     */
    private static final String AGENT_SEARCH_HISTORY = "agent_search_history";
    /**
     * Starts with the device key, but initData overwrites it for the actual mode before any
     * history is read or written.
     */
    private String mSpTag = DEVICE_SEARCH_HISTORY + MyApplication.userName;
    private List<Device> mDeviceListDatas = new ArrayList<>();
    /**
     * Shared buffer filled by getFirstShowListViewList/ListViewShow; it is cleared on every
     * flattening, so callers copy it before using it.
     */
    private List<DaiLiShangEntity> mAgentListDatas = new ArrayList<>();
    private DeviceListAdapter mDeviceListAdapter;
    private List<String> mSearchHistoryList = new ArrayList<>();//搜索历史
    private MyHistoryAdapter mHistoryAdapter;
    private MyAgentRecyclerViewAdapter myAgentRecyclerViewAdapter;
    private RecyclerView rv_search_device_list;
    /**
     * Set when a search starts and reset when its result arrives, so repeated taps during a
     * pending search are ignored.
     */
    private boolean isLoading;
    /**
     * Full agent tree, loaded on the first agent search and then kept for later searches on this
     * screen.
     */
    private ArrayList<DaiLiShangEntity> mAgentAllList;
    private LoadingDialog mDialog;
    /**
     * Read first in onCreate, because initView (hint text) and initData (adapter and history key)
     * both branch on it.
     */
    private boolean isFromAgentList;
    private DeviceViewModel mDeviceViewModel;
    private AgentListDao mAgentListDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_search);

        isFromAgentList = getIntent().getBooleanExtra("isFromAgentList", false);

        initView();
        initListener();
        //初始化ViewModel
        initModel();

        initData();

    }

    private void initView() {
        findViewById(R.id.rl_head_search).setVisibility(View.VISIBLE);
        tv_head_search_btn = findViewById(R.id.tv_head_search_btn);
        iv_clear_et = findViewById(R.id.iv_clear_et);
        et_head_search_body = findViewById(R.id.et_head_search_body);
        if (isFromAgentList) {
            et_head_search_body.setHint(R.string.agentlist_hint_input_agent_name);
        } else {
            et_head_search_body.setHint(R.string.search_device_list_hint);
        }
        rl_history_content = findViewById(R.id.rl_history_content);
        iv_delete_history = findViewById(R.id.iv_delete_history);
        lv_search_history_list = findViewById(R.id.lv_search_history_list);
        rv_search_device_list = findViewById(R.id.rv_search_list);
        rv_search_device_list.setLayoutManager(new LinearLayoutManager(this));

        mDialog = new LoadingDialog(this);

        setupInputLayout();
    }

    private void initListener() {
        //清空输入框
        iv_clear_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_head_search_body.setText("");
            }
        });

        //搜索按钮
        tv_head_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptGetSearchDeviceList();
            }
        });

        //软键盘搜索按钮
        et_head_search_body.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    attemptGetSearchDeviceList();
                }
                return false;
            }
        });


        //输入框内容变化监听
        et_head_search_body.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With the box emptied, the history is shown if it has entries; otherwise both the
                // history and the result list are hidden.
                if (s.length() == 0) {
                    if (mSearchHistoryList.size() < 1) {//未输入时 根据有无历史记录判断是否显示历史记录
                        showHistoryList(false, true);
                    } else {
                        showHistoryList(true, false);
                    }
                    iv_clear_et.setVisibility(View.GONE);
                } else {
                    iv_clear_et.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //清空搜索历史记录
        iv_delete_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceSearchActivity.this);
                builder.setMessage(getResources().getString(R.string.confirm_clear_history));
                builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //清空历史记录
                        SPUtils.putString(DeviceSearchActivity.this, mSpTag, "");
                        mSearchHistoryList.clear();
                        mHistoryAdapter.notifyDataSetChanged();
                        showHistoryList(false, true);
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), null).show();

            }
        });

        //搜索历史记录点击事件
        lv_search_history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Puts the tapped entry into the box, places the cursor at its end and searches;
                // the search also moves that entry to the front of the history.
                String deviceName = mSearchHistoryList.get(position);
                et_head_search_body.setText(deviceName);
                et_head_search_body.setSelection(deviceName.length());
                attemptGetSearchDeviceList();
            }
        });


    }

    /**
     * 初始化ViewModel
     */
    private void initModel() {
        mDeviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        // Each result of getDeviceList is delivered to mGetDeviceListObserver while this activity
        // is at least started.
        mDeviceViewModel.getDeviceListResult.observe(this, mGetDeviceListObserver);

    }

    /**
     * 根据搜索结果返回
     */
    private Observer<ModuleResult<ArrayList<Device>>> mGetDeviceListObserver = new Observer<ModuleResult<ArrayList<Device>>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<ArrayList<Device>> arrayListModuleResult) {
            // A non-empty result replaces the whole displayed list, and a null or empty one only
            // shows an error toast. Either way isLoading is cleared and the loading dialog
            // dismissed, which ends the device search that attemptGetSearchDeviceList began.
            ArrayList<Device> data = arrayListModuleResult.data;
            if (data != null && data.size() > 0) {

                try {
                    mDeviceListDatas.clear();//清空集合
                    mDeviceListDatas.addAll(data);//添加数据
                    mDeviceListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                isLoading = false;
            } else {
                MyToast.makeText(getS(R.string.search_device_list_error_text));
            }
            isLoading = false;
            mDialog.dismiss();
        }
    };

    private void initData() {
        // Agent and device histories use different keys, so the two modes never show each other's
        // entries.
        if (isFromAgentList)
            mSpTag = AGENT_SEARCH_HISTORY + MyApplication.userName;
        else mSpTag = DEVICE_SEARCH_HISTORY + MyApplication.userName;


        // Only the adapter for the current mode is created; the other adapter field stays null in
        // this activity.
        if (isFromAgentList) {
            myAgentRecyclerViewAdapter = new MyAgentRecyclerViewAdapter(new ArrayList<DaiLiShangEntity>());
            rv_search_device_list.setAdapter(myAgentRecyclerViewAdapter);
        } else {
            mDeviceListAdapter = new DeviceListAdapter(this, mDeviceListDatas, mDeviceViewModel);
            rv_search_device_list.setAdapter(mDeviceListAdapter);
        }

        mHistoryAdapter = new MyHistoryAdapter();
        lv_search_history_list.setAdapter(mHistoryAdapter);

        //判断history数据（各条以逗号分隔，条目里的 % 和逗号存为 %25、%2C）
        String historys = SPUtils.getString(this, mSpTag, "");
        if (!TextUtils.isEmpty(historys)) {
            if (historys.contains(",")) {
                for (String history : historys.split(",")) {
                    mSearchHistoryList.add(history.replace("%2C", ",").replace("%25", "%"));
                }

            } else {

                mSearchHistoryList.add(historys.replace("%2C", ",").replace("%25", "%"));
            }
            showHistoryList(true, false);

        }


    }

    /**
     * 是否显示历史记录 或者搜索结果列表
     *
     * @param isShow   true :显示历史记录  false：显示搜索结果
     * @param isHideAll 隐藏全部
     */
    private void showHistoryList(boolean isShow, boolean isHideAll) {

        // isHideAll takes precedence over isShow; otherwise exactly one of the history panel and
        // the result list is visible.
        if (isHideAll) {
            rl_history_content.setVisibility(View.GONE);
            rv_search_device_list.setVisibility(View.GONE);
        } else {


            if (isShow) {
                rl_history_content.setVisibility(View.VISIBLE);
                rv_search_device_list.setVisibility(View.GONE);
            } else {
                rl_history_content.setVisibility(View.GONE);
                rv_search_device_list.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 进行网络搜索 获取设备列表
     */
    private void attemptGetSearchDeviceList() {
        if (isLoading) {//防手抖
            return;
        }
        // Empty input does nothing and leaves isLoading false, so it does not block later
        // searches.
        if (TextUtils.isEmpty(et_head_search_body.getText().toString())) {
            return;
        }

        isLoading = true;
        final String deviceName = et_head_search_body.getText().toString();


        //处理搜索历史记录
        for (int i = 0; i < mSearchHistoryList.size(); i++) {
            if (deviceName.equals(mSearchHistoryList.get(i))) {
                mSearchHistoryList.remove(i);
                break;
            }
        }
        mSearchHistoryList.add(0, deviceName);
        mHistoryAdapter.notifyDataSetChanged();
        showHistoryList(false, false);


        if (isFromAgentList) {
            if (mAgentListDao == null)
                mAgentListDao = new AgentListDao(DeviceSearchActivity.this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The agent tree is loaded off the UI thread, and only when it has not been
                    // loaded before.
                    if (mAgentAllList == null)
                        mAgentAllList = mAgentListDao.getAgentList(MyApplication.userId);

                    List<DaiLiShangEntity> listAllItem = new ArrayList<>();
                    // The flattened list is copied because getFirstShowListViewList returns the
                    // shared mAgentListDatas buffer itself.
                    listAllItem.addAll(getFirstShowListViewList(mAgentAllList));


                    //筛选有关键字的数据，结果在主线程里交给适配器
                    final List<DaiLiShangEntity> found = new ArrayList<>();
                    for (DaiLiShangEntity daiLiShangEntity : listAllItem) {
                        // Matching is a case-insensitive substring test. For example, the term
                        // "ab" matches an agent named "XABY".
                        if (daiLiShangEntity.getAgentName().toLowerCase().contains(deviceName.toLowerCase()))
                            found.add(daiLiShangEntity);
                    }

                    listAllItem.clear();

                    // Adapter data and isLoading are only touched on the UI thread. When there are
                    // matches, the loading dialog is dismissed by onBindViewHolder as rows bind;
                    // when there are none, it is dismissed here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoading = false;
                            myAgentRecyclerViewAdapter.list = found;
                            if (found.size() == 0) {
                                MyToast.makeText(new int[]{R.string.agentlist_not_find_you_need_agent_name});
                                if (mDialog != null) mDialog.dismiss();
                            }
                            myAgentRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();

        } else {
            // The old results are cleared at once, so the previous search's devices are not shown
            // while the new page loads.
            mDeviceListDatas.clear();
            mDeviceListAdapter.notifyDataSetChanged();
            //单引号转义，避免破坏查询条件
            String safeName = deviceName.replace("'", "''");
            // The term is matched as a substring of either the TerName or the IMEI column.
            String ArrayWhere = "And ( TerName like '%" + safeName + "%' or IMEI like '%" + safeName + "%' )";
            try {
                // The clause is URL-encoded as UTF-8 before it is passed to the view model; if
                // encoding throws, the raw clause is sent.
                ArrayWhere = URLEncoder.encode(ArrayWhere, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            //同时也只显示30条
            mDeviceViewModel.getDeviceList(1, 30, "VirSortField", "", ArrayWhere, null);
        }

        // Shown in both modes; it is dismissed by the device observer or by the agent result
        // handling.
        mDialog.show();

    }

    /**
     * 将所有层级的代理商展开为一个列表
     */
    public List<DaiLiShangEntity> getFirstShowListViewList(List<DaiLiShangEntity> list) {
        // Depth-first, parent-before-children flattening. For example, a root A with children B
        // (which has child C) and D yields A, B, C, D.
        mAgentListDatas.clear();
        for (int i = 0; i < list.size(); i++) {
            ListViewShow(list.get(i));
        }
        return mAgentListDatas;
    }


    /**
     * 展开本层所有下属
     */
    public void ListViewShow(DaiLiShangEntity agent) {
        // The agent is added before its children are visited, which gives each parent its place
        // ahead of its own subtree.
        mAgentListDatas.add(agent);
        if (agent.getLists() != null && agent.getLists().size() > 0) {

            for (int i = 0; i < agent.getLists().size(); i++) {
                ListViewShow(agent.getLists().get(i));
            }
        }

    }

    /**
     * 刚回到本页面的时候  判断粘贴板里面是否存在15位长度内容
     */
    @Override
    protected void onResume() {
        super.onResume();
        //粘贴功能
        ClipboardManager cm;
        cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // Runs on every resume, so copying fifteen digits in another app and returning here offers
        // them as a search.
        if (cm.hasPrimaryClip()) {

            ClipData primaryClip = cm.getPrimaryClip();
            ClipData.Item item = primaryClip.getItemAt(0);
            if (primaryClip != null && item != null && item.getText() != null) {
                final String text = item.getText().toString();
                // A suggestion is offered only when the clip is exactly 15 digits, differs from
                // the current input and is not already in the history.
                if (text.matches("\\d{15}") && !text.equals(et_head_search_body.getText().toString())) {//是否是15个数字 且与输入框里面的不同
                    boolean isHave = false;
                    for (String str : mSearchHistoryList) {
                        if (text.equals(str)) isHave = true;
                    }
                    if (!isHave) {
                        final TextView textView = new TextView(this);
                        textView.setBackgroundResource(R.drawable.tip_bg);
                        textView.setText(getString(R.string.maybe_search_device) + text);
                        textView.setMaxLines(1);
                        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        // The popup is non-focusable, so the keyboard stays on the edit box; it
                        // closes on an outside touch.
                        final PopupWindow mPopWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                        mPopWindow.setOutsideTouchable(true);
                        mPopWindow.setBackgroundDrawable(new ColorDrawable());
                        // Shown 400 ms later, anchored below the search box.
                        et_head_search_body.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPopWindow.showAsDropDown(et_head_search_body);
                            }
                        }, 400);
                        // Tapping the suggestion fills the box, closes the popup and starts the
                        // search right away.
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                et_head_search_body.setText(text);
                                et_head_search_body.setSelection(text.length());
                                mPopWindow.dismiss();
                                attemptGetSearchDeviceList();

                            }

                        });

                        // Closes the suggestion after 10 seconds if it is still showing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPopWindow != null && mPopWindow.isShowing()) {

                                    mPopWindow.dismiss();
                                }
                            }
                        }, 10000);
                    }
                }
            }

        }
        // Focus is returned to the search box each time the screen resumes.
        et_head_search_body.requestFocus();
    }

    /**
     * 搜索历史记录
     */
    @Override
    protected void onPause() {
        //保存历史记录
        if (mSearchHistoryList.size() != 0) {
            String his = "";
            //只保留前50条
            int historySize = mSearchHistoryList.size() > 50 ? 50 : mSearchHistoryList.size();
            for (int i = 0; i < historySize; i++) {
                // "%" is escaped before ",", so an escape sequence created for a comma is not
                // escaped a second time.
                String str = mSearchHistoryList.get(i).replace("%", "%25").replace(",", "%2C");
                if (i != 0)
                    his += ",";
                his += str;
            }
            SPUtils.putString(this, mSpTag, his);
        }


        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null)
            mDialog.dismiss();
        // Releases the cached agent tree and the flattening buffer when the screen is destroyed.
        if (mAgentAllList != null)
            mAgentAllList.clear();
        if (mAgentListDatas != null)
            mAgentListDatas.clear();
    }


    /**
     * 搜索历史记录适配器
     */
    class MyHistoryAdapter extends MyBaseAdapter {

        @Override
        public int getCount() {
            return mSearchHistoryList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is a new platform simple_list_item_1 TextView showing the raw history
            // string in grey 13dp text.
            TextView tv = (TextView) View.inflate(DeviceSearchActivity.this, android.R.layout.simple_list_item_1, null);
            tv.setTextColor(Color.parseColor("#666666"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tv.setText(mSearchHistoryList.get(position));
            return tv;
        }
    }


    /**
     * 适配器和Holder
     */
    class MyAgentRecyclerViewAdapter extends RecyclerView.Adapter<MyAgentRecyclerViewAdapter.ViewHolder> {

        /**
         * Replaced as a whole by each agent search result, followed by notifyDataSetChanged.
         */
        public List<DaiLiShangEntity> list;

        public MyAgentRecyclerViewAdapter(List<DaiLiShangEntity> list) {
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(DeviceSearchActivity.this, R.layout.item_listview_search_agent, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Dismisses the loading dialog once the agent results begin to bind.
            if (mDialog != null)
                mDialog.dismiss();

            final DaiLiShangEntity node = list.get(position);

            // The name is followed by "(online/total)" device counts in grey; Html.fromHtml
            // renders the font tag.
            String agentNameStr = node.getAgentName() + "<font color='#999999'>(" + node.getTerOnlineCount() + "/" + node.getTerAllCount() + ")</font>";
            holder.agentName.setText(Html.fromHtml(agentNameStr));


            holder.rl_rootview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An agent with no devices only shows a toast, and the screen stays open.
                    if (node.getTerAllCount() == 0) {
                        MyToast.makeText(new int[]{R.string.agentlist_click_as_no_devices});
                        return;
                    }

                    //有下属时使用本代理商ID，否则使用上级ID
                    String back = "0,1," + (node.getLists().size() > 0 ? node.getAgentID() : node.getParentID()) + ",1";
                    SPUtils.putString(DeviceSearchActivity.this, "agent_page_cacth" + MyApplication.userId, back);
                    Intent intent = new Intent();
                    intent.putExtra("agentID", node.getAgentID() + "");
                    intent.putExtra("agentName", node.getAgentName());
                    // Result code 1322, with "agentID" as a string and "agentName", is what the
                    // caller receives before this screen finishes.
                    setResult(1322, intent);
                    finish();

                }
            });

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Holds the name text and the clickable root layout of one item_listview_search_agent row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView agentName;
            RelativeLayout rl_rootview;

            public ViewHolder(View itemView) {
                super(itemView);
                agentName = itemView.findViewById(R.id.tv_item_agentName);
                rl_rootview = itemView.findViewById(R.id.rl_rootview);
            }
        }
    }

}
