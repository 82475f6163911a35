/*
 * Stand-in for the Baidu map SDK (Polyline): a plain stand-in, not the vendor's code.
 * A line through points, as BaiduMap.addOverlay(PolylineOptions) draws. It keeps its own copy
 * of the points, so later changes to the caller's list do not move it.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline extends Overlay {

    private final List<LatLng> mPoints;

    Polyline(List<LatLng> points, int color, int width) {
        mPoints = Collections.unmodifiableList(new ArrayList<LatLng>(points));
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
