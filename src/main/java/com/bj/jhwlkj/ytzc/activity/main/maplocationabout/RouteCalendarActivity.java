/*
 * Shows a terminal's route days as a scrolling stack of month grids, for the window RouteActivity
 * passes in. initData asks RouteCalendarViewModel for the data, and the observer copies the
 * returned list of lists into the three DataInfor lists and scrolls to the last row. Each row is a
 * seven-column grid of day cells, each cell screenWidth/7 square, and the row is titled from its
 * last entry's date. A tap on an in-range day returns that whole day as startTime/endTime with
 * result code 124 and finishes. The onCreate order matters: the view model must exist before
 * initData, and screenWidth must be set before any cell is built.
 */
package com.bj.jhwlkj.ytzc.activity.main.maplocationabout;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.base.BaseActivity;
import com.bj.jhwlkj.ytzc.custom.LoadingDialog;
import com.bj.jhwlkj.ytzc.custom.recyclerview.BaseHolder;
import com.bj.jhwlkj.ytzc.custom.recyclerview.DataInfor;
import com.bj.jhwlkj.ytzc.entity.RouteCalendarEntity;
import com.bj.jhwlkj.ytzc.viewmodel.RouteCalendarViewModel;

import java.util.ArrayList;

import xyz.tangram.arch.ModuleResult;

public class RouteCalendarActivity extends BaseActivity {

    private RecyclerView recylcerview;
    private NestedScrollView nsv_calendar;

