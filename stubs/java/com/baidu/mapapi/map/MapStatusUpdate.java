/*
 * Stand-in for the Baidu map SDK (MapStatusUpdate): a plain stand-in, not the vendor's code.
 * One camera change, made by MapStatusUpdateFactory and applied by BaiduMap.setMapStatus /
 * animateMapStatus.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stores one camera change as a kind code plus only the fields that kind uses; apply builds the
 * new status from the current one and the view size, leaving any zoom limits to the caller.
 */
public final class MapStatusUpdate {

    static final int NEW_STATUS = 1;
    static final int ZOOM_TO = 2;
    static final int ZOOM_BY = 3;
    static final int NEW_LATLNG = 4;
    static final int NEW_LATLNG_ZOOM = 5;
    static final int NEW_BOUNDS = 6;

    private final int mKind;
    private MapStatus mStatus;
    private LatLng mTarget;
    private float mZoom;
    private LatLngBounds mBounds;
    private int mWidth;
    private int mHeight;

    private MapStatusUpdate(int kind) {
        mKind = kind;
    }

    static MapStatusUpdate newStatus(MapStatus status) {
        MapStatusUpdate u = new MapStatusUpdate(NEW_STATUS);
        u.mStatus = status;
        return u;
    }

    static MapStatusUpdate zoomTo(float zoom) {
        MapStatusUpdate u = new MapStatusUpdate(ZOOM_TO);
        u.mZoom = zoom;
        return u;
    }

    static MapStatusUpdate zoomBy(float amount) {
        MapStatusUpdate u = new MapStatusUpdate(ZOOM_BY);
        u.mZoom = amount;
        return u;
    }

    static MapStatusUpdate newLatLng(LatLng target) {
        MapStatusUpdate u = new MapStatusUpdate(NEW_LATLNG);
        u.mTarget = target;
        return u;
    }

    static MapStatusUpdate newLatLngZoom(LatLng target, float zoom) {
        MapStatusUpdate u = new MapStatusUpdate(NEW_LATLNG_ZOOM);
        u.mTarget = target;
        u.mZoom = zoom;
        return u;
    }

    /** width/height 0 mean "the map view's own size". */
    static MapStatusUpdate newBounds(LatLngBounds bounds, int width, int height) {
        MapStatusUpdate u = new MapStatusUpdate(NEW_BOUNDS);
        u.mBounds = bounds;
        u.mWidth = width;
        u.mHeight = height;
        return u;
    }

    /**
     * The status after this update, before the map's zoom limits. viewWidth/viewHeight are the map
     * view's size in pixels, used to fit bounds.
     */
    MapStatus apply(MapStatus current, int viewWidth, int viewHeight) {
        LatLng target = current.target;
        float zoom = current.zoom;
        float overlook = current.overlook;
        switch (mKind) {
            case NEW_STATUS:
                if ((mStatus.setFields & MapStatus.SET_TARGET) != 0) {
                    target = mStatus.target;
                }
                if ((mStatus.setFields & MapStatus.SET_ZOOM) != 0) {
                    zoom = mStatus.zoom;
                }
                if ((mStatus.setFields & MapStatus.SET_OVERLOOK) != 0) {
                    overlook = mStatus.overlook;
                }
                break;
            case ZOOM_TO:
                zoom = mZoom;
                break;
            case ZOOM_BY:
                zoom = current.zoom + mZoom;
                break;
            case NEW_LATLNG:
                target = mTarget;
                break;
            case NEW_LATLNG_ZOOM:
                target = mTarget;
                zoom = mZoom;
                break;
            case NEW_BOUNDS:
                target = mBounds.getCenter();
                zoom = fitZoom(mBounds, mWidth > 0 ? mWidth : viewWidth, mHeight > 0 ? mHeight : viewHeight);
                break;
            default:
                break;
        }
        return new MapStatus(target, zoom, overlook, MapStatus.SET_TARGET | MapStatus.SET_ZOOM | MapStatus.SET_OVERLOOK);
    }

    /** The largest zoom at which the bounds fit in width x height pixels (see Projection). */
    private static float fitZoom(LatLngBounds bounds, int width, int height) {
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        // Fits the span with Projection's linear degrees-per-pixel scale, so this can pick a
        // different zoom than the Baidu SDK, whose map uses a Mercator projection; for example, a
        // 0.1° span in 1080 px gives log2(15187.5) ≈ 13.9.
        double zoomLng = lngSpan > 0 ? log2(360.0 * width / (Projection.TILE_SIZE * lngSpan)) : Double.MAX_VALUE;
        double zoomLat = latSpan > 0 ? log2(360.0 * height / (Projection.TILE_SIZE * latSpan)) : Double.MAX_VALUE;
        return (float) Math.min(zoomLng, zoomLat);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
