/*
 * Shows a user's agent tree as an expandable list of rows, with a grid above it that holds the
 * path of nodes the user has drilled through, and returns a chosen agent to the calling page. On
 * open it reads the stored full list. It then either restores the page saved at the last close or,
 * once the request interval has passed, shows the top rows and fetches fresh data through the view
 * model. Clicks that change the tree start a new MyAsyncTask whose type selects the change, and
 * each run sets level from the first shown row, which later row clicks compare against. The
 * observer stores a network result and starts a type 2 run, which also writes the list to the
 * local database. On destroy the page stores the close time, the shown rows and a comma-separated
 * position string that the next type 1 run reads back.
 */
package com.bj.jhwlkj.ytzc.activity.devicelist;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.adapter.MyRecyclerViewAdapter;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.base.BaseActivity;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.custom.MyToast;
import com.bj.jhwlkj.ytzc.custom.gridandlistview.WrapContentLinearLayoutManager;
import com.bj.jhwlkj.ytzc.dao.agentlist.AgentListDao;
import com.bj.jhwlkj.ytzc.dao.agentlist.AgentListShowAndCachDao;
import com.bj.jhwlkj.ytzc.entity.DaiLiShangEntity;
import com.bj.jhwlkj.ytzc.util.LogUtil;
import com.bj.jhwlkj.ytzc.util.SPUtils;
import com.bj.jhwlkj.ytzc.util.TreeHelper;
import com.bj.jhwlkj.ytzc.viewmodel.AgentListModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.tangram.arch.ModuleResult;

/**
 * 代理商列表展示页面，使用RecyclerView
 *
 */
public class AgentRecyclerViewListActivity extends BaseActivity {

    /**
     * iv_head_right opens the search page and is made visible only once a list with entries has
     * been shown; iv_back_to_top is shown and hidden by the scroll listener.
     */
    private ImageView iv_head_right,iv_back_to_top;
    private RelativeLayout rl_return_to_previous_level;
    private TextView tv_return_to_previous_level;
    private GridView gv_agent_root_node;
    private RecyclerView rv_agent_branch_node;
    private ScrollView scroll_view;
    /**
     * The in set is played when the back-to-top icon appears and the out set when it goes away.
     */
    private AnimationSet animationSet_out,animationSet_in;

    private AgentListModel mAgentListModel;
    /**
     * Full agent list that the shown rows and grid path are built from. It is read from the local
     * database in type 1 and replaced by the observer's network data before type 2; types 1, 2 and
     * 6 build top rows from it.
     */
    private ArrayList<DaiLiShangEntity> mAgentAllList;
    private AgentListDao mAgentListDao;
    /**
     * Holds the rows that were on screen when the page closed, per user id, so type 1 can show
     * them again.
     */
    private AgentListShowAndCachDao mAgentListShowAndCachDao;
    private TreeHelper treeHelper;
    /**
     * Created on first use in onPreExecute and shared by every task, the observer and onDestroy,
     * so any of them may be the one that closes it.
     */
    private LoadingDialog mDialog;
    private MyRecyclerViewAdapter myRecyclerViewAdapter;
    private MyGridViewAdapter myGridViewAdapter;
    /**
     * Each tree change replaces this with a new task. execute() uses AsyncTask's default serial
     * executor, so tasks started by quick clicks run one after another.
     */
    private MyAsyncTask myAsyncTask;

    /**
     * 30*1000 = 30000 ms. Type 1 compares the time since the last close against this: 20000 ms
     * keeps the saved page, 40000 ms shows the top rows and fetches again.
     */
    private long mRequestTime = 30*1000;   //控制请求AgentList网络请求间隔时间
    private boolean isCanClick = true;
    /**
     * isTimeOkAndRefresh is set only by the stale branch of type 1 and tells type 2 to keep the
     * grid path and show the refresh toast. The two isClickFrom flags change what onDestroy
     * writes.
     */
    private boolean isTimeOkAndRefresh,isClickFromDeviceSearchPage,isClickFromItemSearch,isLoadMore;
    /**
     * Row index of the search click, read by onDestroy to take the parent id from that row instead
     * of from the first visible row.
     */
    private int mItemSearchPosition;

