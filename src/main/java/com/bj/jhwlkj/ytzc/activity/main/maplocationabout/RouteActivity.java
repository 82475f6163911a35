/*
 * Shows a paged list of one terminal's recorded routes for a time window, which starts as the last
 * mPreRequestTime days up to now. initData builds that window and asks RouteViewModel for page 1.
 * The observer on the view model's LiveData fills mRVlist, notifies the wrapped adapter and swaps
 * between the list and the no-route view. Pull-to-refresh reloads page 1, and scrolling to the
 * footer appends the next page while pageIndex is below currentTotalPages. The calendar icon opens
 * RouteCalendarActivity with request code 123, and a 124 result replaces startTime/endTime with a
 * single day and reloads. The isLoading and isLoadMore flags are set before a request and cleared
 * by the observer, so both sides must agree on them.
 */
package com.bj.jhwlkj.ytzc.activity.main.maplocationabout;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.adapter.RouteAdapter;
import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.base.BaseActivity;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.custom.RefreshLayout;
import com.bj.jhwlkj.ytzc.custom.gridandlistview.WrapContentLinearLayoutManager;
import com.bj.jhwlkj.ytzc.entity.RouteEntity;
import com.bj.jhwlkj.ytzc.util.LogUtil;
import com.bj.jhwlkj.ytzc.util.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.bj.jhwlkj.ytzc.viewmodel.RouteViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import xyz.tangram.arch.ModuleResult;

