/*
 * Declares the fence calls that FenceModuleImpl implements: arming a one-key fence around a device
 * and deleting a list of its fences.
 */
package com.bj.jhwlkj.ytzc.module.fence;

import com.bj.jhwlkj.ytzc.entity.MoreDeviceListEntity;
import com.bj.jhwlkj.ytzc.entity.TerFence;

import java.util.ArrayList;

import xyz.tangram.arch.BaseModule;
import xyz.tangram.arch.ModuleCall;
import xyz.tangram.arch.ProxyTarget;

@ProxyTarget(FenceModuleImpl.class)
public interface FenceModule extends BaseModule {
    ModuleCall<MoreDeviceListEntity> saveOneKeyFence(MoreDeviceListEntity entity, String userName, String passWord);

    /**
     * Only the last delete reply reaches the returned entity.
     */
    ModuleCall<MoreDeviceListEntity> deleteFence(MoreDeviceListEntity entity, ArrayList<TerFence> terList, String userName, String passWord);
}