    /**
     * Path of drilled nodes shown in the grid, ordered from the top ancestor to the current node.
     * Its last entry's children are the rows shown below. The grid adapter holds this same list
     * instance.
     */
    private List<DaiLiShangEntity> mGridViewShowList = new ArrayList<>();
    /**
     * Backing list of the RecyclerView adapter, passed in at construction. Tasks replace its
     * contents rather than the reference, so the adapter keeps reading the current rows.
     */
    private List<DaiLiShangEntity> mListViewShowList = new ArrayList<>();
    /**
     * firstItemPosition is written by onScrollStateChanged and read by onScrolled. level is the
     * agent level of the first shown row, so a row's depth below the current top is its agentLevel
     * minus level.
     */
    private int firstItemPosition,level = 0;
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(5);  //构造五个线程的线程池

    /**
     * initModel must run before initData, because the type 1 task started there may call the view
     * model. initData must run before initListen, which attaches a listener to the adapter that
     * initData creates.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_agent_recyclerview);
        initView();
        initModel();
        initData();
        initListen();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getS(R.string.agentlist_title));
        iv_head_right = (ImageView) findViewById(R.id.iv_head_right);
        iv_back_to_top = (ImageView) findViewById(R.id.iv_back_to_top);
        rl_return_to_previous_level = (RelativeLayout) findViewById(R.id.rl_return_to_previous_level);
        tv_return_to_previous_level = (TextView) findViewById(R.id.tv_return_to_previous_level);
        gv_agent_root_node = (GridView) findViewById(R.id.gv_agent_root_node);
        rv_agent_branch_node = (RecyclerView) findViewById(R.id.lv_agent_branch_node);

        animationSet_out = (AnimationSet) AnimationUtils.loadAnimation(this,R.anim.icon_back_to_top_out);
        animationSet_in = (AnimationSet) AnimationUtils.loadAnimation(this,R.anim.icon_back_to_top_in);
        // The icon starts hidden, and the out animation is played once so that the view's
        // animation state matches the hidden state.
        iv_back_to_top.setVisibility(View.GONE);
        iv_back_to_top.startAnimation(animationSet_out);  //一进入界面默认隐藏动画
    }

    /**
     * The return bar and the grid are always shown or hidden together here. The scroll listener
     * toggles only the grid.
     */
    private  void showAndHideGridView(boolean show){
        if (show){
            rl_return_to_previous_level.setVisibility(View.VISIBLE);
            gv_agent_root_node.setVisibility(View.VISIBLE);
        }else {
            rl_return_to_previous_level.setVisibility(View.GONE);
            gv_agent_root_node.setVisibility(View.GONE);
        }
    }

    private void initModel() {
        mAgentListModel = ViewModelProviders.of(this).get(AgentListModel.class);
        // The observer is registered with this activity as its lifecycle owner, so network results
        // arrive on the main thread while the page is active.
        mAgentListModel.getAgentListResult.observe(this,mGetAgentListObserver); //观察代理商列表数据变化
    }

    private void initData() {
        myRecyclerViewAdapter = new MyRecyclerViewAdapter(this,mListViewShowList);
        // Vertical, not reversed. The wrap-content manager sizes the list to its rows.
        rv_agent_branch_node.setLayoutManager(new WrapContentLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false) );
        rv_agent_branch_node.setAdapter(myRecyclerViewAdapter);
        // With no item animator, the whole-list replacements that every task makes are drawn
        // without change animations.
        rv_agent_branch_node.setItemAnimator(null);

        mAgentListDao = new AgentListDao(this);
        mAgentListShowAndCachDao = new AgentListShowAndCachDao(this);
        treeHelper = new TreeHelper();
        myGridViewAdapter = new MyGridViewAdapter(mGridViewShowList);
        gv_agent_root_node.setAdapter(myGridViewAdapter);

