/*
 * Stand-in for the Baidu map SDK (BaiduMap): a plain stand-in, not the vendor's code.
 * No tiles are drawn. The map keeps what the app draws and where it looks so a run or a test can
 * read it (getOverlays, getMapStatus, getShownInfoWindow, isTrafficEnabled, getMapType,
 * getLocationData) and offers perform* methods that act as the user's taps and gestures.
 *
 * Camera changes (setMapStatus and animateMapStatus alike) take effect at once and tell the
 * OnMapStatusChangeListener, in this order: onMapStatusChangeStart(old),
 * onMapStatusChangeStart(old, reason), onMapStatusChange(new), onMapStatusChangeFinish(new).
 * The reason is REASON_GESTURE for performGestureMapStatus and REASON_API otherwise. Zoom stays
 * within the limits of setMaxAndMinZoomLevel (default 3 to 21).
 *
 * OnMapLoadedCallback.onMapLoaded runs once, posted to the main Looper when the map is created.
 * OnMapRenderCallback.onMapRenderFinished runs on the main Looper after each batch of changes
 * (overlays, camera, info window, map type), and also once after loading.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    /** Reason passed to onMapStatusChangeStart(MapStatus, int) for a user gesture. */
    public static final int REASON_GESTURE = 1;
    /** Reason passed to onMapStatusChangeStart(MapStatus, int) for a change made by the app. */
    public static final int REASON_API = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapRenderCallback {
        void onMapRenderFinished();
    }

    private final View mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final Projection mProjection = new Projection(this);
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();

    private MapStatus mStatus = new MapStatus(MapStatus.DEFAULT_TARGET, MapStatus.DEFAULT_ZOOM, 0f,
            MapStatus.SET_TARGET | MapStatus.SET_ZOOM | MapStatus.SET_OVERLOOK);
    private float mMaxZoom = 21f;
    private float mMinZoom = 3f;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mTrafficEnabled;
    private MyLocationData mLocationData;
    private InfoWindow mShownInfoWindow;
    private boolean mLoaded;
    private boolean mRenderPosted;

    private OnMarkerClickListener mMarkerClickListener;
    private OnMapStatusChangeListener mMapStatusChangeListener;
    private OnMapTouchListener mMapTouchListener;
    private OnMapClickListener mMapClickListener;
    private OnMapLoadedCallback mMapLoadedCallback;
    private OnMapRenderCallback mMapRenderCallback;

    private final Runnable mLoadRunnable = new Runnable() {
        @Override
        public void run() {
            mLoaded = true;
            if (mMapLoadedCallback != null) {
                mMapLoadedCallback.onMapLoaded();
            }
            scheduleRender();
        }
    };

    private final Runnable mRenderRunnable = new Runnable() {
        @Override
        public void run() {
            mRenderPosted = false;
            if (mMapRenderCallback != null) {
                mMapRenderCallback.onMapRenderFinished();
            }
        }
    };

    BaiduMap(View view) {
        mView = view;
        mHandler.post(mLoadRunnable);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    // ---- listeners ----

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mMapStatusChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mMapTouchListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    /** Called once when the map has loaded; setting it after that has no further effect. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mMapLoadedCallback = callback;
    }

    /** Spelled as the app calls it. */
    public void setOnMapRenderCallbadk(OnMapRenderCallback callback) {
        mMapRenderCallback = callback;
    }

    // ---- overlays ----

    /** Adds the overlay on top of the others: a Marker for MarkerOptions, a Circle, a Polyline. */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        scheduleRender();
        return overlay;
    }

    /** The overlays on the map now, bottom to top (the order added, setToTop moving one last). */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<Overlay>(mOverlays));
    }

    /** Removes every overlay and hides the info window. */
    public void clear() {
        for (Overlay overlay : mOverlays) {
            overlay.mMap = null;
        }
        mOverlays.clear();
        mShownInfoWindow = null;
        scheduleRender();
    }

    void removeOverlay(Overlay overlay) {
        overlay.mMap = null;
        if (mOverlays.remove(overlay)) {
            scheduleRender();
        }
    }

    void moveToTop(Overlay overlay) {
        if (mOverlays.remove(overlay)) {
            mOverlays.add(overlay);
            scheduleRender();
        }
    }

    // ---- info window ----

    public void showInfoWindow(InfoWindow infoWindow) {
        mShownInfoWindow = infoWindow;
        scheduleRender();
    }

    public void hideInfoWindow() {
        mShownInfoWindow = null;
        scheduleRender();
    }

    /** The info window shown now, or null. */
    public InfoWindow getShownInfoWindow() {
        return mShownInfoWindow;
    }

    // ---- layers ----

    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
        scheduleRender();
    }

    public boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    /** MAP_TYPE_NORMAL or MAP_TYPE_SATELLITE; the map view's plain background follows it. */
    public void setMapType(int mapType) {
        mMapType = mapType;
        if (mView instanceof BaseMapView) {
            ((BaseMapView) mView).showMapType(mapType);
        }
        scheduleRender();
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        scheduleRender();
    }

    public void setMyLocationData(MyLocationData data) {
        mLocationData = data;
        scheduleRender();
    }

    /** The phone position last given to setMyLocationData, or null. */
    public MyLocationData getLocationData() {
        return mLocationData;
    }

    // ---- camera ----

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update, REASON_API);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update, REASON_API);
    }

    /** The stand-in does not animate: the change takes effect at once whatever the duration. */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        changeStatus(update, REASON_API);
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        mMaxZoom = max;
        mMinZoom = min;
        if (mStatus.zoom > max || mStatus.zoom < min) {
            changeStatus(MapStatusUpdateFactory.zoomTo(mStatus.zoom), REASON_API);
        }
    }

    public Projection getProjection() {
        return mProjection;
    }

    private void changeStatus(MapStatusUpdate update, int reason) {
        int[] size = viewSize();
        MapStatus next = update.apply(mStatus, size[0], size[1]);
        float zoom = Math.max(mMinZoom, Math.min(mMaxZoom, next.zoom));
        next = new MapStatus(next.target, zoom, next.overlook, next.setFields);
        MapStatus old = mStatus;
        OnMapStatusChangeListener listener = mMapStatusChangeListener;
        if (listener != null) {
            listener.onMapStatusChangeStart(old);
            listener.onMapStatusChangeStart(old, reason);
        }
        mStatus = next;
        if (listener != null) {
            listener.onMapStatusChange(next);
            listener.onMapStatusChangeFinish(next);
        }
        scheduleRender();
    }

    /** The map view's size in pixels; the screen's size while the view is not laid out. */
    int[] viewSize() {
        int width = mView.getWidth();
        int height = mView.getHeight();
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = mView.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        return new int[]{width, height};
    }

    // ---- acting as the user ----

    /** A tap on the marker: calls the OnMarkerClickListener and returns its answer (false if none). */
    public boolean performMarkerClick(Marker marker) {
        return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
    }

    /** A tap on the map (not on a marker or place) at the point. */
    public void performMapClick(LatLng point) {
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(point);
        }
    }

    /** A pinch or drag by the user that changes the camera (reason REASON_GESTURE). */
    public void performGestureMapStatus(MapStatusUpdate update) {
        changeStatus(update, REASON_GESTURE);
    }

    /** A touch on the map view: goes to the OnMapTouchListener (the map view calls this). */
    public void performTouch(MotionEvent event) {
        if (mMapTouchListener != null) {
            mMapTouchListener.onTouch(event);
        }
    }

    // ---- rendering ----

    void scheduleRender() {
        if (mLoaded && !mRenderPosted) {
            mRenderPosted = true;
            mHandler.post(mRenderRunnable);
        }
    }

    /** The map view is being destroyed: drops everything drawn, pending callbacks and listeners. */
    void destroy() {
        mHandler.removeCallbacks(mLoadRunnable);
        mHandler.removeCallbacks(mRenderRunnable);
        mRenderPosted = false;
        mLoaded = false;
        for (Overlay overlay : mOverlays) {
            overlay.mMap = null;
        }
        mOverlays.clear();
        mShownInfoWindow = null;
        mMarkerClickListener = null;
        mMapStatusChangeListener = null;
        mMapTouchListener = null;
        mMapClickListener = null;
        mMapLoadedCallback = null;
        mMapRenderCallback = null;
    }
}
