/*
 * Loads playback track data for a terminal, either by a start and end time window or by a route
 * identifier, each through PlaybackDeviceModule on a ten-thread pool. Each loader writes its
 * module result, a string-keyed map, into its own LiveData, so the UI observes the two kinds of
 * query separately. cancelHttpRequest asks the module to abort its HTTP work from the caller's
 * thread. The pool is shut down in onCleared.
 */
package com.bj.jhwlkj.ytzc.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.bj.jhwlkj.ytzc.module.PlaybackDevice.PlaybackDeviceModule;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.tangram.arch.BaseViewModel;
import xyz.tangram.arch.ModuleCallback;
import xyz.tangram.arch.ModuleResult;

public class PlaybackDeviceViewModel extends BaseViewModel {


    /**
     * Ten threads let several time-window and route queries start at once; more than ten wait in
     * the queue.
     */
    ExecutorService mThreadPool = Executors.newFixedThreadPool(10);

    public final MutableLiveData<ModuleResult<HashMap<String, Object>>> getPlaybackDeviceListFromStartAndEndTimeResult = new MutableLiveData<ModuleResult<HashMap<String, Object>>>();
    public final MutableLiveData<ModuleResult<HashMap<String, Object>>> getPlaybackDeviceListFromRouteResult = new MutableLiveData<ModuleResult<HashMap<String, Object>>>();
    public final MutableLiveData<ModuleResult<String>> getAddressFromLatLngResult = new MutableLiveData<ModuleResult<String>>();

    public void getPlaybackDeviceListFromStartAndEndTime(int terId, int gpsOrLbs, String startTime,String endTime) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getModule(PlaybackDeviceModule.class).getPlaybackDeviceListFromStartAndEndTime(terId, gpsOrLbs, startTime, endTime).enqueue(new ModuleCallback<HashMap<String, Object>>() {
                    @Override
                    public void onModuleCallback(ModuleResult<HashMap<String, Object>> result) {
                        // Concurrent time-window queries each set this field, so the observer
                        // receives them in callback order rather than request order.
                        getPlaybackDeviceListFromStartAndEndTimeResult.setValue(result);
                    }
                });
            }
        });
    }

    public void getPlaybackDeviceListFromRoute(int terId, int gpsOrLbs, String diJiCiXinCheng) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // gpsOrLbs is passed through unchanged; how it selects the data is up to the
                // module.
                getModule(PlaybackDeviceModule.class).getPlaybackDeviceListFromRoute(terId, gpsOrLbs, diJiCiXinCheng).enqueue(new ModuleCallback<HashMap<String, Object>>() {
                    @Override
                    public void onModuleCallback(ModuleResult<HashMap<String, Object>> result) {
                        getPlaybackDeviceListFromRouteResult.setValue(result);
                    }
                });
            }
        });
    }

    public void cancelHttpRequest(){
        // Runs on the calling thread and only reaches the module; tasks still queued in the pool
        // are not removed.
        getModule(PlaybackDeviceModule.class).cancelHttpRequest();
    }

    @Override
    protected void onCleared() {
        mThreadPool.shutdown();
        super.onCleared();
    }
}
