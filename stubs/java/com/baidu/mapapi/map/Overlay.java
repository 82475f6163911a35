/*
 * Stand-in for the Baidu map SDK (Overlay): a plain stand-in, not the vendor's code.
 * Something drawn on a BaiduMap (a Marker, Circle or Polyline). It is listed by
 * BaiduMap.getOverlays() until remove() or BaiduMap.clear().
 */
package com.baidu.mapapi.map;

public abstract class Overlay {

    /** The map this overlay is on; null once removed, and for overlays never added. */
    BaiduMap mMap;

    Overlay() {
    }

    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
        }
    }

    /** Tells the map that this overlay changed, so it renders again. */
    void changed() {
        if (mMap != null) {
            mMap.scheduleRender();
        }
    }
}
