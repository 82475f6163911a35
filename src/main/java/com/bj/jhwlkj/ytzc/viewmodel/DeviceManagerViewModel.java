/*
 * Runs the order requests for one device: the order summary, the detailed order list, and
 * submitting a new order. Each public method submits a task to a shared five-thread pool. The task
 * gets DeviceManagerModule, enqueues its call, and the callback writes the ModuleResult into the
 * LiveData paired with that method. Observers read results only through those three LiveData
 * fields, and onCleared shuts the pool down.
 */
package com.bj.jhwlkj.ytzc.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.view.View;

import com.bj.jhwlkj.ytzc.entity.DeviceOrder;
import com.bj.jhwlkj.ytzc.entity.OrderResult;
import com.bj.jhwlkj.ytzc.module.devicemanager.DeviceManagerModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.tangram.arch.BaseViewModel;
import xyz.tangram.arch.ModuleCallback;
import xyz.tangram.arch.ModuleResult;

/**
 * Description :
 * 设备管理中订单汇总 订单详细信息 以及申请订单
 */
public class DeviceManagerViewModel extends BaseViewModel {

    ExecutorService mThreadPool = Executors.newFixedThreadPool(5);

    /**
     * Summary result: a map from string keys to order lists, as returned by the module's
     * getDeviceOrderList.
     */
    public final MutableLiveData<ModuleResult<HashMap<String, ArrayList<DeviceOrder>>>> getDeviceOrderListResult = new MutableLiveData<>();
    /**
     * Detail result: a flat list of orders, filled by getDeviceOrderArrayList.
     */
    public final MutableLiveData<ModuleResult<ArrayList<DeviceOrder>>> getDeviceOrderArrayListResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<OrderResult>> postDeviceOrderResult = new MutableLiveData<>();
    /**
     * 获得订单的汇总信息
     *
     * @param terid
     */
    public void getDeviceOrderList(final int terid) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getModule(DeviceManagerModule.class).getDeviceOrderList(terid).enqueue(new ModuleCallback<HashMap<String,ArrayList<DeviceOrder>>>() {
                    @Override
                    public void onModuleCallback(ModuleResult<HashMap<String,ArrayList<DeviceOrder>>> result) {
                        // Each call overwrites the previous summary, so overlapping requests leave
                        // whichever callback ran last.
                        getDeviceOrderListResult.setValue(result);
                    }
                });
            }
        });
    }

    /**
     * 获得订单的详细ArrayList信息
     *
     * @param terid
     */
    public void getDeviceOrderArrayList(final int terid) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getModule(DeviceManagerModule.class).getDeviceOrderArrayList(terid).enqueue(new ModuleCallback<ArrayList<DeviceOrder>>() {
                    @Override
                    public void onModuleCallback(ModuleResult<ArrayList<DeviceOrder>> result) {
                        getDeviceOrderArrayListResult.setValue(result);
                    }
                });
            }
        });
    }

    /***
     * 申请订单
     * @param terid --设备ID
     * @param mOrder --上传参数
     * @param view --显示在那个页面
     */
    public void postDeviceOrder(final int terid, final DeviceOrder mOrder, final View view) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The View is handed to the module unchanged; this ViewModel never touches it.
                getModule(DeviceManagerModule.class).postDeviceOrder(terid, mOrder,view).enqueue(new ModuleCallback<OrderResult>() {
                    @Override
                    public void onModuleCallback(ModuleResult<OrderResult> result) {
                        postDeviceOrderResult.setValue(result);
                    }
                });
            }
        });
    }

    @Override
    protected void onCleared() {
        // Tasks already queued still run, but any later request method would be rejected by the
        // pool.
        mThreadPool.shutdown();
        super.onCleared();
    }
}
