/*
 * Stand-in for the Baidu map SDK (MapStatusUpdateFactory): a plain stand-in, not the vendor's code.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    /** Only the values set on the status's Builder change. */
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return MapStatusUpdate.newStatus(status);
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return MapStatusUpdate.zoomTo(zoom);
    }

    /** One zoom level closer. */
    public static MapStatusUpdate zoomIn() {
        return MapStatusUpdate.zoomBy(1f);
    }

    /** One zoom level farther. */
    public static MapStatusUpdate zoomOut() {
        return MapStatusUpdate.zoomBy(-1f);
    }

    public static MapStatusUpdate newLatLng(LatLng target) {
        return MapStatusUpdate.newLatLng(target);
    }

    public static MapStatusUpdate newLatLngZoom(LatLng target, float zoom) {
        return MapStatusUpdate.newLatLngZoom(target, zoom);
    }

    /** Centre on the bounds and take the largest zoom at which they fit in the map view. */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return MapStatusUpdate.newBounds(bounds, 0, 0);
    }

    /** As newLatLngBounds(bounds), fitting them in width x height pixels instead of the view. */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        return MapStatusUpdate.newBounds(bounds, width, height);
    }
}
