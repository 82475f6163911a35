/*
 * Fetches a terminal's route calendar for a date range and publishes it as a list of lists of
 * RouteCalendarEntity through getRouteCalendarListResult. The request is started from a
 * three-thread pool and its callback sets the LiveData. cancelHttpRequest forwards a cancel to the
 * module, and onCleared shuts the pool down.
 */
package com.bj.jhwlkj.ytzc.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.bj.jhwlkj.ytzc.entity.RouteCalendarEntity;
import com.bj.jhwlkj.ytzc.module.route.RouteCalendarModule;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.tangram.arch.BaseViewModel;
import xyz.tangram.arch.ModuleCallback;
import xyz.tangram.arch.ModuleResult;

public class RouteCalendarViewModel extends BaseViewModel {

    ExecutorService mThreadPool = Executors.newFixedThreadPool(3);

    public final MutableLiveData<ModuleResult<ArrayList<ArrayList<RouteCalendarEntity>>>> getRouteCalendarListResult = new MutableLiveData<>();

    /**
     * Start and end times are passed as strings untouched; the range is whatever the caller
     * supplies, with no check here that it spans ninety days.
     */
    public void getRouteCalendarListFor90Days(int terId, String startTime, String endTime) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getModule(RouteCalendarModule.class).getRouteCalendarListFor90Days(terId, startTime, endTime).enqueue(new ModuleCallback<ArrayList<ArrayList<RouteCalendarEntity>>>() {
                    @Override
                    public void onModuleCallback(ModuleResult<ArrayList<ArrayList<RouteCalendarEntity>>> result) {
                        getRouteCalendarListResult.setValue(result);
                    }
                });
            }
        });
    }

    public void cancelHttpRequest(){
        // Cancels through the module only; tasks still queued in the pool are not removed.
        getModule(RouteCalendarModule.class).cancelHttpRequest();
    }

    @Override
    protected void onCleared() {
        mThreadPool.shutdown();
        super.onCleared();
    }
}
