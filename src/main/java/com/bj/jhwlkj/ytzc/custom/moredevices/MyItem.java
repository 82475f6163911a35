/*
 * A map cluster item that keeps a fixed position and a Bundle of device data. It does not store an
 * icon: each time the clusterer asks, it hands that Bundle to the callback given at construction
 * and returns what the callback builds.
 */
package com.bj.jhwlkj.ytzc.custom.moredevices;

import android.os.Bundle;

import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

/**
 * 地图聚合中的一个设备点：位置、附带的设备数据（Bundle），图标由回调按 Bundle 生成。
 */
public class MyItem implements ClusterItem {
    private final LatLng mPosition;
    private final Bundle mBundle;
    private final OnGetEntityBitmapDescriptorCallback mCallback;

    public MyItem(LatLng position, Bundle bundle, OnGetEntityBitmapDescriptorCallback callback) {
        mPosition = position;
        mBundle = bundle;
        mCallback = callback;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {
        // Called on every request, so the callback runs again each time and must not be null.
        return mCallback.getBitmapDescriptor(mBundle);
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /**
     * Supplied by the caller to map one device's Bundle to the marker icon for that item.
     */
    public interface OnGetEntityBitmapDescriptorCallback {
        BitmapDescriptor getBitmapDescriptor(Bundle bundle);
    }
}
