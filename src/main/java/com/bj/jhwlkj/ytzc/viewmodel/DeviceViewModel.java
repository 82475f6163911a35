/*
 * Drives the device screens: paged device lists, a device's location, turning coordinates into an
 * address, the fence and lock state, and sending a lock order. Each asynchronous method submits a
 * task to a twenty-thread pool. The task gets DeviceModule, enqueues the matching call, and stores
 * the ModuleResult in that method's LiveData field. saveSelectedDevice and cancelHttpRequest
 * instead call the module directly on the caller's thread, and onCleared shuts the pool down,
 * after which no further requests can be queued.
 */
package com.bj.jhwlkj.ytzc.viewmodel;

import android.arch.lifecycle.MutableLiveData;

import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.entity.DeviceOrder;
import com.bj.jhwlkj.ytzc.entity.MoreDeviceListEntity;
import com.bj.jhwlkj.ytzc.entity.OneKeyFenceAndLockedEntity;
import com.bj.jhwlkj.ytzc.entity.OrderResult;
import com.bj.jhwlkj.ytzc.module.device.DeviceModule;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xyz.tangram.arch.BaseViewModel;
import xyz.tangram.arch.ModuleCallback;
import xyz.tangram.arch.ModuleResult;

/**
 * Description :设备的ViewModel
 */
public class DeviceViewModel extends BaseViewModel {

    /**
     * Up to twenty tasks run at once; extra submissions wait in the pool's unbounded queue.
     */
    ExecutorService mThreadPool = Executors.newFixedThreadPool(20);

    /**
     * There is one LiveData per request type, and each holds only the latest result, so repeated
     * requests of one type overwrite each other.
     */
    public final MutableLiveData<ModuleResult<ArrayList<Device>>> getDeviceListResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<ArrayList<MoreDeviceListEntity>>> getMoreDeviceListResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<Device>> getDeviceLocationMsgResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<String>> getAddressResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<OneKeyFenceAndLockedEntity>> getOneKeyFenceAndisLockedResult = new MutableLiveData<>();
    public final MutableLiveData<ModuleResult<OrderResult>> getSendOrderLockedResult = new MutableLiveData<>();

    /**
     * 获得设备列表的数据
     *
     * @param pageIndex
     * @param pageSize
     * @param sortField
     * @param sortWay
     * @param condition
     * @param agentId
     */
    public void getDeviceList(final int pageIndex, final int pageSize, final String sortField, final String sortWay, final String condition, final String agentId) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // All six paging and filter values are passed to the module as given; no range
                // checks happen here.
                getModule(DeviceModule.class).getDeviceList(pageIndex, pageSize, sortField, sortWay, condition, agentId).enqueue(new ModuleCallback<ArrayList<Device>>() {
                    @Override
                    public void onModuleCallback(ModuleResult<ArrayList<Device>> result) {
                        getDeviceListResult.setValue(result);
                    }
                });
            }
        });
    }

    /**
     * 获得更多列表的数据
     *
     * @see com.bj.jhwlkj.ytzc.entity.MoreDeviceListEntity
     */
    public void getMoreDeviceList(final int pageIndex, final int pageSize, final int condition, final String agentId, final boolean isAutoGetUnCollection) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike getDeviceList, condition here is an int, and isAutoGetUnCollection is
                // forwarded unchanged.
                getModule(DeviceModule.class).getMoreDeviceList(pageIndex, pageSize, condition, agentId,isAutoGetUnCollection).enqueue(new ModuleCallback<ArrayList<MoreDeviceListEntity>>() {
                    @Override
                    public void onModuleCallback(ModuleResult<ArrayList<MoreDeviceListEntity>> result) {
                        getMoreDeviceListResult.setValue(result);
                    }
                });
            }
        });
    }

    /**
     * 获取设备的位置信息
     *
     * @param terId
     */
    public void getDeviceLocationMsg(final String terId) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The device id is a String here, while the other ViewModels in this package take
                // int ids.
                getModule(DeviceModule.class).getDeviceLocationMsg(terId).enqueue(new ModuleCallback<Device>() {
                    @Override
                    public void onModuleCallback(ModuleResult<Device> result) {
                        getDeviceLocationMsgResult.setValue(result);
                    }
                });
            }
        });
    }

    /**
     * 根据经纬度获取地址
     */
    public void getAddressForLatLng(final double Latitude, final double Longitude) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Latitude comes first, then longitude, matching the module's parameter order.
                getModule(DeviceModule.class).getAddressForLatLng(Latitude, Longitude).enqueue(new ModuleCallback<String>() {
                    @Override
                    public void onModuleCallback(ModuleResult<String> result) {
                        getAddressResult.setValue(result);
                    }
                });
            }
        });
    }

    /***
     * 获得一键围栏状态  和 锁车状态
     * @param terId
     */
    public void getOneKeyFenceAndisLocked(final String terId){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Fence and lock state arrive together in one entity, so a single observer covers
                // both.
                getModule(DeviceModule.class).getOneKeyFenceAndisLocked(terId).enqueue(new ModuleCallback<OneKeyFenceAndLockedEntity>() {
                    @Override
                    public void onModuleCallback(ModuleResult<OneKeyFenceAndLockedEntity> result) {
                        getOneKeyFenceAndisLockedResult.setValue(result);
                    }
                });
            }
        });
    }

    /**
     * 锁车
     * @param deviceOrder
     */
    public void sendOrderLocked(final DeviceOrder deviceOrder){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The lock order uses the same DeviceOrder type as device manager orders and
                // yields an OrderResult.
                getModule(DeviceModule.class).sendOrderLocked(deviceOrder).enqueue(new ModuleCallback<OrderResult>() {
                    @Override
                    public void onModuleCallback(ModuleResult<OrderResult> result) {
                        getSendOrderLockedResult.setValue(result);
                    }
                });
            }
        });
    }


    /**
     * 保存选中的设备
     *
     * @param device
     */
    public void saveSelectedDevice(Device device) {
        // Runs synchronously on the caller's thread rather than through the pool.
        getModule(DeviceModule.class).saveSelectedDevice(device);
    }

    /***
     * 取消请求
     */
    public void cancelHttpRequest(){
        // Also synchronous; what gets cancelled, and whether pending callbacks still fire, is
        // decided by DeviceModule.
        getModule(DeviceModule.class).cancelHttpRequest();
    }



    @Override
    protected void onCleared() {
        // Queued tasks still run, but later request methods will be rejected; the two synchronous
        // methods do not use the pool.
        mThreadPool.shutdown();
        super.onCleared();
    }
}
