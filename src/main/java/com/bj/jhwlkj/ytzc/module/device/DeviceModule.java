/*
 * Declares the device operations callers use: paged device lists, one device's location, reverse
 * geocoding of a coordinate, fence and order state for a device, sending an order, and storing the
 * chosen device. Each ModuleCall result here matches an Observable returned by the same-named
 * method of DeviceModuleImpl, which @ProxyTarget names.
 */
package com.bj.jhwlkj.ytzc.module.device;

import com.bj.jhwlkj.ytzc.entity.Device;
import com.bj.jhwlkj.ytzc.entity.DeviceOrder;
import com.bj.jhwlkj.ytzc.entity.MoreDeviceListEntity;
import com.bj.jhwlkj.ytzc.entity.OneKeyFenceAndLockedEntity;
import com.bj.jhwlkj.ytzc.entity.OrderResult;

import java.util.ArrayList;

import xyz.tangram.arch.BaseModule;
import xyz.tangram.arch.ModuleCall;
import xyz.tangram.arch.ProxyTarget;

@ProxyTarget(DeviceModuleImpl.class)
public interface DeviceModule extends BaseModule {

    ModuleCall<ArrayList<Device>> getDeviceList(int pageIndex, int pageSize, String sortField, String sortWay, String condition, String agentId);

    /**
     * conditon is sent as given; the implementation retries a first page once with 2 when 1
     * returns no items and isPositionAll is true.
     */
    ModuleCall<ArrayList<MoreDeviceListEntity>> getMoreDeviceList(int pageIndex, int pageSize, int conditon, String agentId, boolean isPositionAll);

    ModuleCall<Device> getDeviceLocationMsg(String terId);

    ModuleCall<String> getAddressForLatLng(double latitude, double longitude);

    void saveSelectedDevice(Device device);

    ModuleCall<OneKeyFenceAndLockedEntity> getOneKeyFenceAndisLocked(String imeiNumber);

    ModuleCall<OrderResult> sendOrderLocked(DeviceOrder order);


}
