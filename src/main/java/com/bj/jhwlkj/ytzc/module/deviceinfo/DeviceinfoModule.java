/*
 * Declares the device detail operations: read one device's details by terid, rename it, and update
 * its other details, each backed by the same-named Observable method of DeviceinfoModuleImpl.
 */
package com.bj.jhwlkj.ytzc.module.deviceinfo;

import com.bj.jhwlkj.ytzc.entity.DeviceinfoEntity;
import com.bj.jhwlkj.ytzc.entity.HttpResult;

import xyz.tangram.arch.BaseModule;
import xyz.tangram.arch.ModuleCall;
import xyz.tangram.arch.ProxyTarget;

@ProxyTarget(DeviceinfoModuleImpl.class)
public interface DeviceinfoModule extends BaseModule {

    ModuleCall<DeviceinfoEntity> getDeviceInfo(int terid);

    ModuleCall<HttpResult> postDeviceName(int terid, String terName);

    ModuleCall<HttpResult> postDeviceOtherInfo(int terid, DeviceinfoEntity deviceinfoEntity);
}
