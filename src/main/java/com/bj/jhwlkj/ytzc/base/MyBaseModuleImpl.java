/*
 * Gives each module implementation its own HttpUtil instance, created with the object;
 * cancelHttpRequest forwards to that instance's cancelAllRequest.
 */
package com.bj.jhwlkj.ytzc.base;

import com.bj.jhwlkj.ytzc.util.HttpUtil;

/**
 * 各模块实现类的基类，持有本模块的网络请求工具
 */
public class MyBaseModuleImpl {

    protected HttpUtil mHttpUtil = new HttpUtil();

    public MyBaseModuleImpl() {
    }

    /**
     * 取消本模块发出的全部请求
     */
    public void cancelHttpRequest() {
        mHttpUtil.cancelAllRequest();
    }
}
