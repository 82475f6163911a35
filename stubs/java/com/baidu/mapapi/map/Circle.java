/*
 * Stand-in for the Baidu map SDK (Circle): a plain stand-in, not the vendor's code.
 * A filled circle of a radius in metres around a point, as BaiduMap.addOverlay(CircleOptions) draws.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {

    private final LatLng mCenter;
    private final int mRadius;

    Circle(LatLng center, int radius, int fillColor, int zIndex, Stroke stroke) {
        mCenter = center;
        mRadius = radius;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    /** Radius in metres. */
    public int getRadius() {
        return mRadius;
    }
}
