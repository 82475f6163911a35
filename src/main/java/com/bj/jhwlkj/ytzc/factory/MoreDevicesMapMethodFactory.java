/*
 * Returns a new MoreDevicesBaiduMapMethod behind MoreDevicesMapMethodInterface on each call, so
 * each caller gets a separate instance.
 */
package com.bj.jhwlkj.ytzc.factory;

import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.mapmethod.MoreDevicesBaiduMapMethod;
import com.bj.jhwlkj.ytzc.mapmethod.MoreDevicesMapMethodInterface;

public class MoreDevicesMapMethodFactory {
    public static MoreDevicesMapMethodInterface getInstance() {
        MyApplication.context.getResources().getConfiguration().locale.getLanguage();
        return new MoreDevicesBaiduMapMethod();
    }
}
