/*
 * Loads a device's information and saves its name or other fields, publishing each ModuleResult to
 * a dedicated LiveData. Every public method submits a task to a ten-thread pool. The task gets
 * DeviceinfoModule, enqueues the call, and its callback sets the matching field. Both save methods
 * report an HttpResult, so observers tell them apart only by which field changed.
 */
package com.bj.jhwlkj.ytzc.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.bj.jhwlkj.ytzc.entity.DeviceinfoEntity;
import com.bj.jhwlkj.ytzc.entity.HttpResult;
import com.bj.jhwlkj.ytzc.module.deviceinfo.DeviceinfoModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.tangram.arch.BaseViewModel;
import xyz.tangram.arch.ModuleCallback;
import xyz.tangram.arch.ModuleResult;

/**
 * Description :设备信息的ViewModel
 */
public class DeviceinfoViewModel extends BaseViewModel {

    /**
     * Ten threads; surplus tasks wait in the pool's unbounded queue.
     */
    ExecutorService mThreadPool = Executors.newFixedThreadPool(10);

    public final MutableLiveData<ModuleResult<DeviceinfoEntity>> getDeviceinfoResult = new MutableLiveData<>();//获得设备信息
    public final MutableLiveData<ModuleResult<HttpResult>> postDeviceNameResult = new MutableLiveData<>();//保存设备名称
    public final MutableLiveData<ModuleResult<HttpResult>> postDeviceOtherInfoResult = new MutableLiveData<>();//保存设备的其他信息

    /***
     * 获得设备信息
     * @param terId --设备ID
     */
    public void getDeviceInfo(final int terId){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getModule(DeviceinfoModule.class).getDeviceInfo(terId).enqueue(new ModuleCallback<DeviceinfoEntity>() {
                    @Override
                    public void onModuleCallback(ModuleResult<DeviceinfoEntity> result) {
                        // setValue must run on the main thread; each new result replaces the last.
                        getDeviceinfoResult.setValue(result);
                    }
                });
            }
        });
    }

    /***
     *保存设备名称
     * @param terId --设备ID
     * @param mDeviceName --设备名称
     */
    public void postDeviceName(final int terId,final String mDeviceName){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The name is passed as given; no empty or null check happens here.
                getModule(DeviceinfoModule.class).postDeviceName(terId, mDeviceName).enqueue(new ModuleCallback<HttpResult>() {
                    @Override
                    public void onModuleCallback(ModuleResult<HttpResult> result) {
                        postDeviceNameResult.setValue(result);
                    }
                });
            }
        });
    }

    /***
     * 保存设备的其他数据
     * @param terId  --设备ID
     * @param mDeviceinfoEntity --当前的对应数据
     */
    public void postDeviceOtherInfo(final int terId,final DeviceinfoEntity mDeviceinfoEntity){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The entity is forwarded as a whole, with the device id passed separately beside
                // it.
                getModule(DeviceinfoModule.class).postDeviceOtherInfo(terId, mDeviceinfoEntity).enqueue(new ModuleCallback<HttpResult>() {
                    @Override
                    public void onModuleCallback(ModuleResult<HttpResult> result) {
                        postDeviceOtherInfoResult.setValue(result);
                    }
                });
            }
        });
    }

    @Override
    protected void onCleared() {
        // New requests after shutdown are rejected; tasks already queued still run.
        mThreadPool.shutdown();
        super.onCleared();
    }
}