    /**
     * Shared by every HorizontalViewHolder: a detached holder stores its offset here, and the next
     * holder to scroll replays it.
     */
    private int horizontalScrollX = 0;
    private RecyclerViewAdapter adapter;
    /**
     * Created in initData within onCreate, before the first layout pass, because the adapter's
     * getItemCount dereferences it.
     */
    private DataInfor data;
    /**
     * Width in pixels from basicParamInit, and the basis of every cell's size.
     */
    private int screenWidth;
    private RouteCalendarViewModel mRouteCalendarViewModel;
    private LoadingDialog dialog;
    private int terId;
    private String startTime;
    private String endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_route);
        initView();
        initModel();
        basicParamInit();
        initData();
    }

    private void initView(){
        Intent intent = getIntent();
        terId = intent.getIntExtra("terId",-1);
        // startTime and endTime are RouteActivity's default window, and endTime's day is the cell
        // drawn highlighted.
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        ((TextView) findViewById(R.id.tv_title)).setText(getS(R.string.playback_route_calendar_title));
        recylcerview = (RecyclerView)findViewById(R.id.rv_calendar);
        recylcerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        adapter = new RecyclerViewAdapter();
        recylcerview.setAdapter(adapter);
        dialog = new LoadingDialog(this);
        dialog.show();
    }

    private Observer<ModuleResult<ArrayList<ArrayList<RouteCalendarEntity>>>> mRouteCalendarObsever = new
            Observer<ModuleResult<ArrayList<ArrayList<RouteCalendarEntity>>>>() {
                @Override
                public void onChanged(@Nullable ModuleResult<ArrayList<ArrayList<RouteCalendarEntity>>> listModuleResult) {
                    ArrayList<ArrayList<RouteCalendarEntity>> data = listModuleResult.data;
                    // A null or empty result keeps whatever lists were shown, but the dialog is
                    // still dismissed.
                    if(data!=null&&data.size()>0){//显示数据
                        RouteCalendarActivity.this.data.gridData.clear();
                        RouteCalendarActivity.this.data.horizontalData.clear();
                        RouteCalendarActivity.this.data.verticalData.clear();
                        // All three lists receive the same inner lists from the response.
                        RouteCalendarActivity.this.data.gridData.addAll(data);
                        RouteCalendarActivity.this.data.horizontalData.addAll(data);
                        RouteCalendarActivity.this.data.verticalData.addAll(data);
                        adapter.notifyDataSetChanged();
                        // Jumps to the last row, position 3 for four rows, which is the month
                        // holding endTime.
                        RouteCalendarActivity.this.recylcerview.scrollToPosition(adapter.getItemCount()-1);
                    }
                    if(dialog!=null){
                        dialog.dismiss();
                    }

                }
            };
    private void initModel() {
        mRouteCalendarViewModel = ViewModelProviders.of(this).get(RouteCalendarViewModel.class);
        mRouteCalendarViewModel.getRouteCalendarListResult.observe(this,mRouteCalendarObsever);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dialog != null){
            dialog.dismiss();
        }
        if(mRouteCalendarViewModel!=null){
            mRouteCalendarViewModel.cancelHttpRequest();
        }
        if(data!=null){
            data.gridData.clear();
            data.horizontalData.clear();
            data.verticalData.clear();
        }
    }

    private void basicParamInit(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width of the default display in pixels, used by ItemViewHolder to size cells.
        screenWidth = dm.widthPixels;
    }

    private void initData(){
        data = new DataInfor();
        mRouteCalendarViewModel.getRouteCalendarListFor90Days(terId,startTime,endTime);
    }

    private int dip2px(float dpVal){
        // Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 = 5
        // px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * A row that shows its entries in a horizontal list and tries to keep the horizontal offset
     * across recycling.
     */
    private class HorizontalViewHolder extends BaseHolder<ArrayList<RouteCalendarEntity>>{

        private RecyclerView hor_recyclerview;
        private int scrollX;
        private boolean isLoadLastState = false;
        private ArrayList<RouteCalendarEntity> data ;
        public HorizontalViewHolder(int layoutId, ViewGroup parent, int itemViewType) {
            super(layoutId, parent, itemViewType);
            hor_recyclerview = (RecyclerView)itemView.findViewById(R.id.rv_item_calendar);
            hor_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // The first scroll event after a bind or reset replays the saved offset; the
                    // flag is set first, so the onScrolled that scrollBy itself triggers does not
                    // replay it again.
                    if(!isLoadLastState){
                        isLoadLastState = true;
                        hor_recyclerview.scrollBy(horizontalScrollX,0);
                    }
                    // Sums every dx so saveStateWhenDestory knows the current offset.
                    scrollX +=dx;
                }
            });
        }

        @Override
        public void refreshData(ArrayList<RouteCalendarEntity> data, int position) {
            this.data = data;
            // A fresh layout manager and adapter on each bind start the inner list back at its
            // first item.
            hor_recyclerview.setLayoutManager(new LinearLayoutManager(RouteCalendarActivity.this, LinearLayoutManager.HORIZONTAL,false));
            hor_recyclerview.setBackgroundResource(R.color.colorAccent);
            hor_recyclerview.setAdapter(new HorizontalAdapter());
        }

        private class HorizontalAdapter extends RecyclerView.Adapter<BaseHolder>{
            @Override
            public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ItemViewHolder(R.layout.item_route_calendar_item,parent,viewType);
            }

            @Override
            public void onBindViewHolder(BaseHolder holder, int position) {
                holder.refreshData(data.get(position),position);
            }

            @Override
            public int getItemCount() {
                return data.size();
            }
        }

        /**
         * Called when the row detaches: it publishes the offset to the activity field and arms the
         * replay for the next scroll.
         */
        public void saveStateWhenDestory() {
            horizontalScrollX = scrollX;
            isLoadLastState = false;
            scrollX = 0;
        }
    }


    private class GridViewHolder extends BaseHolder<ArrayList<RouteCalendarEntity>>{
        private ArrayList<RouteCalendarEntity> data ;
        private RecyclerView item_recyclerview;
        private TextView tv_calendar_title;
        /**
         * Seven cells per row, which matches the screenWidth/7 cell width in ItemViewHolder.
         */
        private final int ONE_LINE_SHOW_NUMBER = 7;
        public GridViewHolder(int layoutId, ViewGroup parent, int itemViewType) {
            super(layoutId, parent, itemViewType);
            item_recyclerview = (RecyclerView)itemView.findViewById(R.id.rv_item_calendar);
            tv_calendar_title = (TextView)itemView.findViewById(R.id.tv_calendar_title);
        }

        @Override
        public void refreshData(ArrayList<RouteCalendarEntity> data, int position) {
            super.refreshData(data, position);
            this.data = data;
            // Splits calendarDate on the space and then on "-", so for a value of the form
            // year-month-day time, index 0 is the year and index 1 is the month.
            String year = data.get(data.size()-1).getCalendarDate().split(" ")[0].split("-")[0];
            String month = data.get(data.size()-1).getCalendarDate().split(" ")[0].split("-")[1];
            tv_calendar_title.setText(year+getS(R.string.playback_route_calendar_year)+month+getS(R.string.playback_route_calendar_month));
            GridLayoutManager layoutManager = new GridLayoutManager(RouteCalendarActivity.this,ONE_LINE_SHOW_NUMBER, GridLayoutManager.VERTICAL,false);
            item_recyclerview.setLayoutManager(layoutManager);
            item_recyclerview.setBackgroundResource(R.color.colorPrimary);
            // Every bind creates a new GridAdapter over this row's entries.
            item_recyclerview.setAdapter(new GridAdapter());
        }

        private class GridAdapter extends RecyclerView.Adapter<BaseHolder>{
            @Override
            public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ItemViewHolder(R.layout.item_route_calendar_item,parent,viewType);
            }

            @Override
            public void onBindViewHolder(BaseHolder holder, int position) {
                holder.refreshData(data.get(position),position);
            }

            @Override
            public int getItemCount() {
                return data.size();
            }
        }
    }

    private class ItemViewHolder extends BaseHolder<RouteCalendarEntity>{
        private TextView tv_date ;
        private TextView tv_dot ;
        private RelativeLayout rl_item_route_calenadar;
        public ItemViewHolder(int layoutId, ViewGroup parent, int itemViewType) {
            super(layoutId, parent, itemViewType);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_dot = (TextView) itemView.findViewById(R.id.tv_dot);
            rl_item_route_calenadar = (RelativeLayout)itemView.findViewById(R.id.rl_item_route_calenadar);
            ViewGroup.LayoutParams layoutParams = rl_item_route_calenadar.getLayoutParams();
            // Integer division: a 1080 px screen gives 154 px cells, and the 2 px remainder is
            // left over.
            int cellSize = screenWidth/7;
            layoutParams.width = cellSize;
            layoutParams.height = cellSize;
            rl_item_route_calenadar.setLayoutParams(layoutParams);
        }

        @Override
        public void refreshData(RouteCalendarEntity data, int position) {
            // isIncludeIn90Days 2 leaves the cell untouched, 0 shows a tappable day with a dot
            // when it has a route, and any other value shows a grey, non-tappable day.
            if(data.getIsIncludeIn90Days() !=2){
                if(data.getIsIncludeIn90Days() ==0){
                    // parseInt drops a leading zero, so day "05" is shown as 5.
                    tv_date.setText(Integer.parseInt(data.getCalendarDate().split(" ")[0].split("-")[2]) +"");
                    if(data.isHaveRoute()){
                        tv_dot.setVisibility(View.VISIBLE);
                    }else{
                        tv_dot.setVisibility(View.INVISIBLE);
                    }
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // Builds a whole-day window from this cell's date, which RouteActivity
                            // reads when the result code is 124.
                            intent.putExtra("startTime",data.getCalendarDate().split(" ")[0]+" 00:00:00");
                            intent.putExtra("endTime",data.getCalendarDate().split(" ")[0]+" 23:59:59");
                            setResult(124,intent);
                            finish();
                        }
                    });
                }else {
                    tv_date.setTextColor(ContextCompat.getColor(RouteCalendarActivity.this,R.color.device_info_line_graw));
                    tv_date.setText(Integer.parseInt(data.getCalendarDate().split(" ")[0].split("-")[2]) +"");
                }
                // The highlight is keyed on endTime's date part alone, so it marks the last day of
                // the passed window.
                String endTimeDay = endTime.split(" ")[0];
                String itemTime = data.getCalendarDate().split(" ")[0];
                if (endTimeDay.equals(itemTime)) {
                    tv_date.setBackground(ContextCompat.getDrawable(RouteCalendarActivity.this, R.drawable.shape_circle_calendar_dot));
                    tv_date.setTextColor(ContextCompat.getColor(RouteCalendarActivity.this, R.color.playback_title_backgroud_color));
                }
            }
        }
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<BaseHolder>{
        /**
         * getItemViewType returns GRID_VIEW for every position, so with this adapter each row is a
         * month grid.
         */
        private final int HORIZONTAL_VIEW = 1000;
        private final int VERTICAL_VIEW = 1001;
        private final int GRID_VIEW = 1002;

        @Override
        public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType){
                case HORIZONTAL_VIEW:
                    return new HorizontalViewHolder(R.layout.item_route_calendar,parent,viewType);
                case VERTICAL_VIEW:
                    return new ItemViewHolder(R.layout.item_route_calendar_item,parent,viewType);
                case GRID_VIEW:
                    return new GridViewHolder(R.layout.item_route_calendar,parent,viewType);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(BaseHolder holder, int position) {
            if(holder instanceof HorizontalViewHolder){
                holder.refreshData(data.horizontalData.get(position),position);
            }else if(holder instanceof GridViewHolder){
                holder.refreshData(data.gridData.get(position),position);
            }else if(holder instanceof ItemViewHolder){
                holder.refreshData(data.verticalData.get(position).get(position-2),position);
            }
        }

        @Override
        public void onViewAttachedToWindow(BaseHolder holder) {
            Log.i("route_calendar_log","onViewAttachedToWindow:"+holder.getClass().toString());
        }

        @Override
        public void onViewDetachedFromWindow(BaseHolder holder) {
            Log.i("route_calendar_log","onViewDetachedFromWindow:"+holder.getClass().toString());
            // Only horizontal rows carry scroll state worth saving.
            if(holder instanceof HorizontalViewHolder){
                HorizontalViewHolder horView = (HorizontalViewHolder)holder;
                horView.saveStateWhenDestory();
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows gridData, one row per inner list from the response.
            return data.gridData.size();
        }

        @Override
        public int getItemViewType(int position) {
            return GRID_VIEW;
        }
    }

}