public class RouteActivity extends BaseActivity {
    /**
     * Set from the "terId" extra, or -1 when the extra is absent, and sent unchanged with every
     * request.
     */
    private int terId;
    private String terName;
    private List<RouteEntity> mRVlist = new ArrayList<>();
    private ImageView iv_head_right;
    private RecyclerView rv_route;
    private RefreshLayout rfl_refresh;
    private LoadingDialog dialog;
    private HeaderAndFooterWrapper routeAdapter;
    private RouteViewModel mRouteViewModel;
    private String startTime;
    private String endTime;
    /**
     * defaultStartTime/defaultEndTime keep the default window for the calendar screen.
     * startTime/endTime are what requests use, and a picked day replaces them.
     */
    private String defaultStartTime;
    private String defaultEndTime;
    /**
     * Number of days the default window reaches back from now, keeping the clock time, so the
     * window spans 90 days.
     */
    private int  mPreRequestTime = 90;
    private LinearLayout ll_route_no_route;
    /**
     * Pages are 1-based, and each request asks for pageSize rows.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Set only in attemptGetRouteList and cleared by the observer or a calendar result, so a
     * second request cannot start while one is pending.
     */
    private boolean isLoading;
    /**
     * Static, so all instances share it, and this class only reads it, as the load-more upper
     * bound.
     */
    public static int currentTotalPages = 1;
    /**
     * True while a page is being appended: it hides the loading dialog and tells the observer to
     * append rather than replace.
     */
    private boolean isLoadMore = false;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        initView();
        initModel();
        initData();
        initListen();
        MyApplication.addDestoryActivity(this,"RouteActivity");
    }

    private void initView() {
        Intent intent = getIntent();
        terId = intent.getIntExtra("terId",-1);
        terName = intent.getStringExtra("terName");
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.playback_history_route);
        iv_head_right = (ImageView) findViewById(R.id.iv_head_right);
        iv_head_right.setVisibility(View.VISIBLE);
        iv_head_right.setImageResource(R.drawable.icon_calendar);
        rv_route = (RecyclerView) findViewById(R.id.rv_route);
        rfl_refresh = (RefreshLayout) findViewById(R.id.rfl_refresh);
        rfl_refresh.setColorSchemeResources(R.color.main_light_blue,R.color.refresh,R.color.main_light_blue,R.color.refresh);
        rfl_refresh.setProgressViewOffset(true,-20,100);
        ll_route_no_route = (LinearLayout) findViewById(R.id.ll_route_no_route);
        dialog = new LoadingDialog(this);
        // Stays up until the observer receives the first result.
        dialog.show();
    }
    private void initModel() {
        mRouteViewModel = ViewModelProviders.of(this).get(RouteViewModel.class);
        // Runs before initData, because initData calls mRouteViewModel and would hit a null field
        // otherwise.
        mRouteViewModel.getRouteListFromStartAndEndTimeResult.observe(this,mRouteListFromStartAndEndObserve);
    }

    /**
     * 初始化默认开始，结束时间
     */
    private void initData() {
        // This pattern is the one RouteCalendarActivity splits on " " and "-", so both screens
        // depend on it.
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date=new Date(System.currentTimeMillis());
        endTime= sdf.format(date);
        defaultEndTime= sdf.format(date);
        //mPreRequestTime 天前的开始时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar is lenient by default, so a negative day of month rolls back into earlier
        // months; day 10 minus 90 gives -80, which normalises to a day about three months earlier.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE)-mPreRequestTime);
        startTime= sdf.format(calendar.getTime());
        defaultStartTime= sdf.format(calendar.getTime());
        mRouteViewModel.getRouteListFromStartAndEndTime(terId,pageIndex,pageSize,startTime,endTime);//获取轨迹列表
        LogUtil.e("date",date+","+endTime);
        // The observer mutates this same mRVlist and then calls notifyDataSetChanged on the
        // wrapper.
        routeAdapter = new HeaderAndFooterWrapper<>(new RouteAdapter(this,mRVlist,mRouteViewModel,terId,terName));
        rv_route.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_route.setHasFixedSize(true);
        rv_route.setAdapter(routeAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 matches startActivityForResult in the calendar click, and 124 is the result code
        // RouteCalendarActivity sets when a day is tapped.
        if(123 == requestCode
                &&  124 == resultCode && data!=null){
            isLoading = false;
            isLoadMore = false;
            // Values are a whole day, "<day> 00:00:00" to "<day> 23:59:59", and from now on
            // refresh and load-more use them.
            startTime = data.getStringExtra("startTime");
            endTime = data.getStringExtra("endTime");
            if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
                if(dialog == null){
                    dialog = new LoadingDialog(this);
                }
                dialog.show();
                // pageIndex is still 1 here, because the calendar click reset it before launching.
                mRouteViewModel.getRouteListFromStartAndEndTime(terId, pageIndex, pageSize, startTime, endTime);
            }
        }

    }
    private void initListen(){
        iv_head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(defaultStartTime)  || TextUtils.isEmpty(defaultStartTime)){
                    return;
                }else{
                    pageIndex = 1;
                    Intent intent = new Intent(RouteActivity.this,RouteCalendarActivity.class);
                    intent.putExtra("terId",terId);
                    intent.putExtra("startTime",defaultStartTime);
                    intent.putExtra("endTime",defaultEndTime);
                    startActivityForResult(intent,123 );
                }
            }
        });

        rv_route.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only while the list is scrolled to its top.
                rfl_refresh.setEnabled(canRefresh());
            }
        });

        rfl_refresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                refreshLvFootState();
            }
        });

        rfl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isLoadMore stays false here, so the observer clears the list before adding page
                // 1.
                pageIndex = 1;
                attemptGetRouteList();
            }
        });
    }

    /**
    * @Description: 网络请求加载方法
    */
    private void attemptGetRouteList(){
        if(!isLoading){
            isLoading = true;
            if(dialog == null){
                dialog = new LoadingDialog(this);
            }
            // Load-more shows the footer spinner instead of the dialog.
            if(!isLoadMore){
                dialog.show();
            }
            mRouteViewModel.getRouteListFromStartAndEndTime(terId,pageIndex,pageSize,startTime,endTime);
        }
    }

    /**
     * @Description: 加载更多方法
     */
    private void refreshLvFootState() {
        if (isLoading) {
            // A request is already running, so only the footer spinner is stopped.
            rfl_refresh.setLoading(false);
        }else{
            // With pageIndex 2 and currentTotalPages 3, page 3 is requested; once pageIndex
            // reaches 3, the footer shows no more data.
            if (mRVlist.size() > 0 && pageIndex < currentTotalPages) {
                pageIndex++;
                isLoadMore = true;
                attemptGetRouteList();
            } else {
                rfl_refresh.setNoMoreData();
            }
        }
    }

    private Observer<ModuleResult<ArrayList<RouteEntity>>> mRouteListFromStartAndEndObserve = new Observer<ModuleResult<ArrayList<RouteEntity>>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<ArrayList<RouteEntity>> listModuleResult) {
            List<RouteEntity> data = listModuleResult.data;
            isLoading = false;
            if(data!=null){
                // A fresh load or page 1 replaces the list, and any other page is appended.
                if(!isLoadMore || pageIndex == 1){
                    mRVlist.clear();
                }else if(data.isEmpty()){
                    // A load-more that failed (no rows) asks for the same page next time.
                    pageIndex--;
                }
                mRVlist.addAll(data);
                routeAdapter.notifyDataSetChanged();
                // An empty list swaps it for the no-route view.
                if(mRVlist.size()>0){
                    rfl_refresh.setVisibility(View.VISIBLE);
                    ll_route_no_route.setVisibility(View.GONE);
                }else{
                    rfl_refresh.setVisibility(View.GONE);
                    ll_route_no_route.setVisibility(View.VISIBLE);
                }
                isLoadMore = false;
            }else if(isLoadMore){
                pageIndex--;
                isLoadMore = false;
            }
            if(dialog!=null){
                dialog.dismiss();
            }
            // Both indicators are reset whatever the outcome.
            rfl_refresh.setRefreshing(false);
            rfl_refresh.setLoading(false);
        }
    };
    /**
     * @description 能否下拉刷新，用于解决同时滑动问题，当recycleview中有滑动View时，滑动Vew不到顶部时，禁用刷新功能
     */
    private boolean canRefresh() {
        // canScrollVertically(-1) is false only when the list cannot move further up, that is,
        // when it is at its top.
        return !rv_route.canScrollVertically(-1);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dialog != null){
            dialog.dismiss();
        }
        if(mRouteViewModel!=null){
            // Stops the request still running through the view model when the screen closes.
            mRouteViewModel.cancelHttpRequest();
        }
        if(mRVlist!=null){
            mRVlist.clear();
        }
    }
}
