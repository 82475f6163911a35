/*
 * Lists recorded trips, each with its start and end time, start and end address, mileage, duration
 * and average speed. Tapping a trip opens PlaybackRouteActivity with the displayed times, terId
 * and terName. The constructor subscribes two observers to the view model's start and end address
 * results, using the context as the lifecycle owner. The observers keep the latest values in
 * mSAddress and mEAddress.
 */
package com.bj.jhwlkj.ytzc.adapter;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.PlaybackRouteActivity;
import com.bj.jhwlkj.ytzc.entity.RouteEntity;
import com.bj.jhwlkj.ytzc.util.LogUtil;
import com.bj.jhwlkj.ytzc.viewmodel.RouteViewModel;

import java.math.BigDecimal;
import java.util.List;

import xyz.tangram.arch.ModuleResult;

/**
 * 行驶路线adapter
 */
public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.ViewHolder> {

    Context context;
    List<RouteEntity> list;
    RouteViewModel mRouteViewModel;
    private String terName;
    private int terId;

    public RouteAdapter(Context context, List<RouteEntity> list, RouteViewModel mRouteViewModel, int terId, String terName) {
        this.context = context;
        this.list = list;
        this.mRouteViewModel = mRouteViewModel;
        this.terId = terId;
        this.terName = terName;
        // The context must also be a LifecycleOwner, such as a support activity; otherwise this
        // cast throws when the adapter is constructed.
        mRouteViewModel.getSAddressResult.observe((LifecycleOwner) context, mSAddrObserve);
        mRouteViewModel.getEAddressResult.observe((LifecycleOwner) context, mEAddrObserve);
    }

    @Override
    public RouteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row root's layout attributes are not applied against
        // the RecyclerView.
        View view = View.inflate(context, R.layout.item_route, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RouteAdapter.ViewHolder holder, int position) {
        final RouteEntity routeEntity = list.get(position);
        // "T" becomes a space and "Z" is dropped, turning a "yyyy-MM-ddTHH:mm:ssZ" string into
        // "yyyy-MM-dd HH:mm:ss".
        holder.tv_route_start_time.setText(routeEntity.getStartTime().replace("T", " ").replace("Z", ""));
        holder.tv_route_end_time.setText(routeEntity.getEndTime().replace("T", " ").replace("Z", ""));
        LogUtil.e("date---", "tv_route_start_time= " + holder.tv_route_start_time.getText() .toString() + ",tv_route_end_time= " + holder.tv_route_end_time.getText().toString());

        // 获取开始地址
        holder.iv_route_start_addr.setText(routeEntity.getStartAddr().replace("\"", ""));
        // 获取结束地址
        holder.iv_route_end_addr.setText(routeEntity.getEndAddr().replace("\"", ""));

        // The value is rounded half-up to two decimals and then printed as a double, so 3.456
        // shows as 3.46 and 3.10 shows as 3.1.
        BigDecimal mileage = new BigDecimal(routeEntity.getTravelMileage());
        holder.tv_route_mileage.setText(context.getString(R.string.playback_item_mileage) + mileage.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + context.getString(R.string.playback_item_mileage_unit));
        // 计算时间
        int totalTime = routeEntity.getInterval();
        // Splits the interval in seconds into zero-padded hours, minutes and seconds. For example,
        // 3725 gives second 5 ("05"), totalMinute 62, minute 2 ("02:") and hour 1 ("01:"), so the
        // text reads 01:02:05. Hours of 100 or more simply get more digits.
        int second = totalTime % 60;
        String sSecond = second >= 10 ? second + "" : "0" + second;
        int totalMinute = totalTime / 60;
        int minute = totalMinute % 60;
        String sMinute = minute >= 10 ? minute + ":" : "0" + minute + ":";
        int hour = totalMinute / 60;
        String sHour = hour >= 10 ? hour + ":" : "0" + hour + ":";
        holder.tv_route_duration.setText(context.getString(R.string.playback_item_duration) + sHour + sMinute + sSecond);
        // 平均速度
        BigDecimal avgSpeed = new BigDecimal(routeEntity.getAvgSpeed());
        holder.tv_route_speed.setText(context.getString(R.string.playback_item_average_speed) + avgSpeed.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + context.getString(R.string.playback_item_speed_unit));

        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toPlayback = new Intent(context, PlaybackRouteActivity.class);
                // The activity receives the already reformatted display times, not the raw strings
                // from the entity.
                toPlayback.putExtra("start_time", holder.tv_route_start_time.getText().toString());
                toPlayback.putExtra("end_time", holder.tv_route_end_time.getText().toString());
                toPlayback.putExtra("terId", terId);
                toPlayback.putExtra("terName", terName);
                context.startActivity(toPlayback);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_route_start_time;
        public TextView tv_route_end_time;
        public TextView iv_route_start_addr;
        public TextView iv_route_end_addr;
        public TextView tv_route_mileage;
        public TextView tv_route_duration;
        public TextView tv_route_speed;
        public LinearLayout ll_root;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_root = (LinearLayout) itemView.findViewById(R.id.ll_root);
            tv_route_start_time = (TextView) itemView.findViewById(R.id.tv_route_start_time);
            tv_route_end_time = (TextView) itemView.findViewById(R.id.tv_route_end_time);
            iv_route_start_addr = (TextView) itemView.findViewById(R.id.iv_route_start_addr);
            iv_route_end_addr = (TextView) itemView.findViewById(R.id.iv_route_end_addr);
            tv_route_mileage = (TextView) itemView.findViewById(R.id.tv_route_mileage);
            tv_route_duration = (TextView) itemView.findViewById(R.id.tv_route_duration);
            tv_route_speed = (TextView) itemView.findViewById(R.id.tv_route_speed);
        }
    }

    /**
     * Each observer keeps only the data of the latest result. It reads result.data directly, so a
     * null result would throw here.
     */
    private Observer<ModuleResult<String>> mSAddrObserve = new Observer<ModuleResult<String>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<String> result) {
            mSAddress = result.data;
        }
    };

    private Observer<ModuleResult<String>> mEAddrObserve = new Observer<ModuleResult<String>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<String> result) {
            mEAddress = result.data;
        }
    };

    private String mSAddress;
    private String mEAddress;

    /**
     * Every position counts as its own view type, so a holder is reused only for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
