/*
 * Data arrives as Object, so each receiver must cast it to the type its caller sends.
 */
package com.bj.jhwlkj.ytzc.base;

/**
 * 通用的点击回调，参数为被点击的数据对象
 */
public interface MyOnClickListerer {
    void onClick(Object object);
}
