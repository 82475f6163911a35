/*
 * A no-argument callback with no data passed, so listeners must read any changed state themselves.
 */
package com.bj.jhwlkj.ytzc.custom.moredevices;

/**
 * 聚合管理器在设备点状态变化（重新聚合）时回调。
 */
public interface OnDeviceStatusChangeListener {
    void setOnDeviceStatusChangeListener();
}
