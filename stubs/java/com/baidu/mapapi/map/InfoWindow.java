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

    private final LatLng mPosition;

    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
