/*
 * Backs a list of recorded trips for one terminal: each row shows start and end time, start and
 * end address, mileage, duration and average speed from a RouteEntity. Tapping a row opens
 * PlaybackRouteActivity with that row's time span, terId and terName. The constructor subscribes
 * two observers to the RouteViewModel's start- and end-address results, using the passed context
 * as lifecycle owner, and they store the latest values in mSAddress and mEAddress. getView
 * recycles rows through a ViewHolder kept in the view tag.
 */
package com.bj.jhwlkj.ytzc.adapter;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.R;
import com.bj.jhwlkj.ytzc.activity.main.maplocationabout.PlaybackRouteActivity;
import com.bj.jhwlkj.ytzc.entity.RouteEntity;
import com.bj.jhwlkj.ytzc.viewmodel.RouteViewModel;

import java.math.BigDecimal;
import java.util.List;

import xyz.tangram.arch.ModuleResult;

/**
 * 功能：轨迹查询适配器
 */
public class RouteTAdapter extends BaseAdapter {

    Context context;
    List<RouteEntity> list;
    RouteViewModel mRouteViewModel;

    private String mSAddress,mEAddress;

    private int terId;

    private String terName;

    /**
     * Copies the data of each start-address result into mSAddress; mEAddrObserve below does the
     * same for end addresses into mEAddress.
     */
    private Observer<ModuleResult<String>> mSAddrObserve = new Observer<ModuleResult<String>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<String> stringModuleResult) {
            mSAddress = stringModuleResult.data;
        }
    };
    private Observer<ModuleResult<String>> mEAddrObserve = new Observer<ModuleResult<String>>() {
        @Override
        public void onChanged(@Nullable ModuleResult<String> stringModuleResult) {
            mEAddress = stringModuleResult.data;
        }
    };

    /**
     * The context must also be a LifecycleOwner, such as an AppCompat activity, or the casts below
     * throw ClassCastException; the observers are dropped when that owner is destroyed.
     */
    public RouteTAdapter(Context context, List<RouteEntity> list,
                         RouteViewModel mRouteViewModel, int terId, String terName) {
        this.context = context;
        this.list = list;
        this.mRouteViewModel=mRouteViewModel;
        this.terId=terId;
        this.terName=terName;
        mRouteViewModel.getSAddressResult.observe((LifecycleOwner) context, mSAddrObserve);
        mRouteViewModel.getEAddressResult.observe((LifecycleOwner) context, mEAddrObserve);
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
        // The row id is just the position, so ids do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder finalHolder;
        // A fresh row is inflated and its views looked up once; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            finalHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_route, null);

            //三层布局
            finalHolder.ll_root = convertView.findViewById(R.id.ll_root);

            //第一部分：时间
            finalHolder.tv_route_start_time = convertView.findViewById(R.id.tv_route_start_time);
            finalHolder.tv_route_end_time = convertView.findViewById(R.id.tv_route_end_time);

            //第二部分：地点
            finalHolder.iv_route_start_addr = convertView.findViewById(R.id.iv_route_start_addr);
            finalHolder.iv_route_end_addr = convertView.findViewById(R.id.iv_route_end_addr);

            //第三部分：轨迹数据
            finalHolder.tv_route_mileage = convertView.findViewById(R.id.tv_route_mileage);
            finalHolder.tv_route_duration = convertView.findViewById(R.id.tv_route_duration);
            finalHolder.tv_route_speed = convertView.findViewById(R.id.tv_route_speed);

            convertView.setTag(finalHolder);
        } else {
            finalHolder = (ViewHolder) convertView.getTag();
        }

        RouteEntity routeEntity = list.get(position);

        //第一部分：时间
        finalHolder.tv_route_start_time.setText(routeEntity.getStartTime().replace("T"," ").replace("Z",""));
        finalHolder.tv_route_end_time.setText(routeEntity.getEndTime().replace("T"," ").replace("Z",""));

        //第二部分：地点
        finalHolder.iv_route_start_addr.setText(routeEntity.getStartAddr());
        finalHolder.iv_route_end_addr.setText(routeEntity.getEndAddr());

        //第三部分：轨迹数据
        //里程,保留两位小数
        BigDecimal mileage=new BigDecimal(routeEntity.getTravelMileage());
        finalHolder.tv_route_mileage.setText(
                context.getString(R.string.playback_item_mileage)+mileage.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()+
                        context.getString(R.string.playback_item_mileage_unit));
        //时长
        String s="";
        String m="";
        String h="";
        //分解秒
        int seconds=routeEntity.getInterval()%60;
        if (seconds>=10){
            s=seconds+"";
        }else {
            s="0"+seconds;
        }

        //分解分
        int minute=routeEntity.getInterval()/60;
        if (minute%60>=10){
            m=minute%60+":";
        }else {
            m="0"+minute%60+":";
        }

        //分解时
        int hour=minute/60;
        if (hour!=0){
            h=hour+":";
        }else {
            h="";
        }
        finalHolder.tv_route_duration.setText(
                context.getString(R.string.playback_item_duration)+h+m+ s);
        //速度,保留两位小数
        BigDecimal avgSpeed=new BigDecimal(routeEntity.getAvgSpeed());
        finalHolder.tv_route_speed.setText(
                context.getString(R.string.playback_item_speed)+avgSpeed.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()+
                        context.getString(R.string.playback_item_speed_unit));

        // The listener is set again on every bind, so a recycled row opens playback for the entry
        // it currently shows.
        finalHolder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, PlaybackRouteActivity.class);
                //将选中的时间段传递给轨迹回放界面，根据此时间段完成回放
                intent.putExtra("start_time",finalHolder.tv_route_start_time.getText().toString());
                intent.putExtra("end_time",finalHolder.tv_route_end_time.getText().toString());
                intent.putExtra("terId",terId);
                //车牌名称的传入
                intent.putExtra("terName",terName);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder{
        LinearLayout ll_root;
        TextView tv_route_start_time;
        TextView tv_route_end_time;
        TextView iv_route_start_addr;
        TextView iv_route_end_addr;
        TextView tv_route_mileage;
        TextView tv_route_duration;
        TextView tv_route_speed;
    }
}
