/*
 * Stand-in for the Baidu map SDK (InfoWindow): a plain stand-in, not the vendor's code.
 * A bubble drawn above a point; BaiduMap.showInfoWindow shows one at a time.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    private final BitmapDescriptor mBitmapDescriptor;
    private final LatLng mPosition;
    private final int mYOffset;
    private final OnInfoWindowClickListener mListener;

    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        mBitmapDescriptor = bitmapDescriptor;
        mPosition = position;
        mYOffset = yOffset;
        mListener = listener;
    }

    public BitmapDescriptor getBitmapDescriptor() {
        return mBitmapDescriptor;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    /** Pixels from the point to the window; negative values lift it above the point. */
    public int getYOffset() {
        return mYOffset;
    }

    OnInfoWindowClickListener getListener() {
        return mListener;
    }
}
