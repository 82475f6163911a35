/*
 * Stand-in for the Baidu map SDK (Projection): a plain stand-in, not the vendor's code.
 * A simple linear mapping, not a map projection: at zoom z one pixel spans
 * 360 / (256 * 2^z) degrees of latitude and of longitude alike, and the map's target sits at
 * the centre of the map view. It always reads the map's current status and view size.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    static final double TILE_SIZE = 256.0;

    private final BaiduMap mMap;

    Projection(BaiduMap map) {
        mMap = map;
    }

    static double degreesPerPixel(float zoom) {
        return 360.0 / (TILE_SIZE * Math.pow(2, zoom));
    }

    public Point toScreenLocation(LatLng point) {
        MapStatus status = mMap.getMapStatus();
        int[] size = mMap.viewSize();
        double dpp = degreesPerPixel(status.zoom);
        double x = size[0] / 2.0 + (point.longitude - status.target.longitude) / dpp;
        double y = size[1] / 2.0 - (point.latitude - status.target.latitude) / dpp;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus status = mMap.getMapStatus();
        int[] size = mMap.viewSize();
        double dpp = degreesPerPixel(status.zoom);
        double lat = status.target.latitude - (point.y - size[1] / 2.0) * dpp;
        double lng = status.target.longitude + (point.x - size[0] / 2.0) * dpp;
        return new LatLng(lat, lng);
    }
}
