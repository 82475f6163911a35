/*
 * Supplies the route screen with a paged route list for a time window and with addresses for a
 * route's start and end coordinates. Each request runs through RouteModule on a thirty-thread
 * pool, and its callback writes into one of three LiveData fields, one per request kind, so start
 * and end addresses never overwrite each other. The address calls also pass a TextView into the
 * module along with the coordinates. cancelHttpRequest forwards to the module, and onCleared shuts
 * the pool down.
 */
package com.bj.jhwlkj.ytzc.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.widget.TextView;

import com.bj.jhwlkj.ytzc.entity.RouteEntity;
import com.bj.jhwlkj.ytzc.module.route.RouteModule;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.tangram.arch.BaseViewModel;
import xyz.tangram.arch.ModuleCallback;
import xyz.tangram.arch.ModuleResult;

public class RouteViewModel extends BaseViewModel {

    /**
     * Thirty threads let many requests, such as a start and an end lookup per listed route, run
     * together; any beyond that queue.
     */
    ExecutorService mThreadPool = Executors.newFixedThreadPool(30);

    public final MutableLiveData<ModuleResult<ArrayList<RouteEntity>>> getRouteListFromStartAndEndTimeResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<String>> getSAddressResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<String>> getEAddressResult = new MutableLiveData<>();

    /**
     * pageNum and pageCount are forwarded as given, so paging rules such as whether numbering
     * starts at zero or one belong to RouteModule.
     */
    public void getRouteListFromStartAndEndTime(int terId, int pageNum, int pageCount, String startTime, String endTime) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getModule(RouteModule.class).getRouteListFromStartAndEndTime(terId, pageNum, pageCount, startTime, endTime).enqueue(new ModuleCallback<ArrayList<RouteEntity>>() {
                    @Override
                    public void onModuleCallback(ModuleResult<ArrayList<RouteEntity>> result) {
                        getRouteListFromStartAndEndTimeResult.setValue(result);
                    }
                });
            }
        });
    }

    public void getSAddressForLatLng(double Latitude,double Longitude, TextView iv_route_start_addr){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getModule(RouteModule.class).getSAddressForLatLng(Latitude, Longitude, iv_route_start_addr).enqueue(new ModuleCallback<String>() {
                    @Override
                    public void onModuleCallback(ModuleResult<String> result) {
                        // All start-address lookups share this field, so with several pending the
                        // observer gets each result in the order the callbacks arrive.
                        getSAddressResult.setValue(result);
                    }
                });
            }
        });
    }

    public void getEAddressForLatLng(double Latitude, double Longitude, TextView iv_route_end_addr){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getModule(RouteModule.class).getEAddressForLatLng(Latitude, Longitude, iv_route_end_addr).enqueue(new ModuleCallback<String>() {
                    @Override
                    public void onModuleCallback(ModuleResult<String> result) {
                        // Kept apart from getSAddressResult so end and start addresses can be told
                        // apart by which field fired.
                        getEAddressResult.setValue(result);
                    }
                });
            }
        });
    }

    public void cancelHttpRequest(){
        // Reaches the module only; tasks still queued in the pool are not removed.
        getModule(RouteModule.class).cancelHttpRequest();
    }

    @Override
    protected void onCleared() {
        mThreadPool.shutdown();
        super.onCleared();
    }
}
