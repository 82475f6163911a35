/*
 * Stand-in for the Baidu map SDK (MapStatus): a plain stand-in, not the vendor's code.
 * The camera of the stand-in map: centre point, zoom level and overlook (tilt) angle.
 * A Builder remembers which values were set, so newMapStatus changes only those.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    /** Where a new map looks first: the centre of Beijing at zoom 12. */
    static final LatLng DEFAULT_TARGET = new LatLng(39.915, 116.404);
    static final float DEFAULT_ZOOM = 12f;

    static final int SET_TARGET = 1;
    static final int SET_ZOOM = 2;
    static final int SET_OVERLOOK = 4;

    public final LatLng target;
    public final float zoom;
    public final float overlook;
    /** Which fields a Builder set (SET_* bits); all of them for a status the map reports. */
    final int setFields;

    MapStatus(LatLng target, float zoom, float overlook, int setFields) {
        this.target = target;
        this.zoom = zoom;
        this.overlook = overlook;
        this.setFields = setFields;
    }

    @Override
    public String toString() {
        return "target: " + target + ", zoom: " + zoom + ", overlook: " + overlook;
    }

    public static final class Builder {

        private LatLng mTarget = DEFAULT_TARGET;
        private float mZoom = DEFAULT_ZOOM;
        private float mOverlook = 0f;
        private int mSetFields;

        public Builder target(LatLng target) {
            mTarget = target;
            mSetFields |= SET_TARGET;
            return this;
        }

        public Builder zoom(float zoom) {
            mZoom = zoom;
            mSetFields |= SET_ZOOM;
            return this;
        }

        public Builder overlook(float overlook) {
            mOverlook = overlook;
            mSetFields |= SET_OVERLOOK;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(mTarget, mZoom, mOverlook, mSetFields);
        }
    }
}
