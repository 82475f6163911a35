/*
 * Declares the three device-order calls and names DeviceManagerModuleImpl as the proxy target;
 * that class's same-named methods produce these results as Observables.
 */
package com.bj.jhwlkj.ytzc.module.devicemanager;

import android.view.View;

import com.bj.jhwlkj.ytzc.entity.DeviceOrder;
import com.bj.jhwlkj.ytzc.entity.OrderResult;

import java.util.ArrayList;
import java.util.HashMap;

import xyz.tangram.arch.BaseModule;
import xyz.tangram.arch.ModuleCall;
import xyz.tangram.arch.ProxyTarget;

@ProxyTarget(DeviceManagerModuleImpl.class)
public interface DeviceManagerModule extends BaseModule {
    /**
     * The map carries the keys mOnOffList, mOrderList and mParmsList.
     */
    ModuleCall<HashMap<String,ArrayList<DeviceOrder>>> getDeviceOrderList(int mTerId);
    ModuleCall<ArrayList<DeviceOrder>> getDeviceOrderArrayList(int mTerId);
    ModuleCall<OrderResult> postDeviceOrder(int mTerId, DeviceOrder order, View view);
}
