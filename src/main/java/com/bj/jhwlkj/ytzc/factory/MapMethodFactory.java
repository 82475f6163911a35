/*
 * Returns a new BaiduMapMethod behind MapMethodInterface on each call, so every caller gets its
 * own map helper instance.
 */
package com.bj.jhwlkj.ytzc.factory;

import com.bj.jhwlkj.ytzc.application.MyApplication;
import com.bj.jhwlkj.ytzc.mapmethod.BaiduMapMethod;
import com.bj.jhwlkj.ytzc.mapmethod.MapMethodInterface;

/**
 * 设备
 * 地图工厂
 *
 */

public class MapMethodFactory {

    /**
     * 始终使用百度地图
     */
    public static MapMethodInterface getInstance() {
        MyApplication.context.getResources().getConfiguration().locale.getLanguage();
        return new BaiduMapMethod();
    }
}