        // Type 1 fills the page from local data or starts the first network request; the loading
        // dialog appears in onPreExecute.
        myAsyncTask = new MyAsyncTask(1);
        myAsyncTask.execute();
    }

    //搜索跳转页面的回传
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1321 is the request code used when the header icon opens the search page. A 1322 result
        // is passed on to this page's caller as 1222 with the same data, and the flag makes
        // onDestroy skip saving the rows.
        if (requestCode==1321 && resultCode==1322 ){
            setResult(1222,data);
            isClickFromDeviceSearchPage = true;
            finish();
        }
    }

    private void initListen() {
        iv_head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   //跳转到搜索页面
                Intent intent = new Intent(AgentRecyclerViewListActivity.this, DeviceSearchActivity.class);
                // Tells the search page it was opened from this list.
                intent.putExtra("isFromAgentList",true);
                startActivityForResult(intent,1321);
            }
        });

        myRecyclerViewAdapter.setOnItemClickLitener(new MyRecyclerViewAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                DaiLiShangEntity daiLiShangEntity = mListViewShowList.get(position);
                // A row whose expand flag is 2, or a row with no children, does nothing when
                // clicked.
                if (daiLiShangEntity==null || daiLiShangEntity.getIsExpand()==2)
                    return;
                int agentLevel = daiLiShangEntity.getAgentLevel();
                if (daiLiShangEntity.getLists()==null || daiLiShangEntity.getLists().size()<=0)
                    return;
                // Worked case: with level 2, a level-3 row gives a difference of 1 and is expanded
                // or collapsed in place by type 3. A level-4 row gives 2 and is drilled into the
                // grid by type 4. Larger differences do nothing.
                if (agentLevel - level <= 1){  //1,2层树结构展开
                    myAsyncTask = new MyAsyncTask(3,position);
                    myAsyncTask.execute();

                    LogUtil.e("item_click1",daiLiShangEntity.getAgentName());
                }else if (agentLevel - level ==2) {  //2层跳转到3层树结构展开
                    myAsyncTask = new MyAsyncTask(4,position);
                    myAsyncTask.execute();

                    LogUtil.e("item_click2",daiLiShangEntity.getAgentName());

                }
            }

            @Override
            public void onItemSearchClick(View view, int position) {
                DaiLiShangEntity daiLiShangEntity = mListViewShowList.get(position);

                // An agent whose terminal count is zero is not returned; a toast is shown and the
                // page stays open.
                if (daiLiShangEntity.getTerAllCount()==0){
                    MyToast.makeText(R.string.agentlist_click_as_no_devices);
                    return;
                }else {
                    Intent intent = new Intent();
                    // agentID is passed as a String. cachParentID and mItemSearchPosition let
                    // onDestroy cache the parent of the clicked row instead of the first visible
                    // one.
                    intent.putExtra("agentID",""+daiLiShangEntity.getAgentID());
                    intent.putExtra("agentName",daiLiShangEntity.getAgentName());
                    setResult(126,intent);
                    cachParentID = daiLiShangEntity.getParentID();
                    isClickFromItemSearch = true;
                    mItemSearchPosition = position;
                    finish();
                }
            }
        });

        gv_agent_root_node.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Worked case: with three grid cells, a tap on position 2 (the current node) is
                // ignored, while a tap on 0 or 1 runs type 5 and trims the path back to that cell.
                if (mGridViewShowList.size()-1 == position){  //最后一个节点点击无效果
                    return;
                }
                myAsyncTask = new MyAsyncTask(5,position);
                myAsyncTask.execute();
            }
        });

        tv_return_to_previous_level.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With one cell the page returns to the top rows (type 6); with more it goes up
                // one cell (type 7). An empty grid does nothing.
                if (mGridViewShowList.size()==1){
                    myAsyncTask = new MyAsyncTask(6);
                    myAsyncTask.execute();
                }else if (mGridViewShowList.size()>1){
                    myAsyncTask = new MyAsyncTask(7);
                    myAsyncTask.execute();
                }
            }
        });

        rv_agent_branch_node.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The check runs when scrolling stops or is settling from a fling, so the grid is
                // not toggled on every pixel of a drag.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING){
                    //监听RecyclerView的是否处于停止或者滚动状态
                    if (rv_agent_branch_node!=null&&gv_agent_root_node!=null){
                        RecyclerView.LayoutManager layoutManager = rv_agent_branch_node.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager){
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
                            linearLayoutManager.findLastVisibleItemPosition();
                            firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                            // The grid shows only while the first row is at the top, and only if
                            // there is a path to show.
                            if (firstItemPosition>0){
                                gv_agent_root_node.setVisibility(View.GONE);
                            }else {
                                if (mGridViewShowList.size()>0){
                                    gv_agent_root_node.setVisibility(View.VISIBLE);
                                }

                            }
                        }
                    }
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //dx--水平滚动距离；dy--垂直滚动距离，>0向下滚动，<0向上滚动
                if (dy<0){
                    // The icon appears when dy is negative and the first visible row is past index
                    // 10, for example at index 15. It is animated in only if it is currently
                    // hidden.
                    if (firstItemPosition>10&&iv_back_to_top.getVisibility()==View.GONE){
                        iv_back_to_top.setVisibility(View.VISIBLE);
                        iv_back_to_top.startAnimation(animationSet_in);
                    }
                }else {
                    // Any zero or positive dy hides the icon, playing the out animation only if it
                    // was visible.
                    if (iv_back_to_top.getVisibility()==View.VISIBLE){
                        iv_back_to_top.startAnimation(animationSet_out);
                        iv_back_to_top.setVisibility(View.GONE);
                    }
                }
            }
        });

        iv_back_to_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the first row without smooth scrolling, then brings back the grid and
                // return bar if a path exists, since the scroll listener may have hidden the grid.
                if (rv_agent_branch_node != null&&mListViewShowList.size()>0)
                    rv_agent_branch_node.scrollToPosition(0);

                if (mGridViewShowList.size()>0){
                    showAndHideGridView(true);
                }
            }
        });
    }

    /**
     * Background task that drives every list change on this page. The type picks the operation: 1
     * loads on open, 2 applies a network result, 3 expands or collapses a row, 4 drills a row into
     * the grid path, 5 jumps back to a grid cell, 6 returns to the top level and 7 goes up one
     * level. The new rows and grid path are built in doInBackground into lists of their own, and
     * runOnUiThread puts them into the adapters' lists and tells the adapters, so an adapter's list
     * changes only on the main thread, together with its notice.
     */
    protected class MyAsyncTask extends AsyncTask<String, String, Object> {
        /**
         * position is set only by the two-argument constructor and is read by types 3, 4 and 5 as
         * an index into the shown rows or grid.
         */
        protected int type,position;
        protected MyAsyncTask(int type ) {
            this.type = type;
        }

        protected MyAsyncTask(int type , int position) {
            this.type = type;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created once and is not shown again if a previous task left it up.
            if (mDialog==null)
                mDialog = new LoadingDialog(AgentRecyclerViewListActivity.this);
            if (!mDialog.isShow())
                mDialog.show();
        }

        @Override
        protected Object doInBackground(String... params) {
            if (type==1) {  //返回页面初始化后树结构第一层显示
                // Reads the full list stored for the current user id; null or empty means the
                // network is the only source.
                mAgentAllList = mAgentListDao.getAgentList(MyApplication.userId);

                // Milliseconds since the time written in onDestroy. When no time has been stored,
                // the default of 0 makes this the current epoch time, which is far past the
                // interval, so the list is refreshed.
                long times = System.currentTimeMillis()-SPUtils.getLong(AgentRecyclerViewListActivity.this,"AgentListRequestTime",0L);
                boolean isTimeOut = times> mRequestTime;  //比对上次请求代理商列表的时间间隔是否已超过一定时间

                if (mAgentAllList == null || mAgentAllList.size()==0 ){
                    LogUtil.e("mDialog == type == 01",mAgentAllList==null);
                    LogUtil.e("mDialog == type == 1",mAgentAllList==null || mAgentAllList.size()==0);
                    // Nothing stored locally, so the network is the only source. The dialog stays
                    // up here, because onPostExecute skips type 1, and the observer or the type 2
                    // run it starts dismisses it.
                    mAgentListModel.getAgentList(MyApplication.userName, MyApplication.passWord);  //在返回数据均为空的情况下，请求一次网络数据
                }else {
                    if (!isTimeOut){
                        final List<DaiLiShangEntity> showList = new ArrayList<>();
                        final List<DaiLiShangEntity> gridList = new ArrayList<>();
                        // The string is "first visible row, grid size, parent id, level flag",
                        // with a default of "0,0,0,0". For example, "12,2,57,0" gives cachPosition
                        // 12, cachIsHaveGridView 2, cachParentID 57 and cachLevel 0.
                        String cacthPageInfo = SPUtils.getString(AgentRecyclerViewListActivity.this, "agent_page_cacth" + MyApplication.userId, "0,0,0,0");
                        String[] split = cacthPageInfo.split(",");
                        cachPosition = Integer.parseInt(split[0]);
                        cachIsHaveGridView = Integer.parseInt(split[1]);
                        cachParentID = Integer.parseInt(split[2]);
                        int cachLevel = Integer.parseInt(split[3]);

                        // A saved grid is rebuilt only when the saved grid size is above 0 and a
                        // parent id was stored. The path comes from the full list, using the saved
                        // parent id.
                        if (cachIsHaveGridView>0 && cachParentID!=0){  //缓存里有GridView和ListView缓存，用于展示缓存页面
                            gridList.addAll(treeHelper.getCachFirstShowGridViewList(mAgentAllList,cachParentID));
                            // A level flag of 1 rebuilds the rows from the children of the rebuilt
                            // path's last node. The strings written by onDestroy carry 0 there,
                            // which selects the stored row list.
                            if (cachLevel==1){
                                if (gridList.size()>0){
                                    showList.addAll(treeHelper.getFirstShowListViewList(gridList.get(gridList.size()-1).getLists()));
                                }
                            }else {
                                showList.addAll(mAgentListShowAndCachDao.getAgentList(MyApplication.userId));
                            }

                        }else {    //缓存里只有ListView缓存，用于展示缓存页面
                            showList.addAll(mAgentListShowAndCachDao.getAgentList(MyApplication.userId));
                        }

                        if (showList.size()>0 && showList.get(0)!=null){
                            level = showList.get(0).getAgentLevel();  //根据树结构的第一个节点层级来判断当前树结构层级
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListViewShowList.clear();
                                mListViewShowList.addAll(showList);
                                // The rebuilt path is appended to the grid list rather than
                                // replacing it; on first open that list is empty.
                                mGridViewShowList.addAll(gridList);
                                if (mAgentAllList.size()>0)
                                    iv_head_right.setVisibility(View.VISIBLE);
                                myRecyclerViewAdapter.notifySetListDataChanged(mListViewShowList);
                                if (mGridViewShowList.size()>0){
                                    showAndHideGridView(true);
                                    myGridViewAdapter.notifyDataSetChanged();
                                }

                                // Scrolls back to the saved first row so the user returns to where
                                // they were; position 0 needs no scroll.
                                if (cachPosition>0 &&rv_agent_branch_node != null&&mListViewShowList.size()>0)
                                    rv_agent_branch_node.scrollToPosition(cachPosition);

                                if (mDialog!=null&&mDialog.isShow()) {
                                    mDialog.dismiss();
                                    LogUtil.e("mDialog", "==1");
                                }
                            }
                        });
                    }else {
                        final List<DaiLiShangEntity> showList = new ArrayList<>();
                        // The saved page is too old, so the top rows are built from the full list
                        // and shown at once, while the request below fetches newer data.
                        showList.addAll(treeHelper.getFirstShowListViewList(mAgentAllList));
                        if (showList.size()>0 && showList.get(0)!=null){
                            level = showList.get(0).getAgentLevel();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListViewShowList.clear();
                                mListViewShowList.addAll(showList);
                                if (mAgentAllList.size()>0)
                                    iv_head_right.setVisibility(View.VISIBLE);
                                myRecyclerViewAdapter.notifySetListDataChanged(mListViewShowList);

                                if (mDialog!=null&&mDialog.isShow()) {
                                    mDialog.dismiss();
                                    LogUtil.e("mDialog", "==2");
                                }
                            }
                        });
                        // The flag is set before the request, so when type 2 runs it rebuilds
                        // whatever path the user has drilled into in the meantime from the new
                        // data.
                        isTimeOkAndRefresh = true;
                        mAgentListModel.getAgentList(MyApplication.userName, MyApplication.passWord);  //请求代理商列表
                    }
                }
            }else if (type==2){  //网络请求成功的返回
                final List<DaiLiShangEntity> showList = new ArrayList<>();
                // Copy of the current path, so the background work does not touch the list that
                // the grid adapter reads.
                final List<DaiLiShangEntity> gridList = new ArrayList<>(mGridViewShowList);
                if (isTimeOkAndRefresh){
                    if (gridList.size()>0){
                        List<DaiLiShangEntity> cloneGridView = new ArrayList<>();
                        // The path is rebuilt from the new full list, starting at the agent id of
                        // the current last cell. If that agent is no longer found, the result is
                        // empty and the top rows are shown instead.
                        cloneGridView.addAll(treeHelper.getCachFirstShowGridViewList(mAgentAllList,gridList.get(gridList.size()-1).getAgentID()));
                        if (cloneGridView.size()>0){
                            gridList.clear();
                            gridList.addAll(cloneGridView);
                            showList.addAll(treeHelper.getFirstShowListViewList(gridList.get(gridList.size()-1).getLists()));
                        }else {
                            showList.addAll(treeHelper.getFirstShowListViewList(mAgentAllList));
                        }
                        cloneGridView.clear();
                        if (showList.size()>0 && showList.get(0)!=null){
                            level = showList.get(0).getAgentLevel();
                        }
                    }else {
                        showList.addAll(treeHelper.getFirstShowListViewList(mAgentAllList));
                    }
                }else {
                    showList.addAll(treeHelper.getFirstShowListViewList(mAgentAllList));
                }
                if (showList.size()>0 && showList.get(0)!=null){
                    level = showList.get(0).getAgentLevel();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListViewShowList.clear();
                        mListViewShowList.addAll(showList);
                        mGridViewShowList.clear();
                        mGridViewShowList.addAll(gridList);
                        if (mAgentAllList.size()>0)
                            iv_head_right.setVisibility(View.VISIBLE);

                        // The success toast and grid refresh happen only for the stale-data
                        // refresh, not for the first load from an empty database.
                        if (isTimeOkAndRefresh){
                            if (mGridViewShowList != null&&mGridViewShowList.size()>0){
                                showAndHideGridView(true);
                                myGridViewAdapter.notifyDataSetChanged();
                            }
                            MyToast.makeText(getS(R.string.agentlist_refresh_ok));
                        }

                        myRecyclerViewAdapter.notifySetListDataChanged(mListViewShowList);
                        if (rv_agent_branch_node != null&&mListViewShowList.size()>0)
                            rv_agent_branch_node.scrollToPosition(0);

                        if (mDialog!=null&&mDialog.isShow()) {
                            mDialog.dismiss();
                            LogUtil.e("mDialog", "==20");
                        }
                    }
                });

                LogUtil.e("mDialog == type == 2",mAgentAllList.size()==0);
                // Stores the fetched list for the user id, so the next open can read it in type 1
                // without the network.
                if (mAgentAllList!=null && mAgentAllList.size()>0)
                    mAgentListDao.insertObject(mAgentAllList,MyApplication.userId);  //返回来的数据集合保存,用于本地数据库保存

            }else if (type==3){  //树结构ListView的树节点伸缩
                final List<DaiLiShangEntity> cloneList = new ArrayList<>();
                // The helper gets the current rows and the clicked index. The expand flag of the
                // clicked entry in its result then decides whether the children are inserted or
                // removed.
                cloneList.addAll(treeHelper.getExpandShowListViewList(mListViewShowList, position));

                if (cloneList.get(position).getIsExpand() == 1) {  //选中节点展开
                    // The children are inserted directly after the clicked row, so they appear
                    // under their parent.
                    cloneList.addAll(position + 1, treeHelper.getExpandShowList(cloneList.get(position)));

                    if (cloneList.size()>0 && cloneList.get(0)!=null)
                        level = cloneList.get(0).getAgentLevel();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mListViewShowList.clear();
                            mListViewShowList.addAll(cloneList);
                            myRecyclerViewAdapter.notifySetListDataChanged(mListViewShowList);
                        }
                    });
                } else if (cloneList.get(position).getIsExpand() == 0) {  //选中节点折叠
                    // The collapse changes cloneList in place; the helper's return value is not
                    // used.
                    treeHelper.getShrinkShowList(cloneList, position);

                    if (cloneList.size()>0 && cloneList.get(0)!=null)
                        level = cloneList.get(0).getAgentLevel();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mListViewShowList.clear();
                            mListViewShowList.addAll(cloneList);
                            myRecyclerViewAdapter.notifySetListDataChanged(mListViewShowList);
                        }
                    });
                }


            }else if (type==4){  //跳转树结构ListView到树结构ListView
                // The path from the list's top down to the clicked row is appended to the existing
                // grid, so drilling again extends the path.
                final List<DaiLiShangEntity> gridList = new ArrayList<>(treeHelper.getFirstToThirdNode(mListViewShowList,position));  //添加节点到GridView布局上
                final List<DaiLiShangEntity> cloneList = new ArrayList<>();
                // The new rows are the clicked row's children, shown from the top.
                cloneList.addAll(treeHelper.getFirstShowListViewList(mListViewShowList.get(position).getLists()));  //加载树结构ListView第三层节点展开展示

                if (cloneList.size()>0 && cloneList.get(0)!=null)
                    level = cloneList.get(0).getAgentLevel();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGridViewShowList.addAll(gridList);
                        mListViewShowList.clear();
                        mListViewShowList.addAll(cloneList);
                        myGridViewAdapter.notifyDataSetChanged();
                        showAndHideGridView(true);
                        myRecyclerViewAdapter.notifySetListDataChanged(mListViewShowList);
                        if (rv_agent_branch_node != null&&mListViewShowList.size()>0)
                            rv_agent_branch_node.scrollToPosition(0);

                    }
                });
            }else if (type==5){   //跳转树结构GridView到树结构ListView
                final List<DaiLiShangEntity> cloneList = new ArrayList<>();
                final List<DaiLiShangEntity> gridList = new ArrayList<>(mGridViewShowList);
                // The rows are taken from the tapped cell's children before the cells after it are
                // removed.
                cloneList.addAll(treeHelper.getFirstShowListViewList(gridList.get(position).getLists()));

                // Each removal shifts the next cell into index i, and the i -= 1 cancels the
                // loop's i++, so every cell after position is removed. Worked case: with four
                // cells and position 1, indices 2 and 3 are removed, leaving two cells.
                for (int i = position+1; i < gridList.size() ; i++) {  //GridView点哪层,删除掉当前层之外的所有数据
                    gridList.remove(i);
                    i -=1;
                }

                if (cloneList.size()>0 && cloneList.get(0)!=null)
                    level = cloneList.get(0).getAgentLevel();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListViewShowList.clear();
                        mListViewShowList.addAll(cloneList);
                        mGridViewShowList.clear();
                        mGridViewShowList.addAll(gridList);
                        myRecyclerViewAdapter.notifySetListDataChanged(mListViewShowList);
                        myGridViewAdapter.notifyDataSetChanged();
                    }
                });
            }else if (type==6){   //树结构低级模式到树结构初始模式
                final List<DaiLiShangEntity> cloneList = new ArrayList<>();
                // Going back to the top rebuilds the first rows from the full list and empties the
                // grid path.
                cloneList.addAll(treeHelper.getFirstShowListViewList(mAgentAllList));

                if (cloneList.size()>0 && cloneList.get(0)!=null)
                    level = cloneList.get(0).getAgentLevel();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListViewShowList.clear();
                        mListViewShowList.addAll(cloneList);
                        mGridViewShowList.clear();
                        myRecyclerViewAdapter.notifySetListDataChanged(mListViewShowList);
                        myGridViewAdapter.notifyDataSetChanged();
                        rv_agent_branch_node.setFocusable(false);
                        if (rv_agent_branch_node != null&&mListViewShowList.size()>0)
                            rv_agent_branch_node.scrollToPosition(0);
                        showAndHideGridView(false);
                    }
                });
            }else if (type==7){    //树结构低级模式到树结构高级模式退一级
                final List<DaiLiShangEntity> cloneList = new ArrayList<>();
                final List<DaiLiShangEntity> gridList = new ArrayList<>(mGridViewShowList);
                // This runs only with more than one cell, so one cell remains after the last is
                // dropped. Worked case: with three cells, the third is removed and the rows become
                // the children of the second.
                gridList.remove(gridList.size()-1);
                cloneList.addAll(treeHelper.getFirstShowListViewList(gridList.get(gridList.size()-1).getLists()));

                if (cloneList.size()>0 && cloneList.get(0)!=null)
                    level = cloneList.get(0).getAgentLevel();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListViewShowList.clear();
                        mListViewShowList.addAll(cloneList);
                        mGridViewShowList.clear();
                        mGridViewShowList.addAll(gridList);
                        myGridViewAdapter.notifyDataSetChanged();
                        myRecyclerViewAdapter.notifySetListDataChanged(mListViewShowList);
                    }
                });
            }else {
                return null;
            }
            return "";
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                // Types 1 and 2 close the dialog in their own main-thread blocks, or, for type 1
                // with no local data, leave it for the observer path. Every other type closes it
                // here.
                if (type!=1&&type!=2&&mDialog!=null ){
                    mDialog.dismiss();
                    LogUtil.e("mDialog", "==3");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mDialog!=null){
                    mDialog.dismiss();
                    LogUtil.e("mDialog", "==4");
                }
            }
            // Reset after every task, whatever its type.
            isCanClick = true;
        }
    }

    /**
     * Receives the view model's agent-list results, whether from the empty-database request or the
     * stale-data refresh in type 1.
     */
    private Observer<ModuleResult<ArrayList<DaiLiShangEntity>>> mGetAgentListObserver = new Observer<ModuleResult<ArrayList<DaiLiShangEntity>>>() {  //观察网络返回的数据变化
        @Override
        public void onChanged(@Nullable ModuleResult<ArrayList<DaiLiShangEntity>> arrayListModuleResult) {
            // An empty or missing result is ignored, so whatever is already shown stays. The
            // dialog that type 1 left up while waiting for it is closed.
            if (arrayListModuleResult.data == null || arrayListModuleResult.data.size()<=0) {
                if (mDialog!=null)
                    mDialog.dismiss();
                return;
            }
            // The new data replaces the full list before type 2 reads it in the background.
            mAgentAllList = arrayListModuleResult.data;

            LogUtil.e("mDialog == observe",mAgentAllList.size()==0);
            myAsyncTask = new MyAsyncTask(2);
            myAsyncTask.execute();
        }
    };


    private int pageIndex = 1;
    private int pageCount = 30;
    /**
     * Values parsed from the saved position string in type 1. cachParentID is also set by a search
     * click.
     */
    private int cachPosition ,cachIsHaveGridView,cachParentID;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog!=null){
            mDialog.dismiss();
            LogUtil.e("mDialog", "==5");
        }
        // Recording the close time here is what makes type 1, on the next open within the
        // interval, restore this page instead of fetching.
        SPUtils.putLong(this,"AgentListRequestTime",System.currentTimeMillis());
        if (rv_agent_branch_node != null){   //保存ListView页面
            RecyclerView.LayoutManager lm = rv_agent_branch_node.getLayoutManager();
            if (lm instanceof LinearLayoutManager){
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)lm;
                linearLayoutManager.findLastVisibleItemPosition();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                //当前页面不是从设备搜索页进入,关闭页面时数据库才进行缓存数据操作
                if (!isClickFromDeviceSearchPage){
                    // The old rows for this user are deleted first, so the stored rows are exactly
                    // what is shown now.
                    mAgentListShowAndCachDao.deleteByUserId(MyApplication.userId);
                    mAgentListShowAndCachDao.insertObject((ArrayList<DaiLiShangEntity>)mListViewShowList,MyApplication.userId);

                    // With no visible row the method returns here. This skips both the position
                    // string and the list and listener clearing below.
                    if (firstVisibleItemPosition<0)
                        return;
                    if (isClickFromItemSearch){
                        // Worked case: first visible row 12, two grid cells and a searched row
                        // whose parent id is 57 give "12,2,57,0".
                        String cacthInfo = firstVisibleItemPosition+","+mGridViewShowList.size()+","+mListViewShowList.get(mItemSearchPosition).getParentID()+","+0;  //0表示缓存是ListView
                        SPUtils.putString(this,"agent_page_cacth"+MyApplication.userId,cacthInfo); //缓存的页面标记数组

                    }else {
                        String cacthInfo = firstVisibleItemPosition+","+mGridViewShowList.size()+","+mListViewShowList.get(firstVisibleItemPosition).getParentID()+","+0;  //0表示缓存是ListView
                        SPUtils.putString(this,"agent_page_cacth"+MyApplication.userId,cacthInfo); //缓存的页面标记数组
                    }
                }
            }
        }

        // The lists are emptied after being saved, because the adapters hold these same instances.
        if (mListViewShowList!=null)
            mListViewShowList.clear();
        if (mGridViewShowList!=null)
            mGridViewShowList.clear();
        if (mAgentAllList!=null)
            mAgentAllList.clear();
        // Detaches the scroll listeners so that late scroll events do not reach views being torn
        // down.
        if (rv_agent_branch_node!=null)
            rv_agent_branch_node.setOnScrollListener(null);

    }

    /**
     * Grid adapter over the shared path list. It reads the list at every call, so
     * notifyDataSetChanged picks up the changes the tasks make.
     */
    class MyGridViewAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private List<DaiLiShangEntity> gridShow;

        public MyGridViewAdapter(List<DaiLiShangEntity> gridShow) {
            this.gridShow = gridShow;
            inflater = LayoutInflater.from(AgentRecyclerViewListActivity.this);
        }
        @Override
        public int getCount() {
            return gridShow.size();
        }

        @Override
        public Object getItem(int position) {
            return gridShow.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the cells carry no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call, with convertView ignored, so the last-cell
            // colour and hidden arrow set below cannot carry over to other cells.
            View view = inflater.inflate(R.layout.item_gridview_agent,parent,false);
            TextView tv_agentName = (TextView) view.findViewById(R.id.tv_gv_item_agentName);
            ImageView iv_arrow = (ImageView) view.findViewById(R.id.iv_gv_item_arrow);
            tv_agentName.setText(gridShow.get(position).getAgentName());
            // The last cell is the current node: it gets the highlight colour and no arrow after
            // it, matching the click listener that ignores it.
            if (gridShow.size()-1 == position){
                tv_agentName.setTextColor(ContextCompat.getColor(AgentRecyclerViewListActivity.this,R.color.playback_title_color));
                iv_arrow.setVisibility(View.GONE);
            }
            return view;
        }

    }


}
